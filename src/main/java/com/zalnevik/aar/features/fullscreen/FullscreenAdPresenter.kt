package com.zalnevik.aar.features.fullscreen

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.model.AdShowOptions
import com.zalnevik.aar.common.domain.model.AndroidNAConfig
import com.zalnevik.aar.common.domain.presenter.BaseAdPresenter
import com.zalnevik.aar.infrastructure.callback.FullscreenCallbackAdapter
import com.zalnevik.aar.infrastructure.preloader.NativeAdRuntimePreloader
import com.zalnevik.aar.infrastructure.rendering.AdZOrderTrace
import com.zalnevik.aar.utils.debug.Logger

/**
 * Fullscreen routing layer.
 *
 * For every show it decides whether the ad goes to the dedicated fullscreen activity
 * or to the overlay renderer in the current app window, and owns both renderers.
 */
internal class FullscreenAdPresenter(
    private val alias: String,
    private val preloader: NativeAdRuntimePreloader,
    private val renderer: FullscreenAdRenderer,
    private val navigator: FullscreenAdNavigator,
    private val overlayRendererFactory: (Application) -> FullscreenOverlayRenderer
) : BaseAdPresenter {

    /**
     * Set only by create; before that, showSingle returns false and showMultiple finds no ids.
     */
    var config: AndroidNAConfig? = null
        private set
    /**
     * Null until the first create, so callbacks or interaction marks issued earlier reach only the
     * activity renderer.
     */
    private var overlayRenderer: FullscreenOverlayRenderer? = null
    /**
     * Layout rotation state, kept per presenter instance.
     */
    private var rotationLayoutNames: List<String> = emptyList()
    private var pendingLayoutCycle: MutableList<String> = mutableListOf()
    private var layoutShowCounts: MutableMap<String, Int> = mutableMapOf()

    /**
     * Capture the active fullscreen config and forward it to both render paths.
     * The overlay renderer is created on the first call and reused afterwards.
     */
    override fun create(activity: Activity, config: AdConfig) {
        // Any other config type throws IllegalStateException.
        val androidConfig = config as? AndroidNAConfig
            ?: error("Only AndroidNAConfig is supported")
        this.config = androidConfig
        renderer.updateConfig(androidConfig)
        val overlay = overlayRenderer ?: overlayRendererFactory(activity.application).also {
            overlayRenderer = it
        }
        overlay.updateConfig(androidConfig)
    }

    /**
     * Wrap the public callback once, then distribute the same adapter to both renderer paths.
     * That keeps the interaction-marking behavior the same no matter where the fullscreen
     * ad is currently shown.
     */
    override fun setCallback(activity: Activity, callback: AdCallback?) {
        // A null callback keeps the previously set callback instead of clearing it.
        val callback = callback ?: return
        val interactionAwareCallback = FullscreenCallbackAdapter(
            alias = alias,
            callback = callback,
            onInteraction = { markAdInteraction() }
        )
        renderer.setCallback(interactionAwareCallback)
        overlayRenderer?.setCallback(interactionAwareCallback)
    }

    fun setNativeCallback(callback: FullscreenNativeAdCallback?) {
        val callback = callback ?: return
        renderer.setCallback(callback)
        overlayRenderer?.setCallback(callback)
    }

    /**
     * Decide how the fullscreen presentation should be routed.
     *
     * Routing:
     * 1. overlay modes always go through the top-window overlay path
     * 2. SINGLE and TRANSPARENT with `pauseGameplay = false` also go through the overlay path,
     *    which then forces `pauseGameplay = true`
     * 3. MULTIPLE, SEQUENCE and SINGLE/TRANSPARENT with `pauseGameplay = true` use the
     *    dedicated fullscreen activity
     */
    override fun show(activity: Activity, options: AdShowOptions): Boolean {
        // Options of another type are not shown at all, and show returns false.
        val fullscreenOptions = options as? FullscreenShowOptions ?: run {
            AdZOrderTrace.log(
                event = "FULLSCREEN ROUTE_SKIPPED",
                surface = "FULLSCREEN",
                position = "NO_SHOW",
                alias = alias,
                activity = activity,
                detail = "reason=invalid_options"
            )
            return false
        }

        // ── Guard: ensure at least one layout name in the rotation list ────
        if (fullscreenOptions.resolvedLayoutNames().isEmpty()) {
            AdZOrderTrace.log(
                event = "FULLSCREEN ROUTE_SKIPPED",
                surface = "FULLSCREEN",
                position = "NO_SHOW",
                alias = alias,
                mode = fullscreenOptions.mode.name,
                activity = activity,
                detail = "reason=no_layout_names"
            )
            return false
        }

        // The rotation advances before routing, so a show that later fails still uses up a layout
        // from the cycle.
        val routedOptions = fullscreenOptions.withNextBalancedLayout()
        val shouldUseOverlay = when (routedOptions.mode) {
            FullscreenMode.OVERLAY,
            FullscreenMode.OVERLAY_TRANSPARENT -> true
            FullscreenMode.SINGLE,
            FullscreenMode.TRANSPARENT -> !routedOptions.pauseGameplay
            FullscreenMode.MULTIPLE,
            FullscreenMode.SEQUENCE -> false
        }

        return if (shouldUseOverlay) {
            val requestedPause = routedOptions.pauseGameplay
            // SINGLE becomes OVERLAY and TRANSPARENT becomes OVERLAY_TRANSPARENT; overlay modes
            // keep their mode.
            val overlayOptions = routedOptions.copy(
                mode = when (routedOptions.mode) {
                    FullscreenMode.SINGLE -> FullscreenMode.OVERLAY
                    FullscreenMode.TRANSPARENT -> FullscreenMode.OVERLAY_TRANSPARENT
                    else -> routedOptions.mode
                },
                pauseGameplay = true
            )
            if (!requestedPause) {
                Logger.d(
                    "FullscreenAdPresenter",
                    "Fullscreen overlay forces pauseGameplay=true | alias=$alias | requestedMode=${routedOptions.mode} | overlayMode=${overlayOptions.mode}"
                )
            }
            AdZOrderTrace.log(
                event = "FULLSCREEN ROUTE_OVERLAY",
                surface = "FULLSCREEN_OVERLAY",
                position = "APP_WINDOW_OVERLAY_BELOW_INTERSTITIAL_WHEN_TOP_FULLSCREEN_VISIBLE",
                alias = alias,
                mode = overlayOptions.mode.name,
                activity = activity,
                detail = "requestedMode=${routedOptions.mode} | requestedPauseGameplay=$requestedPause | overlayMode=${overlayOptions.mode} | overlayPauseGameplay=${overlayOptions.pauseGameplay}"
            )
            // False when create has not run yet, because no overlay renderer exists then.
            overlayRenderer?.show(activity, overlayOptions) == true
        } else {
            AdZOrderTrace.log(
                event = "FULLSCREEN ROUTE_ACTIVITY",
                surface = "FULLSCREEN_ACTIVITY",
                position = "OWN_ACTIVITY_ABOVE_APP_WINDOW_OVERLAYS",
                alias = alias,
                mode = routedOptions.mode.name,
                activity = activity,
                detail = "requestedMode=${routedOptions.mode} | pauseGameplay=${routedOptions.pauseGameplay}"
            )
            // Here the activity path keeps the caller's pauseGameplay unchanged.
            navigator.launch(activity, alias, routedOptions)
        }
    }

    /**
     * Balance the fullscreen layouts across this runtime instance.
     *
     * Layouts are taken from a shuffled cycle, so every layout is shown once per cycle.
     * The cycle and the show counts are reset whenever the resolved layout list changes.
     */
    private fun FullscreenShowOptions.withNextBalancedLayout(): FullscreenShowOptions {
        val newLayouts = resolvedLayoutNames()
        // The list comparison uses content and order, so the same names in a new order also reset
        // the cycle and the counts.
        if (newLayouts != rotationLayoutNames) {
            rotationLayoutNames = newLayouts
            pendingLayoutCycle.clear()
            layoutShowCounts.clear()
            Logger.d("FullscreenAdPresenter", "Fullscreen layout rotation updated | alias=$alias | layouts=$rotationLayoutNames")
        }

        val selectedLayout = nextBalancedLayoutName()
        // Counts are used only for the log. With [A, B, C], shows one to three use each layout
        // once in shuffled order, and show four starts a fresh shuffle.
        layoutShowCounts[selectedLayout] = (layoutShowCounts[selectedLayout] ?: 0) + 1
        Logger.d("FullscreenAdPresenter", "Fullscreen layout selected | alias=$alias | layout=$selectedLayout | counts=$layoutShowCounts")

        // The routed options always carry exactly one layout name.
        return copy(layoutNames = listOf(selectedLayout))
    }

    private fun nextBalancedLayoutName(): String {
        if (pendingLayoutCycle.isEmpty()) {
            pendingLayoutCycle = rotationLayoutNames.shuffled().toMutableList()
        }
        // Never empty here because show rejects an empty layout list before the rotation runs.
        return pendingLayoutCycle.removeAt(0)
    }

    /**
     * Render the preloaded ad of the first configured id directly via the renderer.
     */
    fun showSingle(
        activity: Activity,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        layoutResId: Int,
        duration: Long,
        shimmer: View? = null
    ): Boolean {
        // Only the first configured id is used; a null config or an empty id list returns false.
        val adId = config?.ids?.firstOrNull() ?: return false
        return renderer.showSingle(
            activity,
            container,
            inflater,
            context,
            preloader.getPreloadedAd(adId),
            preloader.getPreloadedAdModel(adId),
            layoutResId,
            duration,
            shimmer
        )
    }

    /**
     * Gather the preloaded ads of all configured ids and render
     * the multiple (grid) panel directly via the renderer.
     */
    fun showMultiple(
        activity: Activity,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        layoutResId: Int,
        duration: Long,
        shimmer: View? = null
    ): Boolean {
        val ids = config?.ids.orEmpty()
        // Duplicate ids are dropped, and ids missing either the ad or the model are skipped, so
        // the renderer may receive an empty map.
        val nativeAdsWithModels = ids
            .distinct()
            .mapNotNull { id ->
                val nativeAd = preloader.getPreloadedAd(id)
                val adModel = preloader.getPreloadedAdModel(id)
                if (nativeAd != null && adModel != null) id to (nativeAd to adModel) else null
            }
            .toMap()

        return renderer.showMultiple(
            activity,
            container,
            inflater,
            context,
            nativeAdsWithModels,
            layoutResId,
            duration,
            shimmer
        )
    }

    /**
     * Render every preloaded ad that has a model as a sequence; returns false when there is none.
     */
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
        // This uses every preloaded ad rather than the configured ids; an entry with a model but
        // no native ad is still passed on with a null ad.
        val allAdIds = preloader.getAllPreloadedAds().keys
        val ads = allAdIds.mapNotNull { id ->
            val nativeAd = preloader.getPreloadedAd(id)
            val model = preloader.getPreloadedAdModel(id)
            if (model != null) nativeAd to model else null
        }
        if (ads.isEmpty()) {
            return false
        }

        renderer.showSequence(
            activity,
            container,
            inflater,
            context,
            ads,
            layoutResId,
            durations,
            shimmer,
            onAdChanged
        )

        // True whenever at least one model exists, whatever the renderer does with the list.
        return true
    }

    /**
     * Close the overlay renderer, if one exists.
     */
    override fun hide(activity: Activity?) {
        // Only the overlay is closed; the activity path is not touched here.
        overlayRenderer?.close()
    }

    fun stop(container: ViewGroup) {
        renderer.stop(container)
    }

    fun stopTimers() {
        renderer.stopTimers()
    }

    fun pauseCountdown() {
        renderer.pauseCountdown()
    }

    fun resumeCountdown() {
        renderer.resumeCountdown()
    }

    /**
     * Mark interaction on both renderer paths.
     */
    fun markAdInteraction() {
        renderer.markAdInteraction()
        overlayRenderer?.markAdInteraction()
    }

    /**
     * Read whichever fullscreen renderer still holds the last interaction state.
     */
    fun consumeAdInteraction(): Boolean {
        // Both renderers are consumed on every call, so one interaction is reported once.
        return renderer.consumeAdInteraction() or (overlayRenderer?.consumeAdInteraction() ?: false)
    }

    /**
     * Stop the renderer timers and release the overlay renderer.
     */
    override fun destroy() {
        renderer.stopTimers()
        overlayRenderer?.destroy()
        // Cleared so that the next create builds a new overlay renderer.
        overlayRenderer = null
    }
}
