/*
 * Exposes one fullscreen ad alias to callers and adds direct rendering and timer control on top of
 * the base controller, which receives the alias, the FULLSCREEN type, the session store, the
 * preloader and the presenter. Each show, stop and countdown call is forwarded unchanged to the
 * presenter, which picks preloaded ads by the configured ids. The native callback reaches both the
 * preloader, wrapped so that its events mark an interaction, and the presenter's renderers.
 * consumeAdInteraction later reads that mark.
 */
package com.zalnevik.aar.features.fullscreen

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnevik.aar.common.domain.controller.BaseAdController
import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.model.AndroidNAConfig
import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.infrastructure.callback.FullscreenCallbackRelay
import com.zalnevik.aar.infrastructure.preloader.NativeAdRuntimePreloader

class FullscreenAdController internal constructor(
    alias: String,
    sessionStore: AdSessionStore,
    private val fullscreenPreloader: NativeAdRuntimePreloader,
    private val fullscreenPresenter: FullscreenAdPresenter
) : BaseAdController(alias, AdType.FULLSCREEN, sessionStore, fullscreenPreloader, fullscreenPresenter) {

    fun setNativeCallback(callback: FullscreenNativeAdCallback?) {
        // A null callback passes null to the preloader, while the presenter ignores null and keeps
        // whatever callback its renderers already hold.
        fullscreenPreloader.setCallback(
            callback?.let {
                // The relay's lambda calls markAdInteraction, which flags the activity renderer
                // and also the overlay renderer once it has been created.
                FullscreenCallbackRelay(it) {
                    fullscreenPresenter.markAdInteraction()
                }
            }
        )
        fullscreenPresenter.setNativeCallback(callback)
    }

    /**
     * Stays null until the presenter's create has run with an AndroidNAConfig, and showSingle and
     * showMultiple read their ids from it.
     */
    val config: AndroidNAConfig?
        get() = fullscreenPresenter.config

    fun showSingle(
        activity: Activity,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        layoutResId: Int,
        duration: Long,
        shimmer: View? = null
    ): Boolean {
        // Returns false without rendering when config is null or has no ids; otherwise it renders
        // the ad preloaded for the first id.
        return fullscreenPresenter.showSingle(
            activity, container, inflater, context, layoutResId, duration, shimmer
        )
    }

    fun showMultiple(
        activity: Activity,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        layoutResId: Int,
        duration: Long,
        shimmer: View? = null
    ): Boolean {
        // Drops duplicate ids and any id lacking either a preloaded ad or a model before
        // rendering.
        return fullscreenPresenter.showMultiple(
            activity, container, inflater, context, layoutResId, duration, shimmer
        )
    }

    fun showSequence(
        activity: Activity,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        layoutResId: Int,
        durations: List<Long>? = null,
        shimmer: View? = null,
        onAdChanged: (index: Int, duration: Long, totalAds: Int, showNext: () -> Unit) -> Unit
    ): Boolean {
        // Uses every preloaded ad that has a model, regardless of the config ids, and returns
        // false only when there is none.
        return fullscreenPresenter.showSequence(
            activity, container, inflater, context, layoutResId, durations, shimmer, onAdChanged
        )
    }

    /**
     * Stops only the activity renderer; the overlay renderer is closed through hide.
     */
    fun stop(container: ViewGroup) {
        fullscreenPresenter.stop(container)
    }

    fun stopTimers() {
        fullscreenPresenter.stopTimers()
    }

    fun pauseCountdown() {
        fullscreenPresenter.pauseCountdown()
    }

    fun resumeCountdown() {
        fullscreenPresenter.resumeCountdown()
    }

    /**
     * True when either renderer recorded an interaction, for example one marked through the relay
     * set in setNativeCallback.
     */
    fun consumeAdInteraction(): Boolean = fullscreenPresenter.consumeAdInteraction()
}
