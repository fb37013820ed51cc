/*
 * Keeps a buffer of loaded Google Mobile Ads interstitials per ad unit id, for the ad units listed
 * in an InterstitialAdConfig. create stores the config and resets state. preloadAll, preload,
 * preloadOne and refillBuffers top up the queues by starting loads, and pollReadyAd hands out one
 * ready ad. Each load raises a per-unit in-flight count when it starts and lowers it when it ends,
 * so in-flight counts plus queued ads decide how many new loads to start. A generation number
 * makes results of loads begun before the last reset be ignored. Outcomes and paid events go to
 * the current callback under the alias.
 */
package com.zalnevik.aar.infrastructure.preloader

import android.app.Activity
import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.model.InterstitialAdInfo
import com.zalnevik.aar.common.domain.model.InterstitialAdPaidInfo
import com.zalnevik.aar.features.interstitial.InterstitialAdConfig
import com.zalnevik.aar.utils.debug.Logger
import com.zalnevik.aar.infrastructure.preloader.InterstitialRuntimePreloader.PreloadedInterstitialAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

class GmaInterstitialAdPreloader(private val alias: String) : InterstitialRuntimePreloader {

    private var config: AdConfig? = null
    private var callback: AdCallback? = null
    /**
     * Buffer size set by preload; it takes precedence over the config value until create resets it
     * to null.
     */
    private var runtimeBufferSizeOverride: Int? = null
    /**
     * Ready ads keyed by ad unit id; queues are created on first access and may include ids absent
     * from the current config.
     */
    private val preloadedAds = ConcurrentHashMap<String, ArrayDeque<PreloadedInterstitialAd>>()
    /**
     * Loads in flight per ad unit id; an entry exists only while its count is positive.
     */
    private val loadingCounts = ConcurrentHashMap<String, Int>()
    // Raised by clearQueues, so loads started before a destroy or create are dropped when they end.
    private var loadGeneration = 0

    override fun getConfig(): AdConfig? = config

    override fun create(activity: Activity, config: AdConfig) {
        this.config = config
        runtimeBufferSizeOverride = null
        clearQueues()
    }

    override fun setCallback(callback: AdCallback?) {
        this.callback = callback
    }

    override fun preloadAll(activity: Activity) {
        val config = getConfig() as? InterstitialAdConfig ?: return
        config.ids.forEach { adUnitId ->
            ensureCapacity(activity, adUnitId, configuredBufferSize())
        }
    }

    /**
     * Values below 1 become 1, so preload(activity, 0) still aims for one ready-or-loading ad per
     * unit.
     */
    override fun preload(activity: Activity, bufferSize: Int) {
        runtimeBufferSizeOverride = bufferSize.coerceAtLeast(1)
        preloadAll(activity)
    }

    override fun preloadOne(activity: Activity, adUnitId: String) {
        // Asks for one more than the queued count, so a load already in flight satisfies it: queue
        // 2 with 1 loading gives 3, which meets the target of 3 and starts nothing, while queue 2
        // with none loading starts one.
        ensureCapacity(activity, adUnitId, queueFor(adUnitId).size + 1)
    }

    override fun refillBuffers(activity: Activity) {
        preloadAll(activity)
    }

    override fun pollReadyAd(): PreloadedInterstitialAd? {
        val ids = (getConfig() as? InterstitialAdConfig)?.ids.orEmpty()
        for (adUnitId in ids) {
            val preloadedAd = queueFor(adUnitId).pollFirst()
            if (preloadedAd != null) {
                return preloadedAd
            }
        }

        // Falls back to any non-empty queue, such as one filled by preloadOne for an id not in the
        // config.
        return preloadedAds.values.firstNotNullOfOrNull { queue -> queue.pollFirst() }
    }

    override fun isReady(): Boolean = preloadedAds.values.any { it.isNotEmpty() }

    override fun destroy() {
        clearQueues()
        config = null
        callback = null
    }

