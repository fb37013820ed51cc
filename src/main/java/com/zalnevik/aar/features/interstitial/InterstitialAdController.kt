/*
 * Wraps BaseAdController so that every lifecycle call runs inside
 * InterstitialUiThread.runBlocking, passing the activity wherever one is available. The preloader
 * and presenter given to the constructor are also handed to the base class, so direct calls here
 * act on the same instances the base class drives. setInterstitialCallback builds one
 * InterstitialCallbackRelay and gives it to both the preloader and the presenter, so load and show
 * events reach the same typed callback.
 */
package com.zalnevik.aar.features.interstitial

import android.app.Activity
import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.controller.BaseAdController
import com.zalnevik.aar.common.domain.model.AdShowOptions
import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.infrastructure.callback.InterstitialCallbackRelay
import com.zalnevik.aar.infrastructure.preloader.InterstitialRuntimePreloader

/**
 * Controller for Interstitial Ad flow
 *
 * Responsibilities:
 * - Delegates to [BaseAdController], running every call on the UI thread via [InterstitialUiThread]
 */
class InterstitialAdController(
    alias: String,
    sessionStore: AdSessionStore,
    private val interstitialPreloader: InterstitialRuntimePreloader,
    private val interstitialPresenter: InterstitialAdPresenter
) : BaseAdController(
    alias = alias,
    type = AdType.INTERSTITIAL,
    sessionStore = sessionStore,
    preloader = interstitialPreloader,
    presenter = interstitialPresenter
) {

    override fun create(activity: Activity, config: AdConfig) {
        InterstitialUiThread.runBlocking(activity) { super.create(activity, config) }
    }

    override fun setCallback(activity: Activity, callback: AdCallback?) {
        InterstitialUiThread.runBlocking(activity) { super.setCallback(activity, callback) }
    }

    override fun preloadAll(activity: Activity) {
        InterstitialUiThread.runBlocking(activity) { super.preloadAll(activity) }
    }

    override fun preloadOne(activity: Activity, adUnitId: String) {
        InterstitialUiThread.runBlocking(activity) { super.preloadOne(activity, adUnitId) }
    }

    /**
     * runBlocking yields a nullable result, and a null result is reported as false, the same as a
     * refused show.
     */
    override fun show(activity: Activity, options: AdShowOptions): Boolean =
        InterstitialUiThread.runBlocking(activity) { super.show(activity, options) } ?: false

    override fun hide(activity: Activity?) {
        InterstitialUiThread.runBlocking(activity) { super.hide(activity) }
    }

    override fun destroy() {
        // destroy receives no activity, so the runBlocking overload without one is used.
        InterstitialUiThread.runBlocking { super.destroy() }
    }

    fun preload(activity: Activity, bufferSize: Int) {
        // Calls the preloader directly with a buffer size chosen by the caller, skipping the base
        // controller's preloadAll path.
        InterstitialUiThread.runBlocking(activity) { interstitialPreloader.preload(activity, bufferSize) }
    }

    fun setInterstitialCallback(activity: Activity, callback: InterstitialAdCallback?) {
        InterstitialUiThread.runBlocking(activity) {
            // A null callback gives a null relay, which clears the callback on both the preloader
            // and the presenter.
            val relay = callback?.let(::InterstitialCallbackRelay)
            interstitialPreloader.setCallback(relay)
            // The presenter keeps this relay as its AdCallback, replacing anything set earlier
            // through setCallback.
            interstitialPresenter.setCallback(activity, relay)
        }
    }
}
