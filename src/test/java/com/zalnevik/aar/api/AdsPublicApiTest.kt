/*
 * Exercises AdsPublicApi's static entry points against a plain resumed Activity. It covers
 * environment parsing, test device setup, intro language state, layout name resolution with
 * orientation variants, and the create, callback, preload, show, hide and destroy life of a
 * session keyed by alias. Sessions and environment live on the API object across calls, so each
 * test uses its own alias and destroys what it created. Asynchronous results are observed only
 * after the main looper is idled: events reach the registered callback and isReady changes.
 */
package com.zalnevik.aar.api

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.provider.Settings
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.ResponseInfo
import com.zalnevik.aar.AdsTestSupport
import com.zalnevik.aar.AdsTestSupport.AD_1
import com.zalnevik.aar.AdsTestSupport.AD_2
import com.zalnevik.aar.AdsTestSupport.NATIVE_CONFIG
import com.zalnevik.aar.R
import com.zalnevik.aar.api.bridge.AdsPublicApi
import com.zalnevik.aar.common.domain.model.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsPublicApiTest {

    /**
     * Created, started and resumed per test instance; it is the host passed to every call.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun initializeSetsEnvironmentAndStagingTestDevices() {
        // Fixes ANDROID_ID so the test device id derived from it is the same on every run.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        AdsPublicApi.initialize(activity, "staging")
        assertEquals(Environment.STAGING, AdsPublicApi.environment)
        // The fixed id, then the uppercase MD5 of ANDROID_ID; the empty shipped ids are dropped.
        assertEquals(
            listOf("B3EEABB8EE11C2BE770B684D95219ECB", "6DC1DCDD12E260D359A4C74EF662A227"),
            MobileAds.getRequestConfiguration().testDeviceIds
        )

        // Clears the test devices the staging call added, so the later isEmpty check sees only
        // what the release and debug initialisation set.
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())
        AdsPublicApi.initialize(activity, "Release")
        assertEquals(Environment.RELEASE, AdsPublicApi.environment)
        AdsPublicApi.setEnvironment("DEBUG")
        // The empty list afterwards shows that neither the release initialize nor a debug initAds
        // adds test device ids.
        AdsPublicApi.initAds(activity)
        assertEquals(Environment.DEBUG, AdsPublicApi.environment)
        assertTrue(MobileAds.getRequestConfiguration().testDeviceIds.isEmpty())

        // Environment names are read without regard to case, as "Release" and "DEBUG" show, and
        // "prod" also maps to RELEASE.
        AdsPublicApi.setEnvironment("prod")
        assertEquals(Environment.RELEASE, AdsPublicApi.environment)
    }

    @Test
    fun setIntroDoneSetsLanguage() {
        // The display name is stored exactly as given, non-ASCII characters included.
        AdsPublicApi.setIntroDone("vi", "Tiếng Việt")
        assertTrue(AdsPublicApi.isIntroDone)
        assertEquals("vi", AdsPublicApi.selectedLanguageCode)
        assertEquals("Tiếng Việt", AdsPublicApi.selectedLanguageName)
    }

    @Test
    fun resolveLayoutFindsNameOrVariantOrDefault() {
        // A bare base name resolves to its _01 variant, while a name that exists as a layout is
        // returned unchanged.
        assertEquals(R.layout.fs_single_universal_01, AdsPublicApi.resolveLayout(activity, "fs_single_universal"))
        assertEquals(
            R.layout.bn_single_transparent_01_collapse,
            AdsPublicApi.resolveLayout(activity, "bn_single_transparent_01_collapse")
        )
        // Without an orientation, unknown and empty names both fall back to fs_multi_01.
        assertEquals(R.layout.fs_multi_01, AdsPublicApi.resolveLayout(activity, "no_such_layout"))
        assertEquals(R.layout.fs_multi_01, AdsPublicApi.resolveLayout(activity, ""))
        // With an orientation: no _port layout ships, so the bare name is taken; the default differs.
        assertEquals(R.layout.mrec_single_manual_12, AdsPublicApi.resolveLayout(activity, "mrec_single_manual_12", "portrait"))
        assertEquals(R.layout.fs_single_universal_01, AdsPublicApi.resolveLayout(activity, "no_such_layout", "portrait"))
    }

    @Test
    fun resolveLayoutPrefersOrientationVariant() {
        // Two distinct layout ids; each resolveLayout result is compared by id to tell which
        // lookup answered.
        val port = R.layout.mrec_single_01_45_bottom
        val land = R.layout.mrec_single_01_35_bottom
        fun contextIn(orientation: Int): Context {
            val config = Configuration(activity.resources.configuration).apply { this.orientation = orientation }
            @Suppress("DEPRECATION")
            val res = object : Resources(activity.assets, activity.resources.displayMetrics, config) {
                // Only "ad_port" and "ad_land_01" resolve; every other name, including bare "ad",
                // returns 0. A port result therefore proves the API asked for name + "_port", and
                // a land result proves it asked for name + "_land_01".
                override fun getIdentifier(name: String, defType: String?, defPackage: String?): Int = when (name) {
                    "ad_port" -> port
                    "ad_land_01" -> land
                    else -> 0
                }
            }
            // Returns the patched Resources while delegating everything else to the activity.
            return object : ContextWrapper(activity) {
                override fun getResources(): Resources = res
            }
        }
        val portrait = contextIn(Configuration.ORIENTATION_PORTRAIT)
        val landscape = contextIn(Configuration.ORIENTATION_LANDSCAPE)
        assertEquals(port, AdsPublicApi.resolveLayout(portrait, "ad", "portrait"))
        // An explicit orientation overrides the context's configuration, and its case is ignored.
        assertEquals(land, AdsPublicApi.resolveLayout(portrait, "ad", "LANDSCAPE"))
        // "auto" follows the configuration: a portrait context gives port and a landscape one
        // gives land.
        assertEquals(port, AdsPublicApi.resolveLayout(portrait, "ad", "auto"))
        assertEquals(land, AdsPublicApi.resolveLayout(landscape, "ad", "auto"))
    }

    @Test
    fun sessionLoadsBothIdsAndReportsEvents() {
        val alias = "api_session"
        val got = mutableListOf<Triple<String, String, String>>()
        // The type name is accepted in lower case here and in upper case elsewhere.
        assertTrue(AdsPublicApi.create(activity, "fullscreen", alias, NATIVE_CONFIG))
        assertTrue(AdsPublicApi.setCallback(activity, alias) { a, event, json -> got += Triple(a, event, json) })
        assertFalse(AdsPublicApi.isReady(alias))
        assertTrue(AdsPublicApi.preloadAll(activity, alias))
        // Loads report through the main looper, so got stays empty until it is idled.
        AdsTestSupport.idle()

        val loaded = got.filter { it.second == "loaded" }
        // One loaded event per configured id, in config order: AD_1 first, then AD_2.
        assertEquals(2, loaded.size)
        assertTrue(got.all { it.first == alias })
        assertTrue(loaded[0].third.contains(AD_1) && loaded[1].third.contains(AD_2))
        assertTrue(AdsPublicApi.isReady(alias))
        // The adapter name must equal the one carried by the response info the load path reports.
        assertEquals(
            ResponseInfo.ofNewLoad().loadedAdapterResponseInfo!!.adapterClassName,
            AdsPublicApi.getLatestNativeMediationAdapter(alias)
        )

        // A cached id answers at once, without a second load.
        got.clear()
        // An id whose ad is already held reports only displayable, with no new loaded event.
        assertTrue(AdsPublicApi.preloadOne(activity, alias, AD_1))
        AdsTestSupport.idle()
        assertEquals(listOf("displayable"), got.map { it.second })

        // Both hide forms return true for a live session even though nothing was shown.
        assertTrue(AdsPublicApi.hide(activity, alias))
        assertTrue(AdsPublicApi.hide(alias))
        // destroy succeeds once and unregisters the alias, so isReady and a second destroy then
        // return false.
        assertTrue(AdsPublicApi.destroy(alias))
        assertFalse(AdsPublicApi.isReady(alias))
        assertFalse(AdsPublicApi.destroy(alias))
    }

    @Test
    fun blankAdUnitIdFails() {
        val alias = "api_blank"
        val events = AdsTestSupport.Events()
        assertTrue(AdsPublicApi.create(activity, "POPUP", alias, NATIVE_CONFIG))
        AdsPublicApi.setCallback(activity, alias, events)
        // preloadOne accepts a blank id and returns true. The failure arrives later as a failed
        // event whose payload echoes the id under "adUnit".
        assertTrue(AdsPublicApi.preloadOne(activity, alias, " "))
        AdsTestSupport.idle()
        assertEquals(listOf("failed"), events.names())
        assertTrue(events.all[0].second.contains("\"adUnit\":\" \""))
        assertFalse(AdsPublicApi.isReady(alias))
        AdsPublicApi.destroy(alias)
    }

    @Test
    fun badCreateReturnsFalseAndSecondCreateReplacesFirst() {
        val alias = "api_replace"
        // An unknown type, truncated JSON and a non-JSON config all return false, and setCallback
        // on the alias still returns false afterwards.
        assertFalse(AdsPublicApi.create(activity, "VIDEO", alias, NATIVE_CONFIG))
        assertFalse(AdsPublicApi.create(activity, "BANNER", alias, "{\"ids\":"))
        assertFalse(AdsPublicApi.createInterstitial(activity, alias, "not json"))
        assertFalse(AdsPublicApi.setCallback(activity, alias, null))

        val first = AdsTestSupport.Events()
        // The alias now holds an interstitial session, which the next create replaces with a
        // fullscreen one.
        assertTrue(AdsPublicApi.createInterstitial(activity, alias, """{"ids":["$AD_1"]}"""))
        AdsPublicApi.create(activity, "FULLSCREEN", alias, NATIVE_CONFIG)
        AdsPublicApi.setCallback(activity, alias, first)
        AdsPublicApi.preloadAll(activity, alias)
        // The loads are still in flight when the first session is destroyed: its callback hears nothing.
        assertTrue(AdsPublicApi.create(activity, "FULLSCREEN", alias, NATIVE_CONFIG))
        AdsTestSupport.idle()
        // No event reached first: the replaced session's loads never reported, and the new session
        // was given no callback.
        assertEquals(0, first.all.size)
        // The replacing session was never preloaded, so it is not ready.
        assertFalse(AdsPublicApi.isReady(alias))
        AdsPublicApi.destroy(alias)
    }

    @Test
    fun unknownAliasReturnsFalse() {
        val alias = "api_unknown"
        // Every entry point answers an unregistered alias with false or null rather than throwing.
        assertFalse(AdsPublicApi.setCallback(activity, alias, AdsTestSupport.Events()))
        assertFalse(AdsPublicApi.preloadAll(activity, alias))
        assertFalse(AdsPublicApi.preloadOne(activity, alias, AD_1))
        assertFalse(AdsPublicApi.isReady(alias))
        assertNull(AdsPublicApi.getLatestNativeMediationAdapter(alias))
        assertFalse(AdsPublicApi.show(activity, alias, null))
        assertFalse(AdsPublicApi.hide(activity, alias))
        assertFalse(AdsPublicApi.hide(alias))
        assertFalse(AdsPublicApi.destroy(alias))
    }
}
