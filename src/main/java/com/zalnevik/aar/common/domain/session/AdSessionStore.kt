/*
 * Declares a registry of sessions keyed by alias, with lookup and removal.
 */
package com.zalnevik.aar.common.domain.session

interface AdSessionStore {
    fun register(alias: String, session: AdSession)
    fun get(alias: String): AdSession?
    fun unregister(alias: String)
    fun clear()
}
