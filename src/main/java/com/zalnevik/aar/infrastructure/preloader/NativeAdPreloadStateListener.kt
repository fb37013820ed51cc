/*
 * Defines the callback through which a native ad preloader reports preload state changes for an
 * alias and ad unit.
 */
package com.zalnevik.aar.infrastructure.preloader

interface NativeAdPreloadStateListener {
    fun onNativeAdPreloadStateChanged(
        alias: String,
        adUnitId: String,
        state: String,
        errorCode: Int? = null,
        errorMessage: String? = null,
        silent: Boolean = false,
    )
}
