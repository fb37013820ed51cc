/*
 * Binds the activity_multiple_native_ads_full_screen layout's root ConstraintLayout and its single
 * required FrameLayout, adContainer, into an immutable holder. inflate parses the layout and
 * passes its root to bind, which looks up adContainer and throws a NullPointerException naming the
 * id when that view is absent.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

public final class ActivityMultipleNativeAdsFullScreenBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * Non-null on any constructed instance, because bind checks it before calling the constructor.
     */
    public final FrameLayout adContainer;

    private ActivityMultipleNativeAdsFullScreenBinding(ConstraintLayout rootView,
            FrameLayout adContainer) {
        this.rootView = rootView;
        this.adContainer = adContainer;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityMultipleNativeAdsFullScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMultipleNativeAdsFullScreenBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Always inflated unattached, so the returned view is the layout root; attaching is done
        // below when asked, and it needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_multiple_native_ads_full_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMultipleNativeAdsFullScreenBinding bind(View rootView) {
        int id = R.id.adContainer;
        FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
        if (adContainer == null) {
            // With only one required view, no labeled block is needed, and the id is resolved to
            // its resource name only on failure.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new ActivityMultipleNativeAdsFullScreenBinding((ConstraintLayout) rootView,
                adContainer);
    }
}
