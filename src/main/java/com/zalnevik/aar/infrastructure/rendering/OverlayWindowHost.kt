/*
 * Attaches, updates and detaches overlay containers as separate windows through the activity's
 * WindowManager. Panel window types get their parent token filled in first. Immersive mode is
 * reapplied after each successful change, and every operation reports success as a Boolean instead
 * of throwing. Add a container before updating it, and use the same container instance for every
 * later update and remove.
 */
package com.zalnevik.aar.infrastructure.rendering

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import com.zalnevik.aar.utils.debug.Logger

object OverlayWindowHost {
    private const val TRACE_TAG = "AdsPublicApi"

    fun add(
        activity: Activity,
        container: FrameLayout,
        params: WindowManager.LayoutParams,
        onError: ((Exception) -> Unit)? = null,
        restoreImmersive: Boolean = true,
    ): Boolean {
        // The params object passed in is changed in place, so the caller's copy keeps the token
        // that was set.
        preparePanelWindowParams(activity, params)
        Logger.d(
            TRACE_TAG,
            "overlay WINDOW_ADD START | width=${params.width} | height=${params.height} | type=${params.type} | flags=${params.flags} | gravity=${params.gravity} | x=${params.x} | y=${params.y}",
        )

        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (windowManager == null) {
            Logger.e(TRACE_TAG, "overlay WINDOW_ADD FAILED | reason=window_manager_null")
            return false
        }

        // Immersive mode is restored only after addView succeeds. A failure is logged, passed to
        // onError and returned as false.
        return try {
            windowManager.addView(container, params)
            if (restoreImmersive) {
                restoreImmersiveMode(activity)
            }
            Logger.d(TRACE_TAG, "overlay WINDOW_ADD SUCCESS")
            true
        } catch (e: Exception) {
            Logger.e(TRACE_TAG, "overlay WINDOW_ADD FAILED | error=${e.message}")
            onError?.invoke(e)
            false
        }
    }

    fun update(
        activity: Activity,
        container: FrameLayout,
        params: WindowManager.LayoutParams,
        restoreImmersive: Boolean = true,
    ): Boolean {
        preparePanelWindowParams(activity, params)
        Logger.d(
            TRACE_TAG,
            "overlay WINDOW_UPDATE START | width=${params.width} | height=${params.height} | type=${params.type} | flags=${params.flags} | gravity=${params.gravity} | x=${params.x} | y=${params.y}",
        )

        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (windowManager == null) {
            Logger.e(TRACE_TAG, "overlay WINDOW_UPDATE FAILED | reason=window_manager_null")
            return false
        }

        // Unlike add, this has no error callback, and the exception detail is not logged.
        return try {
            windowManager.updateViewLayout(container, params)
            if (restoreImmersive) {
                restoreImmersiveMode(activity)
            }
            Logger.d(TRACE_TAG, "overlay WINDOW_UPDATE SUCCESS")
            true
        } catch (_: Exception) {
            Logger.e(TRACE_TAG, "overlay WINDOW_UPDATE FAILED")
            false
        }
    }

    /**
     * A null container makes this a no-op. The new view replaces all existing children and fills
     * the container.
     */
    fun replaceContent(container: FrameLayout?, view: View) {
        container?.removeAllViews()
        container?.addView(
            view,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
        )
    }

    /**
     * A null activity or a missing WindowManager returns false without touching the container.
     */
    fun remove(activity: Activity?, container: FrameLayout, restoreImmersive: Boolean = true): Boolean {
        val windowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            ?: return false
        return try {
            // removeViewImmediate detaches synchronously. If it throws, plain removeView is tried
            // once, and only when both fail is false returned.
            windowManager.removeViewImmediate(container)
            if (restoreImmersive) activity?.let { restoreImmersiveMode(it) }
            true
        } catch (_: Exception) {
            try {
                windowManager.removeView(container)
                if (restoreImmersive) activity?.let { restoreImmersiveMode(it) }
                true
            } catch (_: Exception) {
                false
            }
        }
    }

    /**
     * Panel and sub-panel windows must be attached to a parent window, so an unset token is taken
     * from the activity's decor view. If that view is not attached yet, the token stays null, and
     * the add can then fail and end in the catch.
     */
    private fun preparePanelWindowParams(activity: Activity, params: WindowManager.LayoutParams) {
        if ((params.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL ||
                params.type == WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL) &&
            params.token == null
        ) {
            params.token = activity.window?.decorView?.windowToken
        }
    }

    /**
     * Every path that restores immersive mode goes through this method, so the behaviour is
     * changed in one place.
     */
    private fun restoreImmersiveMode(activity: Activity) {
        ImmersiveModeController.applyAndReassert(activity)
    }
}
