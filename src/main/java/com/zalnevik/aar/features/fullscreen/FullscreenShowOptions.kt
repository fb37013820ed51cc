/*
 * Holds the options for showing a fullscreen ad, gives every field a default, and cleans up the
 * requested layout names.
 */
package com.zalnevik.aar.features.fullscreen

import com.zalnevik.aar.common.domain.model.AdShowOptions

data class FullscreenShowOptions(
    val mode: FullscreenMode = FullscreenMode.SINGLE,
    val layoutNames: List<String> = emptyList(),
    val duration: Int = 0,
    val durations: IntArray = IntArray(0),
    val orientation: String = "auto",
    val pauseGameplay: Boolean = true,
    val enableAdComeback: Boolean = true
) : AdShowOptions {
    /**
     * Trims each name, drops blank ones and keeps the first copy of each duplicate, so [" a", "a
     * ", ""] gives ["a"].
     */
    fun resolvedLayoutNames(): List<String> {
        return layoutNames
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
    }
}
