/*
 * Converts a loaded native ad, and a paid event for it, into the SDK's public info models. Both
 * functions read the same response metadata: the response info and its loaded adapter info. Either
 * of these can be null, so the adapter class, ad source and response id fields come out null
 * instead of throwing. The ad unit id is supplied by the caller rather than read from the ad.
 */
package com.zalnevik.aar.features.collapse.ui

import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.NativeAd

/** Collapse 네이티브 광고 정보를 SDK 공개 모델로 변환한다. */
internal object CollapseAdInfoMapper {
    /** NativeAd 필드와 response 메타데이터를 [NativeAdInfo] 로 평탄화한다. */
    fun toNativeAdInfo(adUnitId: String, nativeAd: NativeAd): NativeAdInfo {
        val responseInfo = nativeAd.responseInfo
        // When responseInfo is null, adapterInfo is null too, so every adapter-derived field below
        // becomes null.
        val adapterInfo = responseInfo?.loadedAdapterResponseInfo
        return NativeAdInfo(
            adUnitId = adUnitId,
            headline = nativeAd.headline,
            body = nativeAd.body,
            callToAction = nativeAd.callToAction,
            advertiser = nativeAd.advertiser,
            store = nativeAd.store,
            price = nativeAd.price,
            mediationAdapter = adapterInfo?.adapterClassName,
            responseId = responseInfo?.responseId,
            adSource = adapterInfo?.adSourceName,
            adSourceId = adapterInfo?.adSourceId
        )
    }

    /** paid-event callback 의 [AdValue] 를 [NativeAdPaidInfo] 로 변환한다. */
    fun toPaidInfo(adUnitId: String, nativeAd: NativeAd, adValue: AdValue): NativeAdPaidInfo {
        // This uses the same null-tolerant lookup as toNativeAdInfo. Revenue stays in micros as
        // AdValue reports it, so 1500000 micros means 1.5 units of currencyCode.
        val responseInfo = nativeAd.responseInfo
        val adapterInfo = responseInfo?.loadedAdapterResponseInfo
        return NativeAdPaidInfo(
            adUnitId = adUnitId,
            revenueMicros = adValue.valueMicros,
            currencyCode = adValue.currencyCode,
            mediationAdapter = adapterInfo?.adapterClassName,
            adSource = adapterInfo?.adSourceName,
            responseId = responseInfo?.responseId
        )
    }
}
