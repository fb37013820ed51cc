/*
 * Converts generic AdCallback events, whose payloads are untyped, into calls on the
 * collapse-specific OverlayCollapseNativeAdCallback. Each ad event safe-casts its payload to
 * NativeAdInfo and forwards it only if the cast succeeds. No method reads the alias argument.
 * Failure and displayable events are forwarded every time, and only one state string is turned
 * into a listener call.
 */
package com.zalnevik.aar.infrastructure.callback

import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import com.zalnevik.aar.features.collapse.OverlayCollapseNativeAdCallback

internal class CollapseCallbackRelay(
  private val callback: OverlayCollapseNativeAdCallback
) : AdCallback {
  /**
   * If the payload is null or not a NativeAdInfo, the safe cast yields null and the event is
   * dropped without any report; the four ad events below follow the same rule.
   */
  override fun onLoaded(alias: String, payload: Any?) {
    (payload as? NativeAdInfo)?.let(callback::onONACollapseLoaded)
  }

  override fun onDisplayed(alias: String, payload: Any?) {
    (payload as? NativeAdInfo)?.let(callback::onONACollapseDisplayed)
  }

  override fun onOpened(alias: String, payload: Any?) {
    (payload as? NativeAdInfo)?.let(callback::onONACollapseOpened)
  }

  override fun onClosed(alias: String, payload: Any?) {
    (payload as? NativeAdInfo)?.let(callback::onONACollapseClosed)
  }

  override fun onClicked(alias: String, payload: Any?) {
    (payload as? NativeAdInfo)?.let(callback::onONACollapseClicked)
  }

  override fun onFailed(alias: String, adUnit: String, errorCode: Int, error: String) {
    callback.onONACollapseFailedToLoad(adUnit, errorCode, error)
  }

  /**
   * Both casts must succeed, so an ad whose paid payload is missing or of the wrong type is never
   * reported as a paid impression.
   */
  override fun onPaidImpression(alias: String, payload: Any?, paidPayload: Any?) {
    val ad = payload as? NativeAdInfo
      ?: return
    val paid = paidPayload as? NativeAdPaidInfo
      ?: return
    callback.onONACollapsePaidImpression(ad, paid)
  }

  override fun onDisplayable(alias: String) {
    callback.onONACollapseDisplayable()
  }

  /**
   * Only an exact, case-sensitive match is acted on; every other state is ignored.
   */
  override fun onStateChanged(alias: String, state: String) {
    if (state == "close_button_clicked") {
      // The close-button event carries no ad, so an empty placeholder is reported.
      callback.onONACollapseClickCloseButton(
        NativeAdInfo("", null, null, null, null, null, null, null, null)
      )
    }
  }
}
