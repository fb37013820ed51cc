package com.zalnevik.aar.features.fullscreen.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.zalnevik.aar.R
import com.zalnevik.aar.api.internal.AdsControllerAccess
import com.zalnevik.aar.databinding.ActivityMultipleNativeAdsFullScreenBinding
import com.zalnevik.aar.databinding.ActivitySequenceNativeAdsBinding
import com.zalnevik.aar.features.fullscreen.FullscreenAdController
import com.zalnevik.aar.features.fullscreen.FullscreenMode
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.utils.debug.Logger
import java.util.Locale

/**
 * Hosts the fullscreen modes SINGLE, TRANSPARENT, MULTIPLE and SEQUENCE started by
 * ActivityFullscreenAdNavigator. The mode picks the theme and the binding; the controller's
 * renderer draws the ads and finishes this activity from its close button.
 */
class FullscreenAdActivity : BaseActivity<ViewBinding>() {

    private var mode = FullscreenMode.SINGLE
    private var alias = ""
    private var layoutNames: List<String> = emptyList()
    private var layoutResId = R.layout.fs_single_universal_01
    private var duration = 0L
    private var durations: List<Long> = emptyList()
    private var orientation = "auto"
    private var enableAdComeback = true

    private var controller: FullscreenAdController? = null
    private lateinit var adContainer: ViewGroup
    private var sequenceBinding: ActivitySequenceNativeAdsBinding? = null

    // SEQUENCE: the renderer leaves the timing to this activity, which moves to the next ad
    // through the callback the renderer hands over with each ad.
    private val handler = Handler(Looper.getMainLooper())
    private var showNextSequenceAd: (() -> Unit)? = null
    private var sequenceSeconds = 0
    private var sequenceSecondsLeft = 0
    private var sequenceRunning = false

    private val sequenceTick = object : Runnable {
        override fun run() {
            if (!sequenceRunning) return
            sequenceSecondsLeft--
            sequenceBinding?.adProgressBar?.progress = sequenceSeconds - sequenceSecondsLeft.coerceAtLeast(0)
            if (sequenceSecondsLeft > 0) {
                handler.postDelayed(this, 1000L)
                return
            }
            sequenceRunning = false
            val showNext = showNextSequenceAd ?: return
            showNextSequenceAd = null
            // The renderer shows the next ad and calls onSequenceAdChanged again; after the last
            // ad it shows nothing, and that ad's close button ends the sequence.
            showNext()
            if (showNextSequenceAd == null) {
                adContainer.findViewById<View>(R.id.ad_close_button)?.let { it.visibility = View.VISIBLE } ?: finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        readExtras()
        setTheme(if (mode == FullscreenMode.TRANSPARENT) R.style.Theme_Transparent else R.style.Theme_FullscreenAd)
        requestedOrientation = when (orientation.lowercase(Locale.ROOT)) {
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        super.onCreate(savedInstanceState)
    }

    // The keys are the ones ActivityFullscreenAdNavigator puts.
    private fun readExtras() {
        mode = FullscreenMode.valueOf(intent.getStringExtra("mode") ?: FullscreenMode.SINGLE.name)
        alias = intent.getStringExtra("alias").orEmpty()
        layoutNames = intent.getStringArrayListExtra("layoutNames").orEmpty()
        layoutResId = intent.getIntExtra("layoutResId", R.layout.fs_single_universal_01)
        duration = intent.getIntExtra("duration", 0).toLong()
        durations = intent.getIntArrayExtra("durations")?.map { it.toLong() }.orEmpty()
        orientation = intent.getStringExtra("orientation") ?: "auto"
        enableAdComeback = intent.getBooleanExtra("enableAdComeback", true)
    }

    override fun inflateBinding(inflater: LayoutInflater): ViewBinding = when (mode) {
        FullscreenMode.MULTIPLE ->
            ActivityMultipleNativeAdsFullScreenBinding.inflate(inflater).also { adContainer = it.adContainer }
        FullscreenMode.SEQUENCE ->
            ActivitySequenceNativeAdsBinding.inflate(inflater).also {
                adContainer = it.adContainer
                sequenceBinding = it
            }
        // SINGLE and TRANSPARENT render into a plain full-window container.
        else -> {
            val container = FrameLayout(this)
            adContainer = container
            ViewBinding { container }
        }
    }

    override fun setupViews() {
        Logger.d(TAG, "setupViews | alias=$alias | mode=$mode | layouts=$layoutNames | layoutResId=$layoutResId")
        val controller = AdsControllerAccess.fullscreen(alias)
        if (controller == null) {
            Logger.w(TAG, "No fullscreen session | alias=$alias")
            finish()
            return
        }
        this.controller = controller

        val shown = when (mode) {
            FullscreenMode.MULTIPLE ->
                controller.showMultiple(this, adContainer, layoutInflater, this, layoutResId, duration)
            // showSequence is true whenever an ad model exists; no onSequenceAdChanged means that
            // no ad could be rendered.
            FullscreenMode.SEQUENCE ->
                controller.showSequence(this, adContainer, layoutInflater, this, layoutResId, durations) { index, seconds, totalAds, showNext ->
                    onSequenceAdChanged(index, seconds, totalAds, showNext)
                } && showNextSequenceAd != null
            else ->
                controller.showSingle(this, adContainer, layoutInflater, this, layoutResId, duration)
        }
        if (!shown) {
            Logger.w(TAG, "Nothing shown | alias=$alias | mode=$mode")
            finish()
        }
    }

    /**
     * Called by the renderer for each ad it shows: the 0-based index, its duration in seconds, the
     * number of ads and the callback that shows the next one.
     */
    private fun onSequenceAdChanged(index: Int, seconds: Long, totalAds: Int, showNext: () -> Unit) {
        val binding = sequenceBinding ?: return
        showNextSequenceAd = showNext
        sequenceSeconds = seconds.coerceAtLeast(0L).toInt()
        sequenceSecondsLeft = sequenceSeconds
        binding.adCounterText.text = "${index + 1}/$totalAds"
        binding.adProgressBar.max = sequenceSeconds
        binding.adProgressBar.progress = 0
        handler.removeCallbacks(sequenceTick)
        sequenceRunning = true
        handler.postDelayed(sequenceTick, 1000L)
    }

    private fun pauseSequenceTimer() {
        if (!sequenceRunning) return
        handler.removeCallbacks(sequenceTick)
        sequenceRunning = false
    }

    private fun resumeSequenceTimer() {
        if (sequenceRunning || showNextSequenceAd == null) return
        sequenceRunning = true
        handler.postDelayed(sequenceTick, 1000L)
    }

    override fun onPause() {
        super.onPause()
        controller?.pauseCountdown()
        pauseSequenceTimer()
    }

    override fun onResume() {
        super.onResume()
        val controller = controller ?: return
        // Returning from a click on the ad: keep showing it only when comeback is enabled.
        if (controller.consumeAdInteraction() && !enableAdComeback) {
            Logger.d(TAG, "Ad comeback disabled, closing | alias=$alias")
            finish()
            return
        }
        controller.resumeCountdown()
        resumeSequenceTimer()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        sequenceRunning = false
        showNextSequenceAd = null
        controller?.stop(adContainer)
        super.onDestroy()
    }

    private companion object {
        const val TAG = "FullscreenAdActivity"
    }
}
