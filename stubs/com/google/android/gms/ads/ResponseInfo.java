// Stand-in for the Google Mobile Ads SDK, written for this project (not the real SDK).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

public class ResponseInfo {

    private static final String ADAPTER_CLASS_NAME = "com.google.android.gms.ads.StandInAdapter";
    private static final String AD_SOURCE_NAME = "Stand-in ad source";
    private static final String AD_SOURCE_ID = "0";

    private final String mediationAdapterClassName;
    private final String responseId;
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    private ResponseInfo(String mediationAdapterClassName, String responseId, AdapterResponseInfo loadedAdapterResponseInfo) {
        this.mediationAdapterClassName = mediationAdapterClassName;
        this.responseId = responseId;
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
    }

    /** The response of one stand-in load: the stand-in adapter and a response id of its own. */
    @NonNull
    public static ResponseInfo ofNewLoad() {
        return new ResponseInfo(
            ADAPTER_CLASS_NAME,
            UUID.randomUUID().toString(),
            new AdapterResponseInfo(ADAPTER_CLASS_NAME, AD_SOURCE_NAME, AD_SOURCE_ID)
        );
    }

    @Nullable
    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    @Nullable
    public String getResponseId() {
        return responseId;
    }

    @Nullable
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
