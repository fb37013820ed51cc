/*
 * Turns generic AdCallback events back into FullscreenNativeAdCallback calls, the reverse of
 * FullscreenCallbackAdapter. Ad payloads are safe-cast to NativeAdInfo and dropped when the cast
 * fails, while failure and displayable events pass straight through. Displayed and state-change
 * events are discarded. The optional onInteraction hook fires on open and click.
 */
package com.zalnevik.aar.infrastructure.callback

import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import com.zalnevik.aar.features.fullscreen.FullscreenNativeAdCallback

internal class FullscreenCallbackRelay(
  private val callback: FullscreenNativeAdCallback,
  private val onInteraction: (() -> Unit)? = null
) : AdCallback {
  override fun onLoaded(alias: String, payload: Any?) {
    (payload as? NativeAdInfo)?.let(callback::onFSNALoaded)
  }

  /**
   * Displayed events are swallowed, so onFSNADisplayed is never reached through this relay.
   */
  override fun onDisplayed(alias: String, payload: Any?) = Unit

  override fun onOpened(alias: String, payload: Any?) {
    // The hook runs before the cast, so it fires even when the payload is not a NativeAdInfo and
    // the event itself is dropped.
    onInteraction?.invoke()
    (payload as? NativeAdInfo)?.let(callback::onFSNAOpened)
  }

  override fun onClosed(alias: String, payload: Any?) {
    (payload as? NativeAdInfo)?.let(callback::onFSNAClosed)
  }

  override fun onClicked(alias: String, payload: Any?) {
    onInteraction?.invoke()
    (payload as? NativeAdInfo)?.let(callback::onFSNAClicked)
  }

  override fun onFailed(alias: String, adUnit: String, errorCode: Int, error: String) {
    callback.onFSNAFailedToLoad(adUnit, errorCode, error)
  }

  /**
   * The call returns early unless both payloads have the expected types.
   */
  override fun onPaidImpression(alias: String, payload: Any?, paidPayload: Any?) {
    val ad = payload as? NativeAdInfo
      ?: return
    val paid = paidPayload as? NativeAdPaidInfo
      ?: return
    callback.onFSNAPaidImpression(ad, paid)
  }

  override fun onDisplayable(alias: String) {
    callback.onFSNADisplayable()
  }

  override fun onStateChanged(alias: String, state: String) = Unit
}
