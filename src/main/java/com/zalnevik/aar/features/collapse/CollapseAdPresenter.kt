/*
 * Holds at most one collapse renderer per presenter and forwards show, hide, stop and callback
 * calls to it. create must run before anything else has an effect, because every other method
 * returns early or does nothing while the renderer is null. destroy releases the renderer so that
 * a later create builds a new one.
 */
package com.zalnevik.aar.features.collapse

import android.app.Activity
import android.app.Application
import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.model.AdShowOptions
import com.zalnevik.aar.common.domain.model.AndroidNAConfig
import com.zalnevik.aar.common.domain.presenter.BaseAdPresenter
import com.zalnevik.aar.infrastructure.callback.CollapseCallbackAdapter

class CollapseAdPresenter(
    private val alias: String,
    private val rendererFactory: (Application) -> CollapseOverlayRenderer,
) : BaseAdPresenter {

    private var renderer: CollapseOverlayRenderer? = null

    /**
     * Any config that is not an AndroidNAConfig throws an IllegalStateException. The first call
     * builds the renderer from the application, later calls reuse it, and every call pushes the
     * new config to it.
     */
    override fun create(activity: Activity, config: AdConfig) {
        val typedConfig = config as? AndroidNAConfig
            ?: error("Only AndroidNAConfig is supported")
        val resolvedRenderer = renderer ?: rendererFactory(activity.application).also {
            renderer = it
        }
        resolvedRenderer.updateConfig(typedConfig)
    }

    /**
     * A null callback returns early, so it never removes a callback that was set before; the
     * callback is wrapped in an adapter that carries the alias.
     */
    override fun setCallback(activity: Activity, callback: AdCallback?) {
        renderer ?: return
        callback ?: return
        renderer?.setCallback(CollapseCallbackAdapter(alias, callback))
    }

    fun setNativeCallback(activity: Activity, callback: OverlayCollapseNativeAdCallback?) {
        renderer ?: return
        callback ?: return
        renderer?.setCallback(callback)
    }

    /**
     * Options that are not CollapseShowOptions return false. Otherwise the Int times are widened
     * to Long, the mode picks the variant, and the result is true even if no renderer exists yet.
     */
    override fun show(activity: Activity, options: AdShowOptions): Boolean {
        val showOptions = options as? CollapseShowOptions ?: return false
        when (showOptions.mode) {
            CollapseMode.HEIGHT_45 -> show45(
                activity = activity,
                layoutName = showOptions.layoutName,
                timeClose = showOptions.timeClose.toLong(),
                timeReload = showOptions.timeReload.toLong(),
                enableReload = showOptions.enableReload,
                closeThreshold = showOptions.threshold,
            )

            CollapseMode.HEIGHT_35 -> show35(
                activity = activity,
                layoutName = showOptions.layoutName,
                timeClose = showOptions.timeClose.toLong(),
                timeReload = showOptions.timeReload.toLong(),
                enableReload = showOptions.enableReload,
                closeThreshold = showOptions.threshold,
            )
        }
        return true
    }

    fun show45(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeReload: Long,
        enableReload: Boolean,
        closeThreshold: Int,
    ) {
        renderer?.showOverlayTime45(activity, layoutName, timeClose, timeReload, enableReload, closeThreshold)
    }

    fun show35(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeReload: Long,
        enableReload: Boolean,
        closeThreshold: Int,
    ) {
        renderer?.showOverlayTime35(activity, layoutName, timeClose, timeReload, enableReload, closeThreshold)
    }

    /**
     * hide leaves the renderer registered, while stopCollapse only stops it; neither clears the
     * reference.
     */
    override fun hide(activity: Activity?) {
        renderer?.hide()
    }

    fun stopCollapse() {
        renderer?.stop()
    }

    /**
     * The order is stop, then unregister, then drop the reference.
     */
    override fun destroy() {
        renderer?.stop()
        renderer?.unregister()
        renderer = null
    }
}
