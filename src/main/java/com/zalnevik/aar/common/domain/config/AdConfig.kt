/*
 * Describes ad settings: a list of ids and an auto-reload flag.
 */
package com.zalnevik.aar.common.domain.config

interface AdConfig {
    val ids: List<String>
    val autoReload: Boolean
}
