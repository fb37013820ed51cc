/*
 * Places a popup container either in a separate window through OverlayWindowHost or inside the
 * activity's content FrameLayout, and makes that choice on every show by whether a fullscreen ad
 * is visible. Passing the returned container back as currentContainer on the next show reuses it.
 * It is then moved between the two layers, and only the ad view inside it is swapped. Each failure
 * path calls onAddFailure and returns null, and hide detaches the container from whichever layer
 * holds it.
 */
package com.zalnevik.aar.features.popup.ui

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalnevik.aar.infrastructure.rendering.OverlayWindowHost
import com.zalnevik.aar.infrastructure.rendering.OverlayZOrderCoordinator
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Hosts popup container either in WindowManager or in activity content root.
 *
 * Maintainer boundary (MUST KEEP):
 * - This object owns where popup is attached
 * - It must not own close behavior, retry, or session lifecycle
 * - It may branch on fullscreen visibility, but that decision is layer-only
 */
internal object PopupOverlayHost {
    private const val TRACE_TAG = "AdsPublicApi"

    /**
     * While a fullscreen ad is visible (per [OverlayZOrderCoordinator.isFullscreenVisible]),
     * the popup is attached to the activity content root instead of a window overlay.
     */
    fun show(
        activity: Activity,
        currentContainer: FrameLayout?,
        adView: NativeAdView,
        widthPx: Int,
        heightPx: Int,
        xDp: Float,
        yDp: Float,
        density: Float,
        onAddFailure: () -> Unit
    ): FrameLayout? {
        // Read once per call, so a later change in fullscreen visibility does not move the
        // container until show is called again.
        val belowFullscreenVisible = OverlayZOrderCoordinator.isFullscreenVisible()
        Logger.d(
            TRACE_TAG,
            "popup HOST SHOW START | currentContainer=${currentContainer != null} | width=$widthPx | height=$heightPx | xDp=$xDp | yDp=$yDp | density=$density | belowFullscreen=$belowFullscreenVisible"
        )
        return if (belowFullscreenVisible) {
            showInActivityContent(
                activity = activity,
                currentContainer = currentContainer,
                adView = adView,
                widthPx = widthPx,
                heightPx = heightPx,
                xDp = xDp,
                yDp = yDp,
                density = density,
                onAddFailure = onAddFailure
            )
        } else {
            showInWindow(
                activity = activity,
                currentContainer = currentContainer,
                adView = adView,
                widthPx = widthPx,
                heightPx = heightPx,
                xDp = xDp,
                yDp = yDp,
                density = density,
                onAddFailure = onAddFailure
            )
        }
    }

    private fun showInWindow(
        activity: Activity,
        currentContainer: FrameLayout?,
        adView: NativeAdView,
        widthPx: Int,
        heightPx: Int,
        xDp: Float,
        yDp: Float,
        density: Float,
        onAddFailure: () -> Unit
    ): FrameLayout? {
        // On a first window show, a new container and new params are built. A failed add returns
        // null, so no container comes back to the caller.
        if (currentContainer == null) {
            val container = PopupOverlayUiFactory.createOverlayContainer(
                activity = activity,
                adView = adView,
                widthPx = widthPx,
                heightPx = heightPx
            )
            val params = PopupOverlayUiFactory.createOverlayParams(
                widthPx = widthPx,
                heightPx = heightPx,
                xDp = xDp,
                yDp = yDp,
                density = density
            )
            val added = OverlayWindowHost.add(activity, container, params)
            if (!added) {
                Logger.e(TRACE_TAG, "popup HOST SHOW FAILED | reason=window_add_failed")
                onAddFailure()
                return null
            }
            Logger.d(
                TRACE_TAG,
                "popup HOST SHOW ADDED | newContainer=true | layer=window"
            )
            return container
        }

        // On reuse, the new ad view is swapped in and the params are computed again, so a changed
        // size or offset takes effect.
        OverlayWindowHost.replaceContent(currentContainer, adView)
        val params = PopupOverlayUiFactory.createOverlayParams(
            widthPx = widthPx,
            heightPx = heightPx,
            xDp = xDp,
            yDp = yDp,
            density = density
        )
        // A container held by a view parent is moved into a window, a detached one
        // is added, and one already hosted by a window is updated in place.
        val attached = if (currentContainer.parent is ViewGroup) {
            (currentContainer.parent as? ViewGroup)?.removeView(currentContainer)
            OverlayWindowHost.add(activity, currentContainer, params)
        } else if (currentContainer.parent == null) {
            OverlayWindowHost.add(activity, currentContainer, params)
        } else {
            OverlayWindowHost.update(activity, currentContainer, params)
        }
        Logger.d(
            TRACE_TAG,
            "popup HOST SHOW UPDATED | result=$attached | layer=window"
        )
        // A container that could not be added to a window is not shown, as on first show.
        if (!attached && currentContainer.parent == null) {
            onAddFailure()
            return null
        }
        // Also reached when update returns false while the container still has a parent; in that
        // case the container is returned as shown.
        return currentContainer
    }

