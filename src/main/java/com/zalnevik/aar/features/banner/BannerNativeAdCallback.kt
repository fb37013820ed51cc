/*
 * Listener for banner native ad events. Most events carry the NativeAdInfo involved. A failed load
 * reports the ad unit, an error code and a message, and a paid impression adds NativeAdPaidInfo.
 */
package com.zalnevik.aar.features.banner

import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo

interface BannerNativeAdCallback {
    fun onBNNALoaded(ad: NativeAdInfo)
    fun onBNNADisplayed(ad: NativeAdInfo)
    fun onBNNADisplayable()
    fun onBNNAClicked(ad: NativeAdInfo)
    fun onBNNAOpened(ad: NativeAdInfo)
    fun onBNNAClosed(ad: NativeAdInfo)
    fun onBNNAFailedToLoad(adUnit: String, errorCode: Int, error: String)
    fun onBNNAPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo)
}
