/*
 * Drives banner sessions through AdsPublicApi and checks what appears on screen. The banner is the
 * one window holding native_ad_view, its headline text reads as the ad unit id, and the host's
 * lifecycle is driven through its controller. Helpers build the options JSON, create, preload and
 * show a session, and deliver real touch events. The tests cover rotation, expansion with its
 * countdown, close events, the no-ad paths in RELEASE and DEBUG, pause and resume, and expand's
 * click switch. Each test destroys its aliases.
 */
package com.zalnevik.aar.features.banner

import android.app.Activity
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.zalnevik.aar.AdsTestSupport
import com.zalnevik.aar.AdsTestSupport.AD_1
import com.zalnevik.aar.AdsTestSupport.AD_2
import com.zalnevik.aar.AdsTestSupport.NATIVE_CONFIG
import com.zalnevik.aar.AdsTestSupport.idle
import com.zalnevik.aar.R
import com.zalnevik.aar.api.bridge.AdsPublicApi
import com.zalnevik.aar.common.domain.model.Environment
import com.zalnevik.aar.common.domain.model.NativeAdInfo
import com.zalnevik.aar.common.domain.model.NativeAdPaidInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    /**
     * The controller is kept so tests can pause and resume the host.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity: Activity = host.get()

    /**
     * timeReload is the rotation period and timeCountdown the expanded countdown, both in seconds
     * as the idle calls show. names is spliced in raw, so an empty string yields an empty
     * layoutNames array.
     */
    private fun options(timeReload: Int = 2, names: String = "\"bn_single_transparent_01\"") =
        """{"layoutNames":[$names],"timeReload":$timeReload,"timeCountdown":3}"""

    /**
     * Each step is flushed with idle so show runs after the loads report; the result is show's
     * return value.
     */
    private fun start(alias: String, events: AdsTestSupport.Events?, preload: Boolean = true, timeReload: Int = 2): Boolean {
        AdsPublicApi.create(activity, "BANNER", alias, NATIVE_CONFIG)
        events?.let { AdsPublicApi.setCallback(activity, alias, it) }
        if (preload) AdsPublicApi.preloadAll(activity, alias)
        idle()
        return AdsPublicApi.show(activity, alias, options(timeReload)).also { idle() }
    }

    /** The banner window shown now, if any (the activity's own window holds no ad view). */
    private fun banner(): View? =
        WindowManagerGlobal.getInstance().windowViews.singleOrNull { it.findViewById<View?>(R.id.native_ad_view) != null }

    private fun text(id: Int): String? = banner()?.findViewById<TextView?>(id)?.text?.toString()

    private fun view(id: Int): View = banner()!!.findViewById<View?>(id)!!

    private fun tap(target: View) {
        // The location in the window plus half the size gives the view's centre. Dispatching at
        // the root lets the hit test and any interception decide, unlike performClick.
        val xy = IntArray(2).also { target.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down time, event time and meta state are all 0; only the action and coordinates
            // matter.
            val e = MotionEvent.obtain(0, 0, action, xy[0] + target.width / 2f, xy[1] + target.height / 2f, 0)
            target.rootView.dispatchTouchEvent(e)
            e.recycle()
        }
        idle()
    }

    @Test
    fun bannerRotatesExpandsAndCloses() {
        val events = AdsTestSupport.Events()
        assertTrue(start("bn_job", events))
        val lp = banner()!!.layoutParams as WindowManager.LayoutParams
        // Only the vertical part of the gravity is compared; any horizontal bits are masked out.
        assertEquals(Gravity.BOTTOM, lp.gravity and Gravity.VERTICAL_GRAVITY_MASK)
        assertEquals(AD_1, text(R.id.ad_headline))
        assertTrue("displayed" in events.names())

        // After timeReload of 2 seconds the banner has rotated to the second id.
        idle(2)
        assertEquals(AD_2, text(R.id.ad_headline))

        assertTrue(AdsPublicApi.expandBanner("bn_job"))
        idle()
        assertEquals(AD_2, text(R.id.ad_expand_headline))
        // The countdown starts at timeCountdown, 3.
        assertEquals("3", text(R.id.txt_time_count))
        // The expanded window is taller than the collapsed layout params captured earlier.
        assertTrue((banner()!!.layoutParams as WindowManager.LayoutParams).height > lp.height)
        idle(2)
        assertEquals(AD_2, text(R.id.ad_expand_headline))
        // The ticks are chained one second apart and drift by a frame each, so allow a second more.
        idle(2)
        // Once the countdown ends the expanded view is gone and the collapsed banner still shows
        // AD_2.
        assertNull(text(R.id.ad_expand_headline))
        assertEquals(AD_2, text(R.id.ad_headline))

        // stopBanner removes the window at once and reports closed exactly once.
        AdsPublicApi.stopBanner("bn_job")
        assertNull(banner())
        assertEquals(1, events.count("closed"))
        assertTrue(AdsPublicApi.show(activity, "bn_job", options()))
        idle()
        assertNotNull(banner())
        // hide also reports closed, bringing the count to 2.
        AdsPublicApi.hide("bn_job")
        assertNull(banner())
        assertEquals(2, events.count("closed"))

        // With no layout names show returns false and adds no window.
        assertFalse(AdsPublicApi.show(activity, "bn_job", options(names = "")))
        assertNull(banner())
        AdsPublicApi.destroy("bn_job")
    }

    @Test
    fun nativeCallbackGetsBannerEvents() {
        val got = mutableListOf<String>()
        AdsPublicApi.create(activity, "BANNER", "bn_native", NATIVE_CONFIG)
        // The typed callback gets one method per event instead of a name and a JSON payload.
        assertTrue(AdsPublicApi.setBannerNativeCallback(activity, "bn_native", object : BannerNativeAdCallback {
            override fun onBNNALoaded(ad: NativeAdInfo) { got += "loaded ${ad.adUnitId}" }
            override fun onBNNADisplayed(ad: NativeAdInfo) { got += "displayed ${ad.adUnitId}" }
            override fun onBNNADisplayable() { got += "displayable" }
            override fun onBNNAClicked(ad: NativeAdInfo) { got += "clicked ${ad.adUnitId}" }
            override fun onBNNAOpened(ad: NativeAdInfo) { got += "opened ${ad.adUnitId}" }
            override fun onBNNAClosed(ad: NativeAdInfo) { got += "closed ${ad.adUnitId}" }
            override fun onBNNAFailedToLoad(adUnit: String, errorCode: Int, error: String) { got += "failed $adUnit" }
            override fun onBNNAPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo) {
                got += "paid ${ad.adUnitId} ${paidInfo.revenueMicros}"
            }
        }))
        AdsPublicApi.preloadAll(activity, "bn_native")
        idle()
        AdsPublicApi.show(activity, "bn_native", options())
        idle()
        // The paid impression carries 1000 revenue micros in this environment.
        assertTrue(got.containsAll(listOf("loaded $AD_1", "displayable", "displayed $AD_1", "paid $AD_1 1000")))

        // A click on the ad view yields clicked; the call to action yields clicked and then
        // opened.
        view(R.id.native_ad_view).performClick()
        assertEquals("clicked $AD_1", got.last())
        view(R.id.ad_call_to_action).performClick()
        assertEquals(listOf("clicked $AD_1", "opened $AD_1"), got.takeLast(2))
        // hide reports closed for the ad that was displayed.
        AdsPublicApi.hide("bn_native")
        assertEquals("closed $AD_1", got.last())
        AdsPublicApi.destroy("bn_native")
    }

    /** Without a preloaded ad: RELEASE reports failed and keeps rotating, DEBUG shows the demo image. */
    @Test
    fun showWithoutPreloadedAd() {
        val events = AdsTestSupport.Events()
        // show still returns true without a loaded ad, but adds no window and reports one failed
        // event for AD_1 with errorCode -1.
        assertTrue(start("bn_none", events, preload = false))
        assertNull(banner())
        val failed = events.all.single { it.first == "failed" }.second
        assertTrue(failed, AD_1 in failed && "\"errorCode\":-1" in failed)
        // Rotation continues regardless, and two seconds later AD_2 is on screen.
        idle(2)
        assertEquals(AD_2, text(R.id.ad_headline))
        AdsPublicApi.destroy("bn_none")

        // environment is a shared setting, so finally restores RELEASE for the other tests.
        AdsPublicApi.environment = Environment.DEBUG
        try {
            start("bn_demo", null, preload = false)
            // In DEBUG with no ad the demo image is visible and the headline stays empty.
            assertEquals(View.VISIBLE, view(R.id.img_view_demo).visibility)
            assertEquals("", text(R.id.ad_headline))
        } finally {
            AdsPublicApi.environment = Environment.RELEASE
            AdsPublicApi.destroy("bn_demo")
        }
    }

    @Test
    fun timeReloadZeroKeepsTheBanner() {
        val events = AdsTestSupport.Events()
        start("bn_still", events, timeReload = 0)
        // With timeReload 0, ten seconds pass with no rotation and only one loaded event.
        idle(10)
        assertEquals(AD_1, text(R.id.ad_headline))
        assertEquals(1, events.count("loaded"))
        AdsPublicApi.destroy("bn_still")
    }

    @Test
    fun hostPauseHideStopAndDestroy() {
        val events = AdsTestSupport.Events()
        AdsPublicApi.create(activity, "BANNER", "bn_life", NATIVE_CONFIG)
        AdsPublicApi.setCallback(activity, "bn_life", events)
        AdsPublicApi.preloadAll(activity, "bn_life")
        idle()
        // show is called off the main thread; after join, idle runs whatever it posted to the main
        // looper.
        thread { AdsPublicApi.show(activity, "bn_life", options()) }.join()
        idle()
        assertEquals(AD_1, text(R.id.ad_headline))

        // Pausing the host removes the window without a closed event, and resuming restores the
        // same ad.
        host.pause()
        assertNull(banner())
        host.resume()
        idle()
        assertEquals(AD_1, text(R.id.ad_headline))
        assertEquals(0, events.count("closed"))

        // The banner rotates to AD_2 before hide, and a later pause and resume does not bring a
        // hidden banner back.
        idle(2)
        AdsPublicApi.hide("bn_life")
        host.pause().resume()
        idle(4)
        assertNull(banner())
        // After hide the same banner comes back; after stop it starts again from the first id.
        AdsPublicApi.show(activity, "bn_life", options())
        idle()
        assertEquals(AD_2, text(R.id.ad_headline))
        // stopBanner resets rotation, so the next show starts again at AD_1.
        AdsPublicApi.stopBanner("bn_life")
        AdsPublicApi.show(activity, "bn_life", options())
        idle()
        assertEquals(AD_1, text(R.id.ad_headline))

        AdsPublicApi.destroy("bn_life")
        // destroy also removes a shown banner's window.
        assertNull(banner())
    }

    @Test
    fun expandNeedsAShownBannerAndHonoursEnableClick() {
        // expandBanner returns false for an unknown alias and for a session with no banner shown.
        assertFalse(AdsPublicApi.expandBanner("bn_unknown"))
        AdsPublicApi.create(activity, "BANNER", "bn_expand", NATIVE_CONFIG)
        assertFalse(AdsPublicApi.expandBanner("bn_expand"))
        val events = AdsTestSupport.Events()
        start("bn_expand", events)

        // With enableClick false, taps on the expanded call to action are ignored.
        assertTrue(AdsPublicApi.expandBanner(activity, "bn_expand", false))
        idle()
        tap(view(R.id.ad_expand_call_to_action))
        assertEquals(0, events.count("clicked"))
        // After the countdown collapses the banner, its own call to action still counts clicks.
        idle(4)
        tap(view(R.id.ad_call_to_action))
        assertEquals(1, events.count("clicked"))

        // Passing true lets taps on the expanded call to action count.
        assertTrue(AdsPublicApi.expandBanner("bn_expand", true))
        idle()
        tap(view(R.id.ad_expand_call_to_action))
        assertEquals(2, events.count("clicked"))

        AdsPublicApi.hide("bn_expand")
        // After hide there is no banner to expand, so this returns false.
        assertFalse(AdsPublicApi.expandBanner(activity, "bn_expand"))
        AdsPublicApi.destroy("bn_expand")
    }
}
