/*
 * Turns an ad type plus JSON text into a typed ad config or show options, and writes any value
 * back as JSON.
 */
package com.zalnevik.aar.infrastructure.parser

import com.zalnevik.aar.common.domain.config.AdConfig
import com.zalnevik.aar.common.domain.model.AdShowOptions
import com.zalnevik.aar.common.domain.model.AdType

/**
 * Config/JSON parser abstraction.
 */
interface ConfigParser {
    fun parseConfig(type: AdType, json: String): AdConfig
    fun parseShowOptions(type: AdType, json: String?): AdShowOptions
    fun toJson(value: Any?): String
}
