/*
 * Builds the SDK object graph. It creates one in-memory session store and a Gson-backed parser,
 * then lets each feature module register its providers against that store. Finally it freezes the
 * registry into the session factory.
 */
package com.zalnevik.aar.infrastructure.di

import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.features.banner.di.BannerFeatureModule
import com.zalnevik.aar.features.collapse.di.CollapseFeatureModule
import com.zalnevik.aar.features.fullscreen.di.FullscreenFeatureModule
import com.zalnevik.aar.features.interstitial.di.InterstitialFeatureModule
import com.zalnevik.aar.features.popup.di.PopupFeatureModule
import com.zalnevik.aar.infrastructure.factory.AdSessionFactory
import com.zalnevik.aar.infrastructure.factory.MutableAdSessionProviderRegistry
import com.zalnevik.aar.infrastructure.parser.ConfigParser
import com.zalnevik.aar.infrastructure.parser.GsonConfigParser
import com.zalnevik.aar.infrastructure.session.InMemoryAdSessionStore

class DefaultAdSdkComponent(
    private val featureModules: List<AdFeatureModule> = listOf(
        BannerFeatureModule(),
        FullscreenFeatureModule(),
        PopupFeatureModule(),
        CollapseFeatureModule(),
        InterstitialFeatureModule(),
    ),
) : AdSdkComponent {
    /**
     * Property initializers and init blocks run in declaration order, so this store is already
     * assigned when the init block passes it to the modules.
     */
    override val sessionStore: AdSessionStore = InMemoryAdSessionStore()
    override val parser: ConfigParser = GsonConfigParser()
    override val sessionFactory: AdSessionFactory

    init {
        val registry = MutableAdSessionProviderRegistry()
        // Modules register in list order, all with the same store instance. If two modules
        // register the same AdType, the registry throws IllegalStateException and construction
        // fails.
        featureModules.forEach { module -> module.register(registry, sessionStore) }
        sessionFactory = registry.toFactory()
    }
}
