/*
 * Extends AdPreloader with interstitial loading that buffers ready ads per ad unit and hands them
 * out one at a time.
 */
package com.zalnevik.aar.infrastructure.preloader

import android.app.Activity
import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.model.InterstitialAdInfo
import com.zalnevik.aar.common.domain.preloader.AdPreloader
import com.google.android.gms.ads.interstitial.InterstitialAd

/**
 * Runtime interstitial preloading with per-ad-unit buffering.
 */
interface InterstitialRuntimePreloader : AdPreloader {
    /**
     * Pairs a loaded interstitial with the info describing it.
     */
    data class PreloadedInterstitialAd(
        val ad: InterstitialAd,
        val info: InterstitialAdInfo
    )

    fun getConfig(): AdConfig?
    fun preload(activity: Activity, bufferSize: Int)
    fun refillBuffers(activity: Activity)
    fun pollReadyAd(): PreloadedInterstitialAd?
}
