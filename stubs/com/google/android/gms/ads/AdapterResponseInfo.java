// Stand-in for the Google Mobile Ads SDK, written for this project (not the real SDK).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class AdapterResponseInfo {

    private final String adapterClassName;
    private final String adSourceName;
    private final String adSourceId;

    AdapterResponseInfo(String adapterClassName, String adSourceName, String adSourceId) {
        this.adapterClassName = adapterClassName;
        this.adSourceName = adSourceName;
        this.adSourceId = adSourceId;
    }

    @NonNull
    public String getAdapterClassName() {
        return adapterClassName;
    }

    @NonNull
    public String getAdSourceName() {
        return adSourceName;
    }

    @NonNull
    public String getAdSourceId() {
        return adSourceId;
    }
}
