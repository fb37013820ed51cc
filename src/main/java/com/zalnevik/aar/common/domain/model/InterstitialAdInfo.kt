/*
 * Interstitial ad details; only the ad unit id is non-null.
 */
package com.zalnevik.aar.common.domain.model

data class InterstitialAdInfo(
    val adUnitId: String,
    val mediationAdapter: String?,
    val responseId: String?,
    val adSource: String? = null
)
