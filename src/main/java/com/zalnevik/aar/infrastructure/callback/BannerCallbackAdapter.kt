/*
 * Adapts banner native ad events to the generic AdCallback, forwarding each event with the alias
 * given at construction. When callback is null, every event is dropped silently. Most events pass
 * the NativeAdInfo through as the untyped payload, and displayable carries only the alias.
 */
package com.zalnevik.aar.infrastructure.callback

import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import com.zalnevik.aar.features.banner.BannerNativeAdCallback

class BannerCallbackAdapter(
    private val alias: String,
    private val callback: AdCallback?
) : BannerNativeAdCallback {
    override fun onBNNALoaded(ad: NativeAdInfo) { callback?.onLoaded(alias, ad) }
    override fun onBNNADisplayed(ad: NativeAdInfo) { callback?.onDisplayed(alias, ad) }
    override fun onBNNAOpened(ad: NativeAdInfo) { callback?.onOpened(alias, ad) }
    override fun onBNNAClosed(ad: NativeAdInfo) { callback?.onClosed(alias, ad) }
    override fun onBNNAClicked(ad: NativeAdInfo) { callback?.onClicked(alias, ad) }
    /**
     * A failure has no ad object, so the ad unit, code and message are forwarded unchanged.
     */
    override fun onBNNAFailedToLoad(adUnit: String, errorCode: Int, error: String) {
        callback?.onFailed(alias, adUnit, errorCode, error)
    }
    override fun onBNNAPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo) { callback?.onPaidImpression(alias, ad, paidInfo) }
    override fun onBNNADisplayable() { callback?.onDisplayable(alias) }
}
