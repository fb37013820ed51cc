/*
 * Groups stateless helpers for the bridge layer: turning an environment string into an
 * Environment, setting up Google Mobile Ads, picking layout resource ids, gating actions on
 * connectivity and opening debug tools. The environment decides several paths: only STAGING
 * registers test devices, and only STAGING or DEBUG open the debug panel. Layouts are found by
 * name through getIdentifier, trying the plain name, then its "_01" variant, then a default.
 * Connectivity checks go through NetworkUtils, and the ad inspector is launched on the UI thread.
 */
package com.zalnevik.aar.infrastructure.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.provider.Settings
import android.util.Log
import com.zalnevik.aar.R
import com.zalnevik.aar.common.domain.model.Environment
import com.zalnevik.aar.utils.InternetMonitor
import com.zalnevik.aar.utils.NetworkUtils
import com.zalnevik.aar.utils.debug.DebugOverlayActivity
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import java.security.MessageDigest
import java.util.Locale

object BridgeSupport {
    /**
     * Matching is case-insensitive, so "staging" gives STAGING; an unknown or empty string falls
     * back to RELEASE instead of throwing.
     */
    fun parseEnvironment(env: String): Environment = try {
        Environment.valueOf(env.uppercase())
    } catch (_: Exception) {
        Environment.RELEASE
    }

    /**
     * The test configuration is set before initialize, so it is already in place when the SDK
     * starts; outside STAGING no test ids are set, and the empty completion listener means nothing
     * waits for initialization to finish.
     */
    fun initAds(activity: Activity, environment: Environment) {
        // 1: Apply test device config only in STAGING
        if (environment == Environment.STAGING) {
            // Combines fixed ids, ids from string resources and this device's derived id, then
            // drops nulls, blank entries and duplicates before passing them to the SDK.
            val testDevices = listOf("B3EEABB8EE11C2BE770B684D95219ECB", activity.getString(R.string.REDMI_NOTE_12_TURBO), activity.getString(R.string.ZTE_BLADE_A55), activity.getString(R.string.UNKNOWN), activity.getString(R.string.EMU_SAMSUNG), getCurrentTestDeviceId(activity))
                .filterNotNull()
                .filter { it.isNotBlank() }
                .distinct()

            val requestConfiguration = RequestConfiguration.Builder()
                .setTestDeviceIds(testDevices)
                .build()

            MobileAds.setRequestConfiguration(requestConfiguration)
            Logger.d("AdsBridge", "Mobile Init test devices: $testDevices")
        }

        // 2: Initialize AdMob
        MobileAds.initialize(activity) {}
    }

    // Test device id as AdMob derives it: uppercase MD5 hex of ANDROID_ID
    private fun getCurrentTestDeviceId(context: Context): String? {
        // A missing ANDROID_ID returns null, which filterNotNull removes from the test device
        // list.
        val rawAndroidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: return null

        // Any failure while hashing, such as MD5 being unavailable, yields null rather than an
        // exception.
        return runCatching {
            val digest = MessageDigest.getInstance("MD5")
            val hash = digest.digest(rawAndroidId.toByteArray(Charsets.UTF_8))
            // "%02x" pads each byte to two digits and prints negative bytes unsigned, so 0x0A
            // becomes "0a" and -1 becomes "ff", giving 32 characters in all.
            hash.joinToString("") { "%02x".format(it) }.uppercase(Locale.US)
        }.getOrNull()
    }

    /**
     * Looks the name up with the "_01" fallback, so if "fs_x" is missing but "fs_x_01" exists,
     * that id is used; if neither exists, defaultLayout is returned.
     */
    fun resolveLayout(
        context: Context,
        layoutName: String,
        defaultLayout: Int = R.layout.fs_multi_01
    ): Int {
        val named = resolveLayoutId(context, layoutName)
        val finalId = if (named != 0) named else defaultLayout
        Log.d(
            "ResolveLayout",
            "name=$layoutName | foundResId=$named | finalResId=$finalId | finalName=${context.resources.getResourceEntryName(finalId)}"
        )
        return finalId
    }

    /**
     * Tries an orientation-suffixed name first, then the bare name, then the default; in
     * landscape, "home" tries "home_land", "home_land_01", "home", "home_01", then defaultLayout.
     * Any orientation value other than auto, portrait or landscape goes straight to the bare name.
     */
    fun resolveLayout(
        context: Context,
        baseOrResolvedName: String,
        orientation: String,
        defaultLayout: Int = R.layout.fs_single_universal_01
    ): Int {
        Logger.d("AdsBridge", "Orientation: $orientation")

        when (orientation.lowercase(Locale.ROOT)) {
            "auto" -> {
                val config = context.resources.configuration
                // Every orientation other than landscape, including an undefined one, maps to
                // "_port".
                val suffix = if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) "_land" else "_port"
                val autoLayout = resolveLayoutId(context, "$baseOrResolvedName$suffix")
                if (autoLayout != 0) return autoLayout
            }
            "portrait" -> {
                val portraitLayout = resolveLayoutId(context, "${baseOrResolvedName}_port")
                if (portraitLayout != 0) return portraitLayout
            }
            "landscape" -> {
                val landscapeLayout = resolveLayoutId(context, "${baseOrResolvedName}_land")
                if (landscapeLayout != 0) return landscapeLayout
            }
        }

        val direct = resolveLayoutId(context, baseOrResolvedName)
        return if (direct != 0) direct else defaultLayout
    }

    // Looks up the layout by name, then falls back to its "_01" variant
    private fun resolveLayoutId(context: Context, name: String): Int {
        // A blank name counts as not found, without a resource lookup.
        if (name.isBlank()) return 0
        val resId = context.resources.getIdentifier(name, "layout", context.packageName)
        if (resId != 0) return resId
        return context.resources.getIdentifier("${name}_01", "layout", context.packageName)
    }

    /**
     * The block runs synchronously on the caller's thread, and only when the check passes;
     * otherwise the skip is logged and never retried.
     */
    fun runIfInternetAvailable(activity: Activity, actionName: String, block: () -> Unit) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet - skip $actionName")
            return
        }
        block()
    }

    fun startInternetChecking(activity: Activity) {
        Logger.d("AdsBridge", "Start Internet Checking")
        InternetMonitor.get(activity.application).start(activity)
    }

    /**
     * In any other environment this does nothing.
     */
    fun openDebugPanel(activity: Activity, environment: Environment) {
        if (environment == Environment.STAGING || environment == Environment.DEBUG) {
            activity.startActivity(Intent(activity, DebugOverlayActivity::class.java))
        }
    }

    /**
     * When offline, it logs and returns before touching the UI thread; otherwise the result
     * callback only logs success or the error message.
     */
    fun openAdInspector(activity: Activity) {
        if (!NetworkUtils.isInternetAvailable(activity)) {
            Logger.w("AdsBridge", "No internet - skip openAdInspector")
            return
        }
        activity.runOnUiThread {
            MobileAds.openAdInspector(activity) { error ->
                if (error != null) Logger.e("AdsBridge", "Ad Inspector failed: ${error.message}")
                else Logger.d("AdsBridge", "Ad Inspector opened.")
            }
        }
    }
}
