/*
 * Drives the interstitial and native preloaders directly. Their loads finish only when the main
 * looper is idled, so create, preloadAll, destroy and a second create can all be called while
 * earlier loads are still pending.
 */
package com.zalnevik.aar.infrastructure.preloader

import android.app.Activity
import com.zalnevik.aar.AdsTestSupport.AD_1
import com.zalnevik.aar.AdsTestSupport.AD_2
import com.zalnevik.aar.AdsTestSupport.idle
import com.zalnevik.aar.common.domain.model.AndroidNAConfig
import com.zalnevik.aar.features.interstitial.InterstitialAdConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Loads still in flight when a preloader is destroyed or given a new config are dropped when they end. */
@RunWith(RobolectricTestRunner::class)
class PreloaderTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun interstitialLoadsFromBeforeADestroyOrCreateAreDropped() {
        val preloader = GmaInterstitialAdPreloader("inter-late")
        val config = InterstitialAdConfig(listOf(AD_1), preloadBufferSize = 2)
        preloader.create(activity, config)
        preloader.preloadAll(activity)
        // destroy comes before idle, so the two loads end after it, and they must not make the
        // preloader ready.
        preloader.destroy()
        idle()
        assertFalse(preloader.isReady())

        preloader.create(activity, config)
        preloader.preloadAll(activity)
        // The session is re-created with the same config while two loads are pending. Only the
        // second batch counts, giving 2 ads and not 4.
        preloader.create(activity, config)
        preloader.preloadAll(activity)
        idle()
        assertEquals(2, generateSequence { preloader.pollReadyAd() }.count())
    }

    @Test
    fun nativeLoadsFromBeforeADestroyOrCreateAreDropped() {
        val preloader = GmaNativeAdPreloader("native-late")
        preloader.create(activity, AndroidNAConfig(listOf(AD_1)))
        preloader.preloadAll(activity)
        preloader.destroy()
        idle()
        assertFalse(preloader.isReady())

        preloader.create(activity, AndroidNAConfig(listOf(AD_1)))
        preloader.preloadAll(activity)
        // No preloadAll follows this create, so the pending AD_1 load is the only one; it is
        // dropped, leaving no keys.
        preloader.create(activity, AndroidNAConfig(listOf(AD_2)))
        idle()
        assertEquals(emptySet<String>(), preloader.getAllPreloadedAds().keys)
    }
}