    private fun showInActivityContent(
        activity: Activity,
        currentContainer: FrameLayout?,
        adView: NativeAdView,
        widthPx: Int,
        heightPx: Int,
        xDp: Float,
        yDp: Float,
        density: Float,
        onAddFailure: () -> Unit
    ): FrameLayout? {
        // On this path the popup becomes an ordinary child of the content root, in the activity's
        // own view tree rather than a separate window.
        val contentRoot = activity.findViewById<FrameLayout?>(android.R.id.content)
        if (contentRoot == null) {
            Logger.e(
                TRACE_TAG,
                "popup HOST SHOW BELOW_FULLSCREEN FAILED | reason=content_root_null"
            )
            onAddFailure()
            return null
        }

        // A new container is built around adView, so its content is replaced only when a container
        // is reused.
        val container = currentContainer ?: PopupOverlayUiFactory.createOverlayContainer(
            activity = activity,
            adView = adView,
            widthPx = widthPx,
            heightPx = heightPx
        )
        if (currentContainer != null) {
            OverlayWindowHost.replaceContent(container, adView)
        }

        val layoutParams = createContentLayoutParams(
            widthPx = widthPx,
            heightPx = heightPx,
            xDp = xDp,
            yDp = yDp,
            density = density
        )
        // addView throws if the child still has a parent. Any exception here ends in onAddFailure
        // and a null result.
        return try {
            // There are four cases. Already in the content root: only the layout params change. In
            // another ViewGroup: it is moved. Detached: it is added. Under a parent that is not a
            // ViewGroup, as with a window's root view: it is removed from the window first. The
            // contentRoot case must stay before the ViewGroup case, because the content root is
            // itself a ViewGroup.
            when (container.parent) {
                contentRoot -> {
                    container.layoutParams = layoutParams
                }
                is ViewGroup -> {
                    (container.parent as ViewGroup).removeView(container)
                    contentRoot.addView(container, layoutParams)
                }
                null -> {
                    contentRoot.addView(container, layoutParams)
                }
                else -> {
                    // The container is still hosted by a window overlay; detach it there first.
                    OverlayWindowHost.remove(activity, container, false)
                    contentRoot.addView(container, layoutParams)
                }
            }
            Logger.d(
                TRACE_TAG,
                "popup HOST SHOW ADDED | newContainer=${currentContainer == null} | layer=activity_content_below_fullscreen"
            )
            container
        } catch (e: Exception) {
            Logger.e(
                TRACE_TAG,
                "popup HOST SHOW BELOW_FULLSCREEN FAILED | error=${e.message}"
            )
            onAddFailure()
            null
        }
    }

    /**
     * Removes the container from its view parent if it has one, otherwise from the window host.
     * Each show path detaches the container from one layer before adding it to the other.
     */
    fun hide(activity: Activity?, container: FrameLayout?) {
        // A null activity leaves the container where it is, even if it is still attached.
        if (activity == null || container == null) return

        val parent = container.parent as? ViewGroup
        if (parent != null) {
            parent.removeView(container)
            return
        }

        OverlayWindowHost.remove(activity, container)
    }

    private fun createContentLayoutParams(
        widthPx: Int,
        heightPx: Int,
        xDp: Float,
        yDp: Float,
        density: Float
    ): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(widthPx, heightPx).apply {
            // Anchored at bottom-start, so the dp offsets act as margins from the left and bottom
            // edges. At density 2.5, xDp 16 gives a leftMargin of 40 px; toInt truncates, so 16.3
            // dp also gives 40, not 40.75.
            gravity = Gravity.BOTTOM or Gravity.START
            leftMargin = (xDp * density).toInt()
            bottomMargin = (yDp * density).toInt()
        }
    }
}
