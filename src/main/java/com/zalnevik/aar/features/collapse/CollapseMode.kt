/*
 * Chooses which of the presenter's two overlay variants a collapse show uses.
 */
package com.zalnevik.aar.features.collapse

enum class CollapseMode {
    HEIGHT_45,
    HEIGHT_35,
}
