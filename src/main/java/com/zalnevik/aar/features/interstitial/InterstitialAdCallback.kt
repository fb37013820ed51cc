/*
 * Declares the listener a host app implements to receive interstitial events: when an ad has
 * loaded or become displayable, when it is displayed, opened, clicked or closed, paid impression
 * revenue, and load failures identified by ad unit, error code and message.
 */
package com.zalnevik.aar.features.interstitial

import com.zalnevik.aar.common.domain.model.InterstitialAdInfo
import com.zalnevik.aar.common.domain.model.InterstitialAdPaidInfo

/**
 * Callback for interstitial ad lifecycle.
 */
interface InterstitialAdCallback {

    /* ---------- Load ---------- */
    fun onInterstitialLoaded(ad: InterstitialAdInfo)

    /* ---------- Displayable ---------- */
    fun onInterstitialDisplayable()

    /* ---------- Show ---------- */
    fun onInterstitialDisplayed(ad: InterstitialAdInfo)
    fun onInterstitialOpened(ad: InterstitialAdInfo)
    fun onInterstitialClicked(ad: InterstitialAdInfo)
    fun onInterstitialClosed(ad: InterstitialAdInfo)

    /* ---------- Revenue ---------- */
    fun onInterstitialPaidImpression(ad: InterstitialAdInfo, paidInfo: InterstitialAdPaidInfo)

    /* ---------- Failure ---------- */
    fun onInterstitialFailedToLoad(adUnit: String, errorCode: Int, error: String)
}
