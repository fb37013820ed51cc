// Stand-in for the Google Mobile Ads SDK, written for this project (not the real SDK).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.MediaContent;

/**
 * Shows a {@link NativeAd} through the asset views registered on it. Once it holds an ad and is
 * attached to a window, the ad records its impression; a click on the registered call-to-action
 * view is the ad's click. The media view shows the ad's main image.
 */
public class NativeAdView extends FrameLayout {

    @Nullable private View headlineView;
    @Nullable private View bodyView;
    @Nullable private View callToActionView;
    @Nullable private View iconView;
    @Nullable private View advertiserView;
    @Nullable private MediaView mediaView;
    @Nullable private AdChoicesView adChoicesView;
    @Nullable private NativeAd nativeAd;

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(@NonNull NativeAd ad) {
        nativeAd = ad;
        bindCallToAction();
        bindMedia();
        if (isAttachedToWindow()) {
            postImpression(ad);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) {
            postImpression(nativeAd);
        }
    }

    private void postImpression(NativeAd ad) {
        new Handler(Looper.getMainLooper()).post(ad::recordImpression);
    }

    /** The click listener leaves the view's clickable state as the caller set it. */
    private void bindCallToAction() {
        View view = callToActionView;
        if (nativeAd == null || view == null) {
            return;
        }
        boolean clickable = view.isClickable();
        view.setOnClickListener(v -> {
            if (nativeAd != null) {
                nativeAd.performClick();
            }
        });
        view.setClickable(clickable);
    }

    private void bindMedia() {
        if (nativeAd == null || mediaView == null) {
            return;
        }
        MediaContent content = nativeAd.getMediaContent();
        mediaView.setImage(content == null ? null : content.getMainImage());
    }

    @Nullable
    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(@Nullable View view) {
        headlineView = view;
    }

    @Nullable
    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(@Nullable View view) {
        bodyView = view;
    }

    @Nullable
    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(@Nullable View view) {
        callToActionView = view;
        bindCallToAction();
    }

    @Nullable
    public View getIconView() {
        return iconView;
    }

    public void setIconView(@Nullable View view) {
        iconView = view;
    }

    @Nullable
    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setAdvertiserView(@Nullable View view) {
        advertiserView = view;
    }

    @Nullable
    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(@Nullable MediaView view) {
        mediaView = view;
        bindMedia();
    }

    @Nullable
    public AdChoicesView getAdChoicesView() {
        return adChoicesView;
    }

    public void setAdChoicesView(@Nullable AdChoicesView view) {
        adChoicesView = view;
    }
}
