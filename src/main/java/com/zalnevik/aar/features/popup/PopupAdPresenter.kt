/*
 * Presents popup ads through one PopupOverlayRenderer, built by the injected factory on the first
 * create and kept until destroy. create must run first: before it, or after destroy, every call
 * that needs the renderer does nothing or returns false. The show method reads PopupShowOptions
 * and routes to auto-close or manual-close rendering. The showManual and showAuto methods skip
 * that routing and go straight to the renderer.
 */
package com.zalnevik.aar.features.popup

import android.app.Activity
import android.app.Application
import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.model.AdShowOptions
import com.zalnevik.aar.common.domain.model.AndroidNAConfig
import com.zalnevik.aar.common.domain.presenter.BaseAdPresenter
import com.zalnevik.aar.infrastructure.callback.PopupCallbackAdapter
import com.zalnevik.aar.utils.debug.Logger

class PopupAdPresenter(
    private val alias: String,
    private val rendererFactory: (Application) -> PopupOverlayRenderer,
) : BaseAdPresenter {
    /**
     * Null before the first create and after destroy; every other method checks this field first.
     */
    private var renderer: PopupOverlayRenderer? = null

    override fun create(
        activity: Activity,
        config: AdConfig,
    ) {
        // Any other config type throws IllegalStateException, so create accepts only
        // AndroidNAConfig.
        val androidNaConfig = config as? AndroidNAConfig ?: error("Only AndroidNAConfig is supported")
        Logger.d(TRACE_TAG,
            "popup PRESENTER CREATE | alias=$alias | ids=${androidNaConfig.ids} | autoReload=${androidNaConfig.autoReload}",
        )
        // The renderer is created lazily on first create and reused afterwards
        val target = renderer ?: rendererFactory(activity.application).also {
            Logger.d(TRACE_TAG, "popup PRESENTER CREATE | alias=$alias | creating renderer")
            renderer = it
        }
        // Runs on every create, so a later create with a new config reconfigures the existing
        // renderer instead of building another one.
        target.updateConfig(androidNaConfig)
        Logger.d(TRACE_TAG, "popup PRESENTER CREATE DONE | alias=$alias")
    }

    override fun setCallback(
        activity: Activity,
        callback: AdCallback?,
    ) {
        // Both a missing renderer and a null callback return silently. An existing renderer
        // callback is never cleared here.
        val currentRenderer = renderer ?: return
        if (callback == null) {
            return
        }
        // The generic callback is wrapped in an adapter that also carries the alias, then set on
        // the renderer.
        currentRenderer.setCallback(PopupCallbackAdapter(alias, callback))
    }

    fun setNativeCallback(
        activity: Activity,
        callback: OverlayPopupNativeAdCallback?,
    ) {
        val currentRenderer = renderer ?: return
        if (callback == null) {
            return
        }
        currentRenderer.setCallback(callback)
    }

    override fun show(
        activity: Activity,
        options: AdShowOptions,
    ): Boolean {
        Logger.d(TRACE_TAG, "popup PRESENTER SHOW START | alias=$alias | options=${options::class.java.simpleName}")
        // Options of any other type make show return false instead of throwing.
        val popupOptions = options as? PopupShowOptions
        if (popupOptions == null) {
            Logger.e(
                TRACE_TAG,
                "popup PRESENTER SHOW STOP | alias=$alias | reason=wrong_options | options=${options::class.java.simpleName}",
            )
            return false
        }
        val currentRenderer = renderer ?: run {
            Logger.e(TRACE_TAG, "popup PRESENTER SHOW STOP | alias=$alias | reason=renderer_null")
            return false
        }
        Logger.d(
            TRACE_TAG,
            "popup PRESENTER SHOW OPTIONS | alias=$alias | layout=${popupOptions.layoutName} | autoClose=${popupOptions.autoClose} | " +
                "timeShow=${popupOptions.timeShow} | timeReload=${popupOptions.timeReload} | x=${popupOptions.xDp} | y=${popupOptions.yDp} | size=${popupOptions.adWidthDp}x${popupOptions.adHeightDp}",
        )
        // For example, PopupShowOptions("banner", autoClose = true) goes to startAutoClose. The
        // default autoClose = false goes to startManualClose with the same layout, timing,
        // position and size arguments.
        when {
            popupOptions.autoClose -> {
                Logger.d(TRACE_TAG, "popup PRESENTER ROUTE | alias=$alias | target=startAutoClose")
                currentRenderer.startAutoClose(
                    activity,
                    popupOptions.layoutName,
                    popupOptions.timeShow,
                    popupOptions.timeReload,
                    popupOptions.xDp,
                    popupOptions.yDp,
                    popupOptions.adWidthDp,
                    popupOptions.adHeightDp,
                )
            }
            else -> {
                Logger.d(TRACE_TAG, "popup PRESENTER ROUTE | alias=$alias | target=startManualClose")
                currentRenderer.startManualClose(
                    activity,
                    popupOptions.layoutName,
                    popupOptions.timeShow,
                    popupOptions.timeReload,
                    popupOptions.xDp,
                    popupOptions.yDp,
                    popupOptions.adWidthDp,
                    popupOptions.adHeightDp,
                )
            }
        }
        Logger.d(TRACE_TAG, "popup PRESENTER SHOW END | alias=$alias | result=true")
        // True means the call was routed to the renderer, not that the ad became visible.
        return true
    }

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
        renderer?.startManualClose(activity, layoutName, timeShow, timeReload, xDp, yDp, adWidthDp, adHeightDp)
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
        renderer?.startAutoClose(activity, layoutName, timeShow, timeReload, xDp, yDp, adWidthDp, adHeightDp)
    }

    /**
     * The activity argument is not used; the renderer hides by itself.
     */
    override fun hide(activity: Activity?) {
        renderer?.hide()
    }

    fun closePopup() {
        renderer?.closeOverlay()
    }

    fun stopPopup() {
        renderer?.stop()
    }

    /**
     * Stops the renderer, unregisters it, then drops it, so the next create builds a fresh
     * renderer through the factory.
     */
    override fun destroy() {
        renderer?.stop()
        renderer?.unregister()
        renderer = null
    }

    private companion object {
        /**
         * Shared log tag for every trace line in this presenter.
         */
        private const val TRACE_TAG = "AdsPublicApi"
    }
}
