/*
 * Shows preloaded native ads as a floating popup over the current activity and rotates through the
 * configured ad unit ids on a timer. A start call turns a screen ratio into a dp position. It
 * stores the layout, timings and geometry in fields, then either starts fresh or resumes a paused
 * session. showNext picks the next unit, takes its ad from the preloader and hands it to showAd.
 * showAd builds the view on the UI thread, binds the close controls, places the overlay and
 * schedules the prefetch and the next rotation. Three flags decide whether anything may be shown:
 * isRunning, isPaused and isForeground. pauseRotation clears every pending timer, and activity
 * lifecycle callbacks hide the overlay on pause and show it again on resume.
 */
package com.zalnevik.aar.features.popup

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.zalnevik.aar.common.domain.model.AndroidNAConfig
import com.zalnevik.aar.common.domain.model.Environment
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import com.zalnevik.aar.features.popup.ui.PopupCloseUiBinder
import com.zalnevik.aar.features.popup.ui.PopupOverlayHost
import com.zalnevik.aar.features.popup.ui.PopupOverlayUiFactory
import com.zalnevik.aar.infrastructure.bridge.BridgeState
import com.zalnevik.aar.infrastructure.preloader.NativeAdRuntimePreloader
import com.zalnevik.aar.infrastructure.rendering.OverlayCountdownController
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlin.math.roundToInt

/**
 * Handles rendering of NATIVE AD POPUPS (overlays)
 * 
 * Responsibilities:
 * - Show native ads from POPUPS
 * - Create overlay positioned by screen ratio on top of current activity
 * - Manage overlay lifecycle (show/hide/destroy)
 * - Track lifecycle (pause on background, resume on foreground)
 * - Handle auto-reload with pre-fetching
 * - Handle close button countdown and auto-close
 * - Handle auto-rotation of multiple ad units within a single popup call
 */
