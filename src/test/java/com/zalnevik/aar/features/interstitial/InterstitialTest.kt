/*
 * Drives the interstitial feature end to end through AdsPublicApi under Robolectric. A session
 * gets one configured unit and a buffer of 2, and its events go to an AdsTestSupport.Events
 * recorder. Loads finish when the main looper is idled. A show starts AdActivity, which the test
 * builds from the started intent and later finishes to produce the close event. The tests cover
 * buffer sizing, which unit is shown first, failures reported as events, one show at a time,
 * back-key and z-order guards, a typed callback taking over from the generic one, and calls made
 * from another thread.
 */
package com.zalnevik.aar.features.interstitial

import android.app.Activity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import com.google.android.gms.ads.AdActivity
import com.zalnevik.aar.AdsTestSupport
import com.zalnevik.aar.AdsTestSupport.AD_1
import com.zalnevik.aar.AdsTestSupport.idle
import com.zalnevik.aar.api.bridge.AdsPublicApi
import com.zalnevik.aar.common.domain.model.InterstitialAdInfo
import com.zalnevik.aar.common.domain.model.InterstitialAdPaidInfo
import com.zalnevik.aar.infrastructure.rendering.OverlayZOrderCoordinator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    /**
     * Built and resumed for each test instance; JUnit makes a fresh instance per test method, so
     * nothing on it carries from one test to the next.
     */
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * One recorder is shared by every alias that create registers, so a test that makes two
     * sessions sees both sessions' events in one list; mistakesReportFailedOrFalse relies on that.
     */
    private val events = AdsTestSupport.Events()

    /**
     * ids is spliced raw into the JSON array, so callers pass it already quoted; the default
     * yields a one-element list holding INTER and a buffer of 2.
     */
    private fun create(alias: String, ids: String = "\"$INTER\""): String {
        assertTrue(AdsPublicApi.createInterstitial(host, alias, """{"ids":[$ids],"preloadBufferSize":2}"""))
        assertTrue(AdsPublicApi.setCallback(host, alias, events))
        return alias
    }

    /** The stand-in ad activity the last show started, built and running. */
    private fun openedAd(): ActivityController<AdActivity> {
        // Robolectric records activities started from host instead of launching them, and taking
        // the next one removes it, so a later call sees null unless another start happened.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(AdActivity::class.java.name, intent.component!!.className)
        // Setup runs onCreate through onResume, where AdActivity picks up the ad the show handed
        // over; idling then lets posted work run before the test looks at events.
        return Robolectric.buildActivity(AdActivity::class.java, intent).setup().also { idle() }
    }

    private fun close(ad: ActivityController<AdActivity>) {
        // finish alone does not tear the activity down here; driving pause, stop and destroy makes
        // AdActivity.onDestroy run and report the dismissal that ends as the closed event.
        ad.get().finish()
        ad.pause().stop().destroy()
        idle()
    }

    /** Presses back on the activity; true when it did not finish. */
    private fun backBlocked(activity: Activity): Boolean {
        // A full down and up pair goes through the window callback, the path a real key takes, so
        // any callback put on the window in place of the activity sees it.
        activity.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.window.callback.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // A plain Activity finishes on back, so still not finishing means the press was swallowed.
        return !activity.isFinishing
    }

    /**
     * Payload of the latest displayed event; last throws if none was recorded.
     */
    private fun shownUnit(): String = events.all.last { it.first == "displayed" }.second

    @Test
    fun interstitialJob() {
        val alias = create("inter_job")
        // The config alone buffers nothing; ads appear only after a load.
        assertFalse(AdsPublicApi.isReady(alias))
        assertTrue(AdsPublicApi.loadInterstitial(host, alias))
        idle()
        // preloadBufferSize 2 from create makes one load call fetch two ads.
        assertEquals(2, events.count("loaded"))
        assertTrue(AdsPublicApi.isReady(alias))

        assertTrue(AdsPublicApi.showInterstitial(host, alias, """{"immersiveMode":true}"""))
        val ad = openedAd()
        // Both the displayed and the paid impression events arrive while the ad screen is up,
        // before any close.
        assertTrue(events.names().containsAll(listOf("displayed", "paid_impression")))
        close(ad)
        assertEquals("closed", events.names().last())
        // The closed payload names the unit that was shown.
        assertTrue(events.all.last().second.contains(INTER))
        assertTrue(AdsPublicApi.destroy(alias))
    }

    /** Buffer size below 1 counts as 1, loads in flight count toward it, and a sized load's size stays for later loads. */
    @Test
    fun loadFillsTheBufferUpToItsSize() {
        val alias = create("inter_buffer")
        // Both calls ask for size 0, which counts as 1. The second call sees the first one's load
        // still in flight, so only one ad is fetched.
        assertTrue(AdsPublicApi.loadInterstitial(host, alias, 0))
        assertTrue(AdsPublicApi.loadInterstitial(host, alias, 0))
        idle()
        assertEquals(1, events.count("loaded"))

        // Raising the size to 3 while one ad is held fetches two more, so the loaded count reaches
        // 3.
        AdsPublicApi.loadInterstitial(host, alias, 3)
        idle()
        assertEquals(3, events.count("loaded"))

        assertTrue(AdsPublicApi.showInterstitial(host, alias, null))
        close(openedAd())
        // With no size given, the earlier 3 stands. One ad was shown, leaving 2, so this load
        // fetches one more and the count reaches 4.
        AdsPublicApi.loadInterstitial(host, alias)
        idle()
        assertEquals(4, events.count("loaded"))
        AdsPublicApi.destroy(alias)
    }

    /** Configured ad units are shown first, one loaded by preloadOne from outside the config after them. */
    @Test
    fun showTakesConfiguredUnitsFirst() {
        val alias = create("inter_order")
        // AD_1 is not among the config's ids and sits in the buffer before INTER is loaded.
        assertTrue(AdsPublicApi.preloadOne(host, alias, AD_1))
        idle()
        AdsPublicApi.loadInterstitial(host, alias, 1)
        idle()

        AdsPublicApi.showInterstitial(host, alias, null)
        close(openedAd())
        // INTER is shown first even though AD_1 was loaded earlier.
        assertTrue(shownUnit().contains(INTER))
        AdsPublicApi.showInterstitial(host, alias, null)
        close(openedAd())
        assertTrue(shownUnit().contains(AD_1))
        // isReady is false after the two shows, so closing an ad did not refill the buffer.
        assertFalse(AdsPublicApi.isReady(alias))
        AdsPublicApi.destroy(alias)
    }

    @Test
    fun mistakesReportFailedOrFalse() {
        val alias = create("inter_empty")
        // Showing with an empty buffer returns false and reports a failure with an empty unit and
        // code -1, and no screen is started.
        assertFalse(AdsPublicApi.showInterstitial(host, alias, null))
        assertEquals("failed", events.names().single())
        assertTrue(events.all.single().second.contains(""""adUnit":"","errorCode":-1"""))
        assertNull(shadowOf(host).nextStartedActivity)
        AdsPublicApi.destroy(alias)

        // A blank id is accepted by create; the failure only surfaces when loading.
        val blank = create("inter_blank", "\" \"")
        AdsPublicApi.loadInterstitial(host, blank)
        idle()
        // The recorder is shared, so the first failed event is the earlier show's. The blank unit
        // adds two more, one for each ad the buffer of 2 asks for.
        assertEquals(listOf("failed", "failed", "failed"), events.names())
        assertTrue(events.all.last().second.contains(""""adUnit":" ","errorCode":1"""))
        assertFalse(AdsPublicApi.isReady(blank))
        AdsPublicApi.destroy(blank)

        // An alias that was never created is refused outright, with no callback to report through.
        assertFalse(AdsPublicApi.loadInterstitial(host, "inter_none", 1))
        assertFalse(AdsPublicApi.setInterstitialCallback(host, "inter_none", null))
    }

    @Test
    fun secondShowIsSkippedUntilTheAdCloses() {
        val alias = create("inter_twice")
        AdsPublicApi.loadInterstitial(host, alias)
        idle()
        assertTrue(AdsPublicApi.showInterstitial(host, alias, null))
        val ad = openedAd()
        // A show while an ad screen is open is refused quietly: nothing starts, no failed event is
        // sent, and the second buffered ad stays ready.
        assertFalse(AdsPublicApi.showInterstitial(host, alias, null))
        assertNull(shadowOf(host).nextStartedActivity)
        assertFalse(events.names().contains("failed"))
        assertTrue(AdsPublicApi.isReady(alias))

        close(ad)
        assertTrue(AdsPublicApi.showInterstitial(host, alias, null))
        close(openedAd())
        AdsPublicApi.destroy(alias)
    }

    /** While an ad shows, back is blocked on the game and the ad screens and the top z-order is held; close or destroy releases both. */
    @Test
    fun showGuardsBackAndZOrderUntilClosedOrDestroyed() {
        val alias = create("inter_guard")
        // Captured before anything is shown, so the test can check that the show leaves the
        // z-order exactly as it found it.
        val zOrder = OverlayZOrderCoordinator.snapshotString()
        AdsPublicApi.loadInterstitial(host, alias)
        idle()
        AdsPublicApi.showInterstitial(host, alias, null)
        val ad = openedAd()
        // The show passed null options, yet the ad screen is asked for immersive mode and its
        // window is fullscreen.
        assertTrue(ad.get().intent.getBooleanExtra(AdActivity.EXTRA_IMMERSIVE_MODE, false))
        assertTrue(ad.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(OverlayZOrderCoordinator.snapshotString() != zOrder)
        assertTrue(backBlocked(ad.get()))
        assertTrue(backBlocked(host))
        close(ad)
        assertEquals(zOrder, OverlayZOrderCoordinator.snapshotString())
        // The host's window callback is the activity itself again, so whatever held back the back
        // key on the game screen is gone.
        assertSame(host, host.window.callback)

        AdsPublicApi.showInterstitial(host, alias, null)
        val second = openedAd()
        // Destroying the session while its ad is still open releases both guards at once, without
        // waiting for the close.
        AdsPublicApi.destroy(alias)
        assertEquals(zOrder, OverlayZOrderCoordinator.snapshotString())
        assertSame(host, host.window.callback)
        close(second)
    }

    @Test
    fun interstitialCallbackGetsTypedEventsAndNullClearsIt() {
        val alias = create("inter_typed")
        val got = mutableListOf<String>()
        val typed = object : InterstitialAdCallback {
            override fun onInterstitialLoaded(ad: InterstitialAdInfo) { got += "loaded ${ad.adUnitId}" }
            override fun onInterstitialDisplayable() { got += "displayable" }
            override fun onInterstitialDisplayed(ad: InterstitialAdInfo) { got += "displayed" }
            override fun onInterstitialOpened(ad: InterstitialAdInfo) { got += "opened" }
            override fun onInterstitialClicked(ad: InterstitialAdInfo) { got += "clicked" }
            override fun onInterstitialClosed(ad: InterstitialAdInfo) { got += "closed" }
            override fun onInterstitialPaidImpression(ad: InterstitialAdInfo, paidInfo: InterstitialAdPaidInfo) {
                got += "paid ${paidInfo.revenueMicros} ${paidInfo.currencyCode}"
            }
            override fun onInterstitialFailedToLoad(adUnit: String, errorCode: Int, error: String) { got += "failed '$adUnit' $errorCode" }
        }
        assertTrue(AdsPublicApi.setInterstitialCallback(host, alias, typed))
        AdsPublicApi.loadInterstitial(host, alias, 1)
        idle()
        AdsPublicApi.showInterstitial(host, alias, null)
        // The ad screen's content holds its layout, and that layout's first child is the text; the
        // next line taps that text, which the screen reports as the ad's click.
        val ad = openedAd()
        (ad.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        close(ad)
        // The single buffered ad is used up, so this show fails, and the typed callback gets the
        // empty unit and -1.
        AdsPublicApi.showInterstitial(host, alias, null)
        // A tap on the ad gives clicked and then opened, and the failed show comes last.
        assertEquals(
            listOf("loaded $INTER", "displayable", "displayed", "paid 5000 USD", "clicked", "opened", "closed", "failed '' -1"),
            got
        )
        // The typed callback takes the place of the generic one, so the shared recorder got
        // nothing.
        assertTrue(events.all.isEmpty())

        AdsPublicApi.setInterstitialCallback(host, alias, null)
        AdsPublicApi.showInterstitial(host, alias, null)
        // Passing null cleared the typed callback: the failed show added nothing to got.
        assertEquals(8, got.size)
        AdsPublicApi.destroy(alias)
    }

    /** The game calls from its own thread: each call waits for the main thread and returns its result. */
    @Test
    fun callsFromAnotherThreadRunOnTheMainThread() {
        val alias = create("inter_thread")
        // The call blocks until the main thread has run it, and Robolectric's main looper runs
        // only when this thread idles it. So the loop keeps idling while the game thread is alive.
        fun onGameThread(call: () -> Boolean): Boolean {
            var result = false
            val game = thread { result = call() }
            while (game.isAlive) {
                idle()
                Thread.sleep(5)
            }
            // One more idle runs anything the call posted just before it returned.
            idle()
            // Seeing isAlive turn false orders the game thread's write before this read under the
            // Java memory model, so result holds the call's answer.
            return result
        }
        assertTrue(onGameThread { AdsPublicApi.loadInterstitial(host, alias, 1) })
        // Checked on the test thread, isReady already sees the load that finished during the
        // idling.
        assertTrue(AdsPublicApi.isReady(alias))
        assertTrue(onGameThread { AdsPublicApi.showInterstitial(host, alias, null) })
        close(openedAd())
        assertEquals("closed", events.names().last())
        assertTrue(onGameThread { AdsPublicApi.destroy(alias) })
    }

    companion object {
        /**
         * The only configured unit; shown and closed payloads are matched against it.
         */
        const val INTER = "ca-app-pub-3940256099942544/1033173712"
    }
}
