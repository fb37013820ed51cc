package com.zalnevik.aar.features.interstitial

import com.zalnevik.aar.common.domain.config.AdConfig
import com.google.gson.annotations.SerializedName

/**
 * Interstitial config.
 *
 * - [ids]               Interstitial ad-unit IDs.
 * - [autoReload]        Whether ads are reloaded automatically. Defaults to true.
 * - [preloadBufferSize] How many ads to keep loaded ahead of time (JSON key "preloadBufferSize"
 *                       or "bufferSize"). Defaults to 1.
 */
data class InterstitialAdConfig(
    @SerializedName("ids") override val ids: List<String> = emptyList(),
    @SerializedName("autoReload") override val autoReload: Boolean = true,
    @SerializedName(value = "preloadBufferSize", alternate = ["bufferSize"])
    val preloadBufferSize: Int = 1
) : AdConfig
