/*
 * Keeps two counts of visible fullscreen overlays, an ordinary tier and a top tier, and tells
 * registered callbacks only when a count moves between zero and nonzero. Each overlay is expected
 * to send one shown call and one hidden call, and hidden calls at zero are ignored, so the counts
 * never go below zero. Every public method synchronizes on the object, so counter updates and
 * listener callbacks run under the same lock on the caller's thread. A new listener is told the
 * current state as soon as it is registered.
 */
package com.zalnevik.aar.infrastructure.rendering

import java.util.concurrent.CopyOnWriteArraySet

object OverlayZOrderCoordinator {
    /**
     * Holds shown calls minus accepted hidden calls; visible means the count is greater than zero.
     */
    private var fullscreenCount = 0
    private var topFullscreenCount = 0
    /**
     * A copy-on-write set iterates over a snapshot, so a listener that removes itself during
     * notification does not break the loop, and adding the same lambda instance twice keeps one
     * entry.
     */
    private val listeners = CopyOnWriteArraySet<(Boolean) -> Unit>()
    private val topFullscreenListeners = CopyOnWriteArraySet<(Boolean) -> Unit>()

    @Synchronized
    fun isFullscreenVisible(): Boolean = fullscreenCount > 0

    @Synchronized
    fun isTopFullscreenVisible(): Boolean = topFullscreenCount > 0

    @Synchronized
    fun snapshotString(): String = buildString {
        append("fullscreenVisible=")
        append(isFullscreenVisible())
        append(" | topFullscreenVisible=")
        append(isTopFullscreenVisible())
        append(" | fullscreenCount=")
        append(fullscreenCount)
        append(" | topFullscreenCount=")
        append(topFullscreenCount)
    }

    @Synchronized
    fun addFullscreenVisibilityListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
        // Runs the new listener at once with the current state, while the lock is still held, so
        // the caller needs no separate query.
        listener(isFullscreenVisible())
    }

    @Synchronized
    fun addTopFullscreenVisibilityListener(listener: (Boolean) -> Unit) {
        topFullscreenListeners.add(listener)
        listener(isTopFullscreenVisible())
    }

    @Synchronized
    fun removeFullscreenVisibilityListener(listener: (Boolean) -> Unit) {
        listeners.remove(listener)
    }

    @Synchronized
    fun removeTopFullscreenVisibilityListener(listener: (Boolean) -> Unit) {
        topFullscreenListeners.remove(listener)
    }

    @Synchronized
    fun notifyFullscreenShown() {
        // Only the zero-to-one step notifies: showing two overlays moves the count 0 to 1 to 2,
        // and listeners hear true once.
        val shouldNotify = fullscreenCount == 0
        fullscreenCount++
        AdZOrderTrace.log(
            event = "COORDINATOR FULLSCREEN_SHOWN",
            "COORDINATOR",
            "STATE_UPDATE",
            detail = "shouldNotify=$shouldNotify"
        )
        if (shouldNotify) {
            notifyListeners(true)
        }
    }

    @Synchronized
    fun notifyFullscreenHidden() {
        // Ignores a hidden call with no matching shown call, so the count stays at zero and false
        // is not sent twice.
        if (fullscreenCount <= 0) return
        fullscreenCount--
        AdZOrderTrace.log(
            event = "COORDINATOR FULLSCREEN_HIDDEN",
            "COORDINATOR",
            "STATE_UPDATE",
            detail = "notifyHidden=${fullscreenCount == 0}"
        )
        // Sends false only when the last overlay hides: moving 2 to 1 stays silent, and 1 to 0
        // fires.
        if (fullscreenCount == 0) {
            notifyListeners(false)
        }
    }

    @Synchronized
    fun notifyTopFullscreenShown() {
        val shouldNotify = topFullscreenCount == 0
        topFullscreenCount++
        AdZOrderTrace.log(
            event = "COORDINATOR TOP_FULLSCREEN_SHOWN",
            "COORDINATOR",
            "TOP_FULLSCREEN_STATE_UPDATE",
            detail = "shouldNotify=$shouldNotify"
        )
        if (shouldNotify) {
            notifyTopFullscreenListeners(true)
        }
    }

    @Synchronized
    fun notifyTopFullscreenHidden() {
        if (topFullscreenCount <= 0) return
        topFullscreenCount--
        AdZOrderTrace.log(
            event = "COORDINATOR TOP_FULLSCREEN_HIDDEN",
            "COORDINATOR",
            "TOP_FULLSCREEN_STATE_UPDATE",
            detail = "notifyHidden=${topFullscreenCount == 0}"
        )
        if (topFullscreenCount == 0) {
            notifyTopFullscreenListeners(false)
        }
    }

    /**
     * Callbacks run under the caller's lock, so a slow listener holds up every other coordinator
     * call until it returns.
     */
    private fun notifyListeners(isVisible: Boolean) {
        listeners.forEach { listener ->
            listener(isVisible)
        }
    }

    private fun notifyTopFullscreenListeners(isVisible: Boolean) {
        topFullscreenListeners.forEach { listener ->
            listener(isVisible)
        }
    }
}
