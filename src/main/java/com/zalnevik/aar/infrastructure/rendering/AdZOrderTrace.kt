/*
 * Writes one-line traces of overlay z-order events for debugging.
 */
package com.zalnevik.aar.infrastructure.rendering

import android.app.Activity

import com.zalnevik.aar.utils.debug.Logger

object AdZOrderTrace {
    private const val TAG = "AdZOrderTrace"

    fun log(
        event: String,
        surface: String,
        position: String,
        alias: String? = null,
        mode: String? = null,
        activity: Activity? = null,
        detail: String? = null,
    ) {
        // Null fields print as the text null and a blank detail is dropped. Every line ends with
        // the current OverlayZOrderCoordinator snapshot, so each event shows the stacking state at
        // that moment.
        Logger.d(
            TAG,
            "Z_ORDER EVENT | event=$event | surface=$surface | position=$position | " +
                "alias=${alias ?: "null"} | mode=${mode ?: "null"} | activity=${activity?.javaClass?.name ?: "null"}" +
                (if (detail.isNullOrBlank()) "" else " | detail=$detail") +
                " | ${OverlayZOrderCoordinator.snapshotString()}",
        )
    }
}
