/*
 * Gives the tests a shared toolkit. It holds two ad unit ids and a native config listing both with
 * auto reload. It sets the shadowed network's internet capability, runs the main looper forward in
 * simulated time, and provides a callback that records every event a session reports, in arrival
 * order.
 */
package com.zalnevik.aar

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.zalnevik.aar.api.bridge.AdsEventCallback
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** Shared by the tests: the network state, the main looper's clock and the events a session sends. */
object AdsTestSupport {
    const val AD_1 = "ca-app-pub-3940256099942544/2247696110"
    const val AD_2 = "ca-app-pub-3940256099942544/1044960115"
    const val NATIVE_CONFIG = """{"ids":["$AD_1","$AD_2"],"autoReload":true}"""

    /**
     * Replaces the active network's capabilities with a fresh set, so false leaves a network that
     * exists but lacks the internet capability, which NetworkUtils.isInternetAvailable reads as
     * offline.
     */
    fun setOnline(online: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs the main looper, its clock moved on by the given seconds. */
    fun idle(seconds: Long = 0) {
        // With the default of zero seconds the clock stays put but the tasks already due still
        // run, so idle() flushes posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    class Events : AdsEventCallback {
        /**
         * Each entry pairs an event name with its payload JSON; the alias is dropped, so one
         * instance should serve one session.
         */
        val all = mutableListOf<Pair<String, String>>()
        override fun onEvent(alias: String, event: String, payloadJson: String) {
            all += event to payloadJson
        }
        fun names(): List<String> = all.map { it.first }
        fun count(event: String): Int = all.count { it.first == event }
    }
}
