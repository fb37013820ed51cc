/*
 * Drives the fullscreen modes SINGLE, TRANSPARENT, MULTIPLE and SEQUENCE from AdsPublicApi.show to
 * a running FullscreenAdActivity. show does not start the activity under Robolectric; open takes
 * the intent show recorded on the host, checks it targets FullscreenAdActivity, and builds the
 * activity from that intent. View lookups walk the whole decor view tree, so layouts that repeat
 * an id, such as MULTIPLE, yield one entry per copy in tree order. Tests then advance the clock
 * with idle and check close-button visibility, the sequence counter and the recorded closed
 * events; tearDown destroys the last session and resets the environment.
 */
package com.zalnevik.aar.features.fullscreen

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnevik.aar.AdsTestSupport
import com.zalnevik.aar.AdsTestSupport.AD_1
import com.zalnevik.aar.AdsTestSupport.AD_2
import com.zalnevik.aar.AdsTestSupport.idle
import com.zalnevik.aar.R
import com.zalnevik.aar.api.bridge.AdsPublicApi
import com.zalnevik.aar.features.fullscreen.ui.FullscreenAdActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Fullscreen SINGLE, TRANSPARENT, MULTIPLE and SEQUENCE: AdsPublicApi.show -> FullscreenAdActivity. */
@RunWith(RobolectricTestRunner::class)
class FullscreenActivityTest {
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty recorder.
     */
    private val events = AdsTestSupport.Events()
    private lateinit var host: Activity
    /**
     * Holds the last alias given to session; tearDown destroys only that one, so tests that make
     * several sessions destroy the others themselves.
     */
    private var alias = ""

    @Before
    fun setUp() {
        AdsTestSupport.setOnline(true)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        AdsPublicApi.destroy(alias)
        // Undoes the DEBUG set by debugShowsTheDemoImageInsteadOfTheAd even when its assertions
        // fail.
        AdsPublicApi.setEnvironment("RELEASE")
    }

    /**
     * preload false leaves the session with no ads, which the empty-session checks rely on.
     */
    private fun session(name: String, preload: Boolean = true) {
        alias = name
        assertTrue(AdsPublicApi.create(host, "FULLSCREEN", alias, AdsTestSupport.NATIVE_CONFIG))
        AdsPublicApi.setCallback(host, alias, events)
        if (preload) AdsPublicApi.preloadAll(host, alias)
        // Runs the preload work so the ads are ready before the first show.
        idle()
    }

    /**
     * extra is pasted in as raw JSON members, so it must be valid key-value pairs without a
     * leading comma.
     */
    private fun options(mode: String, extra: String = "\"duration\":5", layout: String = "fs_single_universal_01") =
        """{"mode":"$mode","layoutNames":["$layout"],$extra,"orientation":"portrait"}"""

    /** Shows through the public API and runs the activity it started. */
    private fun open(options: String): ActivityController<FullscreenAdActivity> {
        assertTrue(AdsPublicApi.show(host, alias, options))
        // Robolectric records the started intent instead of launching the activity; it is consumed
        // here, so each show must be followed by exactly one read.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(FullscreenAdActivity::class.java.name, intent.component?.className)
        // setup runs create through resume; idle then lets the ad binding and first countdown tick
        // run.
        return Robolectric.buildActivity(FullscreenAdActivity::class.java, intent).setup().also { idle() }
    }

