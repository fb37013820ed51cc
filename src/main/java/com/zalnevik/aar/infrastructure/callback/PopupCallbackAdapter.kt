/*
 * Wraps a nullable AdCallback so it can serve as an OverlayPopupNativeAdCallback, forwarding each
 * popup event with the stored alias and the ad as the payload. When callback is null, every method
 * does nothing. Unlike FullscreenCallbackAdapter, it has no interaction hook.
 */
package com.zalnevik.aar.infrastructure.callback

import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import com.zalnevik.aar.features.popup.OverlayPopupNativeAdCallback

internal class PopupCallbackAdapter(
  private val alias: String,
  private val callback: AdCallback?
) : OverlayPopupNativeAdCallback {
  /**
   * The elvis to Unit keeps these expression bodies typed as Unit when callback is null.
   */
  override fun onONAPopupLoaded(ad: NativeAdInfo) = callback?.onLoaded(alias, ad) ?: Unit

  override fun onONAPopupDisplayed(ad: NativeAdInfo) = callback?.onDisplayed(alias, ad) ?: Unit

  override fun onONAPopupOpened(ad: NativeAdInfo) = callback?.onOpened(alias, ad) ?: Unit

  override fun onONAPopupClosed(ad: NativeAdInfo) = callback?.onClosed(alias, ad) ?: Unit

  override fun onONAPopupClicked(ad: NativeAdInfo) = callback?.onClicked(alias, ad) ?: Unit

  override fun onONAPopupFailedToLoad(adUnit: String, errorCode: Int, error: String) {
    callback?.onFailed(alias, adUnit, errorCode, error)
  }

  /**
   * The NativeAdPaidInfo goes into the untyped paid payload, which PopupCallbackRelay casts back.
   */
  override fun onONAPopupPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo) {
    callback?.onPaidImpression(alias, ad, paidInfo)
  }

  override fun onONAPopupDisplayable() = callback?.onDisplayable(alias) ?: Unit
}
