/*
 * Drives the demo screen end to end: it presses every Load button, then shows, inspects and closes
 * each ad group in turn. Each group's events are read back from the lines MainActivity logged
 * through Logger. The field before holds the windows present after loading, so later window lists
 * contain only ad overlays. The field events gathers each group's event names for the final
 * checks. The order matters: load, capture before, then run the groups, because each group filters
 * the Logger lines written so far.
 */
package com.zalnevik.aar

import android.app.Activity
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.TextView
import com.zalnevik.aar.AdsTestSupport.idle
import com.zalnevik.aar.api.bridge.AdsPublicApi
import com.zalnevik.aar.ui.MainActivity
import com.zalnevik.aar.utils.debug.Logger
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: opens the demo screen, presses its buttons as a user would and prints the
 * events each group's callback logged and what appeared on screen. Every group must load and display.
 */
@RunWith(RobolectricTestRunner::class)
class DemoStart {
    /**
     * Maps each group alias to the event names taken from its log lines; the cleanup and the final
     * assertions both iterate it.
     */
    private val events = mutableMapOf<String, List<String>>()
    /**
     * Windows that existed before any Show; windows() subtracts them so only views added
     * afterwards are listed.
     */
    private var before = emptyList<View>()

    @Test
    fun demo() {
        AdsTestSupport.setOnline(true)
        // setup() runs create, start and resume, so the binding's buttons are attached and
        // clickable before the first press.
        val b = Robolectric.buildActivity(MainActivity::class.java).setup().get().mBinding
        println("== MainActivity open; press every Load button")
        listOf(b.btnLoadBanner, b.btnLoadFullscreenSingle, b.btnLoadOverlayFullscreen, b.btnLoadOverlayPopup,
            b.btnLoadOverlayReload, b.btnLoadInterstitial).forEach { it.performClick() }
        // One simulated second lets the work posted by the six Load clicks run before anything is
        // shown.
        idle(1)
        before = windows()

        group("banner", b.btnShowBanner) { press(b.btnHideBanner) }
        // These groups open an activity rather than a window, so their close step builds that
        // activity from the recorded intent.
        group("fullscreen_single", b.btnShowFullscreenSingle) { runStartedActivity() }
        group("fullscreen_overlay", b.btnShowOverlayFullscreen) { windows().forEach(::pressClose) }
        group("popup", b.btnShowOverlayPopup) { press(b.btnClosePopup) }
        group("reload", b.btnShowOverlayReload) { press(b.btnHideReload); press(b.btnStopReload) }
        group("interstitial", b.btnShowInterstitial) { runStartedActivity() }
        press(b.btnLanguageIntro)
        println("   ${Logger.lines().lastOrNull { "showLanguageIntroAds" in it }}")
        println("== overlay windows left: ${windows().size}")
        // Destroys every session the groups touched so none carries into later tests.
        events.keys.forEach { AdsPublicApi.destroy(it) }

        // containsAll ignores order and extra events, so a group also logging clicks or closes
        // still passes.
        for ((alias, names) in events) assertTrue("$alias: $names", names.containsAll(listOf("loaded", "displayed")))
        // Six groups run, so a missing key means a group logged nothing under its alias.
        assertTrue(events.keys.toString(), events.size == 6)
    }

    /** Presses Show, waits past the ad's countdown, prints what appeared, closes it, prints the events. */
    private fun group(alias: String, show: Button, close: () -> Unit) {
        press(show, 6)
        windows().forEach { println("   window: ${describe(it)}") }
        close()
        // Kept lines read "D/MainActivity: alias | event | json". The trailing separator stops an
        // alias such as "popup" from matching lines of a longer alias that starts with it.
        val lines = Logger.lines().filter { it.startsWith("D/MainActivity: $alias | ") }
        // For "D/MainActivity: banner | loaded | {...}" the second part is "loaded".
        events[alias] = lines.map { it.split(" | ")[1] }
        lines.forEach {
            // limit = 3 keeps any " | " inside the JSON within the third part.
            val (_, event, json) = it.split(" | ", limit = 3)
            // Prints the adUnitId value when the payload has one, otherwise an empty string.
            println("   $alias: $event ${Regex("\"adUnitId\":\"([^\"]*)").find(json)?.groupValues?.get(1).orEmpty()}")
        }
    }

    private fun press(button: Button, seconds: Long = 1) {
        println("== press ${button.text}")
        button.performClick()
        idle(seconds)
    }

    /**
     * Recomputed on every call, so it reflects overlays added or removed since the last look.
     */
    private fun windows() = WindowManagerGlobal.getInstance().windowViews.filter { it !in before }

    private fun describe(v: View) =
        "${v.javaClass.simpleName} ${v.width}x${v.height} ad=${v.findViewById<TextView?>(R.id.ad_headline)?.text}"

    /** Presses the ad's close button: the library's, or the plain "Close" of the ads SDK's screen. */
    private fun pressClose(root: View) {
        // Falls back to the first touchable Button labelled "Close". If neither is found, nothing
        // is pressed and shown prints as null.
        val close = root.findViewById(R.id.ad_close_button) ?: root.touchables.firstOrNull { (it as? Button)?.text == "Close" }
        println("   press the ad's close button (shown=${close?.isShown})")
        close?.performClick()
        idle(1)
    }

    /** Builds the activity the show started from its recorded intent, and closes it when its time is up. */
    private fun runStartedActivity() {
        // nextStartedActivity removes the intent it returns, so each call consumes one recorded
        // start.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // return println(...) prints and leaves in one step, since both are Unit.
        if (intent == null) return println("   no activity started")
        // Loads the component's class, checks that it is an Activity, and builds it with the
        // recorded intent so the show's extras reach it.
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
        val activity = controller.get()
        idle(6)
        println("   activity: ${activity.javaClass.simpleName} ${describe(activity.window.decorView)}")
        pressClose(activity.window.decorView)
        println("   finishing=${activity.isFinishing}")
        // Runs the rest of the lifecycle so the activity's resources are released before the next
        // group.
        controller.pause().stop().destroy()
        idle(1)
    }
}
