/*
 * Binds the activity_sequence_native_ads layout's root ConstraintLayout and four required child
 * views: an ad FrameLayout, a counter TextView, a ProgressBar and a LinearLayout panel. Callers
 * either inflate the layout or pass an already-inflated root to bind. bind checks the views in
 * that order and builds the immutable holder only when all four are found; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

public final class ActivitySequenceNativeAdsBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final FrameLayout adContainer;

    public final TextView adCounterText;

    public final ProgressBar adProgressBar;

    public final LinearLayout sequenceProgressPanel;

    /**
     * Private constructor; every argument that reaches it has already passed bind's null checks.
     */
    private ActivitySequenceNativeAdsBinding(ConstraintLayout rootView, FrameLayout adContainer,
            TextView adCounterText, ProgressBar adProgressBar, LinearLayout sequenceProgressPanel) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.adCounterText = adCounterText;
        this.adProgressBar = adProgressBar;
        this.sequenceProgressPanel = sequenceProgressPanel;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivitySequenceNativeAdsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySequenceNativeAdsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so inflate returns this layout's root rather than the parent;
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_sequence_native_ads, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySequenceNativeAdsBinding bind(View rootView) {
        int id;
        // Each break leaves id set to the view that was not found. For example, if adContainer and
        // adCounterText exist but adProgressBar does not, the error names R.id.adProgressBar, and
        // sequenceProgressPanel is never looked up.
        missingId: {
            id = R.id.adContainer;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.adCounterText;
            TextView adCounterText = ViewBindings.findChildViewById(rootView, id);
            if (adCounterText == null) {
                break missingId;
            }

            id = R.id.adProgressBar;
            ProgressBar adProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (adProgressBar == null) {
                break missingId;
            }

            id = R.id.sequenceProgressPanel;
            LinearLayout sequenceProgressPanel = ViewBindings.findChildViewById(rootView, id);
            if (sequenceProgressPanel == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ConstraintLayout.
            return new ActivitySequenceNativeAdsBinding((ConstraintLayout) rootView, adContainer,
                    adCounterText, adProgressBar, sequenceProgressPanel);
        }
        // Reached only through a break, so id always names a lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
