/*
 * Adapts overlay collapse native ad events to the generic AdCallback, tagging each event with the
 * fixed alias. When callback is null, every event is dropped. Load, display, open, close, click
 * and paid events pass the NativeAdInfo through as the payload.
 */
package com.zalnevik.aar.infrastructure.callback

import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import com.zalnevik.aar.features.collapse.OverlayCollapseNativeAdCallback

class CollapseCallbackAdapter(
    private val alias: String,
    private val callback: AdCallback?
) : OverlayCollapseNativeAdCallback {
    override fun onONACollapseLoaded(ad: NativeAdInfo) { callback?.onLoaded(alias, ad) }
    override fun onONACollapseDisplayed(ad: NativeAdInfo) { callback?.onDisplayed(alias, ad) }
    override fun onONACollapseOpened(ad: NativeAdInfo) { callback?.onOpened(alias, ad) }
    override fun onONACollapseClosed(ad: NativeAdInfo) { callback?.onClosed(alias, ad) }
    /**
     * AdCallback has no close-button method, so the click becomes a state change named
     * "close_button_clicked" and the ad itself is not passed on; BannerCallbackRelay ignores such
     * state changes.
     */
    override fun onONACollapseClickCloseButton(ad: NativeAdInfo) { callback?.onStateChanged(alias, "close_button_clicked") }
    override fun onONACollapseClicked(ad: NativeAdInfo) { callback?.onClicked(alias, ad) }
    override fun onONACollapseFailedToLoad(adUnit: String, errorCode: Int, error: String) {
        callback?.onFailed(alias, adUnit, errorCode, error)
    }
    override fun onONACollapsePaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo) {
        callback?.onPaidImpression(alias, ad, paidInfo)
    }

    /**
     * Displayable carries no ad, so only the alias reaches the callback.
     */
    override fun onONACollapseDisplayable() { callback?.onDisplayable(alias) }
}
