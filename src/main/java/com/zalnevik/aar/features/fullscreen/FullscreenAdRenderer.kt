/*
 * Renders full-screen native ads into a host container in three modes: one ad with a countdown,
 * several ads stacked in one column at the same time, or a sequence whose pacing is left to an
 * onAdChanged listener. Each display builds its ad view through FullscreenAdViewFactory, wires the
 * close button and timer text views, and reports display and close events to the optional
 * callback. Countdowns are CountdownSession objects ticked once per second on a main-looper
 * Handler, and each clearCountdownSessions call bumps countdownGeneration so a deferred start left
 * over from an older display is dropped. Shared state (tracked containers, displayed ad unit ids,
 * the active NativeAdInfo and the close-sent flag) is partly reset at the start of each display
 * and by stop, stopTimers and closeAndFinish. A close emits onFSNAClosed once, drops the unit from
 * the preloader, clears the containers and finishes the activity.
 */
package com.zalnevik.aar.features.fullscreen

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevik.aar.R
import com.zalnevik.aar.common.domain.model.AndroidNAConfig
import com.zalnevik.aar.common.domain.model.Environment
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.features.fullscreen.ui.FullscreenAdViewFactory
import com.zalnevik.aar.features.fullscreen.ui.FullscreenContainerHost
import com.zalnevik.aar.infrastructure.bridge.BridgeState
import com.zalnevik.aar.infrastructure.preloader.NativeAdRuntimePreloader
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Renderer For Full Screen Ads
 */
