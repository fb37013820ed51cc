package com.zalnevik.aar.common.domain.model

/**
 * Revenue payload for a native ad.
 *
 * @property adUnitId The ad unit id revenue belongs to.
 * @property revenueMicros Revenue in micro-units of [currencyCode].
 * @property currencyCode Currency code of the revenue.
 * @property mediationAdapter Mediation adapter's class name.
 * @property adSource Human-readable ad-source label.
 * @property responseId Mediation response id.
 */
data class NativeAdPaidInfo(
    val adUnitId: String,
    val revenueMicros: Long,
    val currencyCode: String?,
    val mediationAdapter: String?,
    val adSource: String?,
    val responseId: String?,
)
