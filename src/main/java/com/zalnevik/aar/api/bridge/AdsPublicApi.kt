/*
 * Gives host code one static facade over the ad SDK. Each member forwards to AdsSessionCommands,
 * AdsFeatureCommands, AdsRuntimeTools or AdsComponentHolder, either directly or through another
 * member of this object, and returns their result unchanged. Per-ad calls identify the ad by an
 * alias string, and settings go in as JSON strings. The environment, intro flag and chosen
 * language are stored in AdsRuntimeTools, so reads here reflect changes made there. @JvmStatic
 * lets Java callers reach every public member as a static method on AdsPublicApi.
 */
package com.zalnevik.aar.api.bridge

import android.app.Activity
import android.content.Context

import com.zalnevik.aar.R
import com.zalnevik.aar.api.internal.AdsComponentHolder
import com.zalnevik.aar.api.internal.AdsFeatureCommands
import com.zalnevik.aar.api.internal.AdsRuntimeTools
import com.zalnevik.aar.api.internal.AdsSessionCommands
import com.zalnevik.aar.common.domain.model.Environment
import com.zalnevik.aar.features.banner.BannerNativeAdCallback
import com.zalnevik.aar.features.collapse.OverlayCollapseNativeAdCallback
import com.zalnevik.aar.features.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.features.interstitial.InterstitialAdCallback
import com.zalnevik.aar.features.popup.OverlayPopupNativeAdCallback
import com.zalnevik.aar.infrastructure.di.AdSdkComponent

import kotlin.jvm.JvmStatic

object AdsPublicApi {

    internal fun replaceComponent(newComponent: AdSdkComponent) {
        AdsComponentHolder.replaceComponent(newComponent)
    }

    /**
     * Reads and writes AdsRuntimeTools.environment directly with a typed Environment value, while
     * setEnvironment below takes a string and leaves its conversion to AdsRuntimeTools.
     */
    @JvmStatic
    var environment: Environment
        get() = AdsRuntimeTools.environment
        set(value) {
            AdsRuntimeTools.environment = value
        }

    @JvmStatic
    var isIntroDone: Boolean
        get() = AdsRuntimeTools.isIntroDone
        /**
         * Private setter: outside callers can change this flag only through setIntroDone, which
         * also sets both language fields in the same call.
         */
        private set(value) {
            AdsRuntimeTools.isIntroDone = value
        }

    @JvmStatic
    var selectedLanguageCode: String?
        get() = AdsRuntimeTools.selectedLanguageCode
        /**
         * Private like the isIntroDone setter, so the code and name are only assigned together by
         * setIntroDone.
         */
        private set(value) {
            AdsRuntimeTools.selectedLanguageCode = value
        }

    @JvmStatic
    var selectedLanguageName: String?
        get() = AdsRuntimeTools.selectedLanguageName
        private set(value) {
            AdsRuntimeTools.selectedLanguageName = value
        }

    @JvmStatic
    fun initialize(
        activity: Activity,
        environment: String = "RELEASE"
    ) {
        setEnvironment(environment)
        initAds(activity)
    }

    @JvmStatic
    fun setEnvironment(env: String) {
        AdsRuntimeTools.setEnvironment(env)
    }

    /**
     * Generic creation path: the type string selects the ad kind (createInterstitial passes
     * "INTERSTITIAL"), and the Boolean from AdsSessionCommands is handed back as is.
     */
    @JvmStatic
    fun create(
        activity: Activity,
        type: String,
        alias: String,
        configJson: String
    ): Boolean {
        return AdsSessionCommands.create(activity, type, alias, configJson)
    }

    /**
     * Takes the generic AdsEventCallback, and a null callback is passed on to AdsSessionCommands
     * unchanged.
     */
    @JvmStatic
    fun setCallback(
        activity: Activity,
        alias: String,
        callback: AdsEventCallback?
    ): Boolean {
        return AdsSessionCommands.setCallback(activity, alias, callback)
    }

    @JvmStatic
    fun setBannerNativeCallback(
        activity: Activity,
        alias: String,
        callback: BannerNativeAdCallback?
    ): Boolean {
        return AdsFeatureCommands.setBannerNativeCallback(activity, alias, callback)
    }

    /**
     * Unlike the other typed callback setters, this one takes no Activity.
     */
    @JvmStatic
    fun setFullscreenNativeCallback(alias: String, callback: FullscreenNativeAdCallback?): Boolean {
        return AdsFeatureCommands.setFullscreenNativeCallback(alias, callback)
    }

    @JvmStatic
    fun setPopupNativeCallback(
        activity: Activity,
        alias: String,
        callback: OverlayPopupNativeAdCallback?
    ): Boolean {
        return AdsFeatureCommands.setPopupNativeCallback(activity, alias, callback)
    }

    @JvmStatic
    fun setCollapseNativeCallback(
        activity: Activity,
        alias: String,
        callback: OverlayCollapseNativeAdCallback?
    ): Boolean {
        return AdsFeatureCommands.setCollapseNativeCallback(activity, alias, callback)
    }

    @JvmStatic
    fun setInterstitialCallback(
        activity: Activity,
        alias: String,
        callback: InterstitialAdCallback?
    ): Boolean {
        return AdsFeatureCommands.setInterstitialCallback(activity, alias, callback)
    }

    @JvmStatic
    fun preloadAll(activity: Activity, alias: String): Boolean {
        return AdsSessionCommands.preloadAll(activity, alias)
    }

