/*
 * Finds a session by alias in the shared session store and narrows it to one feature's controller
 * type, so callers get null both when nothing is stored and when the alias belongs to another ad
 * type.
 */
package com.zalnevik.aar.api.internal

import com.zalnevik.aar.features.banner.BannerAdController
import com.zalnevik.aar.features.collapse.CollapseAdController
import com.zalnevik.aar.features.fullscreen.FullscreenAdController
import com.zalnevik.aar.features.interstitial.InterstitialAdController
import com.zalnevik.aar.features.popup.PopupAdController

internal object AdsControllerAccess {
    /**
     * `as?` yields null instead of throwing on a class mismatch, for example when the alias holds
     * a fullscreen session and a banner is asked for.
     */
    internal fun banner(alias: String): BannerAdController? = AdsComponentHolder.sessionStore.get(alias) as? BannerAdController
    internal fun fullscreen(alias: String): FullscreenAdController? = AdsComponentHolder.sessionStore.get(alias) as? FullscreenAdController
    internal fun popup(alias: String): PopupAdController? = AdsComponentHolder.sessionStore.get(alias) as? PopupAdController
    internal fun collapse(alias: String): CollapseAdController? = AdsComponentHolder.sessionStore.get(alias) as? CollapseAdController
    internal fun interstitial(alias: String): InterstitialAdController? = AdsComponentHolder.sessionStore.get(alias) as? InterstitialAdController
}
