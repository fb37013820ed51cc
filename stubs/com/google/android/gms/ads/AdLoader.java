// Stand-in for the Google Mobile Ads SDK, written for this project (not the real SDK).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;

/** Loads native ads. Every non-blank ad unit id fills; a blank one fails. */
public class AdLoader {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final String adUnitId;
    @Nullable private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    @Nullable private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    /** Answers on the main thread, whatever thread this is called from. */
    public void loadAd(@NonNull AdRequest request) {
        // This stub ignores the request and fills any non-blank id, whereas the real SDK fetches
        // over the network and can fail with no fill.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: blank ad unit id"));
                }
                return;
            }
            NativeAd ad = new NativeAd(adUnitId, ResponseInfo.ofNewLoad(), adListener);
            if (nativeAdListener != null) {
                nativeAdListener.onNativeAdLoaded(ad);
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        @Nullable private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        @Nullable private AdListener adListener;

        /**
         * The context is ignored here.
         */
        public Builder(@NonNull Context context, @NonNull String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @NonNull
        public Builder forNativeAd(@NonNull NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        @NonNull
        public Builder withAdListener(@NonNull AdListener listener) {
            adListener = listener;
            return this;
        }

        @NonNull
        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
