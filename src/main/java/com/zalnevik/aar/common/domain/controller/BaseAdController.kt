/*
 * Wraps one ad alias as an AdSession that forwards all work to a preloader and a presenter.
 * Creating the controller registers it in the session store under its alias, and destroy tears
 * down the presenter, then the preloader, then unregisters. Preloading and readiness calls go only
 * to the preloader, display calls go only to the presenter, and create and setCallback reach both.
 */
package com.zalnevik.aar.common.domain.controller

import android.app.Activity
import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.model.AdShowOptions
import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.preloader.AdPreloader
import com.zalnevik.aar.common.domain.presenter.BaseAdPresenter
import com.zalnevik.aar.common.domain.session.AdSession
import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.infrastructure.preloader.NativeAdRuntimePreloader
import com.zalnevik.aar.utils.debug.Logger

abstract class BaseAdController(
    override val alias: String,
    override val type: AdType,
    private val sessionStore: AdSessionStore,
    private val preloader: AdPreloader,
    private val presenter: BaseAdPresenter
) : AdSession {

    /**
     * Runs from the base constructor, so the store holds this session before any subclass
     * initializers have run.
     */
    init {
        sessionStore.register(alias, this)
    }

    override fun create(activity: Activity, config: AdConfig) {
        preloader.create(activity, config)
        presenter.create(activity, config)
    }

    override fun setCallback(activity: Activity, callback: AdCallback?) {
        preloader.setCallback(callback)
        presenter.setCallback(activity, callback)
    }

    override fun preloadAll(activity: Activity) {
        preloader.preloadAll(activity)
    }

    override fun preloadOne(activity: Activity, adUnitId: String) {
        preloader.preloadOne(activity, adUnitId)
    }

    override fun isReady(): Boolean = preloader.isReady()

    /**
     * Null unless the preloader is a NativeAdRuntimePreloader; other preloaders report no adapter.
     */
    override val latestLoadedNativeMediationAdapter: String? get() =
        (preloader as? NativeAdRuntimePreloader)?.getLatestLoadedMediationAdapter()

    /**
     * Readiness is only logged here; show goes to the presenter whatever isReady returns.
     */
    override fun show(activity: Activity, options: AdShowOptions): Boolean {
        Logger.d(TRACE_TAG, "show CONTROLLER START | alias=$alias | type=$type | options=${options.javaClass.simpleName} | isReady=${preloader.isReady()}")
        val result = presenter.show(activity, options)
        Logger.d(TRACE_TAG, "show CONTROLLER END | alias=$alias | type=$type | result=$result")
        return result
    }

    override fun hide(activity: Activity?) {
        presenter.hide(activity)
    }

    /**
     * Unregisters last, so the alias stays in the store until both collaborators are destroyed.
     */
    override fun destroy() {
        presenter.destroy()
        preloader.destroy()
        sessionStore.unregister(alias)
    }

    private companion object {
        private const val TRACE_TAG = "AdsPublicApi"
    }
}
