package com.zalnevik.aar.common.domain.model

/**
 * Native-ad metadata captured when a native ad is loaded.
 *
 * Every field except [adUnitId] is nullable, since not every ad populates
 * every property.
 *
 * @property adUnitId The ad unit id the native ad was loaded from.
 * @property headline Primary text, usually the ad's title.
 * @property body Secondary text under the headline.
 * @property callToAction Call-to-action button text.
 * @property advertiser Advertiser or brand name.
 * @property store App store name.
 * @property price Price string.
 * @property mediationAdapter Mediation adapter's class name.
 * @property responseId Mediation response id.
 * @property adSource Human-readable ad-source label.
 * @property adSourceId Ad-source id paired with [adSource].
 */
data class NativeAdInfo(
    val adUnitId: String,
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String?,
    val store: String?,
    val price: String?,
    val mediationAdapter: String?,
    val responseId: String?,
    val adSource: String? = null,
    val adSourceId: String? = null,
)
