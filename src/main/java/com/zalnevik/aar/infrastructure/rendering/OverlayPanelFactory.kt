/*
 * Builds the two pieces an overlay panel needs: a fixed-size FrameLayout that wraps the content
 * view, and the WindowManager.LayoutParams that size and place the window. OverlayWindowHost.add
 * takes both.
 */
package com.zalnevik.aar.infrastructure.rendering

import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

object OverlayPanelFactory {
    fun createSizedContainer(
        activity: Activity,
        content: View,
        widthPx: Int,
        heightPx: Int,
    ): FrameLayout {
        return FrameLayout(activity).apply {
            // The container gets the exact pixel size, and the content is stretched to fill it
            // with MATCH_PARENT.
            layoutParams = FrameLayout.LayoutParams(widthPx, heightPx)
            addView(
                content,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )
            )
        }
    }

    /**
     * With the default BOTTOM or START gravity, xPx is an offset from the start edge and yPx an
     * offset up from the bottom edge. FLAG_NOT_FOCUSABLE keeps key input with the activity's own
     * window.
     */
    fun createPositionedLayoutParams(
        widthPx: Int,
        heightPx: Int,
        xPx: Int,
        yPx: Int,
        gravity: Int = Gravity.BOTTOM or Gravity.START,
        flags: Int = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
        type: Int = WindowManager.LayoutParams.TYPE_APPLICATION,
        format: Int = PixelFormat.TRANSLUCENT,
    ): WindowManager.LayoutParams {
        return WindowManager.LayoutParams(
            widthPx,
            heightPx,
            type,
            flags,
            format,
        ).apply {
            this.gravity = gravity
            this.x = xPx
            this.y = yPx
        }
    }
}
