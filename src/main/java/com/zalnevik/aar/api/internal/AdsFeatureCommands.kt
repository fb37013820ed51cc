/*
 * Runs feature-specific commands, such as setting callbacks, preloading interstitials, closing,
 * stopping or expanding, on a controller found by alias through AdsControllerAccess. Each method
 * returns false when no controller of the matching type is stored under the alias, and otherwise
 * forwards the call. All except expandBanner then return true whatever the controller did.
 */
package com.zalnevik.aar.api.internal

import android.app.Activity
import com.zalnevik.aar.features.banner.BannerNativeAdCallback
import com.zalnevik.aar.features.collapse.OverlayCollapseNativeAdCallback
import com.zalnevik.aar.features.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.features.interstitial.InterstitialAdCallback
import com.zalnevik.aar.features.popup.OverlayPopupNativeAdCallback

internal object AdsFeatureCommands {
    /**
     * The callback is nullable and is handed to the controller unchanged.
     */
    internal fun setBannerNativeCallback(activity: Activity, alias: String, callback: BannerNativeAdCallback?): Boolean {
        val controller = AdsControllerAccess.banner(alias) ?: return false
        controller.setNativeCallback(activity, callback)
        return true
    }

    /**
     * Unlike the other setters, this one passes no Activity to its controller.
     */
    internal fun setFullscreenNativeCallback(alias: String, callback: FullscreenNativeAdCallback?): Boolean {
        val controller = AdsControllerAccess.fullscreen(alias) ?: return false
        controller.setNativeCallback(callback)
        return true
    }

    internal fun setPopupNativeCallback(activity: Activity, alias: String, callback: OverlayPopupNativeAdCallback?): Boolean {
        val controller = AdsControllerAccess.popup(alias) ?: return false
        controller.setNativeCallback(activity, callback)
        return true
    }

    internal fun setCollapseNativeCallback(activity: Activity, alias: String, callback: OverlayCollapseNativeAdCallback?): Boolean {
        val controller = AdsControllerAccess.collapse(alias) ?: return false
        controller.setNativeCallback(activity, callback)
        return true
    }

    internal fun setInterstitialCallback(activity: Activity, alias: String, callback: InterstitialAdCallback?): Boolean {
        val controller = AdsControllerAccess.interstitial(alias) ?: return false
        controller.setInterstitialCallback(activity, callback)
        return true
    }

    /**
     * bufferSize is not range-checked here, so zero or negative values reach preload as given.
     */
    internal fun loadInterstitial(activity: Activity, alias: String, bufferSize: Int): Boolean {
        val controller = AdsControllerAccess.interstitial(alias) ?: return false
        controller.preload(activity, bufferSize)
        return true
    }

    internal fun closePopup(alias: String): Boolean {
        val controller = AdsControllerAccess.popup(alias) ?: return false
        controller.closePopup()
        return true
    }

    internal fun stopCollapse(alias: String): Boolean {
        val controller = AdsControllerAccess.collapse(alias) ?: return false
        controller.stopCollapse()
        return true
    }

    internal fun stopBanner(alias: String): Boolean {
        val controller = AdsControllerAccess.banner(alias) ?: return false
        controller.stopBanner()
        return true
    }

    /**
     * Returns the controller's own result, so false means either no banner under the alias or the
     * controller refused. activity may be null, and enableClick defaults to true.
     */
    internal fun expandBanner(activity: Activity?, alias: String, enableClick: Boolean = true): Boolean {
        val controller = AdsControllerAccess.banner(alias) ?: return false
        return controller.expandBanner(activity, enableClick)
    }
}
