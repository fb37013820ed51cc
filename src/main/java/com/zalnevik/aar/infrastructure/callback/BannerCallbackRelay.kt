/*
 * Turns generic AdCallback events back into BannerNativeAdCallback calls, the reverse of
 * BannerCallbackAdapter. Untyped payloads are cast back to NativeAdInfo or NativeAdPaidInfo, and
 * an event whose payload is null or of another type is dropped without notice. The alias is
 * ignored in every method, so one relay serves any source.
 */
package com.zalnevik.aar.infrastructure.callback

import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import com.zalnevik.aar.features.banner.BannerNativeAdCallback
import com.zalnevik.aar.utils.debug.Logger

class BannerCallbackRelay(
    private val callback: BannerNativeAdCallback
) : AdCallback {
    private val tag = "BannerCallbackRelay"
    override fun onLoaded(alias: String, payload: Any?) {
        val ad = payload as? NativeAdInfo ?: return
        callback.onBNNALoaded(ad)
    }

    override fun onDisplayed(alias: String, payload: Any?) {
        val ad = payload as? NativeAdInfo ?: return
        callback.onBNNADisplayed(ad)
    }

    override fun onOpened(alias: String, payload: Any?) {
        val ad = payload as? NativeAdInfo ?: return
        callback.onBNNAOpened(ad)
    }

    override fun onClosed(alias: String, payload: Any?) {
        val ad = payload as? NativeAdInfo ?: return
        callback.onBNNAClosed(ad)
    }

    /**
     * Logs before the type check, so a click with a missing or wrong payload still leaves a trace
     * even though it is not forwarded.
     */
    override fun onClicked(alias: String, payload: Any?) {
        val ad = payload as? NativeAdInfo
        Logger.d(
            tag,
            "BNNA_CLICKED_RELAY | alias=$alias | hasPayload=${payload != null} | isNativeAdInfo=${ad != null} | adUnit=${ad?.adUnitId.orEmpty()}"
        )
        if (ad == null) return
        callback.onBNNAClicked(ad)
    }

    override fun onFailed(alias: String, adUnit: String, errorCode: Int, error: String) {
        callback.onBNNAFailedToLoad(adUnit, errorCode, error)
    }

    /**
     * Both payloads must cast; if either fails, the paid impression is dropped.
     */
    override fun onPaidImpression(alias: String, payload: Any?, paidPayload: Any?) {
        val ad = payload as? NativeAdInfo ?: return
        val paid = paidPayload as? NativeAdPaidInfo ?: return
        callback.onBNNAPaidImpression(ad, paid)
    }

    override fun onDisplayable(alias: String) {
        callback.onBNNADisplayable()
    }

    /**
     * The banner callback has no state event, so state changes are ignored.
     */
    override fun onStateChanged(alias: String, state: String) {
    }
}
