/*
 * SINGLE and TRANSPARENT become OVERLAY variants when gameplay is not paused.
 */
package com.zalnevik.aar.features.fullscreen

/**
 * Supported fullscreen presentation mode.
 */
enum class FullscreenMode {
    SINGLE,

    TRANSPARENT,

    MULTIPLE,

    SEQUENCE,

    OVERLAY,

    OVERLAY_TRANSPARENT
}
