/*
 * Contract through which a feature adds its session providers to the shared registry, using the
 * shared session store.
 */
package com.zalnevik.aar.infrastructure.di

import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.infrastructure.factory.MutableAdSessionProviderRegistry

interface AdFeatureModule {
    fun register(registry: MutableAdSessionProviderRegistry, sessionStore: AdSessionStore)
}
