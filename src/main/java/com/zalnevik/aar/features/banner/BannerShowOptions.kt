/*
 * Banner display options.
 */
package com.zalnevik.aar.features.banner

import com.zalnevik.aar.common.domain.model.AdShowOptions

data class BannerShowOptions(
    val layoutNames: List<String> = emptyList(),
    val timeReload: Int = 0,
    val timeCountdown: Int = 5
) : AdShowOptions {
    /**
     * Trims each name, removes blanks, then removes duplicates in first-seen order; for example,
     * [" a", "", "a "] gives ["a"].
     */
    fun resolvedLayoutNames(): List<String> {
        return layoutNames
            .map(String::trim)
            .filter(String::isNotBlank)
            .distinct()
    }
}