    @JvmStatic
    fun preloadOne(activity: Activity, alias: String, adUnitId: String): Boolean {
        return AdsSessionCommands.preloadOne(activity, alias, adUnitId)
    }

    @JvmStatic
    fun createInterstitial(activity: Activity, alias: String, configJson: String): Boolean {
        return AdsSessionCommands.create(activity, "INTERSTITIAL", alias, configJson)
    }

    /**
     * Without a buffer size this is the same call as preloadAll, while the overload below routes
     * to AdsFeatureCommands instead.
     */
    @JvmStatic
    fun loadInterstitial(activity: Activity, alias: String): Boolean {
        return AdsSessionCommands.preloadAll(activity, alias)
    }

    @JvmStatic
    fun loadInterstitial(activity: Activity, alias: String, bufferSize: Int): Boolean {
        return AdsFeatureCommands.loadInterstitial(activity, alias, bufferSize)
    }

    /**
     * Same target as show: both forward to AdsSessionCommands.show with identical arguments.
     */
    @JvmStatic
    fun showInterstitial(activity: Activity, alias: String, optionsJson: String? = null): Boolean {
        return AdsSessionCommands.show(activity, alias, optionsJson)
    }

    @JvmStatic
    fun isReady(alias: String): Boolean {
        return AdsSessionCommands.isReady(alias)
    }

    @JvmStatic
    fun getLatestNativeMediationAdapter(alias: String): String? {
        return AdsSessionCommands.getLatestNativeMediationAdapter(alias)
    }

    @JvmStatic
    fun show(activity: Activity, alias: String, optionsJson: String? = null): Boolean {
        return AdsSessionCommands.show(activity, alias, optionsJson)
    }

    @JvmStatic
    fun closePopup(alias: String): Boolean {
        return AdsFeatureCommands.closePopup(alias)
    }

    @JvmStatic
    fun stopCollapse(alias: String): Boolean {
        return AdsFeatureCommands.stopCollapse(alias)
    }

    @JvmStatic
    fun stopBanner(alias: String): Boolean {
        return AdsFeatureCommands.stopBanner(alias)
    }

    /**
     * The expandBanner overloads fill in defaults: enableClick becomes true and a missing Activity
     * becomes null, so expandBanner("x") ends as AdsFeatureCommands.expandBanner(null, "x", true).
     */
    @JvmStatic
    fun expandBanner(alias: String): Boolean {
        return expandBanner(alias, true)
    }

    @JvmStatic
    fun expandBanner(alias: String, enableClick: Boolean): Boolean {
        return AdsFeatureCommands.expandBanner(null, alias, enableClick)
    }

    @JvmStatic
    fun expandBanner(activity: Activity?, alias: String): Boolean {
        return expandBanner(activity, alias, true)
    }

    @JvmStatic
    fun expandBanner(activity: Activity?, alias: String, enableClick: Boolean): Boolean {
        return AdsFeatureCommands.expandBanner(activity, alias, enableClick)
    }

    @JvmStatic
    fun hide(activity: Activity?, alias: String): Boolean {
        return AdsSessionCommands.hide(activity, alias)
    }

    /**
     * Equivalent to hide(null, alias), because the two-argument form accepts a null Activity.
     */
    @JvmStatic
    fun hide(alias: String): Boolean {
        return hide(null, alias)
    }

    @JvmStatic
    fun destroy(alias: String): Boolean {
        return AdsSessionCommands.destroy(alias)
    }

    @JvmStatic
    fun initAds(activity: Activity) {
        AdsRuntimeTools.initAds(activity)
    }

    /**
     * Forwards a layout name with a fallback resource id, which defaults to R.layout.fs_multi_01.
     */
    @JvmStatic
    fun resolveLayout(context: Context, name: String, defaultLayout: Int = R.layout.fs_multi_01): Int {
        return AdsRuntimeTools.resolveLayout(context, name, defaultLayout)
    }

    /**
     * The orientation-aware overload uses a different fallback, R.layout.fs_single_universal_01.
     */
    @JvmStatic
    fun resolveLayout(
        context: Context,
        name: String,
        orientation: String,
        defaultLayout: Int = R.layout.fs_single_universal_01
    ): Int {
        return AdsRuntimeTools.resolveLayout(context, name, orientation, defaultLayout)
    }

    /**
     * Sets the flag first, then the code, then the name, each through its private setter. Every
     * assignment is a separate write to AdsRuntimeTools.
     */
    @JvmStatic
    fun setIntroDone(languageCode: String, languageName: String) {
        isIntroDone = true
        selectedLanguageCode = languageCode
        selectedLanguageName = languageName
    }

    /**
     * Orientation defaults to "portrait", and all arguments reach AdsRuntimeTools unchanged.
     * Unlike the per-ad commands, this returns nothing.
     */
    @JvmStatic
    fun showLanguageIntroAds(
        activity: Activity,
        alias: String,
        orientation: String = "portrait",
        rcJson: String = ""
    ) {
        AdsRuntimeTools.showLanguageIntroAds(activity, alias, orientation, rcJson)
    }

    /**
     * These last three tools take only an Activity and return Unit, so callers get no success flag
     * from them.
     */
    @JvmStatic
    fun openAdInspector(activity: Activity) {
        AdsRuntimeTools.openAdInspector(activity)
    }

    @JvmStatic
    fun startInternetChecking(activity: Activity) {
        AdsRuntimeTools.startInternetChecking(activity)
    }

    @JvmStatic
    fun openDebugPanel(activity: Activity) {
        AdsRuntimeTools.openDebugPanel(activity)
    }
}
