// Stand-in for the Google Mobile Ads SDK, written for this project (not the real SDK).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/** A request carries nothing in the stand-in. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        @NonNull
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
