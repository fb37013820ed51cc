/*
 * Ad format kinds; from trims and uppercases text, so " banner " maps to BANNER.
 */
package com.zalnevik.aar.common.domain.model

enum class AdType {
    BANNER,
    FULLSCREEN,
    POPUP,
    COLLAPSE,
    INTERSTITIAL;

    companion object {
        fun from(raw: String): AdType = valueOf(raw.trim().uppercase())
    }
}
