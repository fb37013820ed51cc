/*
 * Opens the dedicated fullscreen activity path; its Boolean becomes the show result.
 */
package com.zalnevik.aar.features.fullscreen

import android.app.Activity

interface FullscreenAdNavigator {
    fun launch(activity: Activity, alias: String, options: FullscreenShowOptions): Boolean
}
