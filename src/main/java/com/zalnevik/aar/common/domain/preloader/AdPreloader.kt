package com.zalnevik.aar.common.domain.preloader

import android.app.Activity
import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.config.AdConfig

/**
 * Provider-agnostic contract for pre-warming ad objects.
 */
interface AdPreloader {
    /**
     * Sets the AdCallback this preloader reports through. Unlike the presenter's setCallback, it
     * takes no Activity.
     */
    fun setCallback(callback: AdCallback?)

    /**
     * Initializes any state needed to serve preloaded ads.
     */
    fun create(activity: Activity, config: AdConfig)

    /**
     * Counterpart to [create]; releases what it set up.
     */
    fun destroy()

    /**
     * `true` when a pre-warmed ad is available.
     */
    fun isReady(): Boolean

    /**
     * Dispatches a preload for the ad unit identified by [adUnitId].
     */
    fun preloadOne(activity: Activity, adUnitId: String)

    /**
     * Dispatches a preload for every configured ad unit.
     */
    fun preloadAll(activity: Activity)
}
