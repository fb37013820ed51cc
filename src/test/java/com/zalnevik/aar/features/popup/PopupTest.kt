/*
 * Exercises the popup native ad, which a session on the two ids of NATIVE_CONFIG preloads and then
 * shows in its own window over the activity. That window is why the views are found through
 * WindowManagerGlobal and not in the activity layout. The tests idle the main looper by seconds to
 * step the timeShow and timeReload timers from the JSON options. They check the close button,
 * self-closing, rotation over the ids, pausing by closePopup, an id list swapped mid-run, a move
 * to a new activity, typed native callbacks, and RELEASE against DEBUG with nothing preloaded.
 */
package com.zalnevik.aar.features.popup

import android.app.Activity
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
import com.zalnevik.aar.api.internal.AdsComponentHolder
import com.zalnevik.aar.common.domain.model.AndroidNAConfig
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
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class PopupTest {
    /**
     * The ad is 300 by 250 dp, centred at half the screen each way. Its close button appears after
     * timeShow, 5 s, and the ids rotate every timeReload, 30 s.
     */
    private val manual = """{"layoutName":"mrec_single_manual_12","timeShow":5,"timeReload":30,"xDp":0.5,"yDp":0.5,"adWidthDp":300,"adHeightDp":250,"autoClose":false}"""
    /**
     * The same options with autoClose, so the popup removes itself after timeShow instead of
     * offering a button.
     */
    private val auto = manual.replace("\"autoClose\":false", "\"autoClose\":true")
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // The environment is set without an activity and outlives a test, and one test switches it
        // to DEBUG, so each test starts from RELEASE.
        AdsPublicApi.setEnvironment("RELEASE")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** The popup ad views now in windows. */
    private fun overlays(): List<NativeAdView> =
        WindowManagerGlobal.getInstance().windowViews.mapNotNull { it.findViewById<NativeAdView>(R.id.native_ad_view) }

    /**
     * requireViewById throws when the view is missing, so a wrong layout fails the test at once.
     */
    private fun NativeAdView.headline() = requireViewById<TextView>(R.id.ad_headline).text.toString()
    private fun NativeAdView.closeButton() = requireViewById<View>(R.id.ad_close_button)

    /** Creates a popup session on both ids, with its events recorded, and preloads them. */
    private fun preloadedPopup(alias: String): AdsTestSupport.Events {
        val events = AdsTestSupport.Events()
        assertTrue(AdsPublicApi.create(activity, "POPUP", alias, NATIVE_CONFIG))
        assertTrue(AdsPublicApi.setCallback(activity, alias, events))
        assertTrue(AdsPublicApi.preloadAll(activity, alias))
        idle()
        // One loaded event per id.
        assertEquals(2, events.count("loaded"))
        return events
    }

    @Test
    fun manualPopupShowsCentredAdAndItsCloseButtonAfterTimeShowClosesIt() {
        val events = preloadedPopup("popup-manual")
        assertTrue(AdsPublicApi.show(activity, "popup-manual", manual))
        // One second is enough for the first id, AD_1, to be on screen.
        idle(1)
        val ad = overlays().single()
        assertEquals(AD_1, ad.headline())
        assertTrue(events.count("displayed") >= 1)
        val params = (ad.parent as View).layoutParams as WindowManager.LayoutParams
        val metrics = activity.resources.displayMetrics
        // Width and height are the dp size times density, truncated, compared within 1 px.
        assertEquals((300 * metrics.density).toInt().toDouble(), params.width.toDouble(), 1.0)
        assertEquals((250 * metrics.density).toInt().toDouble(), params.height.toDouble(), 1.0)
        // For xDp 0.5 the left edge is half the spare width; for example, a 900 px ad on a 1080 px
        // screen sits at x 90.
        assertTrue(abs(params.x - (metrics.widthPixels - params.width) / 2) <= 1)
        assertTrue(abs(params.y - (metrics.heightPixels - params.height) / 2) <= 1)

        // After 1 + 3 = 4 s of the 5 s timeShow the button is still hidden; the next second shows
        // it.
        idle(3)
        assertEquals(View.GONE, ad.closeButton().visibility)
        idle(1)
        assertEquals(View.VISIBLE, ad.closeButton().visibility)
        // The button removes the popup window and reports one closed event.
        ad.closeButton().performClick()
        idle()
        assertTrue(overlays().isEmpty())
        assertEquals(1, events.count("closed"))
        AdsPublicApi.destroy("popup-manual")
    }

    @Test
    fun autoClosePopupClosesItselfAfterTimeShowWithoutACloseButton() {
        val events = preloadedPopup("popup-auto")
        assertTrue(AdsPublicApi.show(activity, "popup-auto", auto))
        // At 4 s the ad is up with no button. At 5 s it closes itself and reports closed.
        idle(4)
        assertEquals(View.GONE, overlays().single().closeButton().visibility)
        idle(1)
        assertTrue(overlays().isEmpty())
        assertEquals(1, events.count("closed"))
        AdsPublicApi.destroy("popup-auto")
    }

    /** Every timeReload s the next id shows; the shown id is fetched again, and a closed popup still rotates. */
    @Test
    fun popupRotatesOverTheIdsEveryTimeReloadEvenAfterItsCloseButton() {
        preloadedPopup("popup-rotate")
        AdsPublicApi.show(activity, "popup-rotate", manual)
        // The button becomes visible only at 5 s, so the click comes then.
        idle(5)
        overlays().single().closeButton().performClick()
        // Closing does not stop the timer: at 29 s nothing is shown, and at 30 s the next id,
        // AD_2, appears.
        idle(24)
        assertTrue(overlays().isEmpty())
        idle(1)
        assertEquals(AD_2, overlays().single().headline())
        // Another 30 s, at t = 60, wraps back to the first id.
        idle(30)
        assertEquals(AD_1, overlays().single().headline())
        AdsPublicApi.destroy("popup-rotate")
    }

    /** closePopup hides the popup and pauses the rotation; the next show brings the same ad back. */
    @Test
    fun closePopupPausesUntilTheNextShow() {
        val events = preloadedPopup("popup-close")
        AdsPublicApi.show(activity, "popup-close", manual)
        idle(1)
        // Returns true for a known alias and reports one closed event, as the button does.
        assertTrue(AdsPublicApi.closePopup("popup-close"))
        idle()
        assertTrue(overlays().isEmpty())
        assertEquals(1, events.count("closed"))
        // Two full timeReload periods pass with nothing shown, so the rotation is paused and not
        // merely hidden.
        idle(60)
        assertTrue(overlays().isEmpty())
        AdsPublicApi.show(activity, "popup-close", manual)
        idle()
        // The next show resumes with AD_1, the ad that was closed, instead of moving on.
        assertEquals(AD_1, overlays().single().headline())
        assertFalse(AdsPublicApi.closePopup("popup-none"))
        AdsPublicApi.destroy("popup-close")
    }

    /** A session given a shorter id list while it runs goes on from that list's first id. */
    @Test
    fun aShorterIdListTakesOverAtTheNextRotation() {
        val events = preloadedPopup("popup-shorter")
        AdsPublicApi.show(activity, "popup-shorter", manual)
        idle(1)
        // Re-creating the running session through the store swaps its ids to AD_2 alone, with no
        // new show call.
        AdsComponentHolder.sessionStore.get("popup-shorter")!!.create(activity, AndroidNAConfig(listOf(AD_2)))
        AdsPublicApi.preloadAll(activity, "popup-shorter")
        // At 1 + 29 = 30 s comes the first rotation. The popup moves to AD_2, the first id of the
        // new list, and no load fails.
        idle(29)
        assertEquals(AD_2, overlays().single().headline())
        assertEquals(0, events.count("failed"))
        AdsPublicApi.destroy("popup-shorter")
    }

    /** Once the first activity is gone, a show from the next one shows the popup there. */
    @Test
    fun showFromTheNextActivityShowsThere() {
        preloadedPopup("popup-next")
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        AdsPublicApi.show(first.get(), "popup-next", manual)
        idle(1)
        // The popup's activity is destroyed while the popup is up.
        first.pause().stop().destroy()
        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdsPublicApi.preloadAll(next, "popup-next")
        idle()
        AdsPublicApi.show(next, "popup-next", manual)
        idle(1)
        // Only one popup window exists after the show from next.
        assertEquals(1, overlays().size)
        AdsPublicApi.destroy("popup-next")
    }

    @Test
    fun nativeCallbackGetsThePopupEvents() {
        val names = mutableListOf<String>()
        val callback = object : OverlayPopupNativeAdCallback {
            override fun onONAPopupLoaded(ad: NativeAdInfo) { names += "loaded" }
            override fun onONAPopupFailedToLoad(adUnit: String, errorCode: Int, error: String) { names += "failed" }
            override fun onONAPopupDisplayable() { names += "displayable" }
            override fun onONAPopupDisplayed(ad: NativeAdInfo) { names += "displayed" }
            override fun onONAPopupClosed(ad: NativeAdInfo) { names += "closed" }
            override fun onONAPopupClicked(ad: NativeAdInfo) { names += "clicked" }
            override fun onONAPopupPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo) { names += "paid" }
            override fun onONAPopupOpened(ad: NativeAdInfo) { names += "opened" }
        }
        // Before the alias exists the callback is refused.
        assertFalse(AdsPublicApi.setPopupNativeCallback(activity, "popup-native", callback))
        AdsPublicApi.create(activity, "POPUP", "popup-native", NATIVE_CONFIG)
        assertTrue(AdsPublicApi.setPopupNativeCallback(activity, "popup-native", callback))
        AdsPublicApi.preloadAll(activity, "popup-native")
        idle()
        AdsPublicApi.show(activity, "popup-native", manual)
        idle(1)
        // A tap on the call to action yields clicked and then opened.
        overlays().single().requireViewById<View>(R.id.ad_call_to_action).performClick()
        AdsPublicApi.closePopup("popup-native")
        idle()
        // distinct keeps the first arrival of each name, so this checks their order; loaded
        // arrives once per id.
        assertEquals(listOf("loaded", "displayable", "displayed", "paid", "clicked", "opened", "closed"), names.distinct())
        assertEquals(2, names.count { it == "loaded" })
        AdsPublicApi.destroy("popup-native")
    }

    /** RELEASE shows only preloaded ads: without one the popup fails; DEBUG shows the demo image instead. */
    @Test
    fun withNothingPreloadedReleaseFailsAndDebugShowsTheDemo() {
        val events = AdsTestSupport.Events()
        AdsPublicApi.create(activity, "POPUP", "popup-empty", NATIVE_CONFIG)
        AdsPublicApi.setCallback(activity, "popup-empty", events)
        // show still returns true; the failure comes later as an event.
        assertTrue(AdsPublicApi.show(activity, "popup-empty", manual))
        idle()
        assertTrue(overlays().isEmpty())
        assertEquals(listOf("failed"), events.names())
        // The failure names the first id, AD_1, with code -1.
        assertTrue(events.all.single().second.contains("\"adUnit\":\"$AD_1\""))
        assertTrue(events.all.single().second.contains("\"errorCode\":-1"))
        AdsPublicApi.destroy("popup-empty")

        AdsPublicApi.setEnvironment("DEBUG")
        try {
            AdsPublicApi.create(activity, "POPUP", "popup-debug", NATIVE_CONFIG)
            AdsPublicApi.show(activity, "popup-debug", manual)
            idle()
            // In DEBUG a show with no preloaded ad puts up the demo image.
            assertEquals(View.VISIBLE, overlays().single().requireViewById<ImageView>(R.id.img_view_demo).visibility)
            AdsPublicApi.destroy("popup-debug")
        } finally {
            // Runs even if an assertion above fails, so code after this test sees RELEASE.
            AdsPublicApi.setEnvironment("RELEASE")
        }
    }
}
