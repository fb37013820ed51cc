/*
 * Collapse show settings that the presenter accepts from show. The defaults are mode HEIGHT_45,
 * zero close and reload times, reload on, and threshold 1. The Int times are converted to Long
 * before they reach the renderer.
 */
package com.zalnevik.aar.features.collapse

import com.zalnevik.aar.common.domain.model.AdShowOptions

data class CollapseShowOptions(
    val layoutName: String,
    val mode: CollapseMode = CollapseMode.HEIGHT_45,
    val timeClose: Int = 0,
    val timeReload: Int = 0,
    val enableReload: Boolean = true,
    val threshold: Int = 1,
) : AdShowOptions
