/*
 * Keeps ad sessions in a concurrent map keyed by alias. Registering an alias that already exists
 * replaces its session, and looking up an unknown alias returns null.
 */
package com.zalnevik.aar.infrastructure.session

import com.zalnevik.aar.common.domain.session.AdSession
import com.zalnevik.aar.common.domain.session.AdSessionStore
import java.util.concurrent.ConcurrentHashMap

class InMemoryAdSessionStore : AdSessionStore {
    private val sessions = ConcurrentHashMap<String, AdSession>()

    override fun register(alias: String, session: AdSession) {
        sessions[alias] = session
    }

    override fun get(alias: String): AdSession? = sessions[alias]

    override fun unregister(alias: String) {
        sessions.remove(alias)
    }

    override fun clear() {
        sessions.clear()
    }
}
