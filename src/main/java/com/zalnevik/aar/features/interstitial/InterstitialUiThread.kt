/*
 * Runs a block on the Android main thread and hands back its result, blocking a background caller
 * for up to 5 seconds.
 */
package com.zalnevik.aar.features.interstitial

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.zalnevik.aar.utils.debug.Logger

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

internal object InterstitialUiThread {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * On the main thread the action runs inline, since waiting on the latch there would deadlock.
     * Otherwise returns null on timeout, though the action may still run later, and rethrows the
     * action's throwable on the calling thread.
     */
    fun <T> runBlocking(activity: Activity? = null, action: () -> T): T? {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return action()
        }

        val result = AtomicReference<T?>()
        val error = AtomicReference<Throwable?>()
        val latch = CountDownLatch(1)
        val runnable = Runnable {
            try {
                result.set(action())
            } catch (throwable: Throwable) {
                error.set(throwable)
            } finally {
                latch.countDown()
            }
        }

        if (activity != null) {
            // runOnUiThread posts here because the caller is off the UI thread.
            activity.runOnUiThread(runnable)
        } else {
            mainHandler.post(runnable)
        }

        if (!latch.await(UI_WAIT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            Logger.e(TAG, "Timed out waiting for Android main thread")
            return null
        }

        error.get()?.let { throw it }
        return result.get()
    }

    private const val TAG = "InterstitialUiThread"
    private const val UI_WAIT_TIMEOUT_SECONDS = 5L
}