class FullscreenAdRenderer(
    private val alias: String,
    private val preloader: NativeAdRuntimePreloader,
) {
    /**
     * Mutable state of one on-screen timer: remainingSeconds is the number shown in textViews,
     * isRunning means a tick is scheduled, and isFinished means the primaryButton has been
     * revealed. tickRunnable is kept so pause and clear can remove it from the handler.
     * extraTextViews are only shown or hidden, never given text.
     */
    private data class CountdownSession(
        val primaryButton: View?,
        val textViews: List<TextView>,
        val extraTextViews: List<TextView> = emptyList(),
        var remainingSeconds: Int,
        val onClose: () -> Unit,
        var isRunning: Boolean = false,
        var isFinished: Boolean = false,
        var tickRunnable: Runnable? = null,
    )

    /**
     * Optional; every call goes through ?., so display and close events are dropped while no
     * callback is set.
     */
    private var callback: FullscreenNativeAdCallback? = null
    private var config: AndroidNAConfig = AndroidNAConfig(emptyList())
    /**
     * Main-looper handler, so ticks and deferred starts run on the UI thread and may touch views.
     * removeCallbacksAndMessages(null) on it drops every pending tick of this renderer at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Ad unit ids shown outside DEBUG; an id is removed on close or when a sequence advances, and
     * the set is emptied by stop and closeAndFinish.
     */
    private val displayedAdUnits = mutableSetOf<String>()
    private val activeContainers = mutableSetOf<ViewGroup>()
    private val countdownSessions = mutableListOf<CountdownSession>()
    /**
     * Set by markAdInteraction and read-and-reset by consumeAdInteraction.
     */
    private var adInteractionDetected = false
    private var activeNativeAdInfo: NativeAdInfo? = null
    private var activeCloseCallbackSent = false
    /**
     * Incremented by every clearCountdownSessions call; showInternal captures it so its posted
     * countdown start can tell whether a newer display or a close has happened since.
     */
    private var countdownGeneration = 0

    fun setCallback(callback: FullscreenNativeAdCallback) {
        this.callback = callback
    }

    fun updateConfig(config: AndroidNAConfig) {
        this.config = config
    }

    /** Show single FSNA */
    fun showSingle(
        activity: Activity,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        ad: NativeAd?,
        nativeAdInfo: NativeAdInfo?,
        layoutResId: Int,
        duration: Long, // seconds (<= 0 = close button shown immediately)
        shimmer: View? = null,
    ): Boolean =
        showInternal(
            activity = activity,
            containers = listOf(container),
            inflater = inflater,
            context = context,
            ad = ad,
            nativeAdInfo = nativeAdInfo,
            layoutResId = layoutResId,
            duration = duration,
            shimmer = shimmer,
        )

    /** Show multiple FSNAs (all at once) */
    fun showMultiple(
        activity: Activity,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        ads: Map<String, Pair<NativeAd?, NativeAdInfo>>,
        layoutResId: Int,
        duration: Long,
        shimmer: View? = null,
    ): Boolean {
        Logger.d("FullscreenAdRenderer", "showMultiple | alias=$alias | ads=${ads.size}")
        if (ads.isEmpty()) return false

        // Tracks the container and clears old timers before anything is built, so a close from a
        // previous display cannot act on this one's sessions.
        trackActiveDisplays(listOf(container))
        clearCountdownSessions()
        // Reset so the first close of this display can emit onFSNAClosed.
        activeCloseCallbackSent = false

        val entries = ads.entries.toList()
        if (entries.isEmpty()) return false

        FullscreenContainerHost.prepare(container, shimmer)

        val rootContainer =
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams =
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                    )
            }

        var renderedAdCount = 0
        // 8dp in pixels, e.g. 16px at density 2.0; added as top margin to every slot after the
        // first.
        val spacingPx = context.dp(8)

        entries.forEachIndexed { index, (_, payload) ->
            val (ad, nai) = payload
            val slotContainer =
                FrameLayout(context).apply {
                    // With one entry the slot fills the column; with more, height 0 and weight 1
                    // split the space left after margins equally, e.g. two ads in a 1000px column
                    // with a 16px margin get 492px each.
                    layoutParams =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            if (entries.size == 1) ViewGroup.LayoutParams.MATCH_PARENT else 0,
                            if (entries.size == 1) 0f else 1f,
                        ).apply {
                            if (index > 0) topMargin = spacingPx
                        }
                }

            val adView =
                FullscreenAdViewFactory.create(
                    inflater = inflater,
                    container = slotContainer,
                    layoutResId = layoutResId,
                    environment = BridgeState.environment,
                    ad = ad,
                    debugIndex = index,
                )

            // A null view means the factory failed; that entry is skipped with no timer or
            // callback and does not count toward renderedAdCount.
            if (adView != null) {
                // Unlike showInternal, the unit is recorded here even when its NativeAd is null.
                if (BridgeState.environment != Environment.DEBUG) {
                    displayedAdUnits.add(nai.adUnitId)
                }

                val btnClose = adView.findViewById<View>(R.id.ad_close_button)
                val txtCount = adView.findViewById<TextView>(R.id.txt_time_count)
                val txtSkip = adView.findViewById<TextView>(R.id.txt_time_extra)

                // Every slot gets its own session whose first tick is posted right away; a close
                // in any slot emits that slot's info and finishes the activity, and because the
                // close-sent flag is shared, only the first close emits.
                addStandardCountdownSession(
                    primaryButton = btnClose,
                    textViews = listOfNotNull(txtCount),
                    extraTextViews = listOfNotNull(txtSkip),
                    duration = duration,
                ) {
                    emitClosed(nai)
                    closeAndFinish(activity)
                }

                slotContainer.addView(adView)
                rootContainer.addView(slotContainer)
                callback?.onFSNADisplayed(nai)
                renderedAdCount++
            }
        }

        // The host is shown and true returned only if at least one slot rendered.
        if (renderedAdCount > 0) {
            FullscreenContainerHost.show(container, rootContainer)
        }
        return renderedAdCount > 0
    }

    /**
     * Show multiple FSNAs sequentially
     *
     * @param ads List of (NativeAd?, NativeAdInfo) pairs
     * @param durations List of durations for each ad (5 seconds when missing)
     * @param onAdChanged Callback when ad changes
     */
    fun showSequence(
        activity: Activity,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        ads: List<Pair<NativeAd?, NativeAdInfo>>,
        layoutResId: Int,
        durations: List<Long>? = null,
        shimmer: View? = null,
        onAdChanged: (index: Int, duration: Long, totalAds: Int, showNext: () -> Unit) -> Unit,
    ) {
        Logger.d("FullscreenAdRenderer", "showSequence | alias=$alias | ads=${ads.size}")
        if (ads.isEmpty()) return

        trackActiveDisplays(listOf(container))
        // Removes every pending handler message, then the sessions; sequence mode creates no
        // CountdownSession of its own.
        handler.removeCallbacksAndMessages(null)
        clearCountdownSessions()
        FullscreenContainerHost.prepare(container, shimmer)

        showAt(
            totalAds = ads.size,
            ads = ads,
            group = container,
            inflater = inflater,
            layoutResId = layoutResId,
            durations = durations,
            onAdChanged = onAdChanged,
            activity = activity,
            index = 0,
        )
    }

    /**
     * Shows the ad at index and hands onAdChanged its duration, durations[index] or 5 when
     * durations is null or too short (durations [3] at index 1 gives 5), plus a showNext that
     * recurses with index + 1.
     */
    private fun showAt(
        totalAds: Int,
        ads: List<Pair<NativeAd?, NativeAdInfo>>,
        group: ViewGroup,
        inflater: LayoutInflater,
        layoutResId: Int,
        durations: List<Long>?,
        onAdChanged: (index: Int, duration: Long, totalAds: Int, showNext: () -> Unit) -> Unit,
        activity: Activity,
        index: Int,
    ) {
        if (index >= totalAds) {
            Logger.d("FullscreenAdRenderer", "showSequence finished | alias=$alias")
            return
        }

        val (ad, nai) = ads[index]
        // Reset per ad so each ad in the sequence can emit its own close.
        activeNativeAdInfo = nai
        activeCloseCallbackSent = false
        adInteractionDetected = false

        // Removes the previous ad's view before the next is inflated into the same group.
        FullscreenContainerHost.clear(group)
        val adView =
            FullscreenAdViewFactory.create(
                inflater = inflater,
                container = group,
                layoutResId = layoutResId,
                environment = BridgeState.environment,
                ad = ad,
                debugIndex = index,
            )

        // A failed inflate moves straight on to the next index without calling onAdChanged; e.g.
        // if ad 1 of 3 fails, ad 2 is shown at once, one recursion per failed ad.
        if (adView == null) {
            Logger.e("FullscreenAdRenderer", "showSequence inflate failed | alias=$alias | index=$index")
            showAt(
                totalAds = totalAds,
                ads = ads,
                group = group,
                inflater = inflater,
                layoutResId = layoutResId,
                durations = durations,
                onAdChanged = onAdChanged,
                activity = activity,
                index = index + 1,
            )
            return
        }

        if (ad != null && BridgeState.environment != Environment.DEBUG) {
            displayedAdUnits.add(nai.adUnitId)
        }

        val btnClose = adView.findViewById<View>(R.id.ad_close_button)
        val txtCount = adView.findViewById<View>(R.id.txt_time_count)
        val txtSkip = adView.findViewById<View>(R.id.txt_time_extra)
        // All three start hidden and nothing in this method reveals them; pacing is left to the
        // onAdChanged listener.
        btnClose?.visibility = View.GONE
        txtCount?.visibility = View.GONE
        txtSkip?.visibility = View.GONE

        // Set close button listener
        btnClose?.setOnClickListener {
            emitClosed(nai)
            closeAndFinish(activity)
        }

        FullscreenContainerHost.show(group, adView)
        callback?.onFSNADisplayed(nai)

        // Get duration for this ad
        val adDuration = durations?.getOrNull(index) ?: 5L

        // Notify listener
        onAdChanged.invoke(index, adDuration, totalAds) {
            // showNext advances to the next ad. After the last one, showAt just returns and
            // the activity is not finished.
            displayedAdUnits.remove(nai.adUnitId)

            // Show next ad
            showAt(totalAds, ads, group, inflater, layoutResId, durations, onAdChanged, activity, index + 1)
        }
    }

    private fun showInternal(
        activity: Activity,
        containers: List<ViewGroup>,
        inflater: LayoutInflater,
        context: Context,
        ad: NativeAd?,
        nativeAdInfo: NativeAdInfo?,
        layoutResId: Int,
        duration: Long,
        shimmer: View?,
    ): Boolean {
        // An empty list returns false; only the first container receives the ad, though all are
        // tracked.
        val group = containers.firstOrNull() ?: return false

        Logger.d("FullscreenAdRenderer", "showInternal | alias=$alias | layout=$layoutResId")
        trackActiveDisplays(containers)
        clearCountdownSessions()
        // Captured after clearCountdownSessions has incremented the counter, so it names this
        // display.
        val generation = countdownGeneration
        FullscreenContainerHost.prepare(group, shimmer)

        val adView =
            FullscreenAdViewFactory.create(
                inflater = inflater,
                container = group,
                layoutResId = layoutResId,
                environment = BridgeState.environment,
                ad = ad,
            )
                ?: return false

        // Reached only after the view exists; a factory failure returns false with timers already
        // cleared and containers tracked.
        activeNativeAdInfo = nativeAdInfo
        activeCloseCallbackSent = false
        adInteractionDetected = false
        if (ad != null && BridgeState.environment != Environment.DEBUG && nativeAdInfo != null) {
            displayedAdUnits.add(nativeAdInfo.adUnitId)
        }

        val btnClose = adView.findViewById<View>(R.id.ad_close_button)
        val txtCount = adView.findViewById<TextView>(R.id.txt_time_count)
        val txtSkip = adView.findViewById<TextView>(R.id.txt_time_extra)
        // Sets visibility and the starting number before the view is shown, so the first frame
        // already shows the count or the close button.
        prepareInitialCountdownState(
            primaryButton = btnClose,
            textViews = listOfNotNull(txtCount),
            extraTextViews = listOfNotNull(txtSkip),
            duration = duration,
        )

        // Session creation is deferred in a lambda; nothing ticks until it runs.
        val startRenderedCountdown = {
            addStandardCountdownSession(
                primaryButton = btnClose,
                textViews = listOfNotNull(txtCount),
                extraTextViews = listOfNotNull(txtSkip),
                duration = duration,
            ) {
                emitClosed(nativeAdInfo)
                closeAndFinish(activity)
            }
        }

        // With duration 0 or less the session is created already finished: close button visible
        // with its listener, no tick posted.
        if (duration <= 0L) {
            startRenderedCountdown()
        }

        FullscreenContainerHost.show(group, adView)
        nativeAdInfo?.let { callback?.onFSNADisplayed(it) }

        // A positive duration starts only after the group's queued work runs, so the first tick is
        // scheduled once the view is on screen, and skipped if a clear, detach or finishing
        // activity came first.
        if (duration > 0) {
            group.post {
                // Start only if this rendered ad is still visible and has not been closed.
                if (countdownGeneration == generation &&
                    adView.parent != null &&
                    !activity.isFinishing &&
                    !activity.isDestroyed
                ) {
                    startRenderedCountdown()
                }
            }
        }

        // True once the view is shown, even if the deferred countdown start is later skipped.
        return true
    }

    private fun prepareInitialCountdownState(
        primaryButton: View?,
        textViews: List<TextView>,
        extraTextViews: List<TextView>,
        duration: Long,
    ) {
        // duration 5 gives a hidden button and visible "5"; duration 0 or -3 gives a visible
        // button and hidden "0". No click listener is set here.
        val isFinished = duration <= 0L
        val initialText = duration.coerceAtLeast(0L).toInt().toString()
        primaryButton?.visibility = if (isFinished) View.VISIBLE else View.GONE
        textViews.forEach { textView ->
            textView.visibility = if (isFinished) View.GONE else View.VISIBLE
            textView.text = initialText
        }
        extraTextViews.forEach { textView ->
            textView.visibility = if (isFinished) View.GONE else View.VISIBLE
        }
    }

    private fun addStandardCountdownSession(
        primaryButton: View?,
        textViews: List<TextView>,
        extraTextViews: List<TextView> = emptyList(),
        duration: Long,
        onClose: () -> Unit,
    ) {
        // Negative durations clamp to 0, which makes the session finished at once.
        val session =
            CountdownSession(
                primaryButton = primaryButton,
                textViews = textViews,
                extraTextViews = extraTextViews,
                remainingSeconds = duration.coerceAtLeast(0L).toInt(),
                onClose = onClose,
            )

        // Configured before it is added, so a running session already has its first tick posted.
        configureStandardSession(session)
        countdownSessions.add(session)
    }

    private fun configureStandardSession(session: CountdownSession) {
        // Finished when nothing remains; the listener below is set in both cases, so the button
        // works as soon as it is visible.
        session.isFinished = session.remainingSeconds <= 0
        session.primaryButton?.visibility = if (session.isFinished) View.VISIBLE else View.GONE
        session.primaryButton?.setOnClickListener { session.onClose() }
        session.textViews.forEach { textView ->
            textView.visibility = if (session.isFinished) View.GONE else View.VISIBLE
            textView.text = session.remainingSeconds.toString()
        }
        session.extraTextViews.forEach { textView ->
            textView.visibility = if (session.isFinished) View.GONE else View.VISIBLE
        }
        // A finished session gets no runnable, so pause and resume leave it alone.
        if (session.isFinished) return

        session.tickRunnable =
            object : Runnable {
                override fun run() {
                    // Stops a tick that still runs after a pause or clear.
                    if (!session.isRunning || session.isFinished) return

                    // Trace for 3: ticks at 1s and 2s show 2 and 1; at 3s the count hits 0, texts
                    // hide and the close button appears.
                    session.remainingSeconds--
                    if (session.remainingSeconds > 0) {
                        session.textViews.forEach { it.text = session.remainingSeconds.toString() }
                        handler.postDelayed(this, 1000L)
                    } else {
                        session.isRunning = false
                        session.isFinished = true
                        session.textViews.forEach { it.visibility = View.GONE }
                        session.extraTextViews.forEach { it.visibility = View.GONE }
                        session.primaryButton?.visibility = View.VISIBLE
                    }
                }
            }

        // Marked running before the first post so pauseCountdown sees it.
        session.isRunning = true
        handler.postDelayed(session.tickRunnable!!, 1000L)
    }

    fun pauseCountdown() {
        // Removes the pending tick but keeps remainingSeconds, so resume continues from the same
        // number.
        countdownSessions.forEach { session ->
            if (session.isRunning && !session.isFinished) {
                session.tickRunnable?.let(handler::removeCallbacks)
                session.isRunning = false
            }
        }
    }

    fun resumeCountdown() {
        countdownSessions.forEach { session ->
            if (!session.isRunning && !session.isFinished && session.remainingSeconds > 0) {
                session.textViews.forEach { textView ->
                    textView.visibility = View.VISIBLE
                    textView.text = session.remainingSeconds.toString()
                }
                session.extraTextViews.forEach { it.visibility = View.VISIBLE }
                session.primaryButton?.visibility = View.GONE
                session.isRunning = true
                session.tickRunnable?.let { handler.postDelayed(it, 1000L) }
            }
        }
    }

    fun markAdInteraction() {
        // An interaction also pauses every running countdown.
        adInteractionDetected = true
        pauseCountdown()
    }

    fun consumeAdInteraction(): Boolean {
        // Returns true at most once per interaction, clearing the flag.
        val hadInteraction = adInteractionDetected
        adInteractionDetected = false
        return hadInteraction
    }

    fun stop(container: ViewGroup) {
        handler.removeCallbacksAndMessages(null)
        clearCountdownSessions()
        // With nothing tracked only the given container is cleared; otherwise it is cleared along
        // with the tracked ones, the set dropping duplicates. No close event is sent and the
        // activity is not finished.
        val containers = if (activeContainers.isEmpty()) listOf(container) else (activeContainers + container).toList()
        containers.forEach { FullscreenContainerHost.clear(it, hideContainer = true) }
        activeContainers.clear()
        displayedAdUnits.clear()
        adInteractionDetected = false
        activeNativeAdInfo = null
        activeCloseCallbackSent = false
    }

    fun stopTimers() {
        // Like stop but leaves containers and displayedAdUnits untouched.
        handler.removeCallbacksAndMessages(null)
        clearCountdownSessions()
        adInteractionDetected = false
        activeNativeAdInfo = null
        activeCloseCallbackSent = false
    }

    private fun clearCountdownSessions() {
        // The increment invalidates any countdown start still posted by showInternal.
        countdownGeneration++
        countdownSessions.forEach { session ->
            session.tickRunnable?.let(handler::removeCallbacks)
            session.tickRunnable = null
            session.isRunning = false
        }
        countdownSessions.clear()
    }

    private fun trackActiveDisplays(containers: List<ViewGroup>) {
        // Replaces the tracked set so stop and closeAndFinish clear only the current display's
        // containers.
        activeContainers.clear()
        activeContainers.addAll(containers)
        adInteractionDetected = false
    }

    /**
     * activeCloseCallbackSent is left set, so a second close before a new display emits nothing.
     */
    private fun closeAndFinish(activity: Activity) {
        handler.removeCallbacksAndMessages(null)
        clearCountdownSessions()
        activeContainers.forEach { FullscreenContainerHost.clear(it, hideContainer = true) }
        activeContainers.clear()
        displayedAdUnits.clear()
        adInteractionDetected = false
        activeNativeAdInfo = null
        // Finishing comes last, after all timers and views are cleared.
        activity.finish()
    }

    private fun emitClosed(nativeAdInfo: NativeAdInfo?) {
        // The passed info wins, else the active one; with both null nothing is emitted and the
        // flag stays unset.
        val info = nativeAdInfo ?: activeNativeAdInfo ?: return
        // onFSNAClosed fires at most once per shown ad. The flag is reset only when a new single,
        // multiple or sequence display is shown, or by stop and stopTimers.
        if (activeCloseCallbackSent) return

        activeCloseCallbackSent = true
        callback?.onFSNAClosed(info)
        // The closed unit leaves both this renderer's set and the preloader.
        displayedAdUnits.remove(info.adUnitId)
        preloader.remove(info.adUnitId)
    }

    /**
     * Density-independent pixels to pixels, truncated: 8dp at density 2.625 is 21px.
     */
    private fun Context.dp(value: Int): Int =
        TypedValue
            .applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value.toFloat(),
                resources.displayMetrics,
            ).toInt()

}