    /**
     * Depth-first and parent before children, so results follow layout order; a view matches even
     * if it is hidden.
     */
    private fun View.all(id: Int): List<View> =
        listOfNotNull(takeIf { it.id == id }) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(id) } } ?: emptyList())

    private fun Activity.all(id: Int) = window.decorView.all(id)
    private fun Activity.headlines() = all(R.id.ad_headline).map { (it as TextView).text.toString() }
    /**
     * single() throws when the layout has no close button or more than one, as in MULTIPLE.
     */
    private fun Activity.closeButton() = all(R.id.ad_close_button).single()
    private fun Activity.translucent(): Boolean {
        val attrs = theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent))
        // The typed array is recycled after the value is read, and false is the default when the
        // theme does not set it.
        return attrs.getBoolean(0, false).also { attrs.recycle() }
    }
    /**
     * Alpha 255 means an opaque window background, 0 a fully transparent one; the cast fails if
     * the background is not a plain colour.
     */
    private fun Activity.backgroundAlpha() = Color.alpha((window.decorView.background as ColorDrawable).color)
    private fun Activity.counter() = (all(R.id.adCounterText).single() as TextView).text.toString()

    @Test
    fun singleShowsTheAdAndClosesAfterTheCountdown() {
        session("fs_single")
        val activity = open(options("SINGLE")).get()
        assertEquals(listOf(AD_1), activity.headlines())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(255, activity.backgroundAlpha())
        // With duration 5 the button is still hidden after 4 s and visible by 6 s.
        idle(4)
        assertEquals(View.GONE, activity.closeButton().visibility)
        idle(2)
        assertEquals(View.VISIBLE, activity.closeButton().visibility)
        activity.closeButton().performClick()
        // One click finishes the activity and reports one closed naming the shown ad.
        assertTrue(activity.isFinishing)
        assertEquals(1, events.count("closed"))
        assertTrue(events.all.single { it.first == "closed" }.second.contains(AD_1))
    }

    @Test
    fun transparentShowsTheAdInASeeThroughWindow() {
        session("fs_transparent")
        val activity = open(options("TRANSPARENT")).get()
        assertEquals(listOf(AD_1), activity.headlines())
        // Both the theme flag and the zero-alpha background are needed for the host to show
        // through.
        assertTrue(activity.translucent())
        assertEquals(0, activity.backgroundAlpha())
        idle(6)
        assertEquals(View.VISIBLE, activity.closeButton().visibility)
        activity.closeButton().performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun multipleShowsEveryPreloadedAdEachWithItsCloseButton() {
        session("fs_multiple")
        val activity = open(options("MULTIPLE", layout = "fs_multi_01")).get()
        // Each preloaded ad gets its own copy of the layout, in load order.
        assertEquals(listOf(AD_1, AD_2), activity.headlines())
        val buttons = activity.all(R.id.ad_close_button)
        assertTrue(buttons.all { it.visibility == View.GONE })
        idle(6)
        assertTrue(buttons.all { it.visibility == View.VISIBLE })
        // Any one button closes the whole display, and the closed event names that button's ad,
        // here the second.
        buttons[1].performClick()
        assertTrue(activity.isFinishing)
        assertTrue(events.all.single { it.first == "closed" }.second.contains(AD_2))
    }

    @Test
    fun sequenceMovesFromTheFirstAdToTheSecondThenClosesFromItsButton() {
        session("fs_sequence")
        val activity = open(options("SEQUENCE", "\"durations\":[5,5]")).get()
        // The counter reads position/total, starting at 1.
        assertEquals("1/2", activity.counter())
        assertEquals(listOf(AD_1), activity.headlines())
        idle(5)
        assertEquals("2/2", activity.counter())
        assertEquals(listOf(AD_2), activity.headlines())
        // The second ad starts its own countdown, so the button hides again.
        assertEquals(View.GONE, activity.closeButton().visibility)
        idle(5)
        // After the last duration the sequence stays open until the user closes it.
        assertFalse(activity.isFinishing)
        assertEquals(0, events.count("closed"))
        val close = activity.closeButton()
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        // The second click must not add a second closed; single() below fails if it does.
        close.performClick()
        assertTrue(activity.isFinishing)
        assertTrue(events.all.single { it.first == "closed" }.second.contains(AD_2))
    }

    /** onPause holds the countdown (and the sequence timer); onResume goes on from where it stood. */
    @Test
    fun pausingHoldsTheCountdownAndResumingContinuesIt() {
        session("fs_pause")
        val single = open(options("SINGLE"))
        // Two running seconds before the pause.
        idle(2)
        single.pause()
        // Ten paused seconds must not advance the countdown.
        idle(10)
        assertEquals(View.GONE, single.get().closeButton().visibility)
        single.resume()
        idle(3)
        assertEquals(View.GONE, single.get().closeButton().visibility)
        // Three and then two more running seconds after resume: hidden at the first check, visible
        // at the second.
        idle(2)
        assertEquals(View.VISIBLE, single.get().closeButton().visibility)
        single.pause().stop().destroy()

        val sequence = open(options("SEQUENCE", "\"durations\":[3,3]"))
        sequence.pause()
        idle(10)
        // The sequence timer also holds: after 10 paused seconds the first ad is still shown.
        assertEquals("1/2", sequence.get().counter())
        sequence.resume()
        idle(3)
        // Three running seconds, the first duration, move it to the second ad.
        assertEquals("2/2", sequence.get().counter())
    }

    /** A click on the ad, then a return: comeback on keeps the ad and its countdown, off closes it. */
    @Test
    fun returningAfterAClickResumesOrClosesByEnableAdComeback() {
        for (comeback in listOf(true, false)) {
            // A separate alias per pass, since tearDown destroys only the last one.
            session("fs_comeback_$comeback")
            val controller = open(options("SINGLE", "\"duration\":5,\"enableAdComeback\":$comeback"))
            val activity = controller.get()
            // One running second passes before the click.
            idle(1)
            activity.all(R.id.ad_call_to_action).single().performClick()
            controller.pause()
            idle(10)
            controller.resume()
            // Comeback on keeps the activity after the return; off finishes it.
            assertEquals(!comeback, activity.isFinishing)
            if (comeback) {
                // After the return the countdown goes on from 1 s: hidden at 4 s, visible by 7 s.
                idle(3)
                assertEquals(View.GONE, activity.closeButton().visibility)
                idle(3)
                assertEquals(View.VISIBLE, activity.closeButton().visibility)
            }
            controller.pause().stop().destroy()
            // Destroys this pass's session before the next pass reuses the recorder and host.
            AdsPublicApi.destroy(alias)
        }
    }

    /** A click is taken by one return only: a later show with comeback off stays after a return without a click. */
    @Test
    fun aClickCountsForOneReturnOnly() {
        session("fs_click_once")
        val first = open(options("SINGLE", "\"duration\":5,\"enableAdComeback\":true"))
        idle(1)
        first.get().all(R.id.ad_call_to_action).single().performClick()
        // This return takes the click, so it no longer counts afterwards.
        first.pause().resume()
        first.pause().stop().destroy()
        val second = open(options("SINGLE", "\"duration\":5,\"enableAdComeback\":false"))
        // A return with no click since the last one leaves the activity open even with comeback
        // off.
        second.pause().resume()
        assertFalse(second.get().isFinishing)
    }

    /** A MULTIPLE display opened before the closed SINGLE's activity is gone still reports its own close. */
    @Test
    fun multipleAfterAClosedSingleReportsItsClose() {
        session("fs_single_then_multiple")
        val single = open(options("SINGLE")).get()
        idle(6)
        single.closeButton().performClick()
        // Opened before the first activity is destroyed; its own close must still be reported,
        // giving two closed.
        val multiple = open(options("MULTIPLE", layout = "fs_multi_01")).get()
        idle(6)
        multiple.all(R.id.ad_close_button).first().performClick()
        assertEquals(2, events.count("closed"))
    }

    @Test
    fun finishesAtOnceWhenThereIsNothingToShow() {
        // No fullscreen session under the alias.
        val intent = Intent(host, FullscreenAdActivity::class.java).putExtra("alias", "fs_no_session").putExtra("mode", "SINGLE")
        assertTrue(Robolectric.buildActivity(FullscreenAdActivity::class.java, intent).setup().get().isFinishing)

        // A session with nothing preloaded: every mode's show returns false.
        session("fs_empty", preload = false)
        for (mode in listOf("SINGLE", "TRANSPARENT", "MULTIPLE", "SEQUENCE")) {
            // The mode is the assertion message, so a failure names the mode; each pass opens a
            // new activity from the intent just recorded.
            assertTrue(mode, open(options(mode)).get().isFinishing)
        }
    }

    @Test
    fun offlineShowStartsNothing() {
        session("fs_offline")
        AdsTestSupport.setOnline(false)
        for (mode in listOf("SINGLE", "TRANSPARENT", "MULTIPLE", "SEQUENCE")) {
            AdsPublicApi.show(host, alias, options(mode))
            // Offline, show records no intent, so nextStartedActivity is null for every mode.
            assertNull(mode, shadowOf(host).nextStartedActivity)
        }
    }

    @Test
    fun debugShowsTheDemoImageInsteadOfTheAd() {
        AdsPublicApi.setEnvironment("DEBUG")
        session("fs_debug")
        val activity = open(options("SINGLE")).get()
        assertEquals(View.VISIBLE, activity.all(R.id.img_view_demo).single().visibility)
        assertEquals(View.GONE, activity.all(R.id.ad_media).single().visibility)
        // In DEBUG the headline is left empty and the media view is hidden in favour of the demo
        // image.
        assertEquals(listOf(""), activity.headlines())
    }
}
