// Stand-in for the Google Mobile Ads SDK, written for this project (not the real SDK).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/** Revenue of one paid event, in micros of the currency unit. */
public class AdValue {

    private final long valueMicros;
    private final String currencyCode;

    public AdValue(long valueMicros, @NonNull String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }
}
