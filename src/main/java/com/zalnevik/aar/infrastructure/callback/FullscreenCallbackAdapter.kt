/*
 * Adapts the fullscreen-specific callback interface onto a generic AdCallback, tagging each event
 * with the alias fixed at construction. A null callback turns every event into a no-op. The
 * optional onInteraction hook fires on open and click only.
 */
package com.zalnevik.aar.infrastructure.callback

import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import com.zalnevik.aar.features.fullscreen.FullscreenNativeAdCallback

internal class FullscreenCallbackAdapter(
  private val alias: String,
  private val callback: AdCallback?,
  private val onInteraction: (() -> Unit)? = null
) : FullscreenNativeAdCallback {
  /**
   * The elvis to Unit keeps the expression body's type as Unit when callback is null.
   */
  override fun onFSNALoaded(ad: NativeAdInfo) = callback?.onLoaded(alias, ad) ?: Unit

  override fun onFSNADisplayed(ad: NativeAdInfo) = callback?.onDisplayed(alias, ad) ?: Unit

  /**
   * The hook runs first and runs even when callback is null.
   */
  override fun onFSNAOpened(ad: NativeAdInfo) {
    onInteraction?.invoke()
    callback?.onOpened(alias, ad)
  }

  override fun onFSNAClosed(ad: NativeAdInfo) {
    callback?.onClosed(alias, ad)
  }

  override fun onFSNAClicked(ad: NativeAdInfo) {
    onInteraction?.invoke()
    callback?.onClicked(alias, ad)
  }

  override fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) {
    callback?.onFailed(alias, adUnit, errorCode, error)
  }

  /**
   * The typed objects travel as untyped payloads, which FullscreenCallbackRelay casts back.
   */
  override fun onFSNAPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo) {
    callback?.onPaidImpression(alias, ad, paidInfo)
  }

  override fun onFSNADisplayable() {
    callback?.onDisplayable(alias)
  }
}
