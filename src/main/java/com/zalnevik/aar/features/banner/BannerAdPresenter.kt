/*
 * Drives a BannerOverlayRenderer that is built on the first create and dropped on destroy. Until
 * create runs, and after destroy, every call returns early, does nothing, or returns false. A
 * banner can start in two ways: through show, with BannerShowOptions whose layout names are
 * cleaned, or through showBanner, with a raw list.
 */
package com.zalnevik.aar.features.banner

import android.app.Activity
import android.app.Application
import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.model.AdShowOptions
import com.zalnevik.aar.common.domain.model.AndroidNAConfig
import com.zalnevik.aar.common.domain.presenter.BaseAdPresenter
import com.zalnevik.aar.infrastructure.callback.BannerCallbackAdapter

internal class BannerAdPresenter(
    private val alias: String,
    private val rendererFactory: (Application) -> BannerOverlayRenderer
) : BaseAdPresenter {
    private var renderer: BannerOverlayRenderer? = null

    override fun create(activity: Activity, config: AdConfig) {
        // Any other config type makes error throw IllegalStateException.
        val androidConfig = config as? AndroidNAConfig
            ?: error("Only AndroidNAConfig is supported")
        // An existing renderer is reused, so calling create again only pushes the new config.
        val currentRenderer = renderer ?: rendererFactory(activity.application).also {
            renderer = it
        }
        currentRenderer.updateConfig(androidConfig)
    }

    override fun setCallback(activity: Activity, callback: AdCallback?) {
        // A callback set before create is dropped, and a null callback changes nothing.
        val currentRenderer = renderer ?: return
        val currentCallback = callback ?: return
        // The generic callback is wrapped together with this presenter's alias.
        currentRenderer.setCallback(BannerCallbackAdapter(alias, currentCallback))
    }

    fun setNativeCallback(activity: Activity, callback: BannerNativeAdCallback?) {
        val currentRenderer = renderer ?: return
        val currentCallback = callback ?: return
        currentRenderer.setCallback(currentCallback)
    }

    override fun show(activity: Activity, options: AdShowOptions): Boolean {
        // Returns false for a non-banner option type, a missing renderer, or an empty cleaned
        // list, and true once start has been called.
        val bannerOptions = options as? BannerShowOptions ?: return false
        val currentRenderer = renderer ?: return false
        val layoutNames = bannerOptions.resolvedLayoutNames()
        if (layoutNames.isEmpty()) {
            return false
        }

        currentRenderer.start(
            activity = activity,
            layoutNames = layoutNames,
            timeReload = bannerOptions.timeReload,
            timeCountdown = bannerOptions.timeCountdown
        )
        return true
    }

    fun showBanner(
        activity: Activity,
        layoutNames: List<String>,
        timeReload: Int,
        timeCountdown: Int = 5
    ) {
        // This list is passed on untrimmed and with duplicates intact, unlike in show; for
        // example, [" a ", " a "] reaches start unchanged.
        if (layoutNames.isEmpty()) {
            return
        }
        renderer?.start(activity, layoutNames, timeReload, timeCountdown)
    }

    fun expandBanner(activity: Activity? = null, enableClick: Boolean = true): Boolean {
        return renderer?.expandCurrentBanner(activity, enableClick) ?: false
    }

    override fun hide(activity: Activity?) {
        renderer?.hide()
    }

    fun stopBanner() {
        renderer?.stop()
    }

    /**
     * Stops the renderer, unregisters it, then drops the reference, so the next create builds a
     * fresh renderer.
     */
    override fun destroy() {
        renderer?.stop()
        renderer?.unregister()
        renderer = null
    }
}
