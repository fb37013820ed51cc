// Stand-in for the Google Mobile Ads SDK, written for this project (not the real SDK).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;
import java.util.List;

/**
 * A loaded native ad. Its headline is the ad unit id it was loaded for; the other assets are plain
 * texts and solid-colour images. It records one impression, when a {@link NativeAdView} showing
 * it is on screen, and reports clicks on that view's call to action.
 */
public class NativeAd {

    private static final long PAID_VALUE_MICROS = 1000L;

    private final String headline;
    private final ResponseInfo responseInfo;
    @Nullable private final AdListener adListener;
    private final Image icon = new Image(solid(0xFF3949AB, 96, 96));
    private final MediaContent mediaContent = new MediaContent(solid(0xFF546E7A, 640, 360));
    @Nullable private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded;
    private boolean destroyed;

    public NativeAd(@NonNull String adUnitId, @NonNull ResponseInfo responseInfo, @Nullable AdListener adListener) {
        this.headline = adUnitId;
        this.responseInfo = responseInfo;
        this.adListener = adListener;
    }

    private static Drawable solid(int color, int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setSize(width, height);
        return drawable;
    }

    @Nullable
    public String getHeadline() {
        return headline;
    }

    @Nullable
    public String getBody() {
        return "Body text of a stand-in native ad.";
    }

    @Nullable
    public String getCallToAction() {
        return "Open";
    }

    @Nullable
    public String getAdvertiser() {
        return "Stand-in advertiser";
    }

    /** Not an app ad: no store. */
    @Nullable
    public String getStore() {
        return null;
    }

    /** Not an app ad: no price. */
    @Nullable
    public String getPrice() {
        return null;
    }

    @Nullable
    public Double getStarRating() {
        return null;
    }

    @Nullable
    public Image getIcon() {
        return icon;
    }

    @Nullable
    public List<Image> getImages() {
        return Collections.singletonList(new Image(mediaContent.getMainImage()));
    }

    @Nullable
    public MediaContent getMediaContent() {
        return mediaContent;
    }

    @Nullable
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(@Nullable OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /** A destroyed ad reports nothing more. */
    public void destroy() {
        destroyed = true;
        onPaidEventListener = null;
    }

    /** Called by {@link NativeAdView} once the ad is on screen; only the first call counts. */
    void recordImpression() {
        if (destroyed || impressionRecorded) {
            return;
        }
        impressionRecorded = true;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        OnPaidEventListener paidListener = onPaidEventListener;
        if (paidListener != null) {
            paidListener.onPaidEvent(new AdValue(PAID_VALUE_MICROS, "USD"));
        }
    }

    /** Called by {@link NativeAdView} on a click of its call-to-action view. */
    void performClick() {
        if (destroyed || adListener == null) {
            return;
        }
        adListener.onAdClicked();
        adListener.onAdOpened();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(@NonNull NativeAd ad);
    }

    public static class Image {

        @Nullable private final Drawable drawable;

        Image(@Nullable Drawable drawable) {
            this.drawable = drawable;
        }

        /** Each call gives its own drawable (same look), so two views never share its bounds. */
        @Nullable
        public Drawable getDrawable() {
            return drawable == null ? null : drawable.getConstantState().newDrawable();
        }
    }
}
