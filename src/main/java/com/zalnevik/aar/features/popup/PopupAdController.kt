/*
 * Controls the popup ad type. It passes the alias, the POPUP type, the session store, the
 * preloader and the presenter to the base controller, and adds popup-only calls that forward to
 * the presenter. A native callback goes to both the preloader, wrapped in a relay, and the
 * presenter.
 */
package com.zalnevik.aar.features.popup

import android.app.Activity
import com.zalnevik.aar.common.domain.controller.BaseAdController
import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.infrastructure.callback.PopupCallbackRelay
import com.zalnevik.aar.infrastructure.preloader.NativeAdRuntimePreloader

class PopupAdController(
    alias: String,
    sessionStore: AdSessionStore,
    private val popupPreloader: NativeAdRuntimePreloader,
    private val popupPresenter: PopupAdPresenter,
) : BaseAdController(
        alias,
        AdType.POPUP,
        sessionStore,
        popupPreloader,
        popupPresenter,
    ) {
    fun setNativeCallback(
        activity: Activity,
        callback: OverlayPopupNativeAdCallback?,
    ) {
        // A null callback turns into a null relay, so null is passed on to the preloader.
        popupPreloader.setCallback(callback?.let(::PopupCallbackRelay))
        // The presenter ignores both a null callback and a call made before its renderer exists,
        // so this half of the call can do nothing.
        popupPresenter.setNativeCallback(activity, callback)
    }

    /**
     * Starts manual-close rendering directly. No PopupShowOptions are involved, and nothing
     * happens before the presenter has a renderer.
     */
    fun showManual(
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xDp: Float,
        yDp: Float,
        adWidthDp: Float,
        adHeightDp: Float,
    ) {
        popupPresenter.showManual(activity, layoutName, timeShow, timeReload, xDp, yDp, adWidthDp, adHeightDp)
    }

    fun showAuto(
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xDp: Float,
        yDp: Float,
        adWidthDp: Float,
        adHeightDp: Float,
    ) {
        popupPresenter.showAuto(activity, layoutName, timeShow, timeReload, xDp, yDp, adWidthDp, adHeightDp)
    }

    /**
     * Closes the current overlay through the renderer. stopPopup instead calls the renderer's
     * stop, which destroy also uses.
     */
    fun closePopup() {
        popupPresenter.closePopup()
    }

    fun stopPopup() {
        popupPresenter.stopPopup()
    }
}
