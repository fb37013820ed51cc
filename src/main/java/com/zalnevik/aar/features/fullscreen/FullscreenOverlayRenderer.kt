/*
 * Shows the preloaded native ad of the first configured id as a full-size window overlay. show
 * looks up the ad and its model in the preloader, and showOnUiThread builds the view, adds it to
 * the window and records the host activity, container and shown model. It then pauses gameplay and
 * binds the close countdown. closeOnUiThread reverses those steps, reports the close and drops the
 * ad from the preloader. The lifecycle callbacks pause the countdown when the host activity
 * pauses. On resume they either close or continue, depending on markAdInteraction and
 * enableAdComeback, and they close on destroy.
 */
package com.zalnevik.aar.features.fullscreen

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.zalnevik.aar.R
import com.zalnevik.aar.common.domain.model.AndroidNAConfig
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.features.fullscreen.ui.FullscreenAdViewFactory
import com.zalnevik.aar.features.fullscreen.ui.FullscreenCloseUiBinder
import com.zalnevik.aar.infrastructure.bridge.BridgeState
import com.zalnevik.aar.infrastructure.bridge.BridgeSupport
import com.zalnevik.aar.infrastructure.preloader.NativeAdRuntimePreloader
import com.zalnevik.aar.infrastructure.rendering.OverlayPanelFactory
import com.zalnevik.aar.infrastructure.rendering.OverlayWindowHost
import com.zalnevik.aar.infrastructure.rendering.OverlayZOrderCoordinator
import com.zalnevik.aar.utils.UnityGameplayController
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Shows the fullscreen ad (OVERLAY, OVERLAY_TRANSPARENT) as a window over the whole app window of
 * the host activity, pausing gameplay while it is shown.
 */
