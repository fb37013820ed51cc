/*
 * Holds the single AdSdkComponent that the other internal objects use for the session store,
 * config parser and session factory, and lets it be swapped while the app runs.
 */
package com.zalnevik.aar.api.internal

import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.infrastructure.di.AdSdkComponent
import com.zalnevik.aar.infrastructure.di.DefaultAdSdkComponent
import com.zalnevik.aar.infrastructure.factory.AdSessionFactory
import com.zalnevik.aar.infrastructure.parser.ConfigParser

internal object AdsComponentHolder {
    /**
     * Volatile makes a swap seen by every thread, and each getter reads the field again, so a
     * caller reading two getters in a row can get parts of two components if a swap lands in
     * between.
     */
    @Volatile
    private var component: AdSdkComponent =
        DefaultAdSdkComponent()

    internal val sessionStore: AdSessionStore
        get() = component.sessionStore

    internal val parser: ConfigParser
        get() = component.parser

    internal val sessionFactory: AdSessionFactory
        get() = component.sessionFactory

    internal fun replaceComponent(newComponent: AdSdkComponent) {
        component = newComponent
    }
}
