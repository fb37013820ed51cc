package com.zalnevik.aar.common.domain.presenter

import android.app.Activity
import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.model.AdShowOptions

/**
 * Provider-agnostic contract for a single ad format.
 *
 * - [create] makes the presenter usable for the host Activity.
 * - [setCallback] wires the ad callback.
 * - [show] / [hide] display and conceal the ad; [show] reports whether
 *   the ad was shown.
 * - [destroy] releases held references.
 */
interface BaseAdPresenter {
    fun create(activity: Activity, config: AdConfig)

    fun destroy()

    fun hide(activity: Activity?)

    /**
     * Needs the host Activity, unlike the preloader's setCallback.
     */
    fun setCallback(
        activity: Activity,
        callback: AdCallback?,
    )

    /**
     * Per-call settings come through [options], separate from the [AdConfig] passed to [create].
     */
    fun show(
        activity: Activity,
        options: AdShowOptions,
    ): Boolean
}
