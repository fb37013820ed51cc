/*
 * Declares ad lifecycle hooks, each keyed by an alias; every method has an empty default body, so
 * an implementer overrides only the events it cares about.
 */
package com.zalnevik.aar.common.domain.callback

interface AdCallback {
    fun onStateChanged(alias: String, state: String) {}
    fun onLoaded(alias: String, payload: Any?) {}
    fun onFailed(alias: String, adUnit: String, errorCode: Int, error: String) {}
    fun onDisplayable(alias: String) {}
    fun onOpened(alias: String, payload: Any?) {}
    fun onDisplayed(alias: String, payload: Any?) {}
    fun onClicked(alias: String, payload: Any?) {}
    fun onClosed(alias: String, payload: Any?) {}
    fun onPaidImpression(alias: String, payload: Any?, paidPayload: Any?) {}
}
