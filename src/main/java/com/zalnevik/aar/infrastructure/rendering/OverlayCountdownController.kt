/*
 * Runs a once-per-second countdown and delayed actions on one Handler, which by default is bound
 * to the main looper. Each callback rechecks a caller guard before it runs.
 */
package com.zalnevik.aar.infrastructure.rendering

import android.os.Handler
import android.os.Looper

class OverlayCountdownController(
    private val handler: Handler = Handler(Looper.getMainLooper()),
) {
    fun start(
        durationSeconds: Int,
        canContinue: () -> Boolean,
        onTick: (Int) -> Unit,
        onFinished: () -> Unit,
    ) {
        // removeCallbacksAndMessages(null) also drops any pending runAfter actions on this
        // handler, so starting a countdown cancels them.
        clear()
        var remaining = durationSeconds
        handler.post(object : Runnable {
            override fun run() {
                if (!canContinue()) return
                // With durationSeconds 3, this ticks 3, 2, 1 one second apart and calls onFinished
                // a second after the last tick. A value of zero or less finishes on the first run,
                // and a false guard ends the chain without onFinished.
                if (remaining > 0) {
                    onTick(remaining)
                    remaining--
                    handler.postDelayed(this, 1000)
                } else {
                    onFinished()
                }
            }
        })
    }
    fun runAfter(delayMs: Long, canRun: () -> Boolean, action: () -> Unit) {
        handler.postDelayed({
            if (canRun()) action()
        }, delayMs)
    }
    fun clear() {
        handler.removeCallbacksAndMessages(null)
    }
}
