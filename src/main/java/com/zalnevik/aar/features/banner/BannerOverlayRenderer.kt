package com.zalnevik.aar.features.banner

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalnevik.aar.R
import com.zalnevik.aar.common.domain.model.AndroidNAConfig
import com.zalnevik.aar.common.domain.model.Environment
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import com.zalnevik.aar.features.banner.ui.BannerOverlayUiFactory
import com.zalnevik.aar.infrastructure.bridge.BridgeState
import com.zalnevik.aar.infrastructure.bridge.BridgeSupport
import com.zalnevik.aar.infrastructure.preloader.NativeAdRuntimePreloader
import com.zalnevik.aar.infrastructure.rendering.NativeAdViewFactory
import com.zalnevik.aar.infrastructure.rendering.OverlayCountdownController
import com.zalnevik.aar.infrastructure.rendering.OverlayWindowHost
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Shows the banner as a bottom window overlay of the host activity: "<name>_collapse" bound to the
 * preloaded ad of the current id, rotating layout names and ids every timeReload seconds, and
 * "<name>_expand" on expandCurrentBanner for timeCountdown seconds.
 *
 * The shown ad stays in the preloader's cache (so hide/start and pause/resume can show it again);
 * it is removed, and so destroyed, only when the rotation moves to another id.
 */
