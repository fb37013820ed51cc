/*
 * Routes generic AdCallback events to an InterstitialAdCallback, narrowing each untyped payload to
 * the interstitial model types. Unlike the native-ad relays, it casts to InterstitialAdInfo and
 * InterstitialAdPaidInfo, so a NativeAdInfo payload sent here is dropped.
 */
package com.zalnevik.aar.infrastructure.callback

import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.model.InterstitialAdInfo
import com.zalnevik.aar.common.domain.model.InterstitialAdPaidInfo
import com.zalnevik.aar.features.interstitial.InterstitialAdCallback

internal class InterstitialCallbackRelay(
  private val callback: InterstitialAdCallback
) : AdCallback {
  /**
   * A null or mismatched payload makes the safe cast null, so the listener is not called; the next
   * four events behave the same way.
   */
  override fun onLoaded(alias: String, payload: Any?) {
    (payload as? InterstitialAdInfo)?.let(callback::onInterstitialLoaded)
  }

  override fun onDisplayed(alias: String, payload: Any?) {
    (payload as? InterstitialAdInfo)?.let(callback::onInterstitialDisplayed)
  }

  override fun onOpened(alias: String, payload: Any?) {
    (payload as? InterstitialAdInfo)?.let(callback::onInterstitialOpened)
  }

  override fun onClosed(alias: String, payload: Any?) {
    (payload as? InterstitialAdInfo)?.let(callback::onInterstitialClosed)
  }

  override fun onClicked(alias: String, payload: Any?) {
    (payload as? InterstitialAdInfo)?.let(callback::onInterstitialClicked)
  }

  /**
   * Failures carry no payload, so every call is forwarded and only the alias is discarded.
   */
  override fun onFailed(alias: String, adUnit: String, errorCode: Int, error: String) {
    callback.onInterstitialFailedToLoad(adUnit, errorCode, error)
  }

  /**
   * Each elvis return ends the call early, so the paid impression is reported only when both
   * payloads have the interstitial types.
   */
  override fun onPaidImpression(alias: String, payload: Any?, paidPayload: Any?) {
    val ad = payload as? InterstitialAdInfo ?: return
    val paid = paidPayload as? InterstitialAdPaidInfo ?: return
    callback.onInterstitialPaidImpression(ad, paid)
  }

  override fun onDisplayable(alias: String) {
    callback.onInterstitialDisplayable()
  }
}
