/*
 * Tests the fullscreen modes that draw in a window overlay over the host instead of starting an
 * activity: OVERLAY, OVERLAY_TRANSPARENT and SINGLE with pauseGameplay false. Each test opens a
 * FULLSCREEN session for its alias, usually preloads, calls show through the helper, which always
 * idles afterwards, and inspects the window roots that hold R.id.native_ad_view. The countdown
 * ticks once a second, so timing checks step the clock with seconds(n). Other tests cover the
 * close count, pause and comeback, a show from a background thread, and closes caused by
 * destroying the host or the session.
 */
package com.zalnevik.aar.features.fullscreen

import android.app.Activity
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.zalnevik.aar.AdsTestSupport
import com.zalnevik.aar.AdsTestSupport.AD_1
import com.zalnevik.aar.AdsTestSupport.NATIVE_CONFIG
import com.zalnevik.aar.AdsTestSupport.idle
import com.zalnevik.aar.R
import com.zalnevik.aar.api.bridge.AdsPublicApi
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import com.zalnevik.aar.infrastructure.rendering.OverlayZOrderCoordinator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Fullscreen OVERLAY and OVERLAY_TRANSPARENT (FullscreenOverlayRenderer), driven through AdsPublicApi. */
@RunWith(RobolectricTestRunner::class)
class FullscreenOverlayTest {
    /**
     * Records the pause and resume requests the overlay sends to a host that implements
     * OverlayPauseHost, in call order.
     */
    class PauseHostActivity : Activity(), OverlayPauseHost {
        val calls = mutableListOf<String>()
        override fun onOverlayPauseRequested(alias: String) { calls += "pause $alias" }
        override fun onOverlayResumeRequested(alias: String) { calls += "resume $alias" }
    }

    /**
     * Built once per test instance; tests pause, resume or destroy it to drive the host lifecycle.
     */
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity: Activity = controller.get()
    private val events = AdsTestSupport.Events()
    private var alias = ""

    @After
    fun tearDown() {
        AdsPublicApi.destroy(alias)
    }

    /** A FULLSCREEN session (RELEASE) with [events] as its callback; both ids preloaded unless told otherwise. */
    private fun session(name: String, host: Activity = activity, preload: Boolean = true) {
        alias = name
        // Set on every session because this class has no environment reset in tearDown.
        AdsPublicApi.setEnvironment("RELEASE")
        assertTrue(AdsPublicApi.create(host, "FULLSCREEN", alias, NATIVE_CONFIG))
        AdsPublicApi.setCallback(host, alias, events)
        if (preload) AdsPublicApi.preloadAll(host, alias)
        idle()
    }

    private fun options(mode: String, extra: String = "") =
        """{"mode":"$mode","layoutNames":["fs_single_universal_01"],"duration":5$extra}"""

    /**
     * Idles whether or not show succeeded, so an overlay or a failure event is in place before the
     * caller checks.
     */
    private fun show(mode: String, extra: String = ""): Boolean =
        AdsPublicApi.show(activity, alias, options(mode, extra)).also { idle() }

    /** The window overlays holding an ad view (the host's own window is not one). */
    private fun overlays(): List<View> =
        WindowManagerGlobal.getInstance().windowViews.filter { it.findViewById<View>(R.id.native_ad_view) != null }

    private fun View.view(id: Int): View = requireViewById(id)
    private fun View.text(id: Int): String = requireViewById<TextView>(id).text.toString()
    private fun View.background(): Int = (background as ColorDrawable).color

    /** idle(n) moves the clock at once, so a once-a-second countdown needs one idle per second. */
    private fun seconds(n: Int) = repeat(n) { idle(1) }

    // ── Jobs ───────────────────────────────────────────────────────────────

    @Test
    fun overlayShowsAdAndCloseButtonAfterDurationClosesItOnce() {
        session("fs_ov_job")
        assertTrue(show("OVERLAY"))
        val overlay = overlays().single()
        assertEquals(AD_1, overlay.text(R.id.ad_headline))
        // The z-order coordinator reports a fullscreen overlay while one is up and stops once it
        // closes.
        assertTrue(OverlayZOrderCoordinator.isFullscreenVisible())
        assertEquals("5", overlay.text(R.id.txt_time_count))
        seconds(4)
        assertEquals(View.GONE, overlay.view(R.id.ad_close_button).visibility)
        seconds(1)
        assertEquals(View.VISIBLE, overlay.view(R.id.ad_close_button).visibility)
        overlay.view(R.id.ad_close_button).performClick()
        idle()
        assertTrue(overlays().isEmpty())
        assertFalse(OverlayZOrderCoordinator.isFullscreenVisible())
        AdsPublicApi.hide(alias) // nothing shown any more: no second closed
        idle()
        assertEquals(1, events.count("closed"))
    }

    @Test
    fun singleWithoutPauseGameplayIsAnOverlayThatHideRemoves() {
        session("fs_ov_single")
        assertTrue(show("SINGLE", ""","pauseGameplay":false"""))
        // No activity is started: this SINGLE runs as an overlay.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(AD_1, overlays().single().text(R.id.ad_headline))
        assertTrue(AdsPublicApi.hide(alias))
        idle()
        assertTrue(overlays().isEmpty())
        assertEquals(1, events.count("closed"))
    }

