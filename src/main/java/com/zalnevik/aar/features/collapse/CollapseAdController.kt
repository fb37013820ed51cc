/*
 * Binds an alias to the collapse ad type and adds collapse-specific actions on top of the shared
 * controller behaviour. Loading goes through the runtime preloader, and display goes through the
 * collapse presenter. Callbacks and the two height variants are sent straight to those
 * collaborators.
 */
package com.zalnevik.aar.features.collapse

import android.app.Activity
import com.zalnevik.aar.common.domain.controller.BaseAdController
import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.infrastructure.callback.CollapseCallbackRelay
import com.zalnevik.aar.infrastructure.preloader.NativeAdRuntimePreloader

class CollapseAdController(
    alias: String,
    sessionStore: AdSessionStore,
    private val collapsePreloader: NativeAdRuntimePreloader,
    private val collapsePresenter: CollapseAdPresenter,
) : BaseAdController(
    alias = alias,
    type = AdType.COLLAPSE,
    sessionStore = sessionStore,
    preloader = collapsePreloader,
    presenter = collapsePresenter,
) {

    fun setNativeCallback(activity: Activity, callback: OverlayCollapseNativeAdCallback?) {
        // The preloader gets the callback wrapped in a relay, and a null callback clears it there.
        // The presenter gets the raw callback but ignores null, and it also ignores the call until
        // its renderer has been created.
        collapsePreloader.setCallback(callback?.let(::CollapseCallbackRelay))
        collapsePresenter.setNativeCallback(activity, callback)
    }

    /**
     * Unlike show with options, this passes the times as Long without conversion, and it does
     * nothing if the presenter has no renderer yet.
     */
    fun show45(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeReload: Long,
        enableReload: Boolean,
        closeThreshold: Int,
    ) {
        collapsePresenter.show45(activity, layoutName, timeClose, timeReload, enableReload, closeThreshold)
    }

    fun show35(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeReload: Long,
        enableReload: Boolean,
        closeThreshold: Int,
    ) {
        collapsePresenter.show35(activity, layoutName, timeClose, timeReload, enableReload, closeThreshold)
    }

    fun stopCollapse() {
        collapsePresenter.stopCollapse()
    }
}
