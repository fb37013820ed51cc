/*
 * Checks utility behaviour reached through AdsPublicApi, using the lines Logger keeps and the
 * activities Robolectric records as started. The ad inspector reaches the SDK only when online,
 * and the network callback logs one loss and one return. The debug panel opens outside RELEASE and
 * lists earlier log lines in order, and the base activity applies a language saved in shared
 * preferences.
 */
package com.zalnevik.aar.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.widget.TextView
import com.zalnevik.aar.AdsTestSupport
import com.zalnevik.aar.R
import com.zalnevik.aar.api.bridge.AdsPublicApi
import com.zalnevik.aar.ui.MainActivity
import com.zalnevik.aar.utils.debug.DebugOverlayActivity
import com.zalnevik.aar.utils.debug.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The general jobs carried by the utilities, driven through AdsPublicApi. */
@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Logger's kept lines written while [block] runs. */
    private fun linesDuring(block: () -> Unit): List<String> {
        // The nanoTime suffix makes the mark unique, so lines kept from earlier tests or calls are
        // cut off at it. This relies on Logger storing each line ending with its message.
        val mark = "mark ${System.nanoTime()}"
        Logger.d("UtilsTest", mark)
        block()
        // takeLastWhile stops at the newest line ending with the mark, keeping only what block
        // logged after it.
        return Logger.lines().takeLastWhile { !it.endsWith(mark) }
    }

    @Test
    fun openAdInspectorReachesSdkOnlyOnline() {
        AdsTestSupport.setOnline(false)
        // Offline, the call logs a skip and nothing about the Ad Inspector is logged.
        val offline = linesDuring { AdsPublicApi.openAdInspector(activity); AdsTestSupport.idle() }
        assertTrue(offline.any { it.contains("No internet - skip openAdInspector") })
        assertFalse(offline.any { it.contains("Ad Inspector") })

        AdsTestSupport.setOnline(true)
        val online = linesDuring { AdsPublicApi.openAdInspector(activity); AdsTestSupport.idle() }
        assertTrue(online.any { it.contains("Ad Inspector opened.") })
    }

    @Test
    fun startInternetCheckingLogsLossAndReturn() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val lines = linesDuring {
            AdsPublicApi.startInternetChecking(activity)
            // A second start must not register a second network callback.
            AdsPublicApi.startInternetChecking(activity)
            val callbacks = shadowOf(cm).networkCallbacks
            assertEquals(1, callbacks.size)
            val network = cm.activeNetwork!!
            // The report on registering is the current network, not a return.
            callbacks.forEach { it.onAvailable(network) }
            // A loss followed by availability is the return, and it is logged once.
            callbacks.forEach { it.onLost(network) }
            callbacks.forEach { it.onAvailable(network) }
        }
        assertEquals(1, lines.count { it.contains("Internet connection lost") })
        assertEquals(1, lines.count { it.contains("Internet connection restored") })
        // The loss is logged before the return.
        assertTrue(lines.indexOfFirst { it.contains("lost") } < lines.indexOfFirst { it.contains("restored") })
    }

    @Test
    fun debugPanelOpensOutsideReleaseAndListsEarlierLines() {
        AdsPublicApi.setEnvironment("RELEASE")
        AdsPublicApi.openDebugPanel(activity)
        // RELEASE starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        AdsPublicApi.setEnvironment("DEBUG")
        AdsPublicApi.openDebugPanel(activity)
        assertEquals(DebugOverlayActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // STAGING also opens the panel, this time with two lines logged just before.
        AdsPublicApi.setEnvironment("STAGING")
        Logger.d("UtilsTest", "first line for the panel")
        Logger.w("UtilsTest", "second line for the panel")
        AdsPublicApi.openDebugPanel(activity)
        val intent = shadowOf(activity).nextStartedActivity
        val panel = Robolectric.buildActivity(DebugOverlayActivity::class.java, intent).setup().get()
        // The panel shows the log lines in the order they were written.
        val text = panel.findViewById<TextView>(R.id.txtLog)!!.text.toString()
        val first = text.indexOf("first line for the panel")
        assertTrue(first >= 0 && first < text.indexOf("second line for the panel"))
        AdsPublicApi.setEnvironment("RELEASE")
    }

    @Test
    fun baseActivityAppliesSavedLanguage() {
        val app = RuntimeEnvironment.getApplication()
        // With no saved language, the activity's locale is the application's.
        val plain = Robolectric.buildActivity(MainActivity::class.java).get()
        assertEquals(app.resources.configuration.locales[0], plain.resources.configuration.locales[0])

        // commit writes synchronously, so the next activity's context reads vi.
        app.getSharedPreferences("app_language", Context.MODE_PRIVATE).edit().putString("lang", "vi").commit()
        val vietnamese = Robolectric.buildActivity(MainActivity::class.java).get()
        assertEquals("vi", vietnamese.resources.configuration.locales[0].language)
    }
}
