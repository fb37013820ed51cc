/*
 * Popup show options: only layoutName is required. Times, position and size default to zero, and
 * autoClose false selects manual close.
 */
package com.zalnevik.aar.features.popup

import com.zalnevik.aar.common.domain.model.AdShowOptions

data class PopupShowOptions(
    val layoutName: String,
    val timeShow: Long = 0L,
    val timeReload: Long = 0L,
    val xDp: Float = 0f,
    val yDp: Float = 0f,
    val adWidthDp: Float = 0f,
    val adHeightDp: Float = 0f,
    val autoClose: Boolean = false,
) : AdShowOptions
