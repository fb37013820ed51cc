/*
 * Collects exactly one session provider per ad type and turns them into a factory.
 */
package com.zalnevik.aar.infrastructure.factory

import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.session.AdSession

class MutableAdSessionProviderRegistry {
    private val providers = linkedMapOf<AdType, (String) -> AdSession>()

    fun register(
        type: AdType,
        provider: (String) -> AdSession,
    ) {
        check(type !in providers) { "Provider already registered for ad type: $type" }
        providers[type] = provider
    }

    /**
     * toMap copies the map, so registrations made after this call do not reach the returned
     * factory.
     */
    fun toFactory(): AdSessionFactory = NativeAdSessionFactory(providers.toMap())
}
