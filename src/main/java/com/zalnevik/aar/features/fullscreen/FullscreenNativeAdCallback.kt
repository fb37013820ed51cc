/*
 * Receives the events of a fullscreen native ad: a load or a failed load, display, open, click,
 * close, paid impression, and a signal without an ad that showing is now possible.
 */
package com.zalnevik.aar.features.fullscreen

import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo

interface FullscreenNativeAdCallback {
    fun onFSNALoaded(ad: NativeAdInfo)
    fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String)
    fun onFSNADisplayed(ad: NativeAdInfo)
    fun onFSNAOpened(ad: NativeAdInfo)
    fun onFSNAClosed(ad: NativeAdInfo)
    fun onFSNAClicked(ad: NativeAdInfo)
    fun onFSNAPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo)
    fun onFSNADisplayable()
}
