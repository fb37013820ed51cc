/*
 * Exercises the collapse ad format through AdsPublicApi under Robolectric. Each test creates a
 * COLLAPSE session for its own alias, attaches an event recorder, usually preloads, then calls
 * show with a JSON options string and advances the clock with idle before inspecting the overlay
 * window. The panel is found by scanning every window root for R.id.native_ad_view, and its size
 * and gravity come from the WindowManager.LayoutParams of the view holding it. Timing checks rest
 * on timeClose 5 and timeReload 20 in show45, and threshold decides whether a hide reloads at
 * once. Each test destroys its aliases so sessions do not leak between tests.
 */
package com.zalnevik.aar.features.collapse

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAdView
import com.zalnevik.aar.AdsTestSupport
import com.zalnevik.aar.AdsTestSupport.AD_1
import com.zalnevik.aar.AdsTestSupport.AD_2
import com.zalnevik.aar.AdsTestSupport.NATIVE_CONFIG
import com.zalnevik.aar.AdsTestSupport.idle
import com.zalnevik.aar.R
import com.zalnevik.aar.api.bridge.AdsPublicApi
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollapseTest {
    /**
     * Base show options: 45% panel, close button after 5 s, next load 20 s after a hide, reload at
     * once when threshold is 1.
     */
    private val show45 = """{"layoutName":"mrec_single_01_45_bottom","mode":"HEIGHT_45","timeClose":5,"timeReload":20,"enableReload":true,"threshold":1}"""
    /**
     * Changes both the layout name and the mode, so the layout suffix and the mode always agree;
     * timing fields stay as in show45.
     */
    private val show35 = show45.replace("_45_bottom", "_35_bottom").replace("HEIGHT_45", "HEIGHT_35")
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        AdsPublicApi.setEnvironment("RELEASE")
        AdsTestSupport.setOnline(true)
        // A fresh host activity per test; setEnvironment and setOnline run first so create and
        // preload see RELEASE and a live network.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** The collapse ad views now in windows. */
    private fun overlays(): List<NativeAdView> =
        WindowManagerGlobal.getInstance().windowViews.mapNotNull { it.findViewById<NativeAdView>(R.id.native_ad_view) }

    /**
     * The casts hold only while the ad view's parent is the root added to the window manager;
     * otherwise this throws ClassCastException.
     */
    private fun NativeAdView.params() = (parent as View).layoutParams as WindowManager.LayoutParams
    private fun NativeAdView.headline() = requireViewById<TextView>(R.id.ad_headline).text.toString()
    private fun NativeAdView.closeButton() = requireViewById<View>(R.id.ad_close_button)
    private fun NativeAdView.countdown() = requireViewById<TextView>(R.id.txt_time_count)

    /** Creates a collapse session on both ids, preloads them, and records its events from then on. */
    private fun collapse(alias: String): AdsTestSupport.Events {
        // Created before create so no event from preloading is missed.
        val events = AdsTestSupport.Events()
        assertTrue(AdsPublicApi.create(activity, "COLLAPSE", alias, NATIVE_CONFIG))
        assertTrue(AdsPublicApi.setCallback(activity, alias, events))
        assertTrue(AdsPublicApi.preloadAll(activity, alias))
        idle()
        // Two loads because the session preloads both ids; a different count fails here, before
        // the caller's own checks.
        assertEquals(2, events.count("loaded"))
        // Clearing makes later counts start at zero, so a count of 1 "loaded" after a hide means
        // one reload and not a preload.
        events.all.clear()
        return events
    }

    /** HEIGHT_45: a full-width bottom panel, 45% high; close button only after timeClose; hide closes and, at threshold 1, reloads. */
    @Test
    fun collapse45ShowsABottomPanelWhoseCloseButtonWaitsForTimeClose() {
        val events = collapse("collapse-45")
        assertTrue(AdsPublicApi.show(activity, "collapse-45", show45))
        idle()
        val ad = overlays().single()
        assertEquals(AD_1, ad.headline())
        val metrics = activity.resources.displayMetrics
        assertEquals(Gravity.BOTTOM, ad.params().gravity)
        assertEquals(metrics.widthPixels, ad.params().width)
        // toInt truncates, matching an integer pixel height; for example a 1000-px-high screen
        // must give exactly 450.
        assertEquals((metrics.heightPixels * 0.45f).toInt(), ad.params().height)
        // distinct keeps first-seen order, so this checks both which event names arrived and the
        // order in which each first appeared.
        assertEquals(listOf("displayed", "displayable", "paid_impression"), events.names().distinct())

        assertEquals(View.GONE, ad.closeButton().visibility)
        assertEquals("5", ad.countdown().text.toString())
        // idle(4) stops one second short of timeClose 5, so the button must still be hidden; the
        // idle(1) after it reaches the limit.
        idle(4)
        assertEquals(View.GONE, ad.closeButton().visibility)
        idle(1)
        assertEquals(View.VISIBLE, ad.closeButton().visibility)
        ad.closeButton().performClick()
        // The close-button click is reported as the newest recorded event, whose text part names
        // it.
        assertTrue(events.all.last().second.contains("close_button_clicked"))

        assertTrue(AdsPublicApi.hide("collapse-45"))
        idle()
        assertTrue(overlays().isEmpty())
        // The hide gives one closed and, since threshold is 1, one immediate reload.
        assertEquals(1, events.count("closed"))
        assertEquals(1, events.count("loaded"))
        AdsPublicApi.destroy("collapse-45")
    }

    /**
     * HEIGHT_35 keeps at least 170 dp (on Robolectric's 470 dp screen that is above 35%). "top" in the
     * name puts the panel on top (no _top layout ships; the name falls back to the default layout).
     */
    @Test
    fun collapse35KeepsItsMinimumHeightAndTakesGravityFromTheName() {
        collapse("collapse-35")
        AdsPublicApi.show(activity, "collapse-35", show35)
        idle()
        val metrics = activity.resources.displayMetrics
        val params = overlays().single().params()
        // Allows 1 px of rounding between 170 dp and the integer height; on 470 dp, 35% is about
        // 164 dp, so the 170 dp floor decides.
        assertEquals((170 * metrics.density).toDouble(), params.height.toDouble(), 1.0)
        // The floor still leaves the panel shorter than a 45% panel on the same screen.
        assertTrue(params.height < (metrics.heightPixels * 0.45f).toInt())
        assertEquals(Gravity.BOTTOM, params.gravity)
        // Removing the first panel makes sure single() below sees only the panel of the second
        // show.
        AdsPublicApi.stopCollapse("collapse-35")

        // The layout becomes mrec_single_01_35_top; only the gravity is checked.
        AdsPublicApi.show(activity, "collapse-35", show35.replace("_bottom", "_top"))
        idle()
        assertEquals(Gravity.TOP, overlays().single().params().gravity)
        AdsPublicApi.destroy("collapse-35")
    }

    /** Below the threshold a hide loads nothing; the next id loads timeReload s later and the next show takes it, countdown anew. */
    @Test
    fun belowTheThresholdTheNextAdLoadsAfterTimeReload() {
        val events = collapse("collapse-reload")
        // Threshold 2 means one hide is not enough for an immediate reload.
        AdsPublicApi.show(activity, "collapse-reload", show45.replace("\"threshold\":1", "\"threshold\":2"))
        idle(5)
        AdsPublicApi.hide("collapse-reload")
        // timeReload is counted from the hide: 19 s after it nothing has loaded, and the 20th
        // second brings one load.
        idle(19)
        assertEquals(0, events.count("loaded"))
        idle(1)
        assertEquals(1, events.count("loaded"))
        // The reload only fetches an ad; it does not put a panel on screen until the next show.
        assertTrue(overlays().isEmpty())
        AdsPublicApi.show(activity, "collapse-reload", show45)
        idle()
        val ad = overlays().single()
        // The second id's ad is shown, and its close button starts hidden again, so the countdown
        // restarted for the new ad.
        assertEquals(AD_2, ad.headline())
        assertEquals(View.GONE, ad.closeButton().visibility)
        AdsPublicApi.destroy("collapse-reload")
    }

    /** stopCollapse removes the panel and ends the reload loop; an unknown alias gives false. */
    @Test
    fun stopCollapseRemovesThePanelAndStopsReloading() {
        val events = collapse("collapse-stop")
        AdsPublicApi.show(activity, "collapse-stop", show45)
        idle()
        assertTrue(AdsPublicApi.stopCollapse("collapse-stop"))
        // 60 s is three timeReload periods; no load in that time shows the reload loop ended.
        idle(60)
        assertTrue(overlays().isEmpty())
        assertEquals(0, events.count("loaded"))
        // An alias with no session returns false instead of throwing.
        assertFalse(AdsPublicApi.stopCollapse("collapse-none"))
        AdsPublicApi.destroy("collapse-stop")
    }

    @Test
    fun nativeCallbackGetsTheCollapseEvents() {
        val names = mutableListOf<String>()
        val callback = object : OverlayCollapseNativeAdCallback {
            override fun onONACollapseLoaded(ad: NativeAdInfo) { names += "loaded" }
            override fun onONACollapseDisplayed(ad: NativeAdInfo) { names += "displayed" }
            override fun onONACollapseOpened(ad: NativeAdInfo) { names += "opened" }
            override fun onONACollapseClosed(ad: NativeAdInfo) { names += "closed" }
            override fun onONACollapseClickCloseButton(ad: NativeAdInfo) { names += "closeButton" }
            override fun onONACollapseClicked(ad: NativeAdInfo) { names += "clicked" }
            override fun onONACollapseFailedToLoad(adUnit: String, errorCode: Int, error: String) { names += "failed" }
            override fun onONACollapsePaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo) { names += "paid" }
            override fun onONACollapseDisplayable() { names += "displayable" }
        }
        // Setting a callback before the session exists is refused.
        assertFalse(AdsPublicApi.setCollapseNativeCallback(activity, "collapse-native", callback))
        AdsPublicApi.create(activity, "COLLAPSE", "collapse-native", NATIVE_CONFIG)
        assertTrue(AdsPublicApi.setCollapseNativeCallback(activity, "collapse-native", callback))
        AdsPublicApi.preloadAll(activity, "collapse-native")
        idle()
        AdsPublicApi.show(activity, "collapse-native", show45)
        // Five seconds lets the close button appear so the click below reaches it.
        idle(5)
        val ad = overlays().single()
        ad.closeButton().performClick()
        ad.requireViewById<View>(R.id.ad_call_to_action).performClick()
        AdsPublicApi.hide("collapse-native")
        idle()
        // distinct collapses repeats (two preloads give two "loaded"), so this checks the order in
        // which each callback was first called.
        assertEquals(listOf("loaded", "displayable", "displayed", "paid", "closeButton", "clicked", "opened", "closed"), names.distinct())
        AdsPublicApi.destroy("collapse-native")
    }

    /**
     * With nothing preloaded the show loads its ad and shows it, and a click on it is reported. An ad
     * that lands while the activity is paused shows, still live, at the next show; after the activity
     * is gone, a show from the next one shows there.
     */
    @Test
    fun withNothingPreloadedTheShowLoadsItsOwnAd() {
        val events = AdsTestSupport.Events()
        // The controller is kept so the activity can be paused, resumed and destroyed later.
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        AdsPublicApi.create(first.get(), "COLLAPSE", "collapse-demand", NATIVE_CONFIG)
        AdsPublicApi.setCallback(first.get(), "collapse-demand", events)
        // No preloadAll: the show has to load the ad itself before displaying it.
        AdsPublicApi.show(first.get(), "collapse-demand", show45)
        idle()
        overlays().single().requireViewById<View>(R.id.ad_call_to_action).performClick()
        assertEquals(1, events.count("clicked"))
        // Clears the panel so the next show starts from an empty screen.
        AdsPublicApi.stopCollapse("collapse-demand")

        AdsPublicApi.show(first.get(), "collapse-demand", show45)
        // Paused before idle, so the load finishes while the activity is in the background and no
        // panel appears.
        first.pause()
        idle()
        assertTrue(overlays().isEmpty())
        first.resume()
        // The ad loaded during the pause is shown now; the second click counts against it, giving
        // 2.
        AdsPublicApi.show(first.get(), "collapse-demand", show45)
        idle()
        overlays().single().requireViewById<View>(R.id.ad_call_to_action).performClick()
        assertEquals(2, events.count("clicked"))

        // The first activity is fully torn down; the same session is then shown on a new activity.
        first.pause().stop().destroy()
        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdsPublicApi.show(next, "collapse-demand", show45)
        idle()
        // size is checked so a panel left over on the destroyed activity would fail the test.
        assertEquals(1, overlays().size)
        AdsPublicApi.destroy("collapse-demand")
    }

    /** Offline the show is skipped; in DEBUG the demo image shows without an ad load. */
    @Test
    fun offlineSkipsAndDebugShowsTheDemo() {
        val events = collapse("collapse-offline")
        // Switched offline after preloading, so the skip comes from the show path, not from a
        // failed load.
        AdsTestSupport.setOnline(false)
        assertTrue(AdsPublicApi.show(activity, "collapse-offline", show45))
        // 30 s covers timeClose and timeReload; still no panel and not even one event.
        idle(30)
        assertTrue(overlays().isEmpty())
        assertTrue(events.all.isEmpty())
        AdsPublicApi.destroy("collapse-offline")

        AdsTestSupport.setOnline(true)
        // DEBUG is set after the offline session is destroyed, so only the debug session uses it.
        AdsPublicApi.setEnvironment("DEBUG")
        try {
            val debugEvents = collapse("collapse-debug")
            AdsPublicApi.show(activity, "collapse-debug", show45)
            idle()
            // The first event after the show carries the demo marker text.
            assertTrue(debugEvents.all.first().second.contains("Debug Ad"))
            assertEquals(View.VISIBLE, overlays().single().requireViewById<ImageView>(R.id.img_view_demo).visibility)
            AdsPublicApi.destroy("collapse-debug")
        } finally {
            // AdsPublicApi is called statically, so the environment would outlive a failing
            // assertion without this reset.
            AdsPublicApi.setEnvironment("RELEASE")
        }
    }
}
