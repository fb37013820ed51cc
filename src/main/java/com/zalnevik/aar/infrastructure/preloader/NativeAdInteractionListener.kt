package com.zalnevik.aar.infrastructure.preloader

/**
 * Listener for native ad lifecycle events.
 */
interface NativeAdInteractionListener {
    /**
     * Empty default bodies let implementers override only the events they need.
     */
    fun onNativeAdClosed(alias: String, adUnitId: String) {}
    fun onNativeAdOpened(alias: String, adUnitId: String) {}
    fun onNativeAdClicked(alias: String, adUnitId: String) {}
}
