// Stand-in for the Google Mobile Ads SDK, written for this project (not the real SDK).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/** Native ad events; every method does nothing unless overridden. */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdOpened() {
    }
}