class PopupOverlayRenderer(
    private val app: Application,
    private val alias: String,
    private val preloader: NativeAdRuntimePreloader
) : Application.ActivityLifecycleCallbacks {

    companion object {
        private const val TAG = "PopupOverlayRenderer"
        private const val TRACE_TAG = "AdsPublicApi"
        /**
         * Milliseconds before a rotation at which the prefetch for the shown unit fires. It is
         * clamped to zero when timeReload is shorter than this.
         */
        private const val PRELOAD_LEAD_TIME_MS = 3000L
        /**
         * Used twice: as the retry delay after an overlay add failure and as the delay before the
         * displayed callback fires.
         */
        private const val SCHEDULE_NEXT_DELAY_MS = 100L
    }

    /**
     * Starts with no ids, so showNext logs config_ids_empty and returns until updateConfig
     * supplies a list.
     */
    private var config: AndroidNAConfig = AndroidNAConfig(emptyList())
    /**
     * The activity from the latest start call. The lifecycle callbacks compare against it by
     * identity and ignore every other activity. It is cleared when that activity is destroyed.
     */
    private var currentActivity: Activity? = null

    // Overlay state
    private var callback: OverlayPopupNativeAdCallback? = null
    /**
     * Non-null while an overlay is attached. hideOverlay nulls it inside its UI-thread runnable,
     * and onActivityPaused reads it to remember whether the popup was visible.
     */
    private var overlayContainer: FrameLayout? = null
    /**
     * Set only by startFresh and cleared only by stop. While true, a start call either resumes (if
     * paused) or does nothing.
     */
    private var isRunning: Boolean = false
    /**
     * Set by hide and closeOverlay, cleared by startFresh and resumeFromPause. While true, showAd,
     * the reload timers and showNext all stop early.
     */
    private var isPaused: Boolean = false
    private var isForeground: Boolean = true // Track foreground state for lifecycle management
    
    // Close countdown management - delegated to OverlayCountdownController
    private val countdownController = OverlayCountdownController()
    
    // Current state
    private var currentIndex = 0
    /**
     * Set by getNextAdUnit before the ad is fetched and cleared by destroyCurrentAd, together with
     * the two fields below.
     */
    private var currentAdUnit: String? = null
    private var currentAd: NativeAd? = null
    /**
     * Every callback (closed, displayed, paid, clicked) reads this field at the moment it fires.
     * When it is null, as on the debug placeholder path, those callbacks are skipped.
     */
    private var currentNativeAdInfo: NativeAdInfo? = null
    
    // Timers and lifecycle
    private var handler: Handler? = null
    /**
     * Holds both the prefetch and the rotation runnables posted by scheduleAutoReload. The field
     * named handler holds only the retry posted by scheduleNext, and pauseRotation clears both.
     */
    private var reloadHandler: Handler? = null // Reload handler riêng
    private var runnable: Runnable? = null
    /**
     * The fields below keep the parameters of the latest start call. timeShow, timeReload and
     * timeAutoClose are in seconds, as the times-1000 in scheduleAutoReload shows.
     */
    private var layoutNameGlobal: String = ""
    private var timeShowGlobal: Long = 0L
    private var timeReloadGlobal: Long = 0L
    private var xDpGlobal: Float = 0f
    private var yDpGlobal: Float = 0f
    private var widthDpGlobal: Float = 0f
    private var heightDpGlobal: Float = 0f
    private var manualCloseMode: Boolean = false
    /**
     * Captured in onActivityPaused before hideOverlay nulls the container. onActivityResumed uses
     * it to choose between re-showing the same ad and rotating.
     */
    private var wasOverlayVisibleBeforePause: Boolean = false
    /**
     * Both public start methods leave this at the 0 default of startInternalWithRatio.
     */
    private var timeAutoCloseGlobal: Long = 0L

    /**
     * Registration happens in the constructor, so the Application keeps calling this renderer, and
     * keeps a reference to it, until unregister is called.
     */
    init {
        // Register lifecycle callbacks
        app.registerActivityLifecycleCallbacks(this)
        Logger.d(TAG, "INIT | alias=$alias | Lifecycle callbacks registered")
    }

    /**
     * Until a callback is set, every event is dropped silently through the safe calls.
     */
    fun setCallback(callback: OverlayPopupNativeAdCallback) {
        this.callback = callback
    }

    /**
     * Takes effect at the next showNext. currentIndex is kept; only startFresh resets it, or
     * showNext once it is past a shorter list.
     */
    fun updateConfig(config: AndroidNAConfig) {
        // Does not restart anything. If the new list is empty, the next showNext returns without
        // scheduling, so the rotation halts while isRunning stays true.
        this.config = config
        Logger.d(
            TRACE_TAG,
            "popup RENDERER CONFIG | alias=$alias | ids=${config.ids} | autoReload=${config.autoReload}"
        )
    }

    // ============= PUBLIC API METHODS =============
    
    /**
     * Start popup với manual close (close button bị disable cho đến khi hết countdown)
     * Khi timeShow kết thúc, nút close sẽ được bật và cho phép user đóng popup
     */
    fun startManualClose(
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xRatio: Float,
        yRatio: Float,
        widthDp: Float,
        heightDp: Float
    ) {
        Logger.d(
            TRACE_TAG,
            "popup RENDERER ENTRY | alias=$alias | method=startManualClose | layout=$layoutName | timeShow=$timeShow | timeReload=$timeReload | xRatio=$xRatio | yRatio=$yRatio | size=${widthDp}x$heightDp"
        )
        Logger.d(TAG, "API CALL: startManualClose | layout=$layoutName | timeShow=${timeShow}s | timeReload=${timeReload}s | xRatio=$xRatio | yRatio=$yRatio | size=${widthDp}x${heightDp}dp")
        // The two public starts differ only in this manualClose flag. It is stored as
        // manualCloseMode and read by setupCloseControls when each ad view is bound.
        startInternalWithRatio(activity, layoutName, timeShow, timeReload, xRatio, yRatio, true, widthDp, heightDp)
    }

    /**
     * Start popup với auto close (theo logic countdown + reload)
     * - Sau timeShow giây: nút close xuất hiện
     * - Sau timeReload giây: hết 1 ad, show ad kế tiếp
     */
    fun startAutoClose(
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xRatio: Float,
        yRatio: Float,
        widthDp: Float,
        heightDp: Float
    ) {
        Logger.d(
            TRACE_TAG,
            "popup RENDERER ENTRY | alias=$alias | method=startAutoClose | layout=$layoutName | timeShow=$timeShow | timeReload=$timeReload | xRatio=$xRatio | yRatio=$yRatio | size=${widthDp}x$heightDp"
        )
        Logger.d(TAG, "API CALL: startAutoClose | layout=$layoutName | timeShow=${timeShow}s | timeReload=${timeReload}s | xRatio=$xRatio | yRatio=$yRatio | size=${widthDp}x${heightDp}dp")
        // Passes manualClose false. Both variants share the rotation path, so timeReload drives
        // the switch to the next ad in either mode.
        startInternalWithRatio(activity, layoutName, timeShow, timeReload, xRatio, yRatio, false, widthDp, heightDp)
    }


    /**
     * Close - Đóng overlay (pause rotation, có thể resume sau)
     */
    fun closeOverlay() {
        Logger.d(TAG, "API CALL: closeOverlay | Just hide overlay, no stop")
        // The body matches hide(). isRunning and the current ad are kept, so the next start call
        // goes through resumeFromPause and shows the same ad again.
        isPaused = true
        pauseRotation() // Stop countdown and reload timers
        hideOverlay()
        
        // On the debug placeholder path no NativeAdInfo is ever stored, so no close callback is
        // sent there.
        currentNativeAdInfo?.let { adInfo ->
            callback?.onONAPopupClosed(adInfo)
        }
        Logger.d(TAG, "CLOSE COMPLETE | Overlay hidden, can resume later")
    }

    /**
     * Hide - Ẩn overlay và pause rotation đa adUnit (có thể resume sau)
     */
    fun hide() {
        Logger.d(TAG, "API CALL: hide | Pausing overlay (can resume)")
        // Setting isPaused first makes any runnable still queued on the UI thread bail out at its
        // own flag check.
        isPaused = true
        pauseRotation() // Stop countdown and reload timers
        hideOverlay()
        
        currentNativeAdInfo?.let { adInfo ->
            callback?.onONAPopupClosed(adInfo)
        }
        Logger.d(TAG, "HIDE COMPLETE | isPaused=true | isRunning=$isRunning")
    }

    /**
     * Stop - Dừng hẳn và hủy handler, ad đang trình chiếu (manual control only)
     */
    fun stop() {
        Logger.d(TAG, "API CALL: stop | alias=$alias | Cleaning up all resources")
        // With isRunning false, the next start call takes the startFresh path and begins again at
        // ids[0]. onActivityResumed also stops re-showing anything.
        isRunning = false
        isPaused = false
        pauseRotation() // Stop countdown and reload timers
        
        hideOverlay()
        // Destroys the NativeAd the renderer took from the preloader. It does not clear
        // currentActivity; only onActivityDestroyed does that.
        cleanupCurrentAd()
        
        Logger.d(TAG, "STOP COMPLETE | alias=$alias | All resources cleaned")
    }

    /**
     * Unregister lifecycle callbacks
     */
    fun unregister() {
        Logger.d(TAG, "API CALL: unregister | Removing lifecycle callbacks")
        // Only detaches the lifecycle callbacks. Timers, the overlay and the current ad are left
        // as they are, and stop handles those.
        app.unregisterActivityLifecycleCallbacks(this)
        Logger.d(TAG, "UNREGISTERED | Lifecycle callbacks removed")
    }
    
    // ============= LIFECYCLE CALLBACKS =============
    
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    
    override fun onActivityStarted(activity: Activity) {}
    
    /**
     * Sets isForeground rather than isPaused, so the user's hidden or shown choice survives a trip
     * to the background.
     */
    override fun onActivityPaused(activity: Activity) {
        if (activity === currentActivity) {
            Logger.d(TAG, "LIFECYCLE: onActivityPaused | Pausing rotation and hiding overlay")
            // Must be read before hideOverlay. On the main thread, runOnUiThread runs at once and
            // nulls the container, so reading it afterwards would always give false.
            wasOverlayVisibleBeforePause = overlayContainer != null
            isForeground = false
            // Pause countdown and reload timers, then hide overlay
            pauseRotation()
            hideOverlay()
            Logger.d(TAG, "PAUSED STATE | isForeground=false | wasOverlayVisible=$wasOverlayVisibleBeforePause")
        }
    }
    
    /**
     * If the user hid the popup before backgrounding, the saved flag is false and showNext runs.
     * canProceedWithDisplay then fails on isPaused, so the popup stays hidden.
     */
    override fun onActivityResumed(activity: Activity) {
        if (activity === currentActivity) {
            Logger.d(TAG, "LIFECYCLE: onActivityResumed | isRunning=$isRunning | wasOverlayVisible=$wasOverlayVisibleBeforePause")
            isForeground = true
            if (isRunning) {
                if (wasOverlayVisibleBeforePause) {
                    Logger.d(TAG, "RESUMED | Overlay was visible before pause, re-showing current ad")
                    wasOverlayVisibleBeforePause = false
                    // Re-show current ad
                    currentAdUnit?.let {
                        // Shows the same ad again instead of rotating. pauseRotation cleared the
                        // old timers, so showAd schedules a new full timeReload window. In debug
                        // mode currentAd is null and the placeholder is rebuilt.
                        showAd(currentAd, it, xDpGlobal, yDpGlobal)
                    }
                } else {
                    Logger.d(TAG, "RESUMED | No overlay before pause, triggering showNext()")
                    // Resume by showing next ad
                    showNext()
                }
            }
        }
    }
    
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    
    override fun onActivityStopped(activity: Activity) {}
    
    /**
     * Only the tracked activity matters. stop clears the session, so a later start from another
     * activity begins fresh.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (activity === currentActivity) {
            Logger.d(TAG, "LIFECYCLE: onActivityDestroyed | Calling stop()")
            stop()
            currentActivity = null
        }
    }

    // ============= PRIVATE IMPLEMENTATION =============
    
    private fun startInternalWithRatio(
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xRatio: Float,
        yRatio: Float,
        manualClose: Boolean,
        widthDp: Float,
        heightDp: Float,
        timeAutoClose: Long = 0L
    ) {
        Logger.d(TAG, "START WITH RATIO | xRatio=$xRatio | yRatio=$yRatio | manualClose=$manualClose | timeShow=${timeShow}s | timeReload=${timeReload}s")
        // Tính toán xDp, yDp từ ratio với xét kích thước overlay
        val (xDp, yDp) = calculatePositionFromRatio(activity, xRatio, yRatio, widthDp, heightDp)
        Logger.d(
            TRACE_TAG,
            "popup RENDERER POSITION | alias=$alias | xDp=$xDp | yDp=$yDp"
        )
        Logger.d(TAG, "POSITION CALCULATED | xDp=$xDp | yDp=$yDp")
        
        // Forwards timeAutoClose, which stays at its 0 default from both public entry points.
        startInternal(activity, layoutName, timeShow, timeReload, xDp, yDp, manualClose, widthDp, heightDp, timeAutoClose)
    }
    
    /**
     * Tính toán position dp từ ratio (0.0 - 1.0)
     * Overlay được căn giữa tại tọa độ ratio
     */
    private fun calculatePositionFromRatio(
        activity: Activity,
        xRatio: Float,
        yRatio: Float,
        widthDp: Float,
        heightDp: Float
    ): Pair<Float, Float> {
        // Uses the current display metrics, so the result depends on the screen size and
        // orientation at the moment of the start call.
        val density = activity.resources.displayMetrics.density
        val screenWidthPx = activity.resources.displayMetrics.widthPixels
        val screenHeightPx = activity.resources.displayMetrics.heightPixels
        // Truncates with toInt, while the bounded geometry later rounds with roundToInt. The two
        // pixel sizes can therefore differ by one.
        val fixedWidthPx = (widthDp * density).toInt()
        val fixedHeightPx = (heightDp * density).toInt()
        
        // Tính toán vị trí (center tại ratio)
        val xPx = (screenWidthPx * xRatio - fixedWidthPx / 2f)
        val yPx = (screenHeightPx * yRatio - fixedHeightPx / 2f)
        
        // Example at density 2, screen 1080x1920 px, ratio 0.5/0.5, size 300x250 dp: the overlay
        // is 600x500 px, so xPx=540-300=240 and yPx=960-250=710, giving 120x355 dp. A ratio of 0
        // gives a negative x, which calculateBoundedOverlayGeometry later clamps to 0.
        val xDp = xPx / density
        val yDp = yPx / density

        Logger.d(TAG, "POSITION CALCULATION | screen=${screenWidthPx}x${screenHeightPx}px | overlay=${fixedWidthPx}x${fixedHeightPx}px | result=${xDp}x${yDp}dp")
        
        return Pair(xDp, yDp)
    }
    
    private fun startInternal(
        activity: Activity, 
        layoutName: String, 
        timeShow: Long, 
        timeReload: Long, 
        xDp: Float, 
        yDp: Float, 
        manualClose: Boolean, 
        widthDp: Float, 
        heightDp: Float, 
        timeAutoClose: Long = 0L
    ) {
        Logger.d(TAG, "START INTERNAL | layout=$layoutName | timeShow=${timeShow}s | timeReload=${timeReload}s | position=${xDp}x${yDp}dp | size=${widthDp}x${heightDp}dp")
        Logger.d(TAG, "CURRENT STATE | isRunning=$isRunning | isPaused=$isPaused")
        Logger.d(
            TRACE_TAG,
            "popup RENDERER START_INTERNAL | alias=$alias | running=$isRunning | paused=$isPaused | foreground=$isForeground | layout=$layoutName | manualClose=$manualClose"
        )
        
        // These values are stored on every call, even when already running and nothing else
        // happens. The new layout, timings and position apply to the next ad shown. A start from
        // another activity counts it as in the foreground, as the first start does.
        if (activity !== currentActivity) isForeground = true
        // From here the lifecycle callbacks track the new activity instead of the previous one.
        currentActivity = activity
        layoutNameGlobal = layoutName
        timeShowGlobal = timeShow
        timeReloadGlobal = timeReload
        xDpGlobal = xDp
        yDpGlobal = yDp
        manualCloseMode = manualClose
        timeAutoCloseGlobal = timeAutoClose
        widthDpGlobal = widthDp
        heightDpGlobal = heightDp
        
        // Kiểm tra nếu đã chạy và đang pause thì resume từ quảng cáo hiện tại
        if (isRunning && isPaused) {
            Logger.d(TRACE_TAG, "popup RENDERER STATE | alias=$alias | action=resume_from_pause")
            Logger.d(TAG, "RESUME FROM PAUSE | hasCurrentAd=${currentAd != null}")
            // The resume path leaves currentIndex as it is, so rotation continues where it
            // stopped.
            resumeFromPause()
            return
        }
        
        // Nếu chưa chạy thì bắt đầu mới
        if (!isRunning) {
            Logger.d(TRACE_TAG, "popup RENDERER STATE | alias=$alias | action=start_fresh")
            Logger.d(TAG, "START FRESH | Initializing new session")
            startFresh()
        } else {
            // Already running and not paused: nothing is shown now, and the stored values wait for
            // the next rotation or resume.
            Logger.d(TRACE_TAG, "popup RENDERER STATE | alias=$alias | action=already_running_noop")
            Logger.d(TAG, "ALREADY RUNNING | No action needed")
        }
    }
    
    /**
     * Resume từ trạng thái pause: Nếu chưa có quảng cáo hiện tại thì showNext, ngược lại hiển thị lại
     */
    private fun resumeFromPause() {
        // Must be cleared before showNext or showAd, because both refuse to work while isPaused is
        // true.
        isPaused = false
        Logger.d(TAG, "RESUMING | isPaused=false | hasCurrentAd=${currentAd != null}")
        
        // Nếu chưa có quảng cáo hiện tại (ngoài DEBUG mode), thì showNext
        if (currentAd == null && BridgeState.environment != Environment.DEBUG) {
            Logger.d(TAG, "NO CURRENT AD | Triggering showNext()")
            showNext()
        } else {
            Logger.d(TAG, "SHOWING EXISTING AD | Reusing current ad")
            // Nếu đã có quảng cáo hiện tại, chỉ cần hiển thị lại (DEBUG mode hoặc đã có ad)
            showAd(currentAd, currentAdUnit ?: "resume", xDpGlobal, yDpGlobal)
        }
    }
    
    /**
     * Bắt đầu mới từ đầu
     */
    private fun startFresh() {
        // Resetting the index makes every fresh session begin with ids[0], whatever position an
        // earlier session reached.
        isRunning = true
        isPaused = false
        currentIndex = 0
        Logger.d(TAG, "FRESH START | isRunning=true | isPaused=false | currentIndex=0")
        
        showNext() // Bắt đầu hiển thị quảng cáo
    }
    
    private fun showNext() {
        Logger.d(TAG, "SHOW NEXT START | isRunning=$isRunning | isForeground=$isForeground | isPaused=$isPaused")
        Logger.d(
            TRACE_TAG,
            "popup RENDERER SHOW_NEXT START | alias=$alias | running=$isRunning | foreground=$isForeground | paused=$isPaused | ids=${config.ids}"
        )
        
        // When this fails nothing is rescheduled, so rotation stays stopped until a resume, a
        // start after hide, or an activity resume triggers showNext again.
        if (!canProceedWithDisplay()) {
            Logger.w(TRACE_TAG, "popup RENDERER SHOW_NEXT STOP | alias=$alias | reason=canProceed_false")
            Logger.w(TAG, "SHOW NEXT ABORTED | Cannot proceed with display")
            return
        }
        
        val activity = currentActivity
        if (activity == null) {
            Logger.w(TRACE_TAG, "popup RENDERER SHOW_NEXT STOP | alias=$alias | reason=activity_null")
            Logger.w(TAG, "SHOW NEXT ABORTED | No current activity")
            return
        }
        
        // After these checks the old ad is destroyed before a unit is picked. The order matters:
        // destroyCurrentAd nulls currentAdUnit, which getNextAdUnit then sets to the new unit.
        if (config.ids.isEmpty()) {
            Logger.e(TRACE_TAG, "popup RENDERER SHOW_NEXT STOP | alias=$alias | reason=config_ids_empty")
            Logger.e(TAG, "SHOW NEXT FAILED | No ad units configured")
            return
        }
        
        // Hủy ad cũ (nếu có)
        destroyCurrentAd()
        
        // Lấy ad unit tiếp theo
        val adUnit = getNextAdUnit()
        Logger.d(
            TRACE_TAG,
            "popup RENDERER AD_UNIT | alias=$alias | adUnit=$adUnit | nextIndex=$currentIndex | total=${config.ids.size}"
        )
        Logger.d(TAG, "AD UNIT SELECTED | adUnit=$adUnit | index=${currentIndex}/${config.ids.size}")
        
        // 1. Debug mode - hiển thị placeholder ad
        if (BridgeState.environment == Environment.DEBUG) {
            Logger.d(TRACE_TAG, "popup RENDERER LOAD_MODE | alias=$alias | mode=debug_placeholder")
            Logger.d(TAG, "DEBUG MODE | Showing debug ad")
            // Passes a null ad. currentAd and currentNativeAdInfo were just nulled, so the
            // callbacks that read them stay silent in this mode.
            showAd(null, adUnit, xDpGlobal, yDpGlobal)
            return
        }

        // 2. PRODUCTION/STAGING - Chỉ show preloaded ad, không fallback
        Logger.d(TRACE_TAG, "popup RENDERER LOAD_MODE | alias=$alias | mode=real_preloaded | environment=${BridgeState.environment}")
        // There is no on-demand fallback. A cache miss ends this rotation cycle through
        // handleAdLoadFailure.
        loadAndShowAd(activity, adUnit)
    }
    
    /**
     * Kiểm tra điều kiện có thể tiếp tục hiển thị overlay
     */
    private fun canProceedWithDisplay(): Boolean {
        // All three flags are needed: running (started and not stopped), foreground (tracked
        // activity not paused) and not hidden by the user.
        val result = isRunning && isForeground && !isPaused
        if (!result) {
            Logger.d(TRACE_TAG, "popup RENDERER CAN_PROCEED FALSE | alias=$alias | running=$isRunning | foreground=$isForeground | paused=$isPaused")
            Logger.d(TAG, "CANNOT PROCEED | isRunning=$isRunning | isForeground=$isForeground | isPaused=$isPaused")
        }
        return result
    }
    
    /**
     * Example with ids [A,B,C]: index 0 returns A and sets index to 1. After C the index wraps to
     * 0. If the list becomes [X,Y] while the index is 2, the index resets to 0 and X is returned.
     */
    private fun getNextAdUnit(): String {
        // The config may have been swapped for a shorter list
        if (currentIndex >= config.ids.size) currentIndex = 0
        val adUnit = config.ids[currentIndex]
        currentIndex = (currentIndex + 1) % config.ids.size
        currentAdUnit = adUnit
        return adUnit
    }
    
    private fun loadAndShowAd(activity: Activity, adUnit: String) {
        // Kiểm tra cache trong preloader
        val preloadedAd = preloader.getPreloadedAd(adUnit)
        val preloadedAdModel = preloader.getPreloadedAdModel(adUnit)
        
        Logger.d(TRACE_TAG, "popup RENDERER CACHE_CHECK | alias=$alias | adUnit=$adUnit | hasAd=${preloadedAd != null} | hasModel=${preloadedAdModel != null}")
        
        // Both the NativeAd and its NativeAdInfo model must be cached. Having only one counts as a
        // miss.
        if (preloadedAd != null && preloadedAdModel != null) {
            // Cache HIT: Sử dụng preloaded ad
            Logger.d(TRACE_TAG, "popup RENDERER CACHE_HIT | alias=$alias | adUnit=$adUnit")
            Logger.d(TAG, "PRELOADED AD FOUND | Using cached ad for adUnit=$adUnit")
            
            // The renderer now owns this ad. destroyCurrentAd destroys it at the next rotation or
            // at stop, which is why the cache entry below is removed without destroying the ad.
            currentAd = preloadedAd
            currentNativeAdInfo = preloadedAdModel
            // Chỉ remove từ cache, không destroy ad
            preloader.removeFromCacheOnly(adUnit)
            showAd(preloadedAd, adUnit, xDpGlobal, yDpGlobal)
        } else {
            // Cache MISS: báo lỗi, không load on-demand
            Logger.w(TRACE_TAG, "popup RENDERER CACHE_MISS | alias=$alias | adUnit=$adUnit | action=fail_no_preloaded_ad")
            Logger.w(TAG, "NO PRELOADED AD | adUnit=$adUnit")
            // -1 marks a cache miss, as opposed to an error code from the ads SDK.
            handleAdLoadFailure(adUnit, -1, "Ad not preloaded")
        }
    }
    
    /**
     * Hides the overlay and drops the ad but schedules nothing. isRunning stays true, so a later
     * start call is a no-op unless hide, an activity resume or a pause/resume cycle triggers
     * showNext again.
     */
    private fun handleAdLoadFailure(adUnit: String, errorCode: Int, error: String) {
        Logger.e(TRACE_TAG, "popup RENDERER LOAD_FAILURE | alias=$alias | adUnit=$adUnit | errorCode=$errorCode | error=$error")
        Logger.e(TAG, "AD LOAD FAILURE | adUnit=$adUnit | error=$error")
        
        hideOverlay()
        destroyCurrentAd()
        // Callback
        callback?.onONAPopupFailedToLoad(adUnit, errorCode, error)
    }
    
    /**
     * Checks the flags twice: here on the caller's thread, and again inside the UI runnable,
     * because hide or stop may run between posting and execution.
     */
    private fun showAd(ad: NativeAd?, adUnit: String, xDp: Float, yDp: Float) {
        Logger.d(TRACE_TAG, "popup RENDERER SHOW_AD START | alias=$alias | adUnit=$adUnit | hasAd=${ad != null} | xDp=$xDp | yDp=$yDp | running=$isRunning | paused=$isPaused")
        Logger.d(TAG, "SHOW AD START | adUnit=$adUnit | position=${xDp}x${yDp}dp | isRunning=$isRunning | isPaused=$isPaused")
        
        if (!isRunning || isPaused) {
            Logger.w(TRACE_TAG, "popup RENDERER SHOW_AD STOP | alias=$alias | adUnit=$adUnit | reason=not_running_or_paused | running=$isRunning | paused=$isPaused")
            Logger.w(TAG, "SHOW AD ABORTED | isRunning=$isRunning | isPaused=$isPaused")
            return
        }
        
        // Lấy activity từ currentActivity
        val activity = currentActivity ?: run {
            Logger.w(TRACE_TAG, "popup RENDERER SHOW_AD STOP | alias=$alias | adUnit=$adUnit | reason=activity_null")
            Logger.w(TAG, "SHOW AD ABORTED | No current activity")
            return
        }
        
        // View creation and window changes must happen on the main thread. If the caller is
        // already there, this runs at once.
        activity.runOnUiThread {
            if (!isRunning || isPaused) {
                Logger.w(TRACE_TAG, "popup RENDERER SHOW_AD UI_STOP | alias=$alias | adUnit=$adUnit | reason=not_running_or_paused | running=$isRunning | paused=$isPaused")
                Logger.w(TAG, "SHOW AD ABORTED IN UI THREAD | isRunning=$isRunning | isPaused=$isPaused")
                return@runOnUiThread
            }
            
            // Tạo view dựa trên môi trường
            Logger.d(TRACE_TAG, "popup RENDERER CREATE_VIEW | alias=$alias | adUnit=$adUnit | layout=$layoutNameGlobal | environment=${BridgeState.environment}")
            Logger.d(TAG, "CREATING AD VIEW | layout=$layoutNameGlobal")
            // A null view returns before scheduleAutoReload, so the rotation halts just as it does
            // after a failed load.
            val adView = createAdView(activity, ad)
            if (adView == null) {
                Logger.e(TRACE_TAG, "popup RENDERER SHOW_AD UI_STOP | alias=$alias | adUnit=$adUnit | reason=create_ad_view_failed | layout=$layoutNameGlobal")
                Logger.e(TAG, "AD VIEW CREATION FAILED | Cannot create ad view")
                return@runOnUiThread
            }
            
            // Setup close button countdown using PopupCloseUiBinder
            setupCloseControls(adView)
            
            // Hiển thị overlay và schedule reload/auto-rotate
            displayAdInOverlay(activity, adView, xDp, yDp)
            // Runs after the overlay is placed and restarts the reload timers. Each shown ad
            // therefore gets a full timeReload window, measured from when it was shown.
            scheduleAutoReload(adUnit)

            Logger.d(TRACE_TAG, "popup RENDERER SHOW_AD UI_END | alias=$alias | adUnit=$adUnit")
        }
    }
    
    /**
     * Create ad view based on current environment
     * - DEBUG: placeholder ad view
     * - PRODUCTION/STAGING: Use real NativeAd
     */
    private fun createAdView(activity: Activity, ad: NativeAd?): NativeAdView? {
        Logger.d(TAG, "CREATE AD VIEW | layout=$layoutNameGlobal")

        // Impression, paid and click tracking are attached only through onBound, which receives a
        // non-null NativeAd.
        val adView = PopupOverlayUiFactory.createAdView(
            activity = activity,
            layoutName = layoutNameGlobal,
            environment = BridgeState.environment,
            ad = ad,
            onBound = { boundAdView, nativeAd ->
                setupProductionAdTracking(boundAdView, nativeAd)
                Logger.d(TAG, "REAL AD BOUND AND TRACKED")
            }
        )
        if (adView == null) {
            Logger.e(TRACE_TAG, "popup RENDERER CREATE_VIEW FAILED | alias=$alias | layout=$layoutNameGlobal")
            Logger.e(TAG, "AD VIEW CREATION FAILED | layout=$layoutNameGlobal")
            return null
        }
        Logger.d(TRACE_TAG, "popup RENDERER CREATE_VIEW DONE | alias=$alias | layout=$layoutNameGlobal | environment=${BridgeState.environment}")

        Logger.d(TAG, "LAYOUT INFLATED | environment=${BridgeState.environment}")
        return adView
    }
    
    /**
     * Setup close button and auto-close timer for the ad view
     */
    private fun setupCloseControls(adView: NativeAdView) {
        Logger.d(TAG, "SETUP CLOSE CONTROLS | timeShow=${timeShowGlobal}s | manualCloseMode=$manualCloseMode")
        
        // canContinue reads the live flags each time it is called, so the countdown stops as soon
        // as the popup is hidden or stopped.
        PopupCloseUiBinder.bind(
            adView = adView,
            timeShow = timeShowGlobal,
            manualCloseMode = manualCloseMode,
            timeAutoClose = timeAutoCloseGlobal,
            countdownController = countdownController,
            canContinue = { isRunning && !isPaused },
            onClose = {
                Logger.d(TAG, "CLOSE BUTTON CLICKED | Hiding overlay")
                hideOverlay()
                currentNativeAdInfo?.let { adInfo ->
                    callback?.onONAPopupClosed(adInfo)
                }
            },
            onAutoClose = {
                Logger.d(TAG, "AUTO CLOSE | Hiding overlay")
                hideOverlay()
                currentNativeAdInfo?.let { adInfo ->
                    callback?.onONAPopupClosed(adInfo)
                }
            }
        )
    }
    
    /**
     * Thiết lập tracking cho production ad để đảm bảo có impression được track
     */
    private fun setupProductionAdTracking(adView: NativeAdView, nativeAd: NativeAd) {
        // Track impression khi view được attach
        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Each ad view gets its own listener, so the displayed callback fires at most once per
            // view. Because the detach handler is empty, re-attaching the same view does not
            // report it again.
            private var hasTrackedImpression = false
            
            override fun onViewAttachedToWindow(v: View) {
                if (!hasTrackedImpression) {
                    hasTrackedImpression = true
                    // Delay nhỏ để đảm bảo view đã render
                    Handler(Looper.getMainLooper()).postDelayed({
                        // The ad info is read when the delay ends, not when the view attaches. If
                        // the ad is destroyed within that 100 ms, nothing is reported.
                        currentNativeAdInfo?.let { adInfo ->
                            callback?.onONAPopupDisplayed(adInfo)
                            Logger.d(TAG, "Ad impression tracked: ${adInfo.adUnitId}")
                        }
                    }, SCHEDULE_NEXT_DELAY_MS)
                }
            }
            
            override fun onViewDetachedFromWindow(v: View) {
                // Có thể reset hasTrackedImpression nếu muốn track lại khi attach lại
            }
        })
        
        // Setup paid event listener để track doanh thu
        nativeAd.setOnPaidEventListener { adValue ->
            currentNativeAdInfo?.let { adInfo ->
                val responseInfo = nativeAd.responseInfo
                // Any of these can be null when the ad has no response info. The paid info then
                // carries nulls for the adapter, source and response id.
                val loadedAdapterInfo = responseInfo?.loadedAdapterResponseInfo
                
                // Revenue stays in micros as the AdValue reports it; no conversion to currency
                // units is done.
                val paidInfo = NativeAdPaidInfo(
                    adUnitId = adInfo.adUnitId,
                    revenueMicros = adValue.valueMicros,
                    currencyCode = adValue.currencyCode,
                    mediationAdapter = loadedAdapterInfo?.adapterClassName,
                    adSource = loadedAdapterInfo?.adSourceName,
                    responseId = responseInfo?.responseId
                )
                
                callback?.onONAPopupPaidImpression(adInfo, paidInfo)
                Logger.d(TAG, "Paid impression tracked: ${adInfo.adUnitId}, revenue: ${adValue.valueMicros} ${adValue.currencyCode}")
            }
        }
        
        // Setup click listener
        adView.setOnClickListener {
            currentNativeAdInfo?.let { adInfo ->
                callback?.onONAPopupClicked(adInfo)
                Logger.d(TAG, "Ad clicked: ${adInfo.adUnitId}")
            }
        }
    }
    
    /**
     * Lên lịch auto-reload và auto-rotate
     */
    private fun scheduleAutoReload(adUnit: String) {
        // 0 or less turns off both the prefetch and the rotation, so a single ad stays on screen
        // until it is closed.
        if (timeReloadGlobal <= 0) {
            Logger.d(TAG, "NO AUTO RELOAD | timeReload=0")
            return // Không reload và không rotate
        }
        
        // Kiểm tra trước khi schedule
        if (!isRunning || isPaused) {
            Logger.d(TAG, "SKIP AUTO RELOAD | stopped or paused")
            return
        }
        
        // Removing pending callbacks first ensures only one prefetch-and-rotate chain exists when
        // showAd runs again, for example on resume.
        reloadHandler?.removeCallbacksAndMessages(null)
        reloadHandler = Handler(Looper.getMainLooper())
        
        // Example: timeReload 10 gives a reload at 10000 ms and a prefetch at 7000 ms. timeReload
        // 2 gives 2000-3000, which clamps to 0, so the prefetch fires at once.
        val reloadTime = (timeReloadGlobal * 1000)
        val earlyRequestTime = maxOf(0L, reloadTime - PRELOAD_LEAD_TIME_MS)
        
        Logger.d(TAG, "SCHEDULE AUTO RELOAD | reloadAt=${timeReloadGlobal}s | autoReload=${config.autoReload} | adUnit=$adUnit")
        
        // BƯỚC 1: Pre-fetch ad trước để chuẩn bị trong lúc đang hiển thị
        if (config.autoReload) {
            reloadHandler?.postDelayed({
                if (isRunning && !isPaused) {
                    currentActivity?.let { activity ->
                        Logger.d(TAG, "PRE-FETCHING | adUnit=$adUnit | ${PRELOAD_LEAD_TIME_MS}ms before reload")
                        // Preloads the unit that is showing now, not the next one. With a single
                        // id that is exactly the ad the next rotation needs; with more ids it
                        // serves this unit's next turn.
                        preloader.preloadOne(activity, adUnit) // Preload ad mới
                    }
                }
            }, earlyRequestTime)
        }
        
        // BƯỚC 2: Tự động xoay đến ad tiếp theo ở giây thứ timeReload
        reloadHandler?.postDelayed({
            // isForeground is not checked here, but showNext checks it, and pauseRotation removes
            // this runnable when the activity pauses.
            if (isRunning && !isPaused) {
                Logger.d(TAG, "AUTO RELOAD TRIGGERED | showNext() at ${timeReloadGlobal}s")
                showNext() // Chuyển đến ad tiếp theo
            } else {
                Logger.d(TAG, "AUTO RELOAD CANCELLED | isRunning=$isRunning | isPaused=$isPaused")
            }
        }, reloadTime)
    }
    
    private fun displayAdInOverlay(activity: Activity, adView: NativeAdView, xDp: Float, yDp: Float) {
        Logger.d(
            TRACE_TAG,
            "popup RENDERER DISPLAY_OVERLAY START | alias=$alias | position=${xDp}x${yDp} | size=${widthDpGlobal}x${heightDpGlobal} | hasExisting=${overlayContainer != null}"
        )

        Logger.d(TAG, "DISPLAY IN OVERLAY | position=${xDp}x${yDp}dp | size=${widthDpGlobal}x${heightDpGlobal}dp")

        // Overlay size is clamped to the screen and position to the visible area before the
        // overlay is placed.
        val geometry = calculateBoundedOverlayGeometry(activity, xDp, yDp)

        Logger.d(TAG, "SIZE IN PIXELS | width=${geometry.widthPx}px | height=${geometry.heightPx}px | density=${geometry.density}")

        // Tạo hoặc cập nhật container overlay
        val previousContainer = overlayContainer

        // The previous container is handed over. It is also compared below to tell a first add
        // from an update. An add failure retries rotation through scheduleNext.
        overlayContainer = PopupOverlayHost.show(
            activity = activity,
            currentContainer = previousContainer,
            adView = adView,
            widthPx = geometry.widthPx,
            heightPx = geometry.heightPx,
            xDp = geometry.xDp,
            yDp = geometry.yDp,
            density = geometry.density,
            onAddFailure = {
                Logger.e(TRACE_TAG, "popup RENDERER DISPLAY_OVERLAY ADD_FAILURE | alias=$alias")
                Logger.d(TAG, "SCHEDULING NEXT | After add failure")
                scheduleNext()
            }
        )

        // Báo cáo trạng thái
        if (overlayContainer == null) {
            Logger.e(TRACE_TAG, "popup RENDERER DISPLAY_OVERLAY FAILED | alias=$alias | overlayContainer=null")
            Logger.e(TAG, "FAILED TO SHOW OVERLAY")
        } else if (previousContainer == null) {
            Logger.d(TRACE_TAG, "popup RENDERER DISPLAY_OVERLAY ADDED | alias=$alias")
            Logger.d(TAG, "ADDED TO WINDOW | Success")
        } else {
            Logger.d(TRACE_TAG, "popup RENDERER DISPLAY_OVERLAY UPDATED | alias=$alias")
            Logger.d(TAG, "OVERLAY UPDATED | New ad view added")
        }
    }

    /**
     * Holds sizes in pixels but the position back in dp, the units PopupOverlayHost.show is called
     * with.
     */
    private data class PopupOverlayGeometry(
        val widthPx: Int,
        val heightPx: Int,
        val xDp: Float,
        val yDp: Float,
        val density: Float
    )

    /**
     * Example at density 2 on a 1080x1920 px screen: a 600x300 dp overlay is 1200x600 px, so its
     * width becomes 1080 and maxAllowedX becomes 0. A requested xDp of -150 (-300 px) is clamped
     * to 0. Sizes are at least 1 px.
     */
    private fun calculateBoundedOverlayGeometry(activity: Activity, xDp: Float, yDp: Float): PopupOverlayGeometry {
        val displayMetrics = activity.resources.displayMetrics
        val density = displayMetrics.density
        val screenWidthPx = displayMetrics.widthPixels.coerceAtLeast(1)
        val screenHeightPx = displayMetrics.heightPixels.coerceAtLeast(1)

        val requestedWidthPx = (widthDpGlobal * density).roundToInt().coerceAtLeast(1)
        val requestedHeightPx = (heightDpGlobal * density).roundToInt().coerceAtLeast(1)
        val widthPx = requestedWidthPx.coerceAtMost(screenWidthPx)
        val heightPx = requestedHeightPx.coerceAtMost(screenHeightPx)

        val requestedXPx = (xDp * density).roundToInt()
        val requestedYPx = (yDp * density).roundToInt()

        val maxAllowedX = (screenWidthPx - widthPx).coerceAtLeast(0)
        val maxAllowedY = (screenHeightPx - heightPx).coerceAtLeast(0)
        val xPx = requestedXPx.coerceIn(0, maxAllowedX)
        val yPx = requestedYPx.coerceIn(0, maxAllowedY)

        /**
         * Logs only; the clamped values are used either way.
         */
        if (requestedWidthPx != widthPx || requestedHeightPx != heightPx || requestedXPx != xPx || requestedYPx != yPx) {
            Logger.w(
                TRACE_TAG,
                "popup RENDERER GEOMETRY_CLAMPED | alias=$alias | requested=${requestedWidthPx}x${requestedHeightPx}@${requestedXPx},${requestedYPx} | bounded=${widthPx}x${heightPx}@${xPx},${yPx} | screen=${screenWidthPx}x${screenHeightPx}"
            )
        }

        return PopupOverlayGeometry(
            widthPx = widthPx,
            heightPx = heightPx,
            xDp = xPx / density,
            yDp = yPx / density,
            density = density
        )
    }
    
    /**
     * Returns quietly when there is no overlay or no tracked activity.
     */
    private fun hideOverlay() {
        Logger.d(TAG, "HIDE OVERLAY | hasContainer=${overlayContainer != null}")
        
        val container = overlayContainer ?: run {
            Logger.d(TAG, "NO OVERLAY TO HIDE | Container is null")
            return
        }
        
        val activity = currentActivity ?: run {
            Logger.d(TAG, "NO OVERLAY TO HIDE | Container is null")
            return
        }
        
        // The container is captured now, but the activity passed to hide is read when the runnable
        // runs. Off the main thread, the overlayContainer field stays set until the runnable
        // executes.
        activity.runOnUiThread {
            Logger.d(TAG, "REMOVING OVERLAY | On UI thread")
            PopupOverlayHost.hide(currentActivity, container)
            overlayContainer = null
            Logger.d(TAG, "OVERLAY REMOVED | Container=null")
        }
    }
    
    /**
     * Used only after an overlay add failure. With timeReload 0 or less, a failed add is not
     * retried.
     */
    private fun scheduleNext() {
        if (timeReloadGlobal <= 0) {
            Logger.d(TAG, "SKIP SCHEDULE NEXT | timeReload=$timeReloadGlobal | canProceed=${canProceedWithDisplay()}")
            return
        }
        
        if (!canProceedWithDisplay()) {
            Logger.d(TAG, "SKIP SCHEDULE NEXT | timeReload=$timeReloadGlobal | canProceed=${canProceedWithDisplay()}")
            return
        }
        
        Logger.d(TAG, "SCHEDULE NEXT | delay=100ms")
        handler = Handler(Looper.getMainLooper())
        runnable = Runnable {
            if (isRunning && !isPaused) {
                Logger.d(TAG, "SCHEDULE NEXT EXECUTED | Triggering showNext()")
                showNext()
            } else {
                Logger.d(TAG, "SKIP SHOW NEXT | isRunning=$isRunning | isPaused=$isPaused")
            }
        }
        // runnable was assigned just above, so the non-null assertion holds.
        handler?.postDelayed(runnable!!, SCHEDULE_NEXT_DELAY_MS)
        Logger.d(TAG, "NEXT SCHEDULED | Will execute in 100ms")
    }
    
    /**
     * Pause rotation khi activity pause hoặc perform clean up
     */
    internal fun pauseRotation() {
        Logger.d(TAG, "PAUSE ROTATION | Clearing all handlers")
        handler?.removeCallbacksAndMessages(null)
        handler = null
        runnable = null
        reloadHandler?.removeCallbacksAndMessages(null)
        reloadHandler = null
        countdownController.clear()
        Logger.d(TAG, "ROTATION PAUSED")
    }
    
    /**
     * Releases the NativeAd. Nulling the info and unit also makes later tracking callbacks skip
     * their reports.
     */
    private fun destroyCurrentAd() {
        Logger.d(TAG, "DESTROY CURRENT AD | hasAd=${currentAd != null}")
        currentAd?.destroy()
        currentAd = null
        currentNativeAdInfo = null
        currentAdUnit = null
        Logger.d(TAG, "DESTROY COMPLETE")
    }
    
    /**
     * Adds only logging around destroyCurrentAd; stop uses it to release the current ad.
     */
    private fun cleanupCurrentAd() {
        Logger.d(TAG, "CLEANUP CURRENT AD | hasAd=${currentAd != null}")
        // Hủy ad hiện tại
        destroyCurrentAd()
        
        Logger.d(TAG, "CLEANUP COMPLETE")
    }
}
