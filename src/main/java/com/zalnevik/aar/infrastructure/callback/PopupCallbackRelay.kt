/*
 * Turns generic AdCallback events back into OverlayPopupNativeAdCallback calls, the inverse of
 * PopupCallbackAdapter. Every ad event checks its payload with a safe cast to NativeAdInfo and
 * skips the listener when the cast fails. The alias parameter is never read, so events for
 * different aliases look the same to the listener.
 */
package com.zalnevik.aar.infrastructure.callback

import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import com.zalnevik.aar.features.popup.OverlayPopupNativeAdCallback

internal class PopupCallbackRelay(
  private val callback: OverlayPopupNativeAdCallback
) : AdCallback {
  /**
   * A null payload, or one that is not a NativeAdInfo, is dropped without any report.
   */
  override fun onLoaded(alias: String, payload: Any?) {
    (payload as? NativeAdInfo)?.let(callback::onONAPopupLoaded)
  }

  override fun onDisplayed(alias: String, payload: Any?) {
    (payload as? NativeAdInfo)?.let(callback::onONAPopupDisplayed)
  }

  override fun onOpened(alias: String, payload: Any?) {
    (payload as? NativeAdInfo)?.let(callback::onONAPopupOpened)
  }

  override fun onClosed(alias: String, payload: Any?) {
    (payload as? NativeAdInfo)?.let(callback::onONAPopupClosed)
  }

  override fun onClicked(alias: String, payload: Any?) {
    (payload as? NativeAdInfo)?.let(callback::onONAPopupClicked)
  }

  override fun onFailed(alias: String, adUnit: String, errorCode: Int, error: String) {
    callback.onONAPopupFailedToLoad(adUnit, errorCode, error)
  }

  /**
   * Forwarding needs both casts to succeed; if either fails, the method returns before the
   * listener is called.
   */
  override fun onPaidImpression(alias: String, payload: Any?, paidPayload: Any?) {
    val ad = payload as? NativeAdInfo
      ?: return
    val paid = paidPayload as? NativeAdPaidInfo
      ?: return
    callback.onONAPopupPaidImpression(ad, paid)
  }

  override fun onDisplayable(alias: String) {
    callback.onONAPopupDisplayable()
  }

  /**
   * State changes are discarded here, unlike the collapse relay, which maps the close-button
   * state.
   */
  override fun onStateChanged(alias: String, state: String) = Unit
}
