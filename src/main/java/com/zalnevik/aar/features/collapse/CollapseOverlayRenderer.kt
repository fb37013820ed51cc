/*
 * Shows a native ad in an overlay attached to the current activity's window, with a close-button
 * countdown, and rotates through the ad unit ids in the config. Each show call runs on the UI
 * thread, stores timing and reload options, then takes one of four paths: resume a visible
 * overlay, swap in a pending ad, show the current ad again, or load a new ad from the preloader or
 * on demand. Every loaded ad goes through displayOverlay, which either updates the existing
 * container or inflates and attaches a new one. Hides are counted, and reaching closeThreshold
 * starts a preload; while the overlay is hidden, a main-looper handler also preloads on a timer.
 * Lifecycle callbacks, filtered to the current activity, pause the countdown, detach the overlay
 * on stop and reattach it on start, and call stop on destroy, which clears the handlers and
 * destroys both ads.
 */
package com.zalnevik.aar.features.collapse

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.zalnevik.aar.R
import com.zalnevik.aar.common.domain.model.AndroidNAConfig
import com.zalnevik.aar.common.domain.model.Environment
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.features.collapse.ui.CollapseAdInfoMapper
import com.zalnevik.aar.features.collapse.ui.CollapseCloseUiBinder
import com.zalnevik.aar.features.collapse.ui.CollapseCloseViews
import com.zalnevik.aar.features.collapse.ui.CollapseOverlayHost
import com.zalnevik.aar.features.collapse.ui.CollapseOverlayUiFactory
import com.zalnevik.aar.infrastructure.bridge.BridgeState
import com.zalnevik.aar.infrastructure.preloader.NativeAdRuntimePreloader
import com.zalnevik.aar.infrastructure.rendering.NativeAdViewBinder
import com.zalnevik.aar.infrastructure.rendering.OverlayCountdownController
import com.zalnevik.aar.utils.NetworkUtils
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlin.math.pow

/**
 * CollapseOverlayRenderer — Overlay Ad Renderer
 *
 * Quản lý vòng đời overlay ad (thời gian, reload, retry, paid event).
 */
