/*
 * Gives the internal API one place to read and change shared runtime settings and to reach runtime
 * helpers. The four properties hold no state of their own: each get and set goes straight to
 * BridgeState, so a value written here is what every other reader of BridgeState sees. Most
 * functions forward to BridgeSupport and pass the current environment where it takes one.
 */
package com.zalnevik.aar.api.internal

import android.app.Activity
import android.content.Context
import com.zalnevik.aar.R
import com.zalnevik.aar.common.domain.model.Environment
import com.zalnevik.aar.infrastructure.bridge.BridgeState
import com.zalnevik.aar.infrastructure.bridge.BridgeSupport
import com.zalnevik.aar.utils.debug.Logger

internal object AdsRuntimeTools {
    internal var environment: Environment
        get() = BridgeState.environment
        set(value) { BridgeState.environment = value }

    internal var isIntroDone: Boolean
        get() = BridgeState.isIntroDone
        set(value) { BridgeState.isIntroDone = value }

    internal var selectedLanguageCode: String?
        get() = BridgeState.selectedLanguageCode
        set(value) { BridgeState.selectedLanguageCode = value }

    internal var selectedLanguageName: String?
        get() = BridgeState.selectedLanguageName
        set(value) { BridgeState.selectedLanguageName = value }

    /**
     * The raw string is parsed by BridgeSupport and stored through the environment property, so
     * the log shows the parsed Environment, not the input text.
     */
    internal fun setEnvironment(env: String) {
        environment = BridgeSupport.parseEnvironment(env)
        Logger.d("AdsBridge", "Environment set to $environment")
    }

    /**
     * Reads environment at call time, so setEnvironment has to run before this for its value to
     * apply.
     */
    internal fun initAds(activity: Activity) {
        BridgeSupport.initAds(activity, environment)
    }

    /**
     * This overload falls back to fs_multi_01, while the orientation overload falls back to
     * fs_single_universal_01. The fallback is passed to BridgeSupport, which does the lookup.
     */
    internal fun resolveLayout(context: Context, name: String, defaultLayout: Int = R.layout.fs_multi_01): Int {
        return BridgeSupport.resolveLayout(context, name, defaultLayout)
    }

    internal fun resolveLayout(
        context: Context,
        name: String,
        orientation: String,
        defaultLayout: Int = R.layout.fs_single_universal_01
    ): Int {
        return BridgeSupport.resolveLayout(context, name, orientation, defaultLayout)
    }

    /**
     * Marks the intro finished and records both language fields in BridgeState in one call.
     */
    internal fun setIntroDone(languageCode: String, languageName: String) {
        this.isIntroDone = true
        this.selectedLanguageCode = languageCode
        this.selectedLanguageName = languageName
    }

    internal fun showLanguageIntroAds(
        activity: Activity,
        alias: String,
        orientation: String = "portrait",
        rcJson: String = ""
    ) {
        Logger.w("AdsBridge", "showLanguageIntroAds is disabled in ad-type-only build | alias=$alias")
    }

    internal fun openAdInspector(activity: Activity) {
        BridgeSupport.openAdInspector(activity)
    }

    internal fun startInternetChecking(activity: Activity) {
        BridgeSupport.startInternetChecking(activity)
    }

    internal fun openDebugPanel(activity: Activity) {
        BridgeSupport.openDebugPanel(activity, environment)
    }
}
