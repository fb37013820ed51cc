/*
 * While an interstitial is up, keeps the starting activity and any activity whose class name
 * starts with the com.google.android.gms.ads package fullscreen and immersive, and swallows back
 * presses. start registers for activity lifecycle callbacks and wraps a matching window's callback
 * in BackBlockingWindowCallback; on API 33+ it also registers an overlay-priority
 * OnBackInvokedCallback that only logs. Guards are re-installed from lifecycle events, from
 * delayed posts after start and resume, and from a 250 ms polling loop, so a window whose callback
 * or flags change later is wrapped again. stop cancels the loop, unregisters, and puts back the
 * saved window callbacks.
 */
package com.zalnevik.aar.features.interstitial

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import com.zalnevik.aar.infrastructure.rendering.ImmersiveModeController
import com.zalnevik.aar.utils.debug.Logger

import java.util.WeakHashMap

internal class InterstitialUiGuard(
    private val application: Application
) : Application.ActivityLifecycleCallbacks {

    /**
     * Window callback seen before wrapping, kept so restoreGuards can put it back; weak keys let a
     * collected activity drop out.
     */
    private val originalCallbacks = WeakHashMap<Activity, Window.Callback>()
    /**
     * Back listener registered per activity on API 33+, kept so it can be unregistered before
     * re-registering or on restore.
     */
    private val backCallbacks = WeakHashMap<Activity, OnBackInvokedCallback>()

    /**
     * Activity passed to the latest start; guarded whatever its class name. Cleared by stop.
     */
    private var sourceActivity: Activity? = null
    /**
     * Acts as the on/off switch: shouldGuard and the polling loop check it, so delayed posts that
     * fire after stop install nothing.
     */
    private var isRegistered = false

    private val mainHandler = Handler(Looper.getMainLooper())

    // Periodically re-installs the guards while registered.
    private val reapplyRunnable = object : Runnable {
        // guardedActivities can still hold an earlier source activity from the maps, so
        // shouldGuard is checked again before installing.
        override fun run() {
            if (!isRegistered) return

            guardedActivities().forEach { activity ->
                if (shouldGuard(activity)) {
                    installGuards(activity)
                }
            }
            // Reschedules itself every 250 ms until isRegistered turns false.
            mainHandler.postDelayed(this, REAPPLY_INTERVAL_MS)
        }
    }

    /**
     * Can be called again with another activity: registration happens once, and an earlier source
     * stays in the maps until it is destroyed or stop runs.
     */
    fun start(sourceActivity: Activity) {
        this.sourceActivity = sourceActivity
        if (!isRegistered) {
            application.registerActivityLifecycleCallbacks(this)
            isRegistered = true
        }

        Logger.d(TAG, "INT_BACK_GUARD | action=start | activity=${sourceActivity.javaClass.name}")
        installGuards(sourceActivity)
        // Beyond the immediate install, queues tries on the decor view and at 100 ms and 350 ms to
        // catch a window callback set after this point.
        reapplyGuards(sourceActivity)
        // Removing first leaves a single pending copy of the loop even when start is called
        // repeatedly.
        mainHandler.removeCallbacks(reapplyRunnable)
        mainHandler.post(reapplyRunnable)
    }

    fun stop() {
        Logger.d(TAG, "INT_BACK_GUARD | action=stop")
        mainHandler.removeCallbacks(reapplyRunnable)
        if (isRegistered) {
            application.unregisterActivityLifecycleCallbacks(this)
            isRegistered = false
        }
        // Keys are copied to a list because restoreGuards removes entries from originalCallbacks
        // while this iterates.
        originalCallbacks.keys.toList().forEach(::restoreGuards)
        originalCallbacks.clear()
        backCallbacks.clear()
        sourceActivity = null
    }

    /**
     * Dispatched before the activity's onCreate (API 29+), so the theme and no-title feature can
     * be requested before its content is set.
     */
    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        prepareGoogleAdActivityWindow(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Repeated here for API levels where onActivityPreCreated is not dispatched.
        prepareGoogleAdActivityWindow(activity)
        maybeGuard(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        maybeGuard(activity)
    }

    /**
     * The window may have been rebuilt while paused, so guard now and queue delayed retries.
     */
    override fun onActivityResumed(activity: Activity) {
        maybeGuard(activity)
        reapplyGuards(activity)
    }

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    /**
     * Restoring on destroy releases the saved callback and unregisters the back listener for that
     * activity.
     */
    override fun onActivityDestroyed(activity: Activity) {
        restoreGuards(activity)
    }

    private fun maybeGuard(activity: Activity) {
        if (!shouldGuard(activity)) return
        installGuards(activity)
    }

    /**
     * Uses identity, not equals, for the source activity.
     */
    private fun shouldGuard(activity: Activity): Boolean {
        if (!isRegistered) return false
        return activity === sourceActivity || isGoogleAdActivity(activity)
    }

    /**
     * Safe to call repeatedly: a window whose callback is already a BackBlockingWindowCallback is
     * not wrapped again, so the polling loop does not stack wrappers.
     */
    private fun installGuards(activity: Activity) {
        prepareGoogleAdActivityWindow(activity)
        ImmersiveModeController.applyAndReassert(activity)
        hideGoogleAdActivityTitleBar(activity)

        // With no window or callback the method returns here, so the API 33 back listener is not
        // refreshed either.
        val window = activity.window ?: return
        val currentCallback = window.callback ?: return
        if (currentCallback !is BackBlockingWindowCallback) {
            // putIfAbsent keeps the first callback saved; if another callback later replaces the
            // wrapper, it is wrapped again but the saved original stays the first one.
            originalCallbacks.putIfAbsent(activity, currentCallback)
            window.callback = BackBlockingWindowCallback(
                delegate = currentCallback,
                activity = activity
            )
            Logger.d(
                TAG,
                "INT_BACK_GUARD | action=install_window | activity=${activity.javaClass.name}"
            )
        }

        // OnBackInvokedDispatcher exists from API 33 (TIRAMISU); the listener is re-registered on
        // every install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            refreshOnBackInvokedCallback(activity)
        }
    }

    /**
     * decorView.post runs after the current main-thread work; the two handler posts retry at 100
     * ms and 350 ms. Each retry re-checks shouldGuard.
     */
    private fun reapplyGuards(activity: Activity) {
        if (!shouldGuard(activity)) return
        activity.window?.decorView?.post { maybeGuard(activity) }
        mainHandler.postDelayed({ maybeGuard(activity) }, REAPPLY_DELAY_SHORT_MS)
        mainHandler.postDelayed({ maybeGuard(activity) }, REAPPLY_DELAY_LONG_MS)
    }

    /**
     * The prefix check already covers the exact AdActivity name; any class name starting with the
     * package string matches.
     */
    private fun isGoogleAdActivity(activity: Activity): Boolean {
        val className = activity.javaClass.name
        return className == GOOGLE_AD_ACTIVITY || className.startsWith(GOOGLE_AD_ACTIVITY_PACKAGE)
    }

    /**
     * Each step is wrapped in runCatching because requestFeature throws once content has been
     * added; later calls then fail quietly and only the window flag changes take effect.
     */
    private fun prepareGoogleAdActivityWindow(activity: Activity) {
        if (!isGoogleAdActivity(activity)) return

        runCatching {
            activity.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        }
        runCatching {
            @Suppress("DEPRECATION")
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        activity.window?.let { window ->
            runCatching { window.requestFeature(Window.FEATURE_NO_TITLE) }
            // FLAG_FORCE_NOT_FULLSCREEN would override FLAG_FULLSCREEN, so it is cleared as well.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        }
    }

    /**
     * getIdentifier returns 0 when a name is not found; hideTitleView skips id 0.
     */
    private fun hideGoogleAdActivityTitleBar(activity: Activity) {
        if (!isGoogleAdActivity(activity)) return

        runCatching { activity.actionBar?.hide() }
        activity.title = ""
        hideTitleView(activity, android.R.id.title)
        hideTitleView(activity, activity.resources.getIdentifier("title", "id", "android"))
        hideTitleView(activity, activity.resources.getIdentifier("title_container", "id", "android"))
        hideTitleView(activity, activity.resources.getIdentifier("action_bar", "id", "android"))
    }

    /**
     * Besides hiding the view, collapses its parent to zero height unless that parent is the
     * content frame, which holds the ad itself.
     */
    private fun hideTitleView(activity: Activity, viewId: Int) {
        if (viewId == 0) return

        activity.findViewById<View>(viewId)?.let { titleView ->
            titleView.visibility = View.GONE
            (titleView.parent as? View)?.let { parent ->
                if (parent.id != android.R.id.content) {
                    parent.visibility = View.GONE
                    // Reassigning the params object makes the parent pick up the zero height on
                    // the next layout.
                    parent.layoutParams = parent.layoutParams?.also { params ->
                        params.height = 0
                    }
                    parent.requestLayout()
                }
            }
        }
    }

    /**
     * The old listener is removed first so the dispatcher holds at most one listener from this
     * class per activity.
     */
    private fun refreshOnBackInvokedCallback(activity: Activity) {
        backCallbacks.remove(activity)?.let { oldListener ->
            runCatching {
                activity.onBackInvokedDispatcher.unregisterOnBackInvokedCallback(oldListener)
            }
        }

        // Does nothing but log; registered at PRIORITY_OVERLAY, it is invoked ahead of
        // default-priority callbacks, so the back gesture goes no further.
        val listener = OnBackInvokedCallback {
            Logger.d(
                TAG,
                "INT_BACK_GUARD | action=block_on_back_invoked | activity=${activity.javaClass.name}"
            )
        }
        activity.onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_OVERLAY,
            listener
        )
        backCallbacks[activity] = listener
    }

    /**
     * Linked set keeps insertion order and drops duplicates: the source activity first, then saved
     * keys. Keys are copied so the WeakHashMaps are not iterated while changing.
     */
    private fun guardedActivities(): List<Activity> {
        val activities = linkedSetOf<Activity>()
        sourceActivity?.let(activities::add)
        activities.addAll(originalCallbacks.keys.toList())
        activities.addAll(backCallbacks.keys.toList())
        return activities.toList()
    }

    /**
     * The original is put back only while the wrapper is still installed; a callback set by
     * someone else since then is left in place, though the saved entry is removed either way.
     */
    private fun restoreGuards(activity: Activity) {
        val originalCallback = originalCallbacks.remove(activity)
        activity.window?.let { window ->
            if (originalCallback != null && window.callback is BackBlockingWindowCallback) {
                window.callback = originalCallback
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallbacks.remove(activity)?.let { listener ->
                activity.onBackInvokedDispatcher.unregisterOnBackInvokedCallback(listener)
            }
        }
    }

    // Swallows back key events and re-applies immersive mode when focus returns.
    private class BackBlockingWindowCallback(
        private val delegate: Window.Callback,
        private val activity: Activity
    ) : Window.Callback {
        /**
         * Returns true for both down and up back events, so neither reaches the activity.
         */
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                Logger.d(TAG, "INT_BACK_GUARD | action=block_key | activity=${activity.javaClass.name}")
                return true
            }
            return delegate.dispatchKeyEvent(event)
        }

        /**
         * Back is also swallowed when it arrives as a shortcut event.
         */
        override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                Logger.d(TAG, "INT_BACK_GUARD | action=block_shortcut | activity=${activity.javaClass.name}")
                return true
            }
            return delegate.dispatchKeyShortcutEvent(event)
        }

        /**
         * Regaining focus, for example after a dialog closes, can bring system bars back, so
         * immersive mode is re-applied after the delegate runs.
         */
        override fun onWindowFocusChanged(hasFocus: Boolean) {
            delegate.onWindowFocusChanged(hasFocus)
            if (hasFocus) {
                ImmersiveModeController.applyAndReassert(activity)
            }
        }

        /**
         * The remaining methods forward unchanged to the wrapped callback.
         */
        override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean =
            delegate.dispatchGenericMotionEvent(event)

        override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean =
            delegate.dispatchPopulateAccessibilityEvent(event)

        override fun dispatchTouchEvent(event: MotionEvent?): Boolean =
            delegate.dispatchTouchEvent(event)

        override fun dispatchTrackballEvent(event: MotionEvent?): Boolean =
            delegate.dispatchTrackballEvent(event)

        override fun onActionModeFinished(mode: ActionMode?) = delegate.onActionModeFinished(mode)

        override fun onActionModeStarted(mode: ActionMode?) = delegate.onActionModeStarted(mode)

        override fun onAttachedToWindow() = delegate.onAttachedToWindow()

        override fun onContentChanged() = delegate.onContentChanged()

        override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean =
            delegate.onCreatePanelMenu(featureId, menu)

        override fun onCreatePanelView(featureId: Int): View? =
            delegate.onCreatePanelView(featureId)

        override fun onDetachedFromWindow() = delegate.onDetachedFromWindow()

        override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean =
            delegate.onMenuItemSelected(featureId, item)

        override fun onMenuOpened(featureId: Int, menu: Menu): Boolean =
            delegate.onMenuOpened(featureId, menu)

        override fun onPanelClosed(featureId: Int, menu: Menu) {
            delegate.onPanelClosed(featureId, menu)
        }

        override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean =
            delegate.onPreparePanel(featureId, view, menu)

        override fun onSearchRequested(): Boolean = delegate.onSearchRequested()

        override fun onSearchRequested(searchEvent: SearchEvent?): Boolean =
            delegate.onSearchRequested(searchEvent)

        override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
            delegate.onWindowAttributesChanged(attrs)
        }

        override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? =
            delegate.onWindowStartingActionMode(callback)

        override fun onWindowStartingActionMode(
            callback: ActionMode.Callback?,
            type: Int
        ): ActionMode? =
            delegate.onWindowStartingActionMode(callback, type)
    }

    private companion object {
        const val TAG = "InterstitialUiGuard"
        const val GOOGLE_AD_ACTIVITY = "com.google.android.gms.ads.AdActivity"
        const val GOOGLE_AD_ACTIVITY_PACKAGE = "com.google.android.gms.ads"
        /**
         * Polling period of the reapply loop.
         */
        const val REAPPLY_INTERVAL_MS = 250L
        /**
         * Delays of the two extra tries queued by reapplyGuards.
         */
        const val REAPPLY_DELAY_SHORT_MS = 100L
        const val REAPPLY_DELAY_LONG_MS = 350L
    }
}
