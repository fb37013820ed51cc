/*
 * Show options for an interstitial ad, with immersive mode on by default.
 */
package com.zalnevik.aar.features.interstitial

import com.zalnevik.aar.common.domain.model.AdShowOptions

data class InterstitialShowOptions(
    val immersiveMode: Boolean = true
) : AdShowOptions
