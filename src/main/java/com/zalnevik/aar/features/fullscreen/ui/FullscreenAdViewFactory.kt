/*
 * Inflates a fullscreen native ad layout and fills it: in debug with a placeholder image,
 * otherwise by binding a loaded ad. Callers can pass callbacks to learn when inflation and then
 * filling have finished. Null comes back when the layout resource is missing, when its root is not
 * a NativeAdView, or when no ad is given outside debug.
 */
package com.zalnevik.aar.features.fullscreen.ui

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zalnevik.aar.R
import com.zalnevik.aar.common.domain.model.Environment
import com.zalnevik.aar.infrastructure.rendering.NativeAdViewBinder
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

object FullscreenAdViewFactory {

    fun create(
        inflater: LayoutInflater,
        container: ViewGroup,
        layoutResId: Int,
        environment: Environment,
        ad: NativeAd?,
        debugIndex: Int = 0,
        deferMediaRefresh: Boolean = false,
        deferDiagnostics: Boolean = false,
        onInflated: (() -> Unit)? = null,
        onBound: (() -> Unit)? = null
    ): NativeAdView? {
        val adView = try {
            // The view is inflated without being attached, so the caller decides when it joins the
            // container.
            inflater.inflate(layoutResId, container, false) as? NativeAdView
        } catch (error: Resources.NotFoundException) {
            Logger.e(
                "FullscreenAdViewFactory",
                "Failed to inflate fullscreen layout | resId=$layoutResId | error=${error.message}"
            )
            return null
        } ?: return null
        onInflated?.invoke()

        // Debug ignores the ad entirely, so a null ad still yields a view there.
        return if (environment == Environment.DEBUG) {
            setupDebugView(adView, debugIndex)
            onBound?.invoke()
            adView
        } else {
            NativeAdViewBinder.bind(
                ad ?: return null,
                adView,
                true,
                deferMediaRefresh,
                deferDiagnostics
            )
            onBound?.invoke()
            adView
        }
    }

    // Debug builds show a placeholder image instead of the media view.
    private fun setupDebugView(adView: NativeAdView, index: Int) {
        // Both views are looked up with safe calls, so a layout lacking either id is left
        // unchanged for that view.
        adView.findViewById<View>(R.id.ad_media)?.visibility = View.GONE
        adView.findViewById<ImageView>(R.id.img_view_demo)?.apply {
            visibility = View.VISIBLE
            setImageResource(
                when (index % 3) {
                    0 -> R.drawable.ad_png
                    1 -> R.drawable.ad_png
                    else -> R.drawable.ad_png
                }
            )
        }
    }
}
