/*
 * Events the collapse overlay reports to the host, covering load, display, open, close, clicks and
 * paid impressions. Most events pass the NativeAdInfo. A load failure instead passes the ad unit,
 * error code and message, and onONACollapseDisplayable passes no arguments.
 */
package com.zalnevik.aar.features.collapse

import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo

interface OverlayCollapseNativeAdCallback {
    fun onONACollapseLoaded(ad: NativeAdInfo)
    fun onONACollapseFailedToLoad(adUnit: String, errorCode: Int, error: String)
    fun onONACollapseDisplayed(ad: NativeAdInfo)
    fun onONACollapseOpened(ad: NativeAdInfo)
    fun onONACollapseDisplayable()
    fun onONACollapseClosed(ad: NativeAdInfo)
    fun onONACollapseClicked(ad: NativeAdInfo)
    fun onONACollapseClickCloseButton(ad: NativeAdInfo)
    fun onONACollapsePaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo)
}
