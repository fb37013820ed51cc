/*
 * Demo activity that drives the public API the way a game would. initData initializes it, then
 * creates one session per alias, each with its type, a config JSON and a callback that logs every
 * event. onClickViews wires each button group to its alias: load buttons preload, and show buttons
 * pass type-specific option JSON. Hide, close and stop buttons end the session's display. A
 * session only shows ads its load button has already preloaded.
 */
package com.zalnevik.aar.ui

import android.view.LayoutInflater
import com.zalnevik.aar.api.bridge.AdsPublicApi
import com.zalnevik.aar.databinding.ActivityMainBinding
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.utils.debug.Logger

/**
 * Demo screen doing the game's part: one session per button group, on Google's test ad units.
 */
class MainActivity : BaseActivity<ActivityMainBinding>() {

    override fun inflateBinding(inflater: LayoutInflater) = ActivityMainBinding.inflate(inflater)

    override fun initData() {
        // Initialization comes before every create call.
        AdsPublicApi.initialize(this, "STAGING")
        create("BANNER", "banner")
        create("FULLSCREEN", "fullscreen_single")
        create("FULLSCREEN", "fullscreen_overlay")
        create("POPUP", "popup")
        create("COLLAPSE", "reload")
        // Only the interstitial gets its own config, with one id and preloadBufferSize 2; all
        // other sessions use NATIVE_CONFIG.
        create("INTERSTITIAL", "interstitial", """{"ids":["ca-app-pub-3940256099942544/1033173712"],"preloadBufferSize":2}""")
    }

    private fun create(type: String, alias: String, configJson: String = NATIVE_CONFIG) {
        AdsPublicApi.create(this, type, alias, configJson)
        // The callback is set right after create and logs the alias, event name and JSON of each
        // event.
        AdsPublicApi.setCallback(this, alias) { a, event, json -> Logger.d(TAG, "$a | $event | $json") }
    }

    override fun onClickViews() {
        val b = mBinding
        b.btnLoadBanner.setOnClickListener { AdsPublicApi.preloadAll(this, "banner") }
        b.btnShowBanner.setOnClickListener {
            // With NATIVE_CONFIG's two ids, timeReload 30 makes the banner switch ids every 30
            // seconds, and expanding it lasts timeCountdown, 5 seconds.
            AdsPublicApi.show(this, "banner", """{"layoutNames":["bn_single_transparent_01"],"timeReload":30,"timeCountdown":5}""")
        }
        b.btnHideBanner.setOnClickListener { AdsPublicApi.hide("banner") }
        b.btnLoadFullscreenSingle.setOnClickListener { AdsPublicApi.preloadAll(this, "fullscreen_single") }
        b.btnShowFullscreenSingle.setOnClickListener {
            AdsPublicApi.show(this, "fullscreen_single", """{"mode":"SINGLE","layoutNames":["fs_single_universal_01"],"duration":5,"orientation":"portrait"}""")
        }
        b.btnLoadOverlayFullscreen.setOnClickListener { AdsPublicApi.preloadAll(this, "fullscreen_overlay") }
        b.btnShowOverlayFullscreen.setOnClickListener {
            // Differs from fullscreen_single only in mode OVERLAY, the mode
            // FullscreenOverlayRenderer draws as a window over the app.
            AdsPublicApi.show(this, "fullscreen_overlay", """{"mode":"OVERLAY","layoutNames":["fs_single_universal_01"],"duration":5,"orientation":"portrait"}""")
        }
        b.btnLoadOverlayPopup.setOnClickListener { AdsPublicApi.preloadAll(this, "popup") }
        b.btnShowOverlayPopup.setOnClickListener {
            AdsPublicApi.show(this, "popup", """{"layoutName":"mrec_single_manual_12","timeShow":5,"timeReload":30,"xDp":0.5,"yDp":0.5,"adWidthDp":300,"adHeightDp":250,"autoClose":false}""")
        }
        b.btnClosePopup.setOnClickListener { AdsPublicApi.closePopup("popup") }
        b.btnLoadOverlayReload.setOnClickListener { AdsPublicApi.preloadAll(this, "reload") }
        b.btnShowOverlayReload.setOnClickListener {
            AdsPublicApi.show(this, "reload", """{"layoutName":"mrec_single_01_45_bottom","mode":"HEIGHT_45","timeClose":5,"timeReload":20,"enableReload":true,"threshold":1}""")
        }
        b.btnHideReload.setOnClickListener { AdsPublicApi.hide("reload") }
        // hide keeps the session state, while stopCollapse is the separate call that ends it.
        b.btnStopReload.setOnClickListener { AdsPublicApi.stopCollapse("reload") }
        b.btnLoadInterstitial.setOnClickListener { AdsPublicApi.loadInterstitial(this, "interstitial") }
        b.btnShowInterstitial.setOnClickListener { AdsPublicApi.showInterstitial(this, "interstitial") }
        // The language intro reuses the fullscreen_single session and its preloaded ads.
        b.btnLanguageIntro.setOnClickListener { AdsPublicApi.showLanguageIntroAds(this, "fullscreen_single") }
    }

    companion object {
        private const val TAG = "MainActivity"
        /**
         * Shared by the five native sessions; a rotating banner walks its ids by index modulo the
         * count, so index 0 uses the first id, 1 the second and 2 the first again.
         */
        private const val NATIVE_CONFIG =
            """{"ids":["ca-app-pub-3940256099942544/2247696110","ca-app-pub-3940256099942544/1044960115"],"autoReload":true}"""
    }
}
