/*
 * Hides the close button until a countdown of whole seconds runs out, then shows it; the button is
 * wired to the close action either way.
 */
package com.zalnevik.aar.features.fullscreen.ui

import android.os.Handler
import android.view.View
import android.widget.TextView

object FullscreenCloseUiBinder {

    fun bind(
        handler: Handler,
        closeButton: View?,
        countdownView: TextView?,
        duration: Long,
        onClose: () -> Unit
    ) {
        closeButton?.visibility = View.GONE

        if (duration > 0) {
            countdownView?.visibility = View.VISIBLE
            // One tick is posted per 1000 ms, so a duration of 3 shows 3, then 2, then 1, and the
            // button appears about three seconds in.
            var timeLeft = duration.coerceAtLeast(1L).toInt()
            countdownView?.text = timeLeft.toString()
            // The runnable reposts itself on the given handler until the count reaches zero;
            // nothing here cancels it.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    timeLeft--
                    if (timeLeft > 0) {
                        countdownView?.text = timeLeft.toString()
                        handler.postDelayed(this, 1000L)
                    } else {
                        countdownView?.visibility = View.GONE
                        closeButton?.visibility = View.VISIBLE
                    }
                }
            }, 1000L)
        } else {
            countdownView?.visibility = View.GONE
            closeButton?.visibility = View.VISIBLE
        }

        // The listener is set even while the button is hidden; it can only be tapped once shown.
        closeButton?.setOnClickListener {
            onClose()
        }
    }
}
