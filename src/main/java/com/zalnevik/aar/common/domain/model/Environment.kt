/*
 * Enumerates three environments: debug, staging and release.
 */
package com.zalnevik.aar.common.domain.model

enum class Environment {
    DEBUG,
    STAGING,
    RELEASE
}
