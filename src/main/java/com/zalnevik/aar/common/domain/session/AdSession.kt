/*
 * Declares one ad session, identified by an alias and an ad type. Callers create it with an
 * activity and a config, preload ads, check readiness, show or hide it, and destroy it.
 */
package com.zalnevik.aar.common.domain.session

import android.app.Activity
import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.model.AdShowOptions
import com.zalnevik.aar.common.domain.model.AdType

interface AdSession {
    val alias: String
    val type: AdType
    fun create(activity: Activity, config: AdConfig)
    fun destroy()
    fun setCallback(activity: Activity, callback: AdCallback?)
    fun preloadAll(activity: Activity)
    fun preloadOne(activity: Activity, adUnitId: String)
    fun isReady(): Boolean
    /**
     * The default getter returns null, so implementations may leave this unoverridden.
     */
    val latestLoadedNativeMediationAdapter: String?
        get() = null
    fun show(activity: Activity, options: AdShowOptions): Boolean
    fun hide(activity: Activity?)
}
