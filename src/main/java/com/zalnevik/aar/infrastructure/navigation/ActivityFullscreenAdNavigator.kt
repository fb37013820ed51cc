/*
 * Starts the fullscreen ad activity for four fullscreen modes and returns false for the overlay
 * modes. Each launching mode first checks connectivity: when offline it logs and returns true
 * without launching. When online it traces the z-order event and starts the activity with
 * animations suppressed. The intent carries the show options as extras, plus a layout resource id.
 * That id is resolved once per package, first layout and orientation, then reused from this
 * instance's cache.
 */
package com.zalnevik.aar.infrastructure.navigation

import android.app.Activity
import android.content.Intent
import com.zalnevik.aar.features.fullscreen.FullscreenAdNavigator
import com.zalnevik.aar.features.fullscreen.FullscreenMode
import com.zalnevik.aar.features.fullscreen.FullscreenShowOptions
import com.zalnevik.aar.features.fullscreen.ui.FullscreenAdActivity
import com.zalnevik.aar.infrastructure.bridge.BridgeSupport
import com.zalnevik.aar.infrastructure.rendering.AdZOrderTrace
import com.zalnevik.aar.utils.NetworkUtils
import com.zalnevik.aar.utils.debug.Logger

class ActivityFullscreenAdNavigator : FullscreenAdNavigator {
    // Resolved layout ids keyed by package, first layout name and orientation
    private val layoutResIdCache = mutableMapOf<String, Int>()

    override fun launch(activity: Activity, alias: String, options: FullscreenShowOptions): Boolean {
        return when (options.mode) {
            FullscreenMode.SINGLE -> launchSingle(activity, alias, options)
            FullscreenMode.TRANSPARENT -> launchTransparent(activity, alias, options)
            FullscreenMode.MULTIPLE -> launchMultiple(activity, alias, options)
            FullscreenMode.SEQUENCE -> launchSequence(activity, alias, options)
            // Overlay modes are the only path that returns false. An offline skip in the other
            // modes still returns true.
            FullscreenMode.OVERLAY,
            FullscreenMode.OVERLAY_TRANSPARENT,
            -> false
        }
    }

    private fun launchSingle(activity: Activity, alias: String, options: FullscreenShowOptions): Boolean {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet - skip showSingleAd for $alias")
            // Returning true marks the request as handled even though nothing starts, so the
            // caller cannot tell an offline skip from a launch.
            return true
        }
        startFullscreenActivity(activity, alias, options)
        return true
    }

    private fun launchTransparent(activity: Activity, alias: String, options: FullscreenShowOptions): Boolean {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet - skip showSingleAdTransparent for $alias")
            return true
        }
        startFullscreenActivity(activity, alias, options)
        return true
    }

    private fun launchMultiple(activity: Activity, alias: String, options: FullscreenShowOptions): Boolean {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet - skip showAllAdsAtSameTime for $alias")
            return true
        }
        startFullscreenActivity(activity, alias, options)
        return true
    }

    private fun launchSequence(activity: Activity, alias: String, options: FullscreenShowOptions): Boolean {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet - skip showAdsInSequence for $alias")
            return true
        }
        startFullscreenActivity(activity, alias, options)
        return true
    }

    private fun startFullscreenActivity(activity: Activity, alias: String, options: FullscreenShowOptions) {
        AdZOrderTrace.log(
            "FULLSCREEN_ACTIVITY START_ACTIVITY",
            "FULLSCREEN_ACTIVITY",
            "OWN_ACTIVITY_ABOVE_APP_WINDOW_OVERLAYS",
            alias,
            options.mode.name,
            activity,
            "layouts=${options.layoutNames} | orientation=${options.orientation} | duration=${options.duration}",
        )
        activity.startActivity(buildIntent(activity, alias, options))
        // This call must follow startActivity to affect that transition. The (0, 0) arguments
        // remove both the enter and the exit animation, matching the no-animation flag on the
        // intent.
        @Suppress("DEPRECATION")
        activity.overridePendingTransition(0, 0)
    }

    /**
     * The extra keys are plain string literals, so any reader of this intent must use exactly the
     * same names.
     */
    private fun buildIntent(activity: Activity, alias: String, options: FullscreenShowOptions): Intent {
        return Intent(activity, FullscreenAdActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            putExtra("mode", options.mode.name)
            putExtra("alias", alias)
            // Copied into an ArrayList because putStringArrayListExtra takes that concrete type.
            putStringArrayListExtra("layoutNames", ArrayList(options.layoutNames))
            // Only the first layout name is resolved to an id. The full list of names still
            // travels in layoutNames.
            putExtra("layoutResId", resolveLayoutResId(activity, options))
            putExtra("duration", options.duration)
            putExtra("durations", options.durations)
            putExtra("orientation", options.orientation)
            putExtra("enableAdComeback", options.enableAdComeback)
        }
    }

    private fun resolveLayoutResId(activity: Activity, options: FullscreenShowOptions): Int {
        // An empty layout list yields an empty name, which is still passed to resolveLayout and
        // cached under its own key.
        val firstLayout = options.layoutNames.firstOrNull().orEmpty()
        // For example, package p, first layout ad_main and orientation o give the key p|ad_main|o.
        // The package part keeps ids for different packages apart.
        val cacheKey = "${activity.packageName}|$firstLayout|${options.orientation}"
        // getOrPut calls resolveLayout only on a cache miss, and whatever id it returns is reused
        // for later launches with the same key.
        return layoutResIdCache.getOrPut(cacheKey) {
            BridgeSupport.resolveLayout(activity, firstLayout, options.orientation)
        }
    }
}
