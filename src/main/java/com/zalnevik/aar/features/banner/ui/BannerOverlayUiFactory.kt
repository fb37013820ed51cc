/*
 * Sizes and builds the window overlay that shows a banner native ad anchored to the bottom of the
 * screen. Heights come from the current window height times a ratio chosen by orientation, and the
 * expanded height also has a density-based minimum. createOverlayContainer wraps the NativeAdView
 * in a full-size container, and createLayoutParams gives the bottom-gravity window parameters for
 * a chosen height, so callers usually compute a height first and then pass it in.
 */
package com.zalnevik.aar.features.banner.ui

import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.zalnevik.aar.infrastructure.rendering.OverlayPanelFactory
import com.google.android.gms.ads.nativead.NativeAdView

object BannerOverlayUiFactory {

    private const val BANNER_HEIGHT_RATIO_PORTRAIT = 0.08f
    private const val BANNER_HEIGHT_RATIO_LANDSCAPE = 0.15f
    private const val EXPANDED_HEIGHT_RATIO_PORTRAIT = 0.45f
    private const val EXPANDED_HEIGHT_RATIO_LANDSCAPE = 0.55f

    /**
     * For example, a portrait window 2000 px tall gives 2000 × 0.08 = 160 px, and a landscape
     * window 1080 px tall gives 1080 × 0.15 = 162 px; the fraction is dropped by toInt.
     */
    fun calculateBannerHeight(activity: Activity): Int {
        val windowHeight = activity.windowHeightPx()
        val isPortrait = activity.resources.configuration.orientation ==
            android.content.res.Configuration.ORIENTATION_PORTRAIT
        val ratio = if (isPortrait) BANNER_HEIGHT_RATIO_PORTRAIT else BANNER_HEIGHT_RATIO_LANDSCAPE
        return (windowHeight * ratio).toInt()
    }

    fun calculateExpandedBannerHeight(activity: Activity): Int {
        val windowHeight = activity.windowHeightPx()
        val density = activity.resources.displayMetrics.density
        // The minimum is 260 dp in pixels, for example 715 px at density 2.75.
        val minHeightPx = (260f * density).toInt()
        val isPortrait = activity.resources.configuration.orientation ==
            android.content.res.Configuration.ORIENTATION_PORTRAIT
        val ratio = if (isPortrait) EXPANDED_HEIGHT_RATIO_PORTRAIT else EXPANDED_HEIGHT_RATIO_LANDSCAPE
        // The lower bound is first capped at the window height, so coerceIn never gets a minimum
        // above its maximum. For example, a landscape window 600 px tall at density 3 gives 330 px
        // from the ratio and a 780 px floor; the floor becomes 600, so the result is 600. A
        // portrait window 2000 px tall gives 900 px, which is already above 715.
        return (windowHeight * ratio).toInt().coerceIn(minHeightPx.coerceAtMost(windowHeight), windowHeight)
    }

    fun createOverlayContainer(activity: Activity, adView: NativeAdView): FrameLayout =
        OverlayPanelFactory.createSizedContainer(
            activity,
            adView,
            widthPx = FrameLayout.LayoutParams.MATCH_PARENT,
            heightPx = FrameLayout.LayoutParams.MATCH_PARENT,
        ).apply {
            // Clipping is turned off so child views can draw outside the container's bounds, and
            // the system UI flags let the content lay out behind the status and navigation bars.
            clipChildren = false
            clipToPadding = false
            fitsSystemWindows = false
            systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

    /**
     * FLAG_NOT_FOCUSABLE keeps key input going to the activity's own window, and gravity BOTTOM
     * with y = 0 places the panel on the bottom edge at the given height.
     */
    fun createLayoutParams(height: Int): WindowManager.LayoutParams =
        OverlayPanelFactory.createPositionedLayoutParams(
            widthPx = WindowManager.LayoutParams.MATCH_PARENT,
            heightPx = height,
            xPx = 0,
            yPx = 0,
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_FULLSCREEN or
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            type = WindowManager.LayoutParams.TYPE_APPLICATION,
        ).apply {
            // The display-cutout mode only exists from API 28, so older devices keep their default
            // cutout behaviour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

    /**
     * On API 30 and above this reads the bounds of the current window; below that it falls back to
     * the display's height in pixels from the resources.
     */
    private fun Activity.windowHeightPx(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowManager.currentWindowMetrics.bounds.height()
        } else {
            @Suppress("DEPRECATION")
            resources.displayMetrics.heightPixels
        }
    }
}
