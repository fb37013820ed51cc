/*
 * Manages the one piece of ad content in a container: prepare empties it and hides the shimmer,
 * show resets the view's alpha and scale before adding it, and clear empties it.
 */
package com.zalnevik.aar.features.fullscreen.ui

import android.view.View
import android.view.ViewGroup

object FullscreenContainerHost {

    fun prepare(container: ViewGroup, shimmer: View?) {
        container.removeAllViews()
        shimmer?.visibility = View.GONE
    }

    fun show(container: ViewGroup, contentView: View) {
        contentView.alpha = 1f
        contentView.scaleX = 1f
        contentView.scaleY = 1f
        container.addView(contentView)
        container.visibility = View.VISIBLE
    }

    fun clear(container: ViewGroup, hideContainer: Boolean = false) {
        container.removeAllViews()
        if (hideContainer) container.visibility = View.GONE
    }
}
