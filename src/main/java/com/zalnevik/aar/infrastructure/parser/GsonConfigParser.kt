/*
 * Implements the parser with Gson, picking the target class from the ad type. Interstitial configs
 * get their own class, while the other four types share AndroidNAConfig. Show options fall back to
 * default instances when the JSON is null or blank. Banner and fullscreen options are then
 * post-processed so their layout names come from resolvedLayoutNames().
 */
package com.zalnevik.aar.infrastructure.parser

import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.model.AdShowOptions
import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.model.AndroidNAConfig
import com.zalnevik.aar.features.banner.BannerShowOptions
import com.zalnevik.aar.features.collapse.CollapseShowOptions
import com.zalnevik.aar.features.fullscreen.FullscreenShowOptions
import com.zalnevik.aar.features.interstitial.InterstitialAdConfig
import com.zalnevik.aar.features.interstitial.InterstitialShowOptions
import com.zalnevik.aar.features.popup.PopupShowOptions
import com.google.gson.Gson

class GsonConfigParser(
    private val gson: Gson = Gson()
) : ConfigParser {

    override fun parseConfig(type: AdType, json: String): AdConfig {
        return when (type) {
            AdType.INTERSTITIAL -> gson.fromJson(json, InterstitialAdConfig::class.java)
            AdType.BANNER,
            AdType.FULLSCREEN,
            AdType.POPUP,
            AdType.COLLAPSE -> gson.fromJson(json, AndroidNAConfig::class.java)
        }
    }

    override fun parseShowOptions(type: AdType, json: String?): AdShowOptions {
        // Null, empty or whitespace-only JSON skips Gson entirely and yields a default instance
        // for the type.
        if (json.isNullOrBlank()) {
            return when (type) {
                AdType.INTERSTITIAL -> InterstitialShowOptions()
                AdType.BANNER -> BannerShowOptions()
                AdType.FULLSCREEN -> FullscreenShowOptions()
                // Popup and collapse options take a constructor argument, passed here as an empty
                // string.
                AdType.POPUP -> PopupShowOptions("")
                AdType.COLLAPSE -> CollapseShowOptions("")
            }
        }

        return when (type) {
            AdType.INTERSTITIAL -> gson.fromJson(json, InterstitialShowOptions::class.java)
            AdType.BANNER -> parseBannerShowOptions(json)
            AdType.FULLSCREEN -> parseFullscreenShowOptions(json)
            AdType.POPUP -> gson.fromJson(json, PopupShowOptions::class.java)
            AdType.COLLAPSE -> gson.fromJson(json, CollapseShowOptions::class.java)
        }
    }

    /**
     * Uses the same Gson instance as parsing, so serialization follows its settings.
     */
    override fun toJson(value: Any?): String = gson.toJson(value)

    /**
     * Parses banner options, then returns a copy whose layoutNames is replaced by what
     * resolvedLayoutNames() returns on the parsed object.
     */
    private fun parseBannerShowOptions(json: String): BannerShowOptions {
        val options = gson.fromJson(json, BannerShowOptions::class.java)
        return options.copy(layoutNames = options.resolvedLayoutNames())
    }

    private fun parseFullscreenShowOptions(json: String): FullscreenShowOptions {
        val options = gson.fromJson(json, FullscreenShowOptions::class.java)
        return options.copy(layoutNames = options.resolvedLayoutNames())
    }
}
