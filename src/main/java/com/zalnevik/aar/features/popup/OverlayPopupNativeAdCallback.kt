/*
 * Declares the events a popup native ad reports to its listener: loaded, failed to load,
 * displayable, displayed, closed, clicked, paid impression and opened. Six of the eight receive
 * the NativeAdInfo of the ad concerned.
 */
package com.zalnevik.aar.features.popup

import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo

interface OverlayPopupNativeAdCallback {
    fun onONAPopupLoaded(ad: NativeAdInfo)
    /**
     * A failed load reports the ad unit string, a numeric code and a message rather than ad info.
     */
    fun onONAPopupFailedToLoad(
        adUnit: String,
        errorCode: Int,
        error: String,
    )

    fun onONAPopupDisplayable()

    fun onONAPopupDisplayed(ad: NativeAdInfo)
    fun onONAPopupClosed(ad: NativeAdInfo)
    fun onONAPopupClicked(ad: NativeAdInfo)
    fun onONAPopupPaidImpression(
        ad: NativeAdInfo,
        paidInfo: NativeAdPaidInfo,
    )
    fun onONAPopupOpened(ad: NativeAdInfo)
}
