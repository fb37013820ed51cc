package com.zalnevik.aar.infrastructure.rendering

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

object ImmersiveModeController {

    private const val REASSERT_DELAY_MS = 300L
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Hides the system bars (a swipe shows them transiently) on the UI thread, then once more
     * after the window settles, since showing a window or an ad can bring them back.
     */
    fun applyAndReassert(activity: Activity) {
        activity.runOnUiThread {
            apply(activity)
            mainHandler.postDelayed({ apply(activity) }, REASSERT_DELAY_MS)
        }
    }

    private fun apply(activity: Activity) {
        val window = activity.window ?: return
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
