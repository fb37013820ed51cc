/*
 * Looks up the provider registered for the ad type and calls it with the alias. A type with no
 * provider throws IllegalStateException.
 */
package com.zalnevik.aar.infrastructure.factory

import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.session.AdSession

class NativeAdSessionFactory(
    private val providers: Map<AdType, (String) -> AdSession>,
) : AdSessionFactory {
    override fun create(type: AdType, alias: String): AdSession {
        return providers[type]?.invoke(alias) ?: error("Unsupported ad type: $type")
    }
}
