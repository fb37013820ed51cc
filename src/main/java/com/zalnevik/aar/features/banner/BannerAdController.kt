/*
 * Banner controller that hands its alias, session store, preloader and presenter to
 * BaseAdController, and adds calls only banners need. Showing, expanding and stopping banners all
 * go straight to the presenter. A native callback is wired into both the preloader and the
 * presenter, so load events and display events reach the same listener.
 */
package com.zalnevik.aar.features.banner

import android.app.Activity
import com.zalnevik.aar.common.domain.controller.BaseAdController
import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.infrastructure.callback.BannerCallbackRelay
import com.zalnevik.aar.infrastructure.preloader.NativeAdRuntimePreloader

internal class BannerAdController(
    alias: String,
    sessionStore: AdSessionStore,
    private val bannerPreloader: NativeAdRuntimePreloader,
    private val bannerPresenter: BannerAdPresenter
) : BaseAdController(
    alias = alias,
    type = AdType.BANNER,
    sessionStore = sessionStore,
    preloader = bannerPreloader,
    presenter = bannerPresenter
) {
    fun setNativeCallback(activity: Activity, callback: BannerNativeAdCallback?) {
        // A null callback clears the preloader's callback. The presenter returns early on null,
        // though, so the renderer keeps whatever callback it had.
        bannerPreloader.setCallback(callback?.let { BannerCallbackRelay(it) })
        bannerPresenter.setNativeCallback(activity, callback)
    }

    fun showBanner(
        activity: Activity,
        layoutNames: List<String>,
        timeReload: Int,
        timeCountdown: Int = 5
    ) = bannerPresenter.showBanner(activity, layoutNames, timeReload, timeCountdown)

    fun expandBanner(activity: Activity? = null, enableClick: Boolean = true): Boolean {
        return bannerPresenter.expandBanner(activity, enableClick)
    }

    fun stopBanner() = bannerPresenter.stopBanner()
}
