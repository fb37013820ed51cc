/*
 * Lets an overlay ask its host, by alias, to pause or resume.
 */
package com.zalnevik.aar.features.fullscreen

interface OverlayPauseHost {
    fun onOverlayPauseRequested(alias: String)
    fun onOverlayResumeRequested(alias: String)
}
