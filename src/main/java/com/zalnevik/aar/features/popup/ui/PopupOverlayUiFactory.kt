/*
 * Builds the popup's views and layout params without attaching them anywhere. createAdView
 * resolves a layout name, inflates a native ad view, and then either dresses it with a demo image
 * in debug or binds a real ad and reports it through onBound. The container and window-params
 * helpers wrap shared overlay factories and convert dp offsets to pixels. PopupOverlayHost calls
 * these two helpers on each show.
 */
package com.zalnevik.aar.features.popup.ui

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.zalnevik.aar.R
import com.zalnevik.aar.common.domain.model.Environment
import com.zalnevik.aar.infrastructure.bridge.BridgeSupport
import com.zalnevik.aar.infrastructure.rendering.NativeAdViewBinder
import com.zalnevik.aar.infrastructure.rendering.NativeAdViewFactory
import com.zalnevik.aar.infrastructure.rendering.OverlayPanelFactory
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Builds physical popup UI objects from layout/container/window params.
 *
 * Maintainer boundary (MUST KEEP):
 * - This object only constructs views and params
 * - It must not decide when popup should show/hide
 * - It must not mutate session state or preloader state
 */
internal object PopupOverlayUiFactory {
    private const val LAYOUT_ORIENTATION_AUTO = "auto"
    private const val TRACE_TAG = "AdsPublicApi"

    fun createAdView(
        activity: Activity,
        layoutName: String,
        environment: Environment,
        ad: NativeAd?,
        onBound: (NativeAdView, NativeAd) -> Unit
    ): NativeAdView? {
        val layoutResId = BridgeSupport.resolveLayout(
            context = activity,
            baseOrResolvedName = layoutName,
            orientation = LAYOUT_ORIENTATION_AUTO
        )
        Logger.d(
            TRACE_TAG,
            "popup UI_FACTORY RESOLVE_LAYOUT | layoutName=$layoutName | layoutResId=$layoutResId | environment=$environment | hasAd=${ad != null}"
        )

        // A null from inflation ends creation with null, skipping both binding and onBound.
        val adView = NativeAdViewFactory.inflate(activity, layoutResId)
        if (adView == null) {
            Logger.e(
                TRACE_TAG,
                "popup UI_FACTORY INFLATE_FAILED | layoutName=$layoutName | layoutResId=$layoutResId"
            )
            return null
        }

        // The debug environment never binds the ad, even when one is given, and never calls
        // onBound.
        if (environment == Environment.DEBUG) {
            Logger.d(TRACE_TAG, "popup UI_FACTORY CONFIGURE_DEBUG | layoutName=$layoutName")
            setupDebugAdView(adView)
        } else {
            // Outside debug with no ad, the inflated view is returned unbound and onBound is not
            // called.
            if (ad != null) {
                NativeAdViewBinder.bind(ad, adView)
                Logger.d(
                    TRACE_TAG,
                    "popup UI_FACTORY CONFIGURE_BOUND | layoutName=$layoutName | adSource=${ad.responseInfo?.loadedAdapterResponseInfo?.adSourceName} | responseId=${ad.responseInfo?.responseId}"
                )
                // onBound runs only after NativeAdViewBinder.bind has run on this view with this
                // ad.
                onBound(adView, ad)
            }
        }
        Logger.d(
            TRACE_TAG,
            "popup UI_FACTORY CREATE_DONE | layoutName=$layoutName | layoutResId=$layoutResId"
        )
        return adView
    }

    fun createOverlayContainer(
        activity: Activity,
        adView: NativeAdView,
        widthPx: Int,
        heightPx: Int
    ): FrameLayout {
        return OverlayPanelFactory.createSizedContainer(activity, adView, widthPx, heightPx)
    }

    /**
     * Uses the same dp-to-px truncation as the content-layer margins. At density 3, xDp 10 gives
     * an xPx of 30, and 10.5 gives 31.
     */
    fun createOverlayParams(
        widthPx: Int,
        heightPx: Int,
        xDp: Float,
        yDp: Float,
        density: Float
    ): WindowManager.LayoutParams {
        // Offsets arrive in dp and are converted to px here.
        return OverlayPanelFactory.createPositionedLayoutParams(
            widthPx = widthPx,
            heightPx = heightPx,
            xPx = (xDp * density).toInt(),
            yPx = (yDp * density).toInt()
        )
    }

    private fun setupDebugAdView(adView: NativeAdView) {
        // The debug view hides the media view and shows the bundled demo image. Either view is
        // skipped if the layout lacks it.
        val mediaView = adView.findViewById<View?>(R.id.ad_media)
        mediaView?.visibility = View.GONE

        val imgViewDemo = adView.findViewById<ImageView?>(R.id.img_view_demo)
        imgViewDemo?.let {
            it.visibility = View.VISIBLE
            it.setImageResource(R.drawable.ad_png)
        }
    }
}
