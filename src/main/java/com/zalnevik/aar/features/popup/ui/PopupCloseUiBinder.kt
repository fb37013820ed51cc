/*
 * Drives a popup's close button and countdown text on a bound native ad view, and delegates all
 * timing to the given countdown controller. In manual mode the close button stays hidden until the
 * countdown ends and then closes the popup on tap, with an optional separate auto-close timer.
 * Otherwise the countdown itself ends the popup through the auto-close callback. The same
 * canContinue check is passed to each timer the controller runs.
 */
package com.zalnevik.aar.features.popup.ui

import android.view.View
import android.widget.TextView
import com.zalnevik.aar.R
import com.zalnevik.aar.infrastructure.rendering.OverlayCountdownController
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Owns popup close-mode behavior and shared countdown rendering.
 *
 * Maintainer boundary (MUST KEEP):
 * - This object owns timing/close state only
 * - It must not own overlay window lifecycle
 * - It must not own session/global state
 */
internal object PopupCloseUiBinder {

    fun bind(
        adView: NativeAdView,
        timeShow: Long,
        manualCloseMode: Boolean,
        timeAutoClose: Long,
        countdownController: OverlayCountdownController,
        canContinue: () -> Boolean,
        onClose: () -> Unit,
        onAutoClose: () -> Unit
    ) {
        // A non-positive show time skips everything: no view changes and no timer starts, so
        // neither close callback can fire from here.
        if (timeShow <= 0L) return

        val closeView = adView.findViewById<View?>(R.id.ad_close_button)
        val countdownText = adView.findViewById<TextView?>(R.id.txt_time_count)

        countdownController.clear()

        if (manualCloseMode) {
            closeView?.visibility = View.GONE
            countdownText?.visibility = View.VISIBLE

            startCountdown(
                countdownController = countdownController,
                durationSeconds = timeShow.toInt(),
                canContinue = canContinue,
                onTick = { seconds -> countdownText?.text = seconds.toString() },
                onFinished = {
                    countdownText?.visibility = View.GONE
                    closeView?.visibility = View.VISIBLE
                }
            )

            closeView?.setOnClickListener { onClose() }

            if (timeAutoClose > 0L) {
                // Seconds become milliseconds, so a timeAutoClose of 5 schedules onAutoClose after
                // 5000. This is a separate call from the show countdown, so it may fire while the
                // close button is still hidden or after it appears.
                countdownController.runAfter(timeAutoClose * 1000L, canContinue, onAutoClose)
            }
        } else {
            countdownText?.visibility = View.VISIBLE
            // Automatic mode never shows or wires the close button, so the end of the countdown is
            // the only path to onAutoClose.
            startCountdown(
                countdownController = countdownController,
                durationSeconds = timeShow.toInt(),
                canContinue = canContinue,
                onTick = { seconds -> countdownText?.text = seconds.toString() },
                onFinished = {
                    countdownText?.text = "0"
                    countdownText?.visibility = View.GONE
                    onAutoClose()
                }
            )
        }
    }

    private fun startCountdown(
        countdownController: OverlayCountdownController,
        durationSeconds: Int,
        canContinue: () -> Boolean,
        onTick: (Int) -> Unit,
        onFinished: () -> Unit
    ) {
        countdownController.start(durationSeconds, canContinue, onTick, onFinished)
    }
}
