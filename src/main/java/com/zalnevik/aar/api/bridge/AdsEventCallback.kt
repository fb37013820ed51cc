/*
 * Declares a single-method listener taking an alias, event name and JSON payload.
 */
package com.zalnevik.aar.api.bridge

fun interface AdsEventCallback {
    fun onEvent(alias: String, event: String, payloadJson: String)
}
