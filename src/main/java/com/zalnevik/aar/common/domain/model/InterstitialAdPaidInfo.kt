/*
 * Interstitial revenue record: revenueMicros is a Long, adUnitId is required, other fields are
 * nullable.
 */
package com.zalnevik.aar.common.domain.model

data class InterstitialAdPaidInfo(
    val adUnitId: String,
    val revenueMicros: Long,
    val currencyCode: String?,
    val mediationAdapter: String?,
    val adSource: String?,
    val responseId: String?
)
