/*
 * Exposes the session store, session factory and config parser that together form one SDK object
 * graph.
 */
package com.zalnevik.aar.infrastructure.di

import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.infrastructure.factory.AdSessionFactory
import com.zalnevik.aar.infrastructure.parser.ConfigParser

interface AdSdkComponent {
    val sessionStore: AdSessionStore
    val sessionFactory: AdSessionFactory
    val parser: ConfigParser
}
