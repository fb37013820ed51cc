/*
 * Loads Google Mobile Ads native ads for each ad unit ID and caches both the `NativeAd` objects
 * and their `NativeAdInfo` summaries. It reports load results and user interactions to an
 * `AdCallback`, a preload-state listener and an interaction listener. `create` stores the config
 * and resets state, then `preloadAll`, `preloadOne` or `preloadOneSilently` start `AdLoader`
 * requests whose SDK callbacks update the shared maps through `handleAdLoaded` or
 * `handleAdFailed`. Silent loads mark their ad unit in a set, so completion skips the `AdCallback`
 * but still reaches the state listener. A generation counter raised by `clearAll` makes loads that
 * were started earlier discard their results.
 */
package com.zalnevik.aar.infrastructure.preloader

import android.app.Activity
import android.util.Log
import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Google AdMob Native Ad Preloader.
 *
 * Preloads and manages Native Ad objects so the UI can render them when needed.
 * Does NOT handle display logic - that's the caller's responsibility.
 */
class GmaNativeAdPreloader(
    private val alias: String,
    private val preloadAllLoadsOnlyFirst: Boolean = false,
) : NativeAdRuntimePreloader {
    private val tag: String = "GmaNativeAdPreloader"
    private var callback: AdCallback? = null
    /**
     * Set only by `create` and cleared by `destroy`; `preloadAll` reads its ad unit IDs from here,
     * so with no config it loads nothing.
     */
    override var config: AdConfig? = null
        private set
    private var interactionListener: NativeAdInteractionListener? = null
    /**
     * Holds the model from the most recent successful load across all ad units; `clearAll` resets
     * it.
     */
    private var latestLoadedAdModel: NativeAdInfo? = null
    private var preloadStateListener: NativeAdPreloadStateListener? = null
    /**
     * An entry here is what `preloadOneInternal` treats as "already ready" and what `isReady`
     * counts; insertion order carries over to the copies from `getAllPreloadedAds`.
     */
    private val preloadedAds: MutableMap<String, NativeAd> = LinkedHashMap()
    private val preloadedAdModels: MutableMap<String, NativeAdInfo> = LinkedHashMap()
    /**
     * Holds true while a request is in flight and false once it has ended; a missing key and false
     * both mean not loading.
     */
    private val loadingStates: MutableMap<String, Boolean> = LinkedHashMap()

    // Ad units whose current load was requested without notifying the callback
    private val silentPreloadAdUnits: MutableSet<String> = LinkedHashSet()

    // Raised by clearAll, so loads started before a destroy or create are dropped when they end.
    private var loadGeneration = 0

    override fun create(activity: Activity, config: AdConfig) {
        this.config = config
        clearAll()
    }

    override fun setCallback(callback: AdCallback?) {
        this.callback = callback
    }

    override fun setPreloadStateListener(listener: NativeAdPreloadStateListener?) {
        preloadStateListener = listener
    }

    override fun setInteractionListener(listener: NativeAdInteractionListener?) {
        interactionListener = listener
    }

    /**
     * Goes through `preloadOne`, so these loads notify the callback. With
     * `preloadAllLoadsOnlyFirst` and IDs [A, B], only A is requested. An empty or missing ID list
     * does nothing.
     */
    override fun preloadAll(activity: Activity) {
        val ids = config?.ids.orEmpty()
        if (preloadAllLoadsOnlyFirst) {
            ids.firstOrNull()?.let { preloadOne(activity, it) }
        } else {
            ids.forEach { preloadOne(activity, it) }
        }
    }

    override fun preloadOne(activity: Activity, adUnitId: String) {
        preloadOneInternal(activity, adUnitId, true)
    }

    override fun preloadOneSilently(activity: Activity, adUnitId: String) {
        preloadOneInternal(activity, adUnitId, false)
    }

    /**
     * The checks run in order, in-flight then cached then new request, so an ad unit never gets
     * two concurrent requests through this path.
     */
    private fun preloadOneInternal(activity: Activity, adUnitId: String, notifyCallbacks: Boolean) {
        val silent = !notifyCallbacks
        // A non-silent call for a unit already loading turns the pending silent load into a
        // notifying one. When that load ends, `handleAdLoaded` or `handleAdFailed` finds no silent
        // mark and calls the callback. A silent call leaves the existing mode unchanged.
        if (loadingStates[adUnitId] == true) {
            if (notifyCallbacks) {
                silentPreloadAdUnits.remove(adUnitId)
            }
            notifyPreloadState(adUnitId, "LOAD_ALREADY_LOADING", silent = silent)
            Log.w(tag, "Ad is already loading for alias=$alias adUnit=$adUnitId")
            return
        }
        // No new request is made for a cached ad; a notifying caller immediately gets
        // `onDisplayable`, just as if the load had just finished.
        if (preloadedAds.containsKey(adUnitId)) {
            notifyPreloadState(adUnitId, "LOAD_ALREADY_READY", silent = silent)
            if (notifyCallbacks) {
                callback?.onDisplayable(alias)
            }
            return
        }

        // The mode is recorded before the request because the completion handlers run later and
        // read it back from `silentPreloadAdUnits` to decide whether to notify.
        if (notifyCallbacks) {
            silentPreloadAdUnits.remove(adUnitId)
        } else {
            silentPreloadAdUnits.add(adUnitId)
        }
        loadingStates[adUnitId] = true
        notifyPreloadState(adUnitId, "LOAD_START", silent = silent)
        // The listener closures capture this variable, so interaction events for this request use
        // the model from this particular load even after its cache entry is removed.
        var loadedModelForRequest: NativeAdInfo? = null
        // Snapshot compared in each SDK callback: if `clearAll` ran in between, the counter no
        // longer matches and the result is dropped.
        val generation = loadGeneration

        AdLoader.Builder(activity, adUnitId)
            .forNativeAd { nativeAd ->
                if (generation != loadGeneration) {
                    nativeAd.destroy()
                    return@forNativeAd
                }
                loadedModelForRequest = handleAdLoaded(adUnitId, nativeAd)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Stale failures are ignored entirely; `clearAll` has already emptied the
                    // loading state they would have reset.
                    if (generation == loadGeneration) handleAdFailed(adUnitId, error)
                }

                override fun onAdClicked() {
                    // Prefers the model produced by this request and falls back to the cached one.
                    // When neither exists, only the `AdCallback` is skipped; the interaction
                    // listener is still told.
                    val model = loadedModelForRequest ?: preloadedAdModels[adUnitId]
                    Logger.d(
                        tag,
                        "NATIVE_AD_CLICKED | alias=$alias | adUnit=$adUnitId" +
                            " | hasRequestModel=${loadedModelForRequest != null}" +
                            " | hasCachedModel=${preloadedAdModels[adUnitId] != null}" +
                            " | hasModel=${model != null}" +
                            " | hasCallback=${callback != null}" +
                            " | hasInteractionListener=${interactionListener != null}"
                    )

                    if (model != null) {
                        callback?.onClicked(alias, model)
                    }
                    // Wrapped so that an exception thrown by the interaction listener is logged
                    // rather than passed back into the SDK's listener call.
                    notifyInteraction("CLICKED", adUnitId) {
                        interactionListener?.onNativeAdClicked(alias, adUnitId)
                    }
                }

                override fun onAdOpened() {
                    val model = loadedModelForRequest ?: preloadedAdModels[adUnitId]
                    Logger.d(
                        tag,
                        "NATIVE_AD_OPENED | alias=$alias | adUnit=$adUnitId" +
                            " | hasRequestModel=${loadedModelForRequest != null}" +
                            " | hasCachedModel=${preloadedAdModels[adUnitId] != null}" +
                            " | hasModel=${model != null}" +
                            " | hasCallback=${callback != null}" +
                            " | hasInteractionListener=${interactionListener != null}"
                    )

                    if (model != null) {
                        callback?.onOpened(alias, model)
                    }
                    notifyInteraction("OPENED", adUnitId) {
                        interactionListener?.onNativeAdOpened(alias, adUnitId)
                    }
                }

                override fun onAdClosed() {
                    val model = loadedModelForRequest ?: preloadedAdModels[adUnitId]
                    Logger.d(
                        tag,
                        "NATIVE_AD_CLOSED | alias=$alias | adUnit=$adUnitId" +
                            " | hasRequestModel=${loadedModelForRequest != null}" +
                            " | hasCachedModel=${preloadedAdModels[adUnitId] != null}" +
                            " | hasModel=${model != null}" +
                            " | hasCallback=${callback != null}" +
                            " | hasInteractionListener=${interactionListener != null}"
                    )

                    if (model != null) {
                        callback?.onClosed(alias, model)
                    }
                    notifyInteraction("CLOSED", adUnitId) {
                        interactionListener?.onNativeAdClosed(alias, adUnitId)
                    }
                }

                // Impressions are reported as `onDisplayed`, and only to the `AdCallback`; the
                // interaction listener gets no impression event.
                override fun onAdImpression() {
                    val model = loadedModelForRequest ?: preloadedAdModels[adUnitId]
                    if (model != null) {
                        callback?.onDisplayed(alias, model)
                    }
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    /**
     * `runCatching` catches any `Throwable` from `notify` and logs it with the event name; being
     * inline, the lambda is not allocated as an object.
     */
    private inline fun notifyInteraction(
        event: String,
        adUnitId: String,
        notify: () -> Unit,
    ) {
        runCatching {
            notify()
        }.onFailure { throwable ->
            Logger.e(
                tag,
                "NATIVE_AD_$event interaction listener failed | alias=$alias | adUnit=$adUnitId",
                throwable
            )
        }
    }

    /**
     * Reports whether any ad unit has a cached ad, not whether a particular one does.
     */
    override fun isReady(): Boolean = preloadedAds.isNotEmpty()

    override fun isLoading(adUnitId: String): Boolean = loadingStates[adUnitId] == true

    /**
     * Returns a copy of only the keys with value true, so units whose load has ended are left out.
     */
    override fun getLoadingAdUnitIds(): Set<String> =
        loadingStates.filter { it.value }.keys.toSet()

    /**
     * `clearAll` runs first, destroying cached ads and invalidating in-flight loads, before the
     * config and all listeners are dropped.
     */
    override fun destroy() {
        clearAll()
        config = null
        callback = null
        preloadStateListener = null
        interactionListener = null
    }

    override fun getPreloadedAd(adUnitId: String): NativeAd? = preloadedAds[adUnitId]

    override fun getPreloadedAdModel(adUnitId: String): NativeAdInfo? = preloadedAdModels[adUnitId]

    /**
     * Returns a snapshot map, so later loads or removals don't change it, though the `NativeAd`
     * objects inside are the same instances.
     */
    override fun getAllPreloadedAds(): Map<String, NativeAd> = preloadedAds.toMap()

    override fun getAllPreloadedModels(): Map<String, NativeAdInfo> = preloadedAdModels.toMap()

    override fun getLatestLoadedAdInfo(): NativeAdInfo? = latestLoadedAdModel

    /**
     * Unlike `remove`, the `NativeAd` is not destroyed here, so whoever already holds it through
     * `getPreloadedAd` must deal with it.
     */
    override fun removeFromCacheOnly(adUnitId: String) {
        silentPreloadAdUnits.remove(adUnitId)
        // Dropping the loading flag lets a later preload start a new request even if one is still
        // in flight; the earlier one has the same generation, so it will still write its result
        // when it ends.
        loadingStates.remove(adUnitId)
        preloadedAdModels.remove(adUnitId)
        preloadedAds.remove(adUnitId)
    }

    /**
     * Returns the ad that was removed, already destroyed, or null if none was cached.
     */
    override fun remove(adUnitId: String): NativeAd? {
        silentPreloadAdUnits.remove(adUnitId)
        loadingStates.remove(adUnitId)
        preloadedAdModels.remove(adUnitId)
        return preloadedAds.remove(adUnitId)?.also { it.destroy() }
    }

    override fun clearAll() {
        // Incremented first so that every request started before this point sees a mismatched
        // generation when it completes.
        loadGeneration++
        preloadedAds.values.forEach { it.destroy() }
        preloadedAds.clear()
        preloadedAdModels.clear()
        loadingStates.clear()
        silentPreloadAdUnits.clear()
        latestLoadedAdModel = null
    }

    /**
     * The ad and its model are cached before any listener is called, so callbacks can read them
     * through `getPreloadedAd` or `getPreloadedAdModel`. Removing from the silent set both reads
     * the mode and clears it for the next load.
     */
    private fun handleAdLoaded(adUnitId: String, loadedAd: NativeAd): NativeAdInfo {
        loadingStates[adUnitId] = false
        val silent = silentPreloadAdUnits.remove(adUnitId)
        preloadedAds[adUnitId] = loadedAd
        val info = loadedAd.toNativeAdInfo(adUnitId)
        preloadedAdModels[adUnitId] = info
        latestLoadedAdModel = info
        notifyPreloadState(adUnitId, "LOAD_SUCCESS", silent = silent)
        logNativeAdLoadedDetails(adUnitId, loadedAd, info)

        // Paid event for this ad
        loadedAd.setOnPaidEventListener { adValue ->
            val paidInfo = loadedAd.toPaidInfo(adUnitId, adValue)
            callback?.onPaidImpression(alias, info, paidInfo)
        }

        // A silent load returns before `onLoaded` and `onDisplayable`; the state listener has
        // already received `LOAD_SUCCESS` with `silent` set.
        if (silent) {
            Logger.d(tag, "Silent native ad preload loaded | alias=$alias | adUnitId=$adUnitId")
            return info
        }
        // Notify callback
        callback?.onLoaded(alias, info)
        callback?.onDisplayable(alias)
        return info
    }

    private fun logNativeAdLoadedDetails(adUnitId: String, nativeAd: NativeAd, adInfo: NativeAdInfo) {
        val responseInfo = nativeAd.responseInfo
        val adapterResponseInfo = responseInfo?.loadedAdapterResponseInfo

        val builder = StringBuilder("Native ad loaded\n")
        builder.appendLine("alias=$alias")
        builder.appendLine("adUnitId=$adUnitId")
        builder.appendLine("headline=${adInfo.headline}")
        builder.appendLine("body=${adInfo.body}")
        builder.appendLine("callToAction=${adInfo.callToAction}")
        builder.appendLine("advertiser=${adInfo.advertiser}")
        builder.appendLine("store=${adInfo.store}")
        builder.appendLine("price=${adInfo.price}")
        builder.appendLine("starRating=${nativeAd.starRating}")
        builder.appendLine("hasVideo=${nativeAd.mediaContent?.hasVideoContent()}")
        builder.appendLine("iconPresent=${nativeAd.icon != null}")
        builder.appendLine("imagesCount=${nativeAd.images?.size ?: 0}")
        builder.appendLine("mediationAdapter=${adInfo.mediationAdapter}")
        builder.appendLine("loadedAdapter=${adapterResponseInfo?.adapterClassName}")
        builder.appendLine("adSource=${adInfo.adSource}")
        builder.appendLine("adSourceId=${adInfo.adSourceId}")
        builder.appendLine("responseId=${adInfo.responseId}")
        builder.appendLine("responseAdapter=${responseInfo?.mediationAdapterClassName}")
        Logger.d(tag, builder.toString().trimEnd())
    }

    /**
     * Resets the loading flag and silent mark the same way as a success, so a retry through
     * `preloadOne` starts a fresh request.
     */
    private fun handleAdFailed(adUnitId: String, error: LoadAdError) {
        loadingStates[adUnitId] = false
        val silent = silentPreloadAdUnits.remove(adUnitId)
        preloadedAds.remove(adUnitId)
        preloadedAdModels.remove(adUnitId)
        // The state listener always gets the error code and message, whether or not the load was
        // silent.
        notifyPreloadState(adUnitId, "LOAD_FAIL", errorCode = error.code, errorMessage = error.message, silent = silent)

        if (silent) {
            Logger.d(
                tag,
                "Silent native ad preload failed | alias=$alias | adUnitId=$adUnitId | code=${error.code}"
            )
            return
        }
        callback?.onFailed(alias, adUnitId, error.code, error.message)
    }

    /**
     * Builds the summary from the ad's own getters; the adapter and response fields are null when
     * the SDK provides no response info.
     */
    private fun NativeAd.toNativeAdInfo(adUnitId: String): NativeAdInfo {
        val responseInfo = responseInfo
        val adapterResponseInfo = responseInfo?.loadedAdapterResponseInfo
        return NativeAdInfo(
            adUnitId = adUnitId,
            headline = headline,
            body = body,
            callToAction = callToAction,
            advertiser = advertiser,
            store = store,
            price = price,
            mediationAdapter = adapterResponseInfo?.adapterClassName,
            responseId = responseInfo?.responseId,
            adSource = adapterResponseInfo?.adSourceName,
            adSourceId = adapterResponseInfo?.adSourceId
        )
    }

    /**
     * `revenueMicros` is in millionths of the currency unit, so 1500 micros in USD is 0.0015
     * dollars.
     */
    private fun NativeAd.toPaidInfo(adUnitId: String, adValue: AdValue): NativeAdPaidInfo {
        val responseInfo = responseInfo
        val adapterResponseInfo = responseInfo?.loadedAdapterResponseInfo
        return NativeAdPaidInfo(
            adUnitId = adUnitId,
            revenueMicros = adValue.valueMicros,
            currencyCode = adValue.currencyCode,
            mediationAdapter = adapterResponseInfo?.adapterClassName,
            adSource = adapterResponseInfo?.adSourceName,
            responseId = responseInfo?.responseId
        )
    }

    /**
     * The `silent` flag is passed through unchanged, so the listener can tell background preloads
     * from ones requested with notification.
     */
    private fun notifyPreloadState(
        adUnitId: String,
        state: String,
        errorCode: Int? = null,
        errorMessage: String? = null,
        silent: Boolean,
    ) {
        preloadStateListener?.onNativeAdPreloadStateChanged(alias, adUnitId, state, errorCode, errorMessage, silent)
    }
}