    private fun ensureCapacity(activity: Activity, adUnitId: String, targetSize: Int) {
        val queue = queueFor(adUnitId)
        // requestInterstitial raises the count synchronously, and that is what ends this loop:
        // queue 1, loading 1, target 3 starts one load, after which 1 + 2 = 3.
        while (queue.size + loadingCount(adUnitId) < targetSize) {
            requestInterstitial(activity, adUnitId)
        }
    }

    private fun requestInterstitial(activity: Activity, adUnitId: String) {
        updateLoadingCount(adUnitId, +1)
        val generation = loadGeneration
        Logger.d(
            TAG,
            "preload interstitial start | alias=$alias | adUnit=$adUnitId | loading=${loadingCount(adUnitId)}"
        )
        InterstitialAd.load(
            activity,
            adUnitId,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    // A stale result returns before touching the count, since clearQueues already
                    // dropped that count; the loaded ad is not queued.
                    if (generation != loadGeneration) return
                    updateLoadingCount(adUnitId, -1)
                    val info = toInfo(ad, adUnitId)
                    // The listener reads callback when the paid event fires, so it reports to
                    // whichever callback is set at that time.
                    ad.setOnPaidEventListener { adValue ->
                        callback?.onPaidImpression(alias, info, toPaidInfo(ad, adUnitId, adValue))
                    }
                    queueFor(adUnitId).addLast(PreloadedInterstitialAd(ad, info))
                    Logger.d(
                        TAG,
                        "preload interstitial success | alias=$alias | adUnit=$adUnitId | queue=${queueFor(adUnitId).size}"
                    )
                    callback?.onLoaded(alias, info)
                    callback?.onDisplayable(alias)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    if (generation != loadGeneration) return
                    updateLoadingCount(adUnitId, -1)
                    Logger.e(
                        TAG,
                        "preload interstitial failed | alias=$alias | adUnit=$adUnitId | error=${error.message} | code=${error.code}"
                    )
                    callback?.onFailed(alias, adUnitId, error.code, error.message)
                }
            }
        )
    }

    private fun configuredBufferSize(): Int {
        runtimeBufferSizeOverride?.let { return it }
        // A missing or non-interstitial config gives 1, and sizes of 0 or below also become 1.
        return (getConfig() as? InterstitialAdConfig)?.preloadBufferSize?.coerceAtLeast(1) ?: 1
    }

    private fun queueFor(adUnitId: String): ArrayDeque<PreloadedInterstitialAd> {
        return preloadedAds.getOrPut(adUnitId) { ArrayDeque() }
    }

    private fun loadingCount(adUnitId: String): Int = loadingCounts[adUnitId] ?: 0

    private fun updateLoadingCount(adUnitId: String, delta: Int) {
        val next = loadingCount(adUnitId) + delta
        if (next <= 0) {
            loadingCounts.remove(adUnitId)
        } else {
            loadingCounts[adUnitId] = next
        }
    }

    private fun clearQueues() {
        loadGeneration++
        preloadedAds.clear()
        loadingCounts.clear()
    }

    private fun toInfo(ad: InterstitialAd, adUnitId: String): InterstitialAdInfo {
        val responseInfo = ad.responseInfo
        return InterstitialAdInfo(
            adUnitId = adUnitId,
            mediationAdapter = responseInfo?.mediationAdapterClassName,
            responseId = responseInfo?.responseId,
            adSource = responseInfo?.loadedAdapterResponseInfo?.adSourceName
        )
    }

    private fun toPaidInfo(
        ad: InterstitialAd,
        adUnitId: String,
        adValue: AdValue
    ): InterstitialAdPaidInfo {
        val responseInfo = ad.responseInfo
        return InterstitialAdPaidInfo(
            adUnitId = adUnitId,
            revenueMicros = adValue.valueMicros,
            currencyCode = adValue.currencyCode,
            mediationAdapter = responseInfo?.mediationAdapterClassName,
            adSource = responseInfo?.loadedAdapterResponseInfo?.adSourceName,
            responseId = responseInfo?.responseId
        )
    }

    private companion object {
        private const val TAG = "GmaInterstitialPreloader"
    }
}