    @Test
    fun overlayTransparentLeavesHostVisibleWhereOverlayIsOpaque() {
        session("fs_ov_transparent")
        assertTrue(show("OVERLAY_TRANSPARENT"))
        val overlay = overlays().single()
        assertEquals(Color.TRANSPARENT, overlay.background())
        assertEquals(PixelFormat.TRANSLUCENT, (overlay.layoutParams as WindowManager.LayoutParams).format)
        // The host window stays shown behind a transparent overlay.
        assertTrue(activity.window.decorView.isShown)
        AdsPublicApi.hide(alias)
        // The first ad was used by the earlier show, so it is loaded again before the opaque show.
        AdsPublicApi.preloadAll(activity, alias)
        idle()
        assertTrue(show("OVERLAY"))
        assertEquals(Color.BLACK, overlays().single().background())
    }

    @Test
    fun withNothingPreloadedShowReportsFailedAndReturnsFalse() {
        session("fs_ov_empty", preload = false)
        assertFalse(show("OVERLAY"))
        assertTrue(overlays().isEmpty())
        // With no ad ready, show returns false and reports one failure naming the first id.
        assertTrue(events.all.single { it.first == "failed" }.second.contains(AD_1))
    }

    @Test
    fun afterAdClickHostResumeFollowsComeback() {
        session("fs_ov_comeback")
        val closed = mutableListOf<String>()
        AdsPublicApi.setFullscreenNativeCallback(alias, object : FullscreenNativeAdCallback {
            override fun onFSNALoaded(ad: NativeAdInfo) {}
            override fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) {}
            override fun onFSNADisplayed(ad: NativeAdInfo) {}
            override fun onFSNAOpened(ad: NativeAdInfo) {}
            // Records the ad unit of each closed ad so the two closes can be compared at the end.
            override fun onFSNAClosed(ad: NativeAdInfo) { closed += ad.adUnitId }
            override fun onFSNAClicked(ad: NativeAdInfo) {}
            override fun onFSNAPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo) {}
            override fun onFSNADisplayable() {}
        })
        // Comeback on: the countdown holds while the host is paused and goes on after it resumes.
        assertTrue(show("OVERLAY"))
        val overlay = overlays().single()
        seconds(1)
        overlay.view(R.id.ad_call_to_action).performClick()
        controller.pause()
        seconds(3)
        // Five minus the one running second before the click; the three paused seconds did not
        // count.
        assertEquals("4", overlay.text(R.id.txt_time_count))
        controller.resume()
        seconds(3)
        // After resume, three more running seconds make four of five: still hidden; one more
        // reveals it.
        assertEquals(View.GONE, overlay.view(R.id.ad_close_button).visibility)
        seconds(1)
        assertEquals(View.VISIBLE, overlay.view(R.id.ad_close_button).visibility)
        // Closes the first overlay, the first entry in closed.
        AdsPublicApi.hide(alias)
        // Comeback off: a pause without a click keeps the overlay; after a click, resume closes it.
        AdsPublicApi.preloadAll(activity, alias)
        idle()
        assertTrue(show("OVERLAY", ""","enableAdComeback":false"""))
        // A pause and resume without a click since the show leaves the overlay up; single() below
        // would fail otherwise.
        controller.pause().resume()
        idle()
        overlays().single().view(R.id.ad_call_to_action).performClick()
        // With comeback off, the return after the click closes the overlay.
        controller.pause().resume()
        idle()
        assertTrue(overlays().isEmpty())
        // Both closes name the first id, since the preload before the second show loaded it again.
        assertEquals(listOf(AD_1, AD_1), closed)
    }

    // ── Rules and error paths ──────────────────────────────────────────────

    @Test
    fun closeDropsTheShownAdButAReplacingShowKeepsItLive() {
        session("fs_ov_replace")
        assertTrue(show("OVERLAY"))
        // The second show replaces the first display, so one overlay remains.
        assertTrue(show("OVERLAY"))
        overlays().single().view(R.id.ad_call_to_action).performClick()
        idle()
        // After two shows and a click, exactly one closed and one clicked have been reported.
        assertEquals(1, events.count("closed"))
        assertEquals(1, events.count("clicked"))
        AdsPublicApi.hide(alias)
        idle()
        assertFalse(show("OVERLAY")) // AD_1 was used up; the second id is never shown
        assertEquals(1, events.count("failed"))
    }

    @Test
    fun showFromAnotherThreadPausesTheHostUntilClosed() {
        val host = Robolectric.buildActivity(PauseHostActivity::class.java).setup().get()
        session("fs_ov_thread", host)
        var result = false
        // join makes sure show has returned before result is read; the idle after it runs the work
        // show posted to the main thread.
        Thread { result = AdsPublicApi.show(host, alias, options("OVERLAY")) }.apply { start(); join() }
        idle()
        assertTrue(result)
        assertEquals(AD_1, overlays().single().text(R.id.ad_headline))
        // A show off the main thread asks the host to pause once, and the hide later asks it to
        // resume.
        assertEquals(listOf("pause $alias"), host.calls)
        AdsPublicApi.hide(alias)
        idle()
        assertEquals(listOf("pause $alias", "resume $alias"), host.calls)
    }

    @Test
    fun hostOrSessionDestroyedClosesTheOverlay() {
        session("fs_ov_lifecycle")
        assertTrue(show("OVERLAY"))
        // Destroying the host closes the overlay without a hide.
        controller.pause().stop().destroy()
        idle()
        assertTrue(overlays().isEmpty())
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The session outlives the host, so the same alias can preload and show on a new activity.
        AdsPublicApi.preloadAll(host, alias)
        idle()
        assertTrue(AdsPublicApi.show(host, alias, options("OVERLAY")))
        idle()
        assertEquals(1, overlays().size)
        AdsPublicApi.destroy(alias)
        idle()
        assertTrue(overlays().isEmpty())
        // One closed from the host's destruction and one from the session's.
        assertEquals(2, events.count("closed"))
    }
}