class FullscreenOverlayRenderer(
    private val app: Application,
    private val alias: String,
    private val preloader: NativeAdRuntimePreloader
) : Application.ActivityLifecycleCallbacks {

    companion object {
        private const val TAG = "FullscreenOverlayRenderer"
    }

    private var config: AndroidNAConfig = AndroidNAConfig(emptyList())
    private var callback: FullscreenNativeAdCallback? = null
    /**
     * Only the close-countdown ticks are posted here, so clearing it pauses the countdown.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var currentActivity: Activity? = null
    private var overlayContainer: FrameLayout? = null
    private var shownAdInfo: NativeAdInfo? = null
    private var enableAdComeback: Boolean = true
    private var adInteractionDetected = false

    init {
        app.registerActivityLifecycleCallbacks(this)
    }

    fun updateConfig(config: AndroidNAConfig) {
        this.config = config
    }

    fun setCallback(callback: FullscreenNativeAdCallback) {
        this.callback = callback
    }

    /**
     * Off the UI thread this returns true once a preloaded ad is found; the view work follows on
     * the UI thread.
     */
    fun show(activity: Activity, options: FullscreenShowOptions): Boolean {
        // Only the first configured id is looked up; any further ids in the config play no part
        // here.
        val adUnit = config.ids.firstOrNull().orEmpty()
        val ad = preloader.getPreloadedAd(adUnit)
        val adInfo = preloader.getPreloadedAdModel(adUnit)
        // Both the ad and its model must be cached; otherwise the failure is reported with code -1
        // and nothing on the UI is touched.
        if (ad == null || adInfo == null) {
            Logger.w(TAG, "SHOW FAILED | alias=$alias | adUnit=$adUnit | reason=not_preloaded")
            callback?.onFSNAFailedToLoad(adUnit, -1, "Ad not preloaded")
            return false
        }
        var shown = true
        // runOnUiThread runs at once on the UI thread, so there the result is the real one.
        activity.runOnUiThread { shown = showOnUiThread(activity, options, ad, adInfo) }
        return shown
    }

    private fun showOnUiThread(
        activity: Activity,
        options: FullscreenShowOptions,
        ad: NativeAd,
        adInfo: NativeAdInfo
    ): Boolean {
        // A new show replaces the overlay that is still shown; the ad it is about to show is that
        // same cached ad, so it stays in the preloader.
        closeOnUiThread(dropShownAd = false)
        val layoutResId = BridgeSupport.resolveLayout(
            activity,
            options.resolvedLayoutNames().firstOrNull().orEmpty(),
            options.orientation
        )
        // When inflation fails the previous overlay has already been closed above, so a failed
        // show leaves no overlay at all.
        val adView = FullscreenAdViewFactory.create(
            inflater = LayoutInflater.from(activity),
            container = FrameLayout(activity),
            layoutResId = layoutResId,
            environment = BridgeState.environment,
            ad = ad
        ) ?: run {
            Logger.e(TAG, "SHOW FAILED | alias=$alias | reason=create_ad_view_failed | layout=$layoutResId")
            return false
        }
        val container = OverlayPanelFactory.createSizedContainer(
            activity,
            adView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Only OVERLAY_TRANSPARENT lets the app show through; every other mode gets a black
        // background.
        container.setBackgroundColor(
            if (options.mode == FullscreenMode.OVERLAY_TRANSPARENT) Color.TRANSPARENT else Color.BLACK
        )
        // Full width and height at offset 0,0, so the panel covers the whole window.
        val params = OverlayPanelFactory.createPositionedLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            0,
            0
        )
        // A failed window add returns before any state is recorded, so gameplay is not paused, no
        // displayed event is sent and close has nothing to undo.
        if (!OverlayWindowHost.add(activity, container, params)) return false

        // These fields are set only after a successful add; closeOnUiThread needs both
        // overlayContainer and currentActivity before it does anything.
        currentActivity = activity
        overlayContainer = container
        shownAdInfo = adInfo
        enableAdComeback = options.enableAdComeback
        adInteractionDetected = false
        // closeOnUiThread undoes these three steps (z-order, gameplay pause, pause host) in the
        // same order.
        OverlayZOrderCoordinator.notifyFullscreenShown()
        UnityGameplayController.pause(activity, alias)
        (activity as? OverlayPauseHost)?.onOverlayPauseRequested(alias)
        // options.duration is passed to the binder as seconds; its close action goes through
        // close(), which hops to the UI thread.
        bindCloseUi(container, options.duration.toLong())
        Logger.d(TAG, "SHOWN | alias=$alias | adUnit=${adInfo.adUnitId} | mode=${options.mode} | layout=$layoutResId")
        callback?.onFSNADisplayed(adInfo)
        return true
    }

    private fun bindCloseUi(container: FrameLayout, seconds: Long) {
        // Pending ticks are cleared first, so a rebind from resumeCountdown never leaves two
        // countdowns running.
        handler.removeCallbacksAndMessages(null)
        FullscreenCloseUiBinder.bind(
            handler,
            container.findViewById(R.id.ad_close_button),
            container.findViewById(R.id.txt_time_count),
            seconds
        ) { close() }
    }

    /**
     * Continues from the number the countdown shows; nothing to do once the close button is out.
     */
    private fun resumeCountdown() {
        val container = overlayContainer ?: return
        if (container.findViewById<View>(R.id.ad_close_button)?.visibility == View.VISIBLE) return
        // The remaining time is read back from the counter text: "3" rebinds for 3 seconds, and
        // empty or non-numeric text gives 0.
        val secondsLeft = container.findViewById<TextView>(R.id.txt_time_count)
            ?.text?.toString()?.toLongOrNull() ?: 0L
        bindCloseUi(container, secondsLeft)
    }

    fun close() {
        // With no overlay shown, currentActivity is null and nothing happens.
        currentActivity?.runOnUiThread { closeOnUiThread() }
    }

    /**
     * Does nothing when no overlay is shown, so onFSNAClosed is reported once per shown ad.
     */
    private fun closeOnUiThread(dropShownAd: Boolean = true) {
        val container = overlayContainer ?: return
        val activity = currentActivity ?: return
        handler.removeCallbacksAndMessages(null)
        OverlayWindowHost.remove(activity, container)
        // Both fields are cleared before the callback runs, so a close triggered from inside
        // onFSNAClosed returns early.
        overlayContainer = null
        currentActivity = null
        OverlayZOrderCoordinator.notifyFullscreenHidden()
        UnityGameplayController.resume(activity, alias)
        (activity as? OverlayPauseHost)?.onOverlayResumeRequested(alias)
        shownAdInfo?.let { info ->
            callback?.onFSNAClosed(info)
            // Dropping the ad means the next show needs a fresh preload; only a replacing show
            // passes false and keeps it.
            if (dropShownAd) preloader.remove(info.adUnitId)
        }
        shownAdInfo = null
        Logger.d(TAG, "CLOSED | alias=$alias")
    }

    fun markAdInteraction() {
        // Read once by the next onActivityResumed of the host activity; showOnUiThread also resets
        // it.
        adInteractionDetected = true
    }

    fun consumeAdInteraction(): Boolean {
        // Reading clears the flag, so one interaction decides only one resume.
        val hadInteraction = adInteractionDetected
        adInteractionDetected = false
        return hadInteraction
    }

    fun destroy() {
        // Off the UI thread close is only posted, so the callbacks may be unregistered before the
        // overlay actually leaves.
        close()
        app.unregisterActivityLifecycleCallbacks(this)
    }

    override fun onActivityPaused(activity: Activity) {
        // Only the host activity counts, and only while an overlay is shown.
        if (activity !== currentActivity || overlayContainer == null) return
        // The overlay stays in the window; only the countdown stops, and it continues from the
        // remaining seconds on resume.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity !== currentActivity || overlayContainer == null) return
        // Back from a click on the ad: the comeback setting decides between continuing and closing.
        if (consumeAdInteraction() && !enableAdComeback) closeOnUiThread() else resumeCountdown()
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Destroying the host closes the overlay, which also reports the close and drops the ad.
        if (activity === currentActivity) closeOnUiThread()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