class CollapseOverlayRenderer(
    private val app: Application,
    private val alias: String,
    private val preloader: NativeAdRuntimePreloader
) : Application.ActivityLifecycleCallbacks {

    /**
     * Timing and sizing defaults that both show modes and the retry backoff share.
     */
    companion object {
        private const val TAG = "CollapseOverlayRenderer"
        /**
         * Height fraction passed to CollapseOverlayHost.attach by showOverlayTime45;
         * showOverlayTime35 computes its own fraction from the activity instead.
         */
        private const val OVERLAY_HEIGHT_45_PERCENT = 0.45f
        /**
         * Seconds between background preloads until a show call passes a non-null timeReload;
         * calculateReloadDelay and the reload runnable multiply it by 1000.
         */
        private const val DEFAULT_RELOAD_INTERVAL_SEC = 20L
        /**
         * Base of the exponential retry delay in seconds, so attempt n waits 2^n seconds.
         */
        private const val RETRY_BASE_DELAY = 2.0
        /**
         * Highest exponent used, so the delays run 2, 4, 8, 16, 32 and 64 seconds and then stay at
         * 64 seconds for every later attempt.
         */
        private const val RETRY_CAP = 6

    }

    // ===== DEPENDENCIES =====

    private var callback: OverlayCollapseNativeAdCallback? = null
    /**
     * Starts with an empty id list, so reloadAd and preloadNextAd return early until updateConfig
     * supplies ids.
     */
    private var config: AndroidNAConfig = AndroidNAConfig(emptyList())

    // ===== ACTIVITY STATE =====

    private var currentActivity: Activity? = null
    /**
     * Starts true so the first show can load before any onActivityResumed arrives;
     * canProceedWithAdOperation requires it.
     */
    private var isForeground: Boolean = true
    /**
     * Set by onActivityStopped only when a container was attached, and read and cleared by
     * onActivityStarted.
     */
    private var needsReattachAfterStop = false

    // ===== OVERLAY STATE =====

    private var overlayContainer: FrameLayout? = null
    /**
     * Layout name passed to the UI factory and to CollapseOverlayHost.attach whenever a new
     * overlay view is built.
     */
    private var layoutName: String = ""
    private var overlayHeightPercent: Float = OVERLAY_HEIGHT_45_PERCENT

    /**
     * One countdown controller shared by every path that stops the countdown (hide, pause, ad
     * consumed, stop) and by resumeCountdownIfNeeded, which drives it.
     */
    private val countdownController = OverlayCountdownController()
    /**
     * Close controls bound to the current ad view; destroyAllAds resets them to empty views.
     */
    private var closeViews = CollapseCloseViews(null, null)

    // ===== AD STATE =====

    private var currentAd: NativeAd? = null
    /**
     * Info passed to nearly every callback; while it is null, the clicked, opened, closed,
     * displayed and paid callbacks are skipped.
     */
    private var currentNativeAdInfo: NativeAdInfo? = null
    /**
     * Ad loaded while the overlay was hidden; the next show destroys currentAd and swaps this one
     * in.
     */
    private var pendingReloadAd: NativeAd? = null
    private var pendingNativeAdInfo: NativeAdInfo? = null
    /**
     * True while a preload is in flight, so shouldTriggerReload does not start a second one.
     */
    private var isReloadingAd = false
    /**
     * Set when the ad is clicked or opened; displayOverlay and the countdown refuse to run until a
     * swap or successful preload clears it.
     */
    private var adConsumed = false
    /**
     * Only ever set to true in this class, so once any load succeeds, failed loads are no longer
     * retried for the rest of this renderer's life.
     */
    private var hasLoadedOnce = false

    // ===== CONTROL STATE =====

    private var isRunning = false
    /**
     * Set by hide, activity pause and ad consumption, and cleared by resume and show; a paused
     * renderer refuses reloads and stops the countdown.
     */
    private var isPaused = false
    private var adPaused = false
    /**
     * Number of hides since the last swap or triggered reload, compared against closeThreshold.
     */
    private var closeCount = 0

    // ===== TIMING CONFIG =====

    private var timeLeftSec = 0 // block close button
    private var timeClose = 0L // countdown seconds

    // ===== LOAD TRACKING =====

    private var lastHideTime = 0L

    // ===== AD UNIT ROTATION =====

    private var currentIndex = 0
    /**
     * Last id chosen by getNextAdUnit; it is passed to displayOverlay when an ad is shown again,
     * or "" if none was chosen yet.
     */
    private var currentAdUnit: String? = null

    @Suppress("UNUSED_PRIVATE_PROPERTY")
    private var lastPreloadFailed = false

    // ===== HANDLERS =====

    private var reloadHandler: Handler? = null

    /**
     * Created once and reused; it reposts itself on reloadHandler after every run.
     */
    private var reloadRunnable: Runnable? = null

    /**
     * In seconds, and kept across show calls whose timeReload is null.
     */
    private var reloadInterval: Long = DEFAULT_RELOAD_INTERVAL_SEC
    /**
     * When false, scheduleBackgroundReload and shouldTriggerReload never start a preload.
     */
    private var enableReload: Boolean = true
    /**
     * Number of hides needed before a hide triggers a preload; set by each show call.
     */
    private var closeThreshold: Int = 1

    // ===== RETRY STATE =====

    private var retryHandler: Handler? = null

    /**
     * Count of consecutive failed on-demand loads that sets the backoff exponent; resetRetryState
     * returns it to 0.
     */
    private var retryAttempt = 0

    /**
     * Ad unit that retryLoadAd loads again; the retry reuses the failed unit instead of advancing
     * the rotation.
     */
    private var currentRetryAdUnit: String? = null

    /**
     * Registering on the Application delivers every activity's lifecycle events, so each callback
     * below first compares against currentActivity; events stay registered until unregister is
     * called.
     */
    init {
        app.registerActivityLifecycleCallbacks(this)
        Logger.d(TAG, "init | alias=$alias | Lifecycle callbacks registered")
    }

    // ===== PUBLIC API =====

    /**
     * Register callback for ad lifecycle events.
     */
    fun setCallback(callback: OverlayCollapseNativeAdCallback) {
        // Replaces any earlier callback; only one listener is held.
        this.callback = callback
        Logger.d(TAG, "callback set")
    }

    /**
     * Update configuration for ad display.
     */
    fun updateConfig(config: AndroidNAConfig) {
        // A new list takes effect at the next getNextAdUnit, which wraps currentIndex to 0 if the
        // list got shorter.
        this.config = config
    }

    /** Cấu hình chế độ reload. */
    fun showOverlayTime45(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeReload: Long? = null,
        enableReload: Boolean = true,
        closeThreshold: Int = 1
    ) {
        Logger.d(TAG, "api call: showOverlayTime45 | layout=$layoutName | timeClose=${timeClose}s | timeReload=${timeReload}s | enableReload=$enableReload | closeLimit=$closeThreshold")
        // The options are written inside the posted block so they are set on the main thread
        // immediately before showOverlay reads them.
        activity.runOnUiThread {
            // Cập nhật cấu hình close behavior
            this@CollapseOverlayRenderer.enableReload = enableReload
            // Changing closeThreshold does not reset closeCount, so a count already at or above
            // the new threshold triggers a reload on the next hide.
            this@CollapseOverlayRenderer.closeThreshold = closeThreshold
            // Show overlay với 45% height
            showOverlay(activity, layoutName, timeClose, OVERLAY_HEIGHT_45_PERCENT, timeReload)
        }
    }

    /** Cấu hình chế độ reload. */
    fun showOverlayTime35(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeReload: Long? = null,
        enableReload: Boolean = true,
        closeThreshold: Int = 1
    ) {
        Logger.d(TAG, "api call: showOverlayTime35 | layout=$layoutName | timeClose=${timeClose}s | timeReload=${timeReload}s | enableReload=$enableReload | closeLimit=$closeThreshold")
        activity.runOnUiThread {
            // Tính toán adaptive height dựa trên aspect ratio
            val adaptiveHeight = CollapseOverlayUiFactory.calculateAdaptiveOverlayHeight(activity)
            Logger.d(TAG, "height calculated | percent=${adaptiveHeight * 100}%")
            // Cập nhật cấu hình close behavior
            this@CollapseOverlayRenderer.enableReload = enableReload
            this@CollapseOverlayRenderer.closeThreshold = closeThreshold
            // Show overlay với adaptive height
            showOverlay(activity, layoutName, timeClose, adaptiveHeight, timeReload)
        }
    }

    /**
     * Hide overlay: remove view, chuyển state, preload ad tiếp theo.
     */
    fun hide() {
        Logger.d(TAG, "api call: hide | isRunning=$isRunning | hasOverlay=${overlayContainer != null}")
        // hide works only for the activity that last showed the overlay.
        val activity = currentActivity
        if (activity == null) {
            Logger.w(TAG, "hide aborted | No current activity")
            return
        }
        if (!isRunning || overlayContainer == null) {
            Logger.w(TAG, "hide aborted | isRunning=$isRunning | hasOverlay=${overlayContainer != null}")
            return
        }
        // The checks are repeated inside the posted block because stop or a lifecycle event may
        // run between posting and execution.
        activity.runOnUiThread {
            if (!isRunning) return@runOnUiThread
            val container = overlayContainer ?: return@runOnUiThread
            // Remove overlay khỏi window
            if (CollapseOverlayHost.remove(activity, container)) {
                // The overlay is detached from the window rather than made GONE, so the next show
                // builds a new view.
                Logger.d(TAG, "overlay removed from window by hide()")
            }
            // The container reference is cleared even if remove reported nothing to remove.
            overlayContainer = null
            // Cleared so a later onActivityStarted does not bring back an overlay the caller hid.
            needsReattachAfterStop = false
            countdownController.clear()

            // Example: with closeThreshold 3, hides one and two only count, and the third sends
            // closeCount to 3 and starts a preload.
            closeCount++
            lastHideTime = System.currentTimeMillis()
            // Pausing stops the countdown, blocks reloadAd, and makes handleAdLoadSuccess store a
            // finished load as pending instead of showing it.
            isPaused = true

            Logger.d(TAG, "state update | closeCount=$closeCount/$closeThreshold | isPaused=true")

            // Notify callback
            currentNativeAdInfo?.let { callback?.onONACollapseClosed(it) }

            // The preload starts before the timer is rescheduled; the timer is still re-armed
            // unless a pending ad already exists.
            if (shouldTriggerReload()) triggerReload()
            scheduleBackgroundReload()
        }
    }

    /**
     * Stop renderer: cleanup hoàn toàn, destroy ads, clear handlers.
     */
    fun stop() {
        Logger.d(TAG, "api call: stop | Cleaning up all resources")
        // Flags are cleared before teardown so blocks already posted to the UI thread see
        // isRunning false and abort.
        isRunning = false
        isPaused = false
        adPaused = false
        adConsumed = false
        needsReattachAfterStop = false

        // Handlers are cleared first so no reload or retry fires while the ads are being
        // destroyed.
        clearAllHandlers()
        // hideOverlay needs currentActivity, which is still set here; onActivityDestroyed clears
        // it only after this call.
        hideOverlay()
        destroyAllAds()
        // stop keeps currentActivity, config, currentIndex and hasLoadedOnce, so a later show
        // continues the rotation.
        resetRetryState()
        Logger.d(TAG, "stop complete | All resources cleaned")
    }

    /**
     * Unregister lifecycle callbacks.
     * Gọi khi renderer không còn cần thiết.
     */
    fun unregister() {
        Logger.d(TAG, "api call: unregister | Removing lifecycle callbacks")
        // Only unregisters; it does not call stop, so ads and handlers stay until stop runs.
        app.unregisterActivityLifecycleCallbacks(this)
        Logger.d(TAG, "unregistered | Lifecycle callbacks removed")
    }

    // ===== ACTIVITY LIFECYCLE CALLBACKS =====

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Events from any other activity are ignored.
        if (activity != currentActivity) return
        Logger.d(TAG, "lifecycle: onActivityResumed")
        isForeground = true
        // Clears only the pause flag; a reload does not start here, only the countdown of a
        // visible overlay.
        isPaused = false
        // Resume countdown nếu overlay còn visible
        if (overlayContainer?.visibility == View.VISIBLE) resumeCountdownIfNeeded()
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity != currentActivity) return
        Logger.d(TAG, "lifecycle: onActivityPaused")
        // Going to the background blocks reloadAd through canProceedWithAdOperation.
        isForeground = false
        isPaused = true
        // Only the countdown is cleared; timeLeftSec keeps the seconds last reported by onTick, so
        // resuming continues from there.
        countdownController.clear()
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity != currentActivity) return
        Logger.d(TAG, "lifecycle: onActivityStopped | hasContainer=${overlayContainer != null}")
        // Mark for reattach, detach từ window
        needsReattachAfterStop = overlayContainer != null
        if (needsReattachAfterStop) {
            overlayContainer?.let { if (CollapseOverlayHost.remove(activity, it)) Logger.d(TAG, "onStop: overlay detached | needsReattach=true") }
            // Cleared so that displayOverlay on start builds a new view rather than updating a
            // detached one.
            overlayContainer = null
        }
        // Background preloads stop while the activity is stopped; onActivityStarted re-arms them.
        reloadHandler?.removeCallbacksAndMessages(null)
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity != currentActivity) return
        Logger.d(TAG, "lifecycle: onActivityStarted | needsReattach=$needsReattachAfterStop")
        // Reattaching requires a running renderer and a current ad; building a new view calls
        // setupCloseControls, so the countdown starts again from the full timeClose.
        if (needsReattachAfterStop && currentAd != null && isRunning) {
            needsReattachAfterStop = false
            Logger.d(TAG, "reattaching overlay after stop")
            displayOverlay(currentAd, currentAdUnit ?: "")
        } else {
            needsReattachAfterStop = false
        }
        // Re-armed on every start of the current activity, whether or not the overlay came back.
        scheduleBackgroundReload()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // stop runs before currentActivity is cleared because hideOverlay needs the activity to
        // detach the overlay.
        if (activity != currentActivity) return
        Logger.d(TAG, "lifecycle: onActivityDestroyed | Calling stop()")
        stop()
        currentActivity = null
    }

    // ===== OVERLAY SHOW LOGIC =====

    /**
     * Show overlay với state machine logic:
     * 1. [ALREADY VISIBLE] overlay đang visible → resume countdown
     * 2. [USE PRELOADED]   pendingAd != null → swap & show
     * 3. [SHOW CURRENT]    currentAd != null → show lại current ad
     * 4. [RELOAD + LOAD]   Không có ad → reload trước, load xong sẽ show
     */
    private fun showOverlay(
        activity: Activity,
        layout: String,
        timeCloseSec: Long,
        heightPercent: Float,
        timeReload: Long? = null
    ) {
        Logger.d(TAG, "show overlay start | layout=$layout | height=${heightPercent * 100}%")
        Logger.d(
            TAG,
            "current state | isRunning=$isRunning | overlayVisible=${
                overlayContainer?.visibility == View.VISIBLE
            } | hasPendingAd=${pendingReloadAd != null} | hasCurrentAd=${currentAd != null}"
        )
        // A show from another activity starts in the foreground, as the first show does.
        if (activity !== currentActivity) isForeground = true
        // The latest caller's activity replaces any earlier one, and lifecycle events from the old
        // activity are ignored from here on.
        currentActivity = activity
        layoutName = layout
        timeClose = timeCloseSec
        overlayHeightPercent = heightPercent
        // A null timeReload keeps the previous interval, so the first call defaults to 20 seconds.
        reloadInterval = timeReload ?: reloadInterval
        isRunning = true

        // The branch order sets the precedence: a visible overlay wins, then a pending ad, then
        // the current ad. Example: after a hide with both a current and a pending ad, the pending
        // ad is the one shown.
        when {
            isOverlayAlreadyVisible() -> handleOverlayAlreadyVisible()
            hasPendingReloadAd() -> usePendingReloadAd()
            hasCurrentAd() -> useCurrentAd()
            else -> {
                Logger.d(TAG, "no ad available | Triggering reload")
                // With no ad at all, a load is started; the overlay appears only when that load
                // succeeds.
                reloadAd()
            }
        }
    }

    private fun isOverlayAlreadyVisible(): Boolean = overlayContainer?.visibility == View.VISIBLE

    private fun handleOverlayAlreadyVisible() {
        Logger.d(TAG, "already visible | Resuming countdown | isPaused=$isPaused")
        // Cleared before resuming because canContinue refuses to tick while paused.
        isPaused = false
        resumeCountdownIfNeeded()
    }

    private fun hasPendingReloadAd(): Boolean = pendingReloadAd != null

    private fun usePendingReloadAd() {
        Logger.d(TAG, "using pending ad | Swapping ads | oldAd=${currentAd != null} | pendingAd=${pendingReloadAd != null}")
        // The old ad is destroyed before the reference is replaced so it is not kept.
        currentAd?.destroy()
        Logger.d(TAG, "destroyed | Old current ad")
        currentAd = pendingReloadAd
        currentNativeAdInfo = pendingNativeAdInfo
        pendingReloadAd = null
        pendingNativeAdInfo = null
        // Without this reset, displayOverlay would abort after a consumed ad.
        adConsumed = false // baseline reset khi swap ad
        closeCount = 0 // reset close count cho ad mới
        Logger.d(TAG, "swap complete | closeCount reset to 0")
        // After hide the container is usually null, so this applies only to a container made GONE
        // by handleAdConsumed, which is then reused.
        overlayContainer?.visibility = View.VISIBLE
        isPaused = false
        displayOverlay(currentAd, currentAdUnit ?: "")
    }

    private fun hasCurrentAd(): Boolean = currentAd != null

    private fun useCurrentAd() {
        Logger.d(TAG, "reusing current ad | Showing existing ad | adUnit=$currentAdUnit")
        // adConsumed is not reset here; a consumed ad is destroyed and nulled by destroyAllAds, so
        // this branch does not see it.
        overlayContainer?.visibility = View.VISIBLE
        isPaused = false
        displayOverlay(currentAd, currentAdUnit ?: "")
    }

    // ===== RELOAD LOGIC =====

    /**
     * Reload ad theo round-robin:
     * - Check preconditions (isRunning, isForeground, not paused)
     * - Gọi getNextAdUnit() để lấy adUnit tiếp theo
     * - Dùng ad từ preloader nếu có, load on-demand nếu không
     * - displayOverlay() sẽ handle trường hợp hidden
     */
    private fun reloadAd() {
        Logger.d(TAG, "reload ad start | isRunning=$isRunning | isForeground=$isForeground | isPaused=$isPaused")
        // reloadAd runs only through showOverlay in this class; the background timer uses
        // preloadNextAd instead.
        val activity = currentActivity
        if (activity == null) {
            Logger.w(TAG, "reload aborted | No current activity")
            return
        }
        // Example: a show call made while the activity is paused sets isRunning but finds
        // isForeground false, so no load starts.
        if (!canProceedWithAdOperation()) {
            Logger.w(TAG, "reload aborted | Cannot proceed | isRunning=$isRunning | isForeground=$isForeground | isPaused=$isPaused")
            return
        }
        // Without a network the overlay is removed and nothing is scheduled; only a later show
        // tries again.
        if (!hasNetworkConnection(activity)) {
            handleNoNetwork()
            return
        }
        // Checked here so that getNextAdUnit never returns its empty-string fallback to the load
        // paths.
        if (config.ids.isNullOrEmpty()) {
            Logger.e(TAG, "reload failed | No ad units configured")
            return
        }
        // Lấy adUnit tiếp theo (round-robin)
        val adUnitId = getNextAdUnit()
        Logger.d(TAG, "ad unit selected | adUnit=$adUnitId | index=$currentIndex/${config.ids.size}")
        // Load từ cache hoặc on-demand
        if (BridgeState.environment == Environment.DEBUG) {
            // The debug environment makes no network request and shows a fixed placeholder.
            handleDebugAdLoad(adUnitId)
        } else {
            loadRealAd(activity, adUnitId)
        }
    }

    /**
     * All three must hold: shown and not stopped, activity in the foreground, not paused by hide
     * or consumption.
     */
    private fun canProceedWithAdOperation(): Boolean = isRunning && isForeground && !isPaused

    private fun hasNetworkConnection(activity: Activity): Boolean = NetworkUtils.isInternetAvailable(activity)

    private fun handleNoNetwork() {
        Logger.w(TAG, "No internet — skip reloadAd() for alias=$alias")
        hideOverlay()
    }

    /**
     * Round-robin rotation qua danh sách ad units.
     */
    private fun getNextAdUnit(): String {
        // Example: ids [a, b, c] with currentIndex 2 returns c and sets the index to 0; if the
        // list then shrinks to [a], index 0 returns a again.
        val ids = config.ids ?: emptyList()
        if (ids.isEmpty()) {
            Logger.e(TAG, "No ad units configured")
            // Callers check the list first, so this fallback is not reached from reloadAd or
            // preloadNextAd.
            return ""
        }
        // Config có thể đã đổi sang danh sách ngắn hơn
        if (currentIndex >= ids.size) currentIndex = 0
        // The wrap above keeps this index within the current list.
        val adUnitId = ids[currentIndex]
        currentIndex = (currentIndex + 1) % ids.size
        // Recording the chosen id lets later reattach and swap paths pass the same id to
        // displayOverlay.
        currentAdUnit = adUnitId
        return adUnitId
    }

    private fun handleDebugAdLoad(adUnitId: String) {
        Logger.d(TAG, "debug mode | Creating debug ad | adUnit=$adUnitId")
        // The debug path builds a fixed info object and no NativeAd, so displayOverlay receives a
        // null ad and the debug view setup replaces the media with a demo image.
        currentNativeAdInfo = NativeAdInfo(
            adUnitId = adUnitId,
            headline = "Debug Ad",
            body = "This is a debug ad",
            callToAction = "Click here",
            advertiser = null,
            store = null,
            price = null,
            mediationAdapter = null,
            responseId = "debug-response",
            adSource = "debug"
        )
        hasLoadedOnce = true
        resetRetryState()
        // The non-null assertion holds because currentNativeAdInfo was assigned just above.
        callback?.onONACollapseLoaded(currentNativeAdInfo!!)
        displayOverlay(null, adUnitId)
    }

    private fun loadRealAd(activity: Activity, adUnitId: String) {
        Logger.d(TAG, "loading real ad | adUnit=$adUnitId")
        // Both the ad and its model must be cached; if either is missing, the unit is loaded on
        // demand.
        val preloadedAd = preloader.getPreloadedAd(adUnitId)
        val preloadedModel = preloader.getPreloadedAdModel(adUnitId)
        if (preloadedAd != null && preloadedModel != null) {
            Logger.d(TAG, "preloaded ad found | Using cached ad | adUnit=$adUnitId")
            usePreloadedAd(activity, adUnitId, preloadedAd, preloadedModel)
        } else {
            Logger.d(TAG, "no cache | Loading ad on-demand | adUnit=$adUnitId")
            loadAdOnDemand(activity, adUnitId)
        }
    }

    private fun usePreloadedAd(
        activity: Activity,
        adUnitId: String,
        preloadedAd: NativeAd,
        preloadedModel: NativeAdInfo
    ) {
        Logger.d(TAG, "using preloaded ad | Swapping to preloaded | adUnit=$adUnitId")
        // The preloaded ad replaces the current one and any pending ad reference is dropped,
        // making the preloaded ad the only one held.
        currentAd?.destroy()
        Logger.d(TAG, "destroyed | Old current ad")
        currentAd = preloadedAd
        currentNativeAdInfo = preloadedModel
        pendingReloadAd = null
        pendingNativeAdInfo = null
        // Close counting and consumption restart for the new ad, as in usePendingReloadAd.
        closeCount = 0
        adConsumed = false // baseline reset khi preload success
        hasLoadedOnce = true
        resetRetryState()
        Logger.d(TAG, "preload swap complete | closeCount=0 | adConsumed=false | hasLoadedOnce=true")
        displayOverlay(preloadedAd, adUnitId)
        Logger.d(TAG, "triggered | Preload next ad for this unit")
    }

    private fun loadAdOnDemand(
        activity: Activity,
        adUnitId: String
    ) {
        Logger.d(TAG, "loading on-demand | adUnit=$adUnitId")
        // The loader uses the activity as context and captures adUnitId, so every listener event
        // below logs and reports the unit it was loaded for.
        val adLoader = AdLoader.Builder(activity, adUnitId)
            .forNativeAd { nativeAd ->
                handleAdLoadSuccess(activity, adUnitId, nativeAd)
            }
            .withAdListener(
                object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        handleAdLoadFailure(adUnitId, loadAdError.code, "Code=${loadAdError.code}, Message=${loadAdError.message}")
                    }

                    override fun onAdClicked() {
                        Logger.d(TAG, "ad clicked | adUnit=$adUnitId | Setting adConsumed=true")
                        // The flag is set before handleAdConsumed so that any displayOverlay or
                        // countdown already posted aborts.
                        adConsumed = true
                        currentNativeAdInfo?.let { callback?.onONACollapseClicked(it) }
                        handleAdConsumed()
                    }

                    override fun onAdOpened() {
                        Logger.d(TAG, "ad opened | adUnit=$adUnitId | Setting adConsumed=true")
                        adConsumed = true
                        currentNativeAdInfo?.let { callback?.onONACollapseOpened(it) }
                        handleAdConsumed()
                    }

                    override fun onAdClosed() {
                        Logger.d(TAG, "ad closed | adUnit=$adUnitId")
                        // The same closed callback as hide, but this path changes no renderer
                        // state.
                        currentNativeAdInfo?.let { callback?.onONACollapseClosed(it) }
                    }

                    override fun onAdImpression() {
                        Logger.d(TAG, "ad impression | adUnit=$adUnitId")
                        // Displayed is also reported by notifyOverlayDisplayed when a new overlay
                        // is attached, so a listener can receive it from both paths.
                        currentNativeAdInfo?.let { callback?.onONACollapseDisplayed(it) }
                    }
                }
            )
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    private fun handleAdLoadFailure(
        adUnitId: String,
        errorCode: Int,
        error: String
    ) {
        Logger.e(TAG, "ad load failed | adUnit=$adUnitId | error=$error | hasLoadedOnce=$hasLoadedOnce")
        // The current references are dropped, so callbacks that need currentNativeAdInfo are
        // skipped and the next show finds no current ad and loads again.
        currentAd = null
        currentNativeAdInfo = null
        isReloadingAd = false
        callback?.onONACollapseFailedToLoad(adUnitId, errorCode, error)
        // The retry is scheduled only before the first successful load; see
        // scheduleRetryLoadIfNeeded.
        scheduleRetryLoadIfNeeded(adUnitId)
    }

    private fun handleAdLoadSuccess(
        activity: Activity,
        adUnitId: String,
        nativeAd: NativeAd
    ) {
        Logger.d(
            TAG,
            "ad load success | adUnit=$adUnitId | overlayVisible=${
                overlayContainer?.visibility == View.VISIBLE
            }"
        )
        // Built from the new ad itself, unlike handlePaidEvent, which reports currentNativeAdInfo.
        val nativeAdInfo = CollapseAdInfoMapper.toNativeAdInfo(adUnitId, nativeAd)
        isReloadingAd = false
        hasLoadedOnce = true
        resetRetryState()
        Logger.d(TAG, "success state | hasLoadedOnce=true | retryAttempt reset to 0")
        // Every loaded ad reports revenue through handlePaidEvent, paired with whatever info is
        // current when the event fires.
        nativeAd.setOnPaidEventListener { adValue ->
            handlePaidEvent(adUnitId, nativeAd, adValue)
        }
        callback?.onONACollapseLoaded(nativeAdInfo)
        // Show immediately if overlay visible or a show waits for its first view, otherwise store
        // as pending
        if (overlayContainer?.visibility == View.VISIBLE || (overlayContainer == null && !isPaused)) {
            // Example: on the first show the container is null and isPaused is false, so the ad is
            // displayed; after hide the container is null and isPaused is true, so the ad becomes
            // pending.
            Logger.d(TAG, "overlay visible | Displaying ad immediately")
            currentAd = nativeAd
            currentNativeAdInfo = nativeAdInfo
            displayOverlay(nativeAd, adUnitId)
        } else {
            // A pending ad waits for the next show, where usePendingReloadAd swaps it in.
            Logger.d(TAG, "overlay hidden | Storing as pending ad")
            storePendingAd(nativeAd, nativeAdInfo)
        }
    }

    private fun storePendingAd(
        nativeAd: NativeAd,
        nativeAdInfo: NativeAdInfo
    ) {
        // Any earlier pending ad reference is replaced by this one.
        pendingReloadAd = nativeAd
        pendingNativeAdInfo = nativeAdInfo
        Logger.d(TAG, "pending ad stored | Ready for next display")
    }

    private fun handlePaidEvent(
        adUnitId: String,
        nativeAd: NativeAd,
        adValue: AdValue
    ) {
        // Without current info the event is dropped, since the callback needs it.
        val nativeAdInfo = currentNativeAdInfo ?: return
        val paidInfo = CollapseAdInfoMapper.toPaidInfo(adUnitId, nativeAd, adValue)
        callback?.onONACollapsePaidImpression(nativeAdInfo, paidInfo)
        Logger.d(TAG, "ad paid impression | adUnit=$adUnitId | value=${paidInfo.revenueMicros} | currency=${paidInfo.currencyCode}")
    }

    private fun scheduleRetryLoadIfNeeded(adUnitId: String) {
        // Only retry if we never had a successful load
        if (hasLoadedOnce) {
            // Once an ad has loaded, failures are left to the next reload instead of retried.
            Logger.d(TAG, "retry skipped | Already loaded once successfully")
            return
        }
        if (!isRunning) {
            Logger.d(TAG, "retry skipped | Not running")
            return
        }
        currentRetryAdUnit = adUnitId
        // The attempt count grows before the delay is computed, so the first retry waits 2
        // seconds.
        retryAttempt++
        // Exponential backoff: RETRY_BASE_DELAY^attempt, capped at RETRY_CAP
        val exponent = minOf(RETRY_CAP, retryAttempt).toDouble()
        // Example: attempt 3 gives 2^3 = 8 seconds, or 8000 ms; attempt 9 is capped at exponent 6,
        // giving 64000 ms.
        val delaySeconds = RETRY_BASE_DELAY.pow(exponent)
        val delayMs = (delaySeconds * 1000).toLong()
        Logger.w(
            TAG,
            "scheduleRetryLoad | adUnit=$adUnitId | attempt=$retryAttempt | delay=${delaySeconds.toInt()}s (${delayMs}ms)"
        )
        if (retryHandler == null) {
            retryHandler = Handler(Looper.getMainLooper())
            Logger.d(TAG, "retry handler created")
        }
        // Any earlier retry is cancelled so at most one is pending.
        retryHandler?.removeCallbacksAndMessages(null)
        retryHandler?.postDelayed({ retryLoadAd() }, delayMs)
        Logger.d(TAG, "retry scheduled | Will retry in ${delaySeconds.toInt()}s")
    }

    private fun retryLoadAd() {
        Logger.d(
            TAG,
            "retryLoadAd | attempt=$retryAttempt | hasLoadedOnce=$hasLoadedOnce | isRunning=$isRunning"
        )
        // The state is checked again at run time because the renderer may have stopped or loaded
        // during the delay.
        val activity = currentActivity
        if (activity == null) {
            Logger.w(TAG, "retry aborted | No current activity")
            return
        }
        if (!isRunning) {
            Logger.w(TAG, "retry aborted | Not running")
            return
        }
        if (hasLoadedOnce) {
            Logger.d(TAG, "retry aborted | Already loaded successfully")
            // A success since scheduling makes retrying pointless, so the counter and unit are
            // cleared.
            resetRetryState()
            return
        }
        val adUnitId = currentRetryAdUnit
        if (adUnitId == null) {
            Logger.w(TAG, "retry aborted | No retry ad unit set")
            return
        }
        Logger.d(TAG, "retrying ad load | adUnit=$adUnitId | attempt=$retryAttempt")
        // The retry goes straight to loadRealAd, skipping the foreground, pause and network checks
        // of reloadAd, and first tries the preloader cache for the same unit.
        loadRealAd(activity, adUnitId)
    }

    private fun resetRetryState() {
        Logger.d(TAG, "reset retry state | oldAttempt=$retryAttempt | oldAdUnit=$currentRetryAdUnit")
        retryAttempt = 0
        currentRetryAdUnit = null
        // Also cancels any retry still waiting on the handler.
        retryHandler?.removeCallbacksAndMessages(null)
        Logger.d(TAG, "retry state cleared | retryAttempt=0 | currentRetryAdUnit=null")
    }

    // ===== PRELOAD =====

    /**
     * Preload next ad proactively để ready khi cần show.
     */
    private fun preloadNextAd() {
        Logger.d(TAG, "preload next ad start | isReloadingAd=$isReloadingAd")
        // Unlike reloadAd, this checks neither isRunning, foreground nor network; callers such as
        // the reload runnable check isRunning themselves.
        val activity = currentActivity
        if (activity == null) {
            Logger.w(TAG, "preload aborted | No current activity")
            return
        }
        if (config.ids.isNullOrEmpty()) {
            Logger.e(TAG, "preload failed | No ad units configured")
            return
        }
        // Each preload advances the rotation, so the next preload uses the next id.
        val adUnitId = getNextAdUnit()
        isReloadingAd = true
        Logger.d(TAG, "preloading | adUnit=$adUnitId | isReloadingAd=true")
        val adLoader = AdLoader.Builder(activity, adUnitId)
            .forNativeAd { nativeAd ->
                handlePreloadSuccess(adUnitId, nativeAd)
            }
            .withAdListener(
                object : AdListener() {
                    // This loader has a failure listener only; a success lands in
                    // handlePreloadSuccess.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        handlePreloadFailure(adUnitId, loadAdError.code, "Code=${loadAdError.code}, Message=${loadAdError.message}")
                    }
                }
            )
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    private fun handlePreloadFailure(
        adUnitId: String,
        errorCode: Int,
        error: String
    ) {
        Logger.e(TAG, "preload failed | adUnit=$adUnitId | error=$error")
        // No retry is scheduled; the next attempt comes from the reload timer or the close
        // threshold.
        callback?.onONACollapseFailedToLoad(adUnitId, errorCode, error)
        isReloadingAd = false
        lastPreloadFailed = true
        Logger.d(TAG, "flags set | isReloadingAd=false | lastPreloadFailed=true")
    }

    private fun handlePreloadSuccess(
        adUnitId: String,
        nativeAd: NativeAd
    ) {
        Logger.d(TAG, "preload success | adUnit=$adUnitId")
        val nativeAdInfo = CollapseAdInfoMapper.toNativeAdInfo(adUnitId, nativeAd)
        // The result always becomes the pending ad, even while the overlay is visible, and is
        // shown only at the next show.
        pendingReloadAd = nativeAd
        pendingNativeAdInfo = nativeAdInfo
        isReloadingAd = false
        // Clearing consumption lets the swap that later shows this ad pass displayOverlay's check.
        adConsumed = false
        hasLoadedOnce = true
        resetRetryState()
        nativeAd.setOnPaidEventListener { adValue ->
            handlePaidEvent(adUnitId, nativeAd, adValue)
        }
        callback?.onONACollapseLoaded(nativeAdInfo)
        Logger.d(
            TAG,
            "preload stored | isReloadingAd=false | adConsumed=false | hasLoadedOnce=true | Ready for next show"
        )
    }

    // ===== DISPLAY OVERLAY =====

    /**
     * Display overlay: add hoặc update existing overlay.
     * Handle trường hợp:
     * - Container đã tồn tại → update content
     * - Container null → create new from layout
     */
    private fun displayOverlay(
        nativeAd: NativeAd?,
        adUnit: String
    ) {
        Logger.d(TAG, "display overlay start | adUnit=$adUnit | hasAd=${nativeAd != null} | isRunning=$isRunning | adConsumed=$adConsumed")
        // The current activity is captured before posting, and the block then checks state again
        // on the UI thread.
        val activity = currentActivity
        if (activity == null) {
            Logger.w(TAG, "display aborted | No current activity")
            return
        }
        activity.runOnUiThread {
            // Running and not consumed are required; a consumed ad never reappears until a new ad
            // clears the flag.
            if (!isRunning || adConsumed) {
                Logger.w(TAG, "display aborted | isRunning=$isRunning | adConsumed=$adConsumed")
                return@runOnUiThread
            }
            // Update existing overlay nếu có
            if (overlayContainer != null) {
                // An existing container, including one left GONE after consumption, is reused
                // instead of attaching a second view.
                updateExistingOverlay(nativeAd)
                return@runOnUiThread
            }
            // Create new overlay từ layout
            createAndDisplayNewOverlay(activity, nativeAd, adUnit)
        }
    }

    /**
     * A null ad leaves the current content in place and only shows the container and resumes the
     * countdown.
     */
    private fun updateExistingOverlay(nativeAd: NativeAd?) {
        Logger.d(TAG, "update existing | Container exists | hasNewAd=${nativeAd != null}")
        if (nativeAd != null) {
            updateAdContent(nativeAd)
            Logger.d(TAG, "ad content updated")
        }
        overlayContainer?.visibility = View.VISIBLE
        Logger.d(TAG, "overlay visible")
        resumeCountdownIfNeeded()
    }

    private fun createAndDisplayNewOverlay(
        activity: Activity,
        nativeAd: NativeAd?,
        adUnit: String
    ) {
        Logger.d(TAG, "create new overlay | layout=$layoutName | adUnit=$adUnit")
        // A null view aborts without changing state, so the renderer stays running with no
        // overlay.
        val adView = createAdView(activity, nativeAd)
        if (adView == null) {
            Logger.e(TAG, "create failed | Could not create ad view")
            return
        }
        Logger.d(TAG, "ad view created")
        // Close controls and video callbacks are bound before the view is attached, so the
        // countdown that starts right after attaching finds its views.
        setupCloseControls(adView)
        setupVideoCallbacks(nativeAd, adUnit)
        // attach returns null when the view could not be added; on success the returned container
        // becomes the overlay.
        val container = CollapseOverlayHost.attach(activity, adView, overlayHeightPercent, layoutName)
        if (container != null) {
            overlayContainer = container
            Logger.d(TAG, "added to window | Overlay now visible")
            notifyOverlayDisplayed()
            resumeCountdownIfNeeded()
        } else {
            Logger.e(TAG, "window add failed")
            // A failed attach tears everything down through stop, destroying both ads.
            stop()
        }
    }

    private fun createAdView(
        activity: Activity,
        nativeAd: NativeAd?
    ): NativeAdView? {
        Logger.d(TAG, "creating ad view | layout=$layoutName")
        return CollapseOverlayUiFactory.createAdView(
            activity = activity,
            layoutName = layoutName,
            environment = BridgeState.environment,
            ad = nativeAd,
            onDebug = { adView ->
                setupDebugAdView(adView)
                Logger.d(TAG, "debug view setup complete")
            },
            onBound = { Logger.d(TAG, "ad bound to view") }
        ).also {
            if (it == null) Logger.e(TAG, "inflate failed | layout=$layoutName")
        }
    }

    private fun setupDebugAdView(adView: NativeAdView) {
        // In the debug environment the media view is hidden and a bundled demo image is shown
        // instead.
        adView.findViewById<View>(R.id.ad_media)?.visibility = View.GONE
        adView.findViewById<ImageView>(R.id.img_view_demo)?.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.bg_btn_bg002_01)
        }
    }

    private fun setupCloseControls(adView: NativeAdView) {
        Logger.d(TAG, "setup close controls | timeClose=${timeClose}s")
        // Every new view restarts the countdown at the full timeClose. Example: timeClose 5 starts
        // the close countdown at 5 seconds.
        timeLeftSec = timeClose.toInt()
        
        // The close click only reports through the callback; nothing in this handler removes the
        // overlay or counts a close.
        closeViews = CollapseCloseUiBinder.bind(
            adView = adView,
            timeClose = timeClose,
            onCloseClick = {
                Logger.d(TAG, "close button clicked | closeCount=$closeCount | closeLimit=$closeThreshold")
                currentNativeAdInfo?.let { callback?.onONACollapseClickCloseButton(it) }
            }
        )
    }

    private fun shouldTriggerReload(): Boolean {
        // Example: with closeThreshold = 2, the first hide only counts, and the second hide
        // starts a preload, provided reload is enabled and none is already in flight.
        val shouldReload = closeCount >= closeThreshold && enableReload && !isReloadingAd
        Logger.d(TAG, "should trigger reload? $shouldReload | closeCount=$closeCount | closeThreshold=$closeThreshold | enableReload=$enableReload | isReloadingAd=$isReloadingAd")
        return shouldReload
    }

    private fun triggerReload() {
        Logger.d(TAG, "reload triggered | After $closeCount closes | Resetting closeCount to 0")
        // The counter restarts so the next reload again needs closeThreshold hides.
        closeCount = 0
        // Set here as well as in preloadNextAd, so a second threshold hit cannot start another
        // preload while this one runs.
        isReloadingAd = true
        preloadNextAd()
    }

    private fun setupVideoCallbacks(nativeAd: NativeAd?, adUnit: String) {
        // Returns when there is no ad (debug path) or no media content.
        val mediaContent = nativeAd?.mediaContent ?: return
        if (mediaContent.hasVideoContent()) {
            Logger.d(TAG, "video detected | Setting up callbacks | adUnit=$adUnit")
            mediaContent.videoController.setVideoLifecycleCallbacks(
                object : VideoController.VideoLifecycleCallbacks() {
                    override fun onVideoStart() {
                        super.onVideoStart()
                        Logger.d(TAG, "video started | adUnit=$adUnit")
                    }

                    override fun onVideoEnd() {
                        super.onVideoEnd()
                        Logger.d(TAG, "video ended | adUnit=$adUnit | Resuming countdown")
                        // The countdown resumes when a video ends; video start does not pause it
                        // here.
                        resumeCountdownIfNeeded()
                    }
                }
            )
        } else {
            Logger.d(TAG, "no video | Media content exists but no video")
        }
    }

    private fun notifyOverlayDisplayed() {
        Logger.d(TAG, "notifying | Overlay displayed callbacks")
        // Both callbacks fire only when info is present, so an overlay built without info reports
        // nothing.
        currentNativeAdInfo?.let {
            callback?.onONACollapseDisplayed(it)
            callback?.onONACollapseDisplayable()
        }
    }

    private fun updateAdContent(newAd: NativeAd?) {
        // The view is found in the container by id; if the layout lacks that id, nothing is
        // rebound.
        val adView = overlayContainer?.findViewById<NativeAdView>(R.id.native_ad_view)
        if (currentActivity == null) return
        if (adView != null) {
            // In debug the placeholder is applied again instead of binding an ad.
            if (BridgeState.environment == Environment.DEBUG) {
                setupDebugAdView(adView)
            } else if (newAd != null) {
                NativeAdViewBinder.bind(newAd, adView)
            }
            Logger.d(TAG, "content updated | Ad content refreshed in existing view")
        } else {
            Logger.w(TAG, "update failed | NativeAdView not found in container")
        }
    }

    /**
     * Resume countdown của close button nếu !adConsumed.
     * Countdown dừng khi !isRunning, isPaused hoặc adConsumed.
     */
    internal fun resumeCountdownIfNeeded() {
        // Shared by show, resume, video end and display; each call starts the countdown again from
        // timeLeftSec.
        Logger.d(TAG, "resume countdown check | timeLeftSec=$timeLeftSec | adConsumed=$adConsumed | isPaused=$isPaused")
        val activity = currentActivity
        if (activity == null) {
            Logger.w(TAG, "countdown aborted | No current activity")
            return
        }
        activity.runOnUiThread {
            // A consumed ad never gets a countdown; the other stop conditions are checked by
            // canContinue.
            if (adConsumed) {
                Logger.d(TAG, "skip | adConsumed=$adConsumed")
                return@runOnUiThread
            }
            Logger.d(TAG, "starting countdown | ${timeLeftSec}s remaining")

            CollapseCloseUiBinder.resumeCountdown(
                controls = closeViews,
                timeLeftSec = timeLeftSec,
                countdownController = countdownController,
                canContinue = {
                    val ok = isRunning && !isPaused && !adConsumed
                    if (!ok)
                        Logger.d(TAG, "countdown stopped | isRunning=$isRunning | isPaused=$isPaused | adConsumed=$adConsumed")
                    ok
                },
                onTick = { remainingSeconds ->
                    timeLeftSec = remainingSeconds - 1
                },
                onFinished = {
                    Logger.d(TAG, "countdown complete | Showing close button")
                    timeLeftSec = 0
                }
            )
        }
    }

    // ===== BACKGROUND RELOAD =====

    /**
     * Schedule background reload để preload ad tiếp theo.
     * Chỉ trigger nếu:
     * - enableReload = true
     * - Không có pending ad
     * - Overlay đang hidden
     */
    private fun scheduleBackgroundReload() {
        // Cancels first so at most one reload is queued, even when a condition below returns
        // early.
        reloadHandler?.removeCallbacksAndMessages(null)
        if (!enableReload) return
        if (pendingReloadAd != null) return
        // A visible overlay or an existing pending ad makes a background preload unnecessary.
        if (overlayContainer?.visibility == View.VISIBLE) return
        val delayMs = calculateReloadDelay()
        ensureReloadRunnableExists()
        scheduleReloadRunnable(delayMs)
    }

    /**
     * Example: an interval of 20 seconds with a hide 5 seconds ago gives 15000 ms; a hide 30
     * seconds ago gives 0, so the preload runs at once.
     */
    private fun calculateReloadDelay(): Long =
        if (lastHideTime == 0L) {
            reloadInterval * 1000
        } else {
            val timeSinceHide = System.currentTimeMillis() - lastHideTime
            maxOf(0L, reloadInterval * 1000 - timeSinceHide)
        }

    /**
     * The runnable is created once and reused across schedules.
     */
    private fun ensureReloadRunnableExists() {
        if (reloadRunnable == null) {
            Logger.d(TAG, "creating reload runnable")
            reloadRunnable = object : Runnable {
                override fun run() {
                    Logger.d(TAG, "reload runnable executed | isRunning=$isRunning")
                    // Once stopped, the runnable neither preloads nor reposts, which ends the
                    // cycle.
                    if (!isRunning) {
                        Logger.d(TAG, "reload aborted | Not running")
                        return
                    }
                    // Preloads only while the overlay is not visible and no pending ad exists.
                    if (shouldPreloadNextAd()) {
                        Logger.d(TAG, "preloading | Overlay hidden and no pending ad")
                        preloadNextAd()
                    } else {
                        Logger.d(TAG, "skip preload | overlayVisible=${overlayContainer?.visibility == View.VISIBLE} | hasPendingAd=${pendingReloadAd != null}")
                    }
                    Logger.d(TAG, "rescheduling | Next reload in ${reloadInterval}s")
                    // Reposts every full interval whether or not it preloaded, until stop or an
                    // activity stop clears the handler.
                    reloadHandler?.postDelayed(this, reloadInterval * 1000)
                }
            }
        }
    }

    private fun shouldPreloadNextAd(): Boolean =
        overlayContainer?.visibility != View.VISIBLE && pendingReloadAd == null

    private fun scheduleReloadRunnable(delayMs: Long) {
        if (reloadHandler == null) {
            reloadHandler = Handler(Looper.getMainLooper())
            Logger.d(TAG, "reload handler created")
        }
        // The non-null assertion relies on ensureReloadRunnableExists having run first, as in
        // scheduleBackgroundReload.
        reloadHandler?.postDelayed(reloadRunnable!!, delayMs)
        Logger.d(TAG, "reload scheduled | Will execute in ${delayMs}ms")
    }

    // ===== AD CONSUMED HANDLER =====

    /**
     * Ad consumed (click/open):
     * - Hide overlay
     * - Clear countdown
     * - Destroy ads
     * - Schedule background reload
     * - KHÔNG call stop()
     */
    private fun handleAdConsumed() {
        Logger.d(TAG, "ad consumed | User clicked/opened ad | Hiding overlay and cleaning up")
        currentActivity?.runOnUiThread {
            try {
                // The container is made GONE, not removed, so it stays attached; a later swap can
                // reuse it through updateExistingOverlay.
                overlayContainer?.visibility = View.GONE
                Logger.d(TAG, "overlay hidden")
                countdownController.clear()
                Logger.d(TAG, "countdown handler cleared")
                isPaused = true
                Logger.d(TAG, "paused state set")
                // Both ads are destroyed and their references cleared, so the next show must swap
                // in a pending ad or load a new one.
                destroyAllAds()
                // With the overlay GONE and no pending ad, the background timer is armed to
                // preload a replacement.
                scheduleBackgroundReload()
                Logger.d(TAG, "ad consumed handling complete")
            } catch (e: Exception) {
                Logger.e(TAG, "ad consumed error | ${e.message}", e)
            }
        }
    }

    // ===== OVERLAY CLEANUP =====

    /**
     * Hide overlay với removal từ window.
     */
    private fun hideOverlay(force: Boolean = false) {
        // force is only logged and passed on; removal behaves the same either way.
        Logger.d(TAG, "hide overlay | force=$force | hasActivity=${currentActivity != null} | hasContainer=${overlayContainer != null}")
        val activity = currentActivity ?: run {
            Logger.w(TAG, "hide aborted | No current activity")
            return
        }
        val container = overlayContainer ?: run {
            Logger.w(TAG, "hide aborted | No overlay container")
            return
        }
        val removeAction: () -> Unit = {
            removeOverlayFromWindow(activity, container, force)
        }
        // Window changes must happen on the main thread, so work from another thread is posted
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.d(TAG, "main thread | Running remove directly")
            removeAction()
        } else {
            Logger.d(TAG, "background thread | Posting to main thread")
            Handler(Looper.getMainLooper()).post(removeAction)
        }
    }

    private fun removeOverlayFromWindow(
        activity: Activity,
        container: FrameLayout,
        force: Boolean
    ) {
        Logger.d(
            TAG,
            "removing from window | force=$force | hasWindowToken=${container.windowToken != null}"
        )
        try {
            // A false result means the container was already detached, for example after an
            // activity stop.
            if (!CollapseOverlayHost.remove(activity, container)) {
                Logger.d(TAG, "no window token | Skip remove (already detached)")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "remove failed | ${e.message}", e)
        } finally {
            // The container reference is cleared in finally, so even a failed remove leaves the
            // renderer without an overlay.
            overlayContainer = null
            Logger.d(TAG, "cleanup complete | overlayContainer=null | force=$force")
        }
    }

    // ===== COMPLETE CLEANUP =====

    /**
     * Clear all handlers.
     * Gọi khi stop.
     */
    private fun clearAllHandlers() {
        Logger.d(TAG, "clearing handlers | hasReloadHandler=${reloadHandler != null} | hasRetryHandler=${retryHandler != null}")
        countdownController.clear()
        reloadHandler?.removeCallbacksAndMessages(null)
        // The handlers are nulled so scheduleReloadRunnable and scheduleRetryLoadIfNeeded recreate
        // them on the main looper when needed.
        reloadHandler = null
        retryHandler?.removeCallbacksAndMessages(null)
        retryHandler = null
        Logger.d(TAG, "handlers cleared")
    }

    /**
     * Destroy cả current và pending ads.
     */
    private fun destroyAllAds() {
        Logger.d(TAG, "destroying ads | hasCurrentAd=${currentAd != null} | hasPendingAd=${pendingReloadAd != null}")
        // Ads are destroyed before their references are cleared; the info objects go too, so
        // callbacks needing them stop until a new ad arrives.
        currentAd?.destroy()
        currentAd = null
        currentNativeAdInfo = null
        Logger.d(TAG, "current ad destroyed")
        pendingReloadAd?.destroy()
        pendingReloadAd = null
        pendingNativeAdInfo = null
        Logger.d(TAG, "pending ad destroyed")
        // Close views are reset together with the ads, so a later countdown does not drive
        // controls of a destroyed ad view.
        closeViews = CollapseCloseViews(null, null)
        Logger.d(TAG, "all ads destroyed")
    }
}
