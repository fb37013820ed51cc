/*
 * Creates an ad session for a given ad type and alias.
 */
package com.zalnevik.aar.infrastructure.factory

import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.session.AdSession

interface AdSessionFactory {
    fun create(type: AdType, alias: String): AdSession
}
