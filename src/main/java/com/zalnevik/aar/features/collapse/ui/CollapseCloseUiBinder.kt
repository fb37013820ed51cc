/*
 * Wires the close button and countdown text inside a freshly inflated collapse ad view. bind uses
 * the initial close delay to decide which of the two views is visible. resumeCountdown then either
 * runs a countdown on the shared OverlayCountdownController or shows the close button at once.
 * While counting, the button stays hidden and each tick writes the remaining seconds into the text
 * view; when it finishes, the two views swap visibility. Both views are found by id and may be
 * absent, so every access tolerates null.
 */
package com.zalnevik.aar.features.collapse.ui

import android.view.View
import android.widget.TextView
import com.zalnevik.aar.R
import com.zalnevik.aar.infrastructure.rendering.OverlayCountdownController
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * 새로 삽입된 배너의 closeButton + countdownView 를 해석하고 클릭을 연결한다.
 */
internal object CollapseCloseUiBinder {

    /**
     * [adView] 에서 닫기 버튼 + 카운트다운 View 를 찾아 연결한다.
     *
     * @param onCloseClick 닫기 버튼 클릭 핸들러
     */
    fun bind(
        adView: NativeAdView,
        timeClose: Long,
        onCloseClick: () -> Unit
    ): CollapseCloseViews {
        val closeButton = adView.findViewById<View>(R.id.ad_close_button)
        val countdownView = adView.findViewById<TextView>(R.id.txt_time_count)
        closeButton?.isClickable = true
        closeButton?.setOnClickListener { onCloseClick() }
        // The listener returns false, so it never consumes the touch and the click listener above
        // still fires.
        closeButton?.setOnTouchListener { _, _ -> false }
        // With timeClose 5, the text shows "5" and the button stays hidden until the countdown
        // finishes. With 0 or less, the button shows immediately.
        if (timeClose > 0) {
            countdownView?.visibility = View.VISIBLE
            closeButton?.visibility = View.GONE
            countdownView?.text = timeClose.toInt().toString()
        } else {
            countdownView?.visibility = View.GONE
            closeButton?.visibility = View.VISIBLE
        }
        return CollapseCloseViews(closeButton, countdownView)
    }

    /** 남은 초로 카운트다운을 재개한다. 남은 시간이 없으면 바로 닫기 버튼을 보인다. */
    fun resumeCountdown(
        controls: CollapseCloseViews,
        timeLeftSec: Int,
        countdownController: OverlayCountdownController,
        canContinue: () -> Boolean,
        onTick: (Int) -> Unit,
        onFinished: () -> Unit
    ) {
        if (timeLeftSec > 0) {
            startCountdown(controls, timeLeftSec, countdownController, canContinue, onTick, onFinished)
        } else if (timeLeftSec <= 0) {
            // A non-positive remaining time skips the countdown and shows the close button
            // directly.
            controls.countdownView?.visibility = View.GONE
            controls.closeButton?.visibility = View.VISIBLE
        }
    }

    private fun startCountdown(
        controls: CollapseCloseViews,
        timeLeftSec: Int,
        countdownController: OverlayCountdownController,
        canContinue: () -> Boolean,
        onTick: (Int) -> Unit,
        onFinished: () -> Unit
    ) {
        countdownController.clear()
        countdownController.start(
            timeLeftSec,
            canContinue,
            { remaining ->
                controls.countdownView?.text = remaining.toString()
                onTick(remaining)
            },
            {
                // This reverses the visibility that bind set for a positive delay.
                controls.countdownView?.visibility = View.GONE
                controls.closeButton?.visibility = View.VISIBLE
                onFinished()
            }
        )
    }
}
