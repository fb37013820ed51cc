/*
 * Shows one preloaded interstitial at a time for an alias. show gets a ready ad from the
 * preloader, starts an InterstitialUiGuard, applies immersive mode, attaches a
 * FullScreenContentCallback and then calls the SDK show. isShowing blocks any second show until
 * the ad is dismissed or fails, show throws, or destroy runs. zOrderRegistered pairs each shown
 * notice to OverlayZOrderCoordinator with exactly one hidden notice, even though marking is
 * attempted both before dispatch and in the SDK callback.
 */
package com.zalnevik.aar.features.interstitial

import android.app.Activity
import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.model.AdShowOptions
import com.zalnevik.aar.common.domain.presenter.BaseAdPresenter
import com.zalnevik.aar.infrastructure.preloader.InterstitialRuntimePreloader
import com.zalnevik.aar.infrastructure.rendering.AdZOrderTrace
import com.zalnevik.aar.infrastructure.rendering.ImmersiveModeController
import com.zalnevik.aar.infrastructure.rendering.OverlayZOrderCoordinator
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialAdPresenter(
    private val alias: String,
    private val preloader: InterstitialRuntimePreloader
) : BaseAdPresenter {

    companion object {
        private const val TAG = "InterstitialPresenter"
    }

    private var config: InterstitialAdConfig? = null
    private var callback: AdCallback? = null

    /**
     * Set to true just before SDK work begins and reset on dismissal, on show failure, on an
     * exception or in destroy; while it is true, show returns false.
     */
    private var isShowing = false
    /**
     * Records whether the coordinator has been told the top fullscreen layer is shown, so that
     * mark and clear each notify at most once per cycle.
     */
    private var zOrderRegistered = false
    /**
     * Holds the guard for the current show; it is replaced on each show and stopped on every exit
     * path.
     */
    private var uiGuard: InterstitialUiGuard? = null

    override fun create(
        activity: Activity,
        config: AdConfig
    ) {
        // Any other AdConfig type makes error() throw IllegalStateException, so create fails
        // immediately.
        this.config = config as? InterstitialAdConfig
            ?: error("Only InterstitialAdConfig is supported")
    }

    override fun setCallback(
        activity: Activity,
        callback: AdCallback?
    ) {
        this.callback = callback
    }

    override fun show(activity: Activity, options: AdShowOptions): Boolean {
        // The check comes before polling, so a skipped call leaves the preloader untouched.
        if (isShowing) {
            AdZOrderTrace.log(
                event = "INTERSTITIAL SHOW_SKIPPED",
                surface = "INTERSTITIAL",
                position = "TOP_FULLSCREEN",
                alias = alias,
                activity = activity,
                detail = "reason=already_showing"
            )
            Logger.w(TAG, "show skipped | alias=$alias | reason=already_showing")
            return false
        }

        // A null result means no ad is ready, and the not-ready failure path follows.
        val ad = preloader.pollReadyAd()

        if (ad == null) {
            AdZOrderTrace.log(
                event = "INTERSTITIAL SHOW_FAILED",
                surface = "INTERSTITIAL",
                position = "TOP_FULLSCREEN",
                alias = alias,
                activity = activity,
                detail = "reason=not_ready"
            )
            // No ad unit was chosen, so the failure carries an empty ad unit and code -1.
            callback?.onFailed(alias, "", -1, "Interstitial not ready")
            return false
        }

        AdZOrderTrace.log(
            event = "INTERSTITIAL SHOW_REQUEST",
            surface = "INTERSTITIAL",
            position = "TOP_FULLSCREEN_ABOVE_FULLSCREEN_OVERLAY",
            alias = alias,
            activity = activity,
            detail = "adUnit=${ad.info.adUnitId}"
        )

        // The flag is set before any SDK call, so a show that re-enters during dispatch is
        // skipped.
        isShowing = true

        // A guard left over from an earlier show is stopped before a new one starts on this
        // activity's application.
        uiGuard?.stop()
        uiGuard = InterstitialUiGuard(activity.application).also {
            it.start(activity)
        }

        ImmersiveModeController.applyAndReassert(activity)

        // Options that are not InterstitialShowOptions fall back to immersive mode on.
        ad.ad.setImmersiveMode((options as? InterstitialShowOptions)?.immersiveMode ?: true)
        ad.ad.fullScreenContentCallback = object : FullScreenContentCallback() {

            override fun onAdShowedFullScreenContent() {
                // show has normally registered already, so this call only notifies again if the
                // registration was cleared in between.
                markInterstitialFullscreenShown(activity = activity, adUnit = ad.info.adUnitId)
                AdZOrderTrace.log(
                    event = "INTERSTITIAL DISPLAYED_CALLBACK",
                    surface = "INTERSTITIAL",
                    position = "TOP_FULLSCREEN_ABOVE_FULLSCREEN_OVERLAY",
                    alias = alias,
                    activity = activity,
                    detail = "adUnit=${ad.info.adUnitId}"
                )
                // Immersive flags are applied again once the ad's own content is on screen.
                ImmersiveModeController.applyAndReassert(activity)
                callback?.onDisplayed(alias, ad.info)
            }

            override fun onAdClicked() {
                AdZOrderTrace.log(
                    event = "INTERSTITIAL CLICKED",
                    surface = "INTERSTITIAL",
                    position = "TOP_FULLSCREEN_ABOVE_FULLSCREEN_OVERLAY",
                    alias = alias,
                    activity = activity,
                    detail = "adUnit=${ad.info.adUnitId}"
                )
                // Each click is reported to the callback as clicked and then as opened.
                callback?.onClicked(alias, ad.info)
                callback?.onOpened(alias, ad.info)
            }

            override fun onAdDismissedFullScreenContent() {
                // The flag is reset before onClosed runs, so a new show started from within
                // onClosed passes the isShowing check.
                isShowing = false
                clearInterstitialFullscreenZOrder(
                    activity = activity,
                    adUnit = ad.info.adUnitId,
                    reason = "dismissed"
                )
                uiGuard?.stop()
                uiGuard = null
                callback?.onClosed(alias, ad.info)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                isShowing = false
                AdZOrderTrace.log(
                    event = "INTERSTITIAL SHOW_FAILED",
                    surface = "INTERSTITIAL",
                    position = "TOP_FULLSCREEN",
                    alias = alias,
                    activity = activity,
                    detail = "adUnit=${ad.info.adUnitId} | code=${error.code} | message=${error.message}"
                )
                // This undoes the registration made before ad.show, so the coordinator receives a
                // matching hidden notice.
                clearInterstitialFullscreenZOrder(
                    activity = activity,
                    adUnit = ad.info.adUnitId,
                    reason = "failed_callback"
                )
                uiGuard?.stop()
                uiGuard = null
                callback?.onFailed(
                    alias,
                    ad.info.adUnitId,
                    error.code,
                    error.message
                )
            }
        }

        Logger.d(TAG, "show interstitial | alias=$alias | adUnit=${ad.info.adUnitId}")

        // Mark the fullscreen layer before SDK dispatch.
        markInterstitialFullscreenShown(activity = activity, adUnit = ad.info.adUnitId)

        // true only means the SDK call returned; a later failure arrives through
        // onAdFailedToShowFullScreenContent.
        return try {
            ad.ad.show(activity)
            AdZOrderTrace.log(
                event = "INTERSTITIAL SHOW_CALLED",
                surface = "INTERSTITIAL",
                position = "TOP_FULLSCREEN_ABOVE_FULLSCREEN_OVERLAY",
                alias = alias,
                activity = activity,
                detail = "adUnit=${ad.info.adUnitId}"
            )
            true
        } catch (e: Exception) {
            // Mirrors the failure callback: it resets the flag, clears the z-order registration,
            // stops the guard and reports code -1.
            isShowing = false
            AdZOrderTrace.log(
                event = "INTERSTITIAL SHOW_FAILED",
                surface = "INTERSTITIAL",
                position = "TOP_FULLSCREEN",
                alias = alias,
                activity = activity,
                detail = "adUnit=${ad.info.adUnitId} | exception=${e.message ?: "Interstitial show failed"}"
            )
            clearInterstitialFullscreenZOrder(
                activity = activity,
                adUnit = ad.info.adUnitId,
                reason = "exception"
            )
            uiGuard?.stop()
            uiGuard = null
            callback?.onFailed(
                alias,
                ad.info.adUnitId,
                -1,
                e.message ?: "Interstitial show failed"
            )
            false
        }
    }

    /**
     * Hiding leaves isShowing and the z-order registration untouched; only dismissal, failure or
     * destroy reset them.
     */
    override fun hide(activity: Activity?) {
        // no-op
    }

    /**
     * Runs without an activity, and the z-order clear still notifies the coordinator if a show had
     * been registered.
     */
    override fun destroy() {
        isShowing = false
        clearInterstitialFullscreenZOrder(reason = "destroy")
        uiGuard?.stop()
        uiGuard = null
        callback = null
        config = null
    }

    /**
     * Register interstitial in fullscreen zOrder.
     *
     * Notifies [OverlayZOrderCoordinator] once until the registration is cleared.
     */
    private fun markInterstitialFullscreenShown(
        activity: Activity? = null,
        adUnit: String? = null
    ) {
        // For example, show marks before ad.show and onAdShowedFullScreenContent marks again; the
        // second call returns here, so the coordinator gets one shown pair.
        if (zOrderRegistered) return
        zOrderRegistered = true
        AdZOrderTrace.log(
            event = "INTERSTITIAL TOP_SHOWN",
            surface = "INTERSTITIAL",
            position = "TOP_FULLSCREEN_ABOVE_FULLSCREEN_OVERLAY",
            alias = alias,
            activity = activity,
            detail = "adUnit=${adUnit ?: "null"} | action=notify_fullscreen_and_top_fullscreen"
        )
        // General fullscreen is notified before top fullscreen, and the clear path sends the
        // hidden notices in reverse order.
        OverlayZOrderCoordinator.notifyFullscreenShown()
        OverlayZOrderCoordinator.notifyTopFullscreenShown()
    }

    private fun clearInterstitialFullscreenZOrder(
        activity: Activity? = null,
        adUnit: String? = null,
        reason: String
    ) {
        // An early return means that destroy after a dismissal, or a failure after an exception,
        // sends no extra hidden notice.
        if (!zOrderRegistered) return
        zOrderRegistered = false
        AdZOrderTrace.log(
            event = "INTERSTITIAL TOP_HIDDEN",
            surface = "INTERSTITIAL",
            position = "TOP_FULLSCREEN_REMOVED_REVEALS_FULLSCREEN_OVERLAY_IF_PRESENT",
            alias = alias,
            activity = activity,
            detail = "adUnit=${adUnit ?: "null"} | reason=$reason"
        )
        OverlayZOrderCoordinator.notifyTopFullscreenHidden()
        OverlayZOrderCoordinator.notifyFullscreenHidden()
    }
}
