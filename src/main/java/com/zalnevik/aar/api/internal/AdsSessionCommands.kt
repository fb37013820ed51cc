/*
 * Drives the lifecycle of ad sessions kept by alias: create, attach events, preload, check
 * readiness, show, hide and destroy. create builds a session from a type string and JSON config
 * through the current component's parser and factory. The other commands look the alias up and
 * return false when nothing is stored. Session events are turned into an event name and a JSON
 * string for an AdsEventCallback.
 */
package com.zalnevik.aar.api.internal

import android.app.Activity
import com.zalnevik.aar.api.bridge.AdsEventCallback
import com.zalnevik.aar.common.domain.callback.AdCallback
import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.utils.debug.Logger

internal object AdsSessionCommands {
    internal fun create(activity: Activity, type: String, alias: String, configJson: String): Boolean {
        // Any exception from the steps below is caught, logged with alias and type, and reported
        // as false.
        return runCatching {
            // An earlier session under the alias is destroyed first. If the type or config then
            // fails, the old session stays destroyed.
            AdsComponentHolder.sessionStore.get(alias)?.destroy()
            val adType = AdType.from(type)
            val config = AdsComponentHolder.parser.parseConfig(adType, configJson)
            AdsComponentHolder.sessionFactory.create(adType, alias).create(activity, config)
            true
        }.getOrElse {
            Logger.e("AdsBridge", "Create failed | alias=$alias | type=$type | error=${it.message}")
            false
        }
    }

    internal fun setCallback(activity: Activity, alias: String, callback: AdsEventCallback?): Boolean {
        val session = AdsComponentHolder.sessionStore.get(alias) ?: return false
        // A null callback is passed on as null. Otherwise it is wrapped so events arrive as a name
        // plus JSON text.
        session.setCallback(activity, callback?.let { it.toAdCallback() })
        return true
    }

    internal fun preloadAll(activity: Activity, alias: String): Boolean {
        val session = AdsComponentHolder.sessionStore.get(alias) ?: return false
        session.preloadAll(activity)
        return true
    }

    internal fun preloadOne(activity: Activity, alias: String, adUnitId: String): Boolean {
        val session = AdsComponentHolder.sessionStore.get(alias) ?: return false
        session.preloadOne(activity, adUnitId)
        return true
    }

    /**
     * Comparing with true turns a missing session into false.
     */
    internal fun isReady(alias: String): Boolean = AdsComponentHolder.sessionStore.get(alias)?.isReady() == true

    internal fun getLatestNativeMediationAdapter(alias: String): String? {
        return AdsComponentHolder.sessionStore.get(alias)?.latestLoadedNativeMediationAdapter
    }

    internal fun show(activity: Activity, alias: String, optionsJson: String? = null): Boolean {
        val session = AdsComponentHolder.sessionStore.get(alias) ?: return false
        // Options are parsed for the stored session's type, and show's own result is returned.
        val showOptions = AdsComponentHolder.parser.parseShowOptions(session.type, optionsJson)
        return session.show(activity, showOptions)
    }

    internal fun hide(activity: Activity?, alias: String): Boolean {
        val session = AdsComponentHolder.sessionStore.get(alias) ?: return false
        session.hide(activity)
        return true
    }

    internal fun destroy(alias: String): Boolean {
        val session = AdsComponentHolder.sessionStore.get(alias) ?: return false
        session.destroy()
        return true
    }

    private const val TRACE_TAG: String = "AdsPublicApi"

    /**
     * Maps each AdCallback event to onEvent with a fixed name, serialising payloads with whichever
     * component is current when the event fires. For example, onFailed("a", "u", 3, "timeout")
     * sends "failed" with JSON holding adUnit, errorCode and error. onDisplayable sends the
     * literal "{}".
     */
    private fun AdsEventCallback.toAdCallback(): AdCallback = object : AdCallback {
        override fun onLoaded(alias: String, payload: Any?) {
            onEvent(alias, "loaded", AdsComponentHolder.parser.toJson(payload))
        }

        override fun onDisplayed(alias: String, payload: Any?) {
            onEvent(alias, "displayed", AdsComponentHolder.parser.toJson(payload))
        }

        override fun onOpened(alias: String, payload: Any?) {
            onEvent(alias, "opened", AdsComponentHolder.parser.toJson(payload))
        }

        override fun onClosed(alias: String, payload: Any?) {
            onEvent(alias, "closed", AdsComponentHolder.parser.toJson(payload))
        }

        override fun onClicked(alias: String, payload: Any?) {
            onEvent(alias, "clicked", AdsComponentHolder.parser.toJson(payload))
        }

        override fun onFailed(alias: String, adUnit: String, errorCode: Int, error: String) {
            onEvent(alias, "failed", AdsComponentHolder.parser.toJson(mapOf(
                "adUnit" to adUnit,
                "errorCode" to errorCode,
                "error" to error
            )))
        }

        override fun onPaidImpression(alias: String, payload: Any?, paidPayload: Any?) {
            onEvent(alias, "paid_impression", AdsComponentHolder.parser.toJson(mapOf(
                "ad" to payload,
                "paidInfo" to paidPayload
            )))
        }

        override fun onDisplayable(alias: String) {
            onEvent(alias, "displayable", "{}")
        }

        override fun onStateChanged(alias: String, state: String) {
            onEvent(alias, "state_changed", AdsComponentHolder.parser.toJson(mapOf("state" to state)))
        }
    }
}
