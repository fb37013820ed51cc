// Stand-in for the Google Mobile Ads SDK, written for this project (not the real SDK).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/** An interstitial shown in the stand-in {@link AdActivity}. */
public class InterstitialAd {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    /**
     * Fixed at 5000 micros of USD for each show; the SDK reports the actual revenue.
     */
    private static final long PAID_VALUE_MICROS = 5000L;

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    @Nullable private FullScreenContentCallback fullScreenContentCallback;
    @Nullable private OnPaidEventListener onPaidEventListener;
    private boolean immersiveMode;

    private InterstitialAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    /** Answers on the main thread: a blank ad unit id fails, any other loads. */
    public static void load(
        @NonNull Context context,
        @NonNull String adUnitId,
        @NonNull AdRequest request,
        @NonNull InterstitialAdLoadCallback loadCallback
    ) {
        // The SDK requests an ad over the network and can fail for no fill; this stub fails only
        // on a blank id.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: blank ad unit id"));
                return;
            }
            loadCallback.onAdLoaded(new InterstitialAd(adUnitId, ResponseInfo.ofNewLoad()));
        });
    }

    /**
     * Opens {@link AdActivity} for this ad, then reports it shown, its impression and its paid
     * event. Closing that activity reports the dismissal.
     */
    public void show(@NonNull Activity activity) {
        // Nothing stops a second show here, while the SDK reports it through
        // onAdFailedToShowFullScreenContent.
        AdActivity.showingAd = this;
        activity.startActivity(
            new Intent(activity, AdActivity.class).putExtra(AdActivity.EXTRA_IMMERSIVE_MODE, immersiveMode)
        );
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            OnPaidEventListener paidListener = onPaidEventListener;
            if (paidListener != null) {
                paidListener.onPaidEvent(new AdValue(PAID_VALUE_MICROS, "USD"));
            }
        });
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    @Nullable
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    @Nullable
    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(@Nullable FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(@Nullable OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }
}
