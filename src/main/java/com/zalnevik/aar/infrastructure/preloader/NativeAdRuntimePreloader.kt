/*
 * Declares what a native ad preloader offers at runtime, on top of AdPreloader. Callers look up
 * ready NativeAd objects and their NativeAdInfo models by ad unit id, remove or clear them,
 * trigger a silent single preload, and attach optional listeners. Several members have empty or
 * do-nothing defaults, so an implementer overrides only what it actually tracks.
 */
package com.zalnevik.aar.infrastructure.preloader

import android.app.Activity

import com.zalnevik.aar.common.domain.config.AdConfig
import com.google.android.gms.ads.nativead.NativeAd

interface NativeAdRuntimePreloader : com.zalnevik.aar.common.domain.preloader.AdPreloader {
    fun getPreloadedAd(adUnitId: String): NativeAd?

    fun getPreloadedAdModel(adUnitId: String): com.zalnevik.aar.common.domain.model.NativeAdInfo?

    fun remove(adUnitId: String): NativeAd?

    fun clearAll()

    fun removeFromCacheOnly(adUnitId: String)

    fun preloadOneSilently(activity: Activity, adUnitId: String)

    fun getAllPreloadedAds(): Map<String, NativeAd>

    fun getAllPreloadedModels(): Map<String, com.zalnevik.aar.common.domain.model.NativeAdInfo>

    fun setInteractionListener(listener: NativeAdInteractionListener?) {
    }

    fun setPreloadStateListener(listener: NativeAdPreloadStateListener?) {
    }

    fun isLoading(adUnitId: String): Boolean {
        return false
    }

    fun getLoadingAdUnitIds(): Set<String> {
        return emptySet()
    }

    fun getLatestLoadedAdInfo(): com.zalnevik.aar.common.domain.model.NativeAdInfo? {
        return null
    }

    val config: AdConfig?

    fun getLatestLoadedMediationAdapter(): String? {
        // Derived from getLatestLoadedAdInfo, so under the default null implementation this also
        // returns null.
        return getLatestLoadedAdInfo()?.mediationAdapter
    }
}