class BannerOverlayRenderer(
    private val app: Application,
    private val alias: String,
    private val preloader: NativeAdRuntimePreloader
) : Application.ActivityLifecycleCallbacks {

    companion object {
        private const val TAG = "BannerOverlayRenderer"
    }

    private val handler = Handler(Looper.getMainLooper())
    private val countdownController = OverlayCountdownController()
    private val rotate = Runnable { rotateToNext() }

    private var config: AndroidNAConfig = AndroidNAConfig(emptyList())
    private var callback: BannerNativeAdCallback? = null
    private var currentActivity: Activity? = null
    private var container: FrameLayout? = null

    private var layoutNames: List<String> = emptyList()
    private var timeReload = 0
    private var timeCountdown = 0
    private var index = 0
    private var currentAdUnit: String? = null
    private var currentAd: NativeAd? = null
    private var currentInfo: NativeAdInfo? = null

    private var isRunning = false
    private var isHidden = false
    private var isExpanded = false

    init {
        app.registerActivityLifecycleCallbacks(this)
        Logger.d(TAG, "INIT | alias=$alias | Lifecycle callbacks registered")
    }

    fun setCallback(callback: BannerNativeAdCallback) {
        this.callback = callback
    }

    fun updateConfig(config: AndroidNAConfig) {
        this.config = config
    }

    /**
     * A start after hide shows the same banner again; after stop (or the first time) it starts from
     * the first layout name and id.
     */
    fun start(activity: Activity, layoutNames: List<String>, timeReload: Int, timeCountdown: Int) {
        Logger.d(TAG, "API CALL: start | alias=$alias | layouts=$layoutNames | timeReload=$timeReload | timeCountdown=$timeCountdown")
        if (layoutNames.isEmpty()) return
        onMain {
            // Removed before currentActivity changes, since it lives in that activity's window.
            removeOverlay()
            if (!isRunning) index = 0
            currentActivity = activity
            this.layoutNames = layoutNames
            this.timeReload = timeReload
            this.timeCountdown = timeCountdown
            isRunning = true
            isHidden = false
            showCurrent()
        }
    }

    /**
     * Returns false when no banner is shown. The expanded view goes into the window of the
     * activity the banner was started on.
     */
    fun expandCurrentBanner(activity: Activity?, enableClick: Boolean): Boolean {
        val host = currentActivity
        if (container == null || host == null) {
            Logger.w(TAG, "EXPAND SKIPPED | alias=$alias | no banner shown")
            return false
        }
        onMain {
            if (container == null) return@onMain
            handler.removeCallbacks(rotate)
            val adView = createAdView(host, "${currentLayoutName()}_expand", enableClick) ?: return@onMain
            if (!attach(host, adView, BannerOverlayUiFactory.calculateExpandedBannerHeight(host), enableClick)) {
                return@onMain
            }
            isExpanded = true
            val countView = adView.findViewById<TextView?>(R.id.txt_time_count)
            countdownController.start(
                durationSeconds = timeCountdown,
                canContinue = { isExpanded },
                onTick = { countView?.text = it.toString() },
                onFinished = { showCollapsed() }
            )
        }
        return true
    }

    /**
     * Removes the banner and keeps the state, so the next start shows it again.
     */
    fun hide() {
        Logger.d(TAG, "API CALL: hide | alias=$alias")
        onMain {
            isHidden = true
            close()
        }
    }

    fun stop() {
        Logger.d(TAG, "API CALL: stop | alias=$alias")
        onMain {
            isRunning = false
            isHidden = false
            close()
        }
    }

    fun unregister() {
        app.unregisterActivityLifecycleCallbacks(this)
        Logger.d(TAG, "UNREGISTERED | alias=$alias")
    }

    // ============= LIFECYCLE CALLBACKS =============

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    /**
     * The banner leaves the window while its activity is paused; no closed event is sent.
     */
    override fun onActivityPaused(activity: Activity) {
        if (activity !== currentActivity) return
        handler.removeCallbacks(rotate)
        countdownController.clear()
        isExpanded = false
        removeOverlay()
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity !== currentActivity) return
        if (isRunning && !isHidden && container == null) showCurrent()
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (activity !== currentActivity) return
        stop()
        currentActivity = null
    }

    // ============= PRIVATE IMPLEMENTATION =============

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }

    private fun currentLayoutName(): String = layoutNames[index % layoutNames.size]

    /**
     * Shows the collapsed banner with the preloaded ad of the current id, or reports
     * onBNNAFailedToLoad(adUnit, -1, ...) when that id has none. Rotation keeps going either way.
     */
    private fun showCurrent() {
        val activity = currentActivity ?: return
        if (!isRunning || isHidden) return
        val ids = config.ids
        if (ids.isEmpty()) {
            Logger.e(TAG, "SHOW FAILED | alias=$alias | no ad units configured")
            return
        }
        val adUnit = ids[index % ids.size]
        currentAdUnit = adUnit
        currentAd = preloader.getPreloadedAd(adUnit)
        currentInfo = preloader.getPreloadedAdModel(adUnit)
        if (timeReload > 0) {
            // preloadAll loads only the first id, so the next one is requested while this one shows.
            preloader.preloadOne(activity, ids[(index + 1) % ids.size])
        }

        val ad = currentAd
        val info = currentInfo
        if (BridgeState.environment != Environment.DEBUG && (ad == null || info == null)) {
            Logger.w(TAG, "NO PRELOADED AD | alias=$alias | adUnit=$adUnit")
            removeOverlay()
            scheduleRotation()
            callback?.onBNNAFailedToLoad(adUnit, -1, "Ad not preloaded")
            return
        }
        if (ad != null && info != null) {
            // As in the popup renderer, this replaces the preloader's paid listener on the ad.
            ad.setOnPaidEventListener { adValue ->
                val responseInfo = ad.responseInfo
                val paidInfo = NativeAdPaidInfo(
                    adUnitId = adUnit,
                    revenueMicros = adValue.valueMicros,
                    currencyCode = adValue.currencyCode,
                    mediationAdapter = responseInfo?.loadedAdapterResponseInfo?.adapterClassName,
                    adSource = responseInfo?.loadedAdapterResponseInfo?.adSourceName,
                    responseId = responseInfo?.responseId
                )
                callback?.onBNNAPaidImpression(info, paidInfo)
            }
        }
        if (showCollapsed()) info?.let { callback?.onBNNADisplayed(it) }
    }

    /**
     * Puts the collapsed layout of the current ad in the window (also when an expanded banner
     * collapses) and schedules the next rotation.
     */
    private fun showCollapsed(): Boolean {
        val activity = currentActivity ?: return false
        isExpanded = false
        countdownController.clear()
        scheduleRotation()
        val adView = createAdView(activity, "${currentLayoutName()}_collapse", true) ?: return false
        return attach(activity, adView, BannerOverlayUiFactory.calculateBannerHeight(activity), true)
    }

    private fun scheduleRotation() {
        handler.removeCallbacks(rotate)
        if (timeReload > 0) handler.postDelayed(rotate, timeReload * 1000L)
    }

    /**
     * Moves to the next layout name and id. The ad left behind is dropped from the cache (and
     * destroyed), so its id loads a fresh ad when it comes round again; with a single id the same
     * ad stays.
     */
    private fun rotateToNext() {
        if (!isRunning || isHidden) return
        val previous = currentAdUnit
        index++
        val ids = config.ids
        if (previous != null && ids.isNotEmpty() && ids[index % ids.size] != previous) {
            preloader.remove(previous)
        }
        showCurrent()
    }

    private fun createAdView(activity: Activity, layoutName: String, clickable: Boolean): NativeAdView? {
        val defaultLayout = if (layoutName.endsWith("_expand")) {
            R.layout.bn_single_transparent_01_expand
        } else {
            R.layout.bn_single_transparent_01_collapse
        }
        val adView = NativeAdViewFactory.inflate(activity, BridgeSupport.resolveLayout(activity, layoutName, defaultLayout))
        if (adView == null) {
            Logger.e(TAG, "INFLATE FAILED | layout=$layoutName")
            return null
        }
        NativeAdViewFactory.configure(BridgeState.environment, adView, currentAd, onDebug = {
            it.findViewById<View?>(R.id.ad_media)?.visibility = View.GONE
            it.findViewById<ImageView?>(R.id.img_view_demo)?.apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ad_png)
            }
        })
        if (clickable) {
            adView.setOnClickListener { currentInfo?.let { info -> callback?.onBNNAClicked(info) } }
        }
        return adView
    }

    /**
     * Replaces the banner in the window. A non-clickable banner gets a view on top that takes
     * every touch.
     */
    private fun attach(activity: Activity, adView: NativeAdView, height: Int, clickable: Boolean): Boolean {
        removeOverlay()
        val newContainer = BannerOverlayUiFactory.createOverlayContainer(activity, adView)
        if (!clickable) newContainer.addView(View(activity).apply { isClickable = true })
        if (!OverlayWindowHost.add(activity, newContainer, BannerOverlayUiFactory.createLayoutParams(height))) {
            Logger.e(TAG, "WINDOW ADD FAILED | alias=$alias")
            return false
        }
        container = newContainer
        return true
    }

    private fun removeOverlay() {
        container?.let { OverlayWindowHost.remove(currentActivity, it) }
        container = null
    }

    /**
     * Shared by hide and stop: ends rotation and countdown, removes the banner and reports it
     * closed if one was shown.
     */
    private fun close() {
        val wasShown = container != null
        handler.removeCallbacks(rotate)
        countdownController.clear()
        isExpanded = false
        removeOverlay()
        if (wasShown) currentInfo?.let { callback?.onBNNAClosed(it) }
    }
}
