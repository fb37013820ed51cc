/*
 * Registers how banner ads are built for each alias: every time the registry asks for an
 * AdType.BANNER provider, it wires a new preloader, presenter and controller. The preloader made
 * for an alias is shared by the controller and by the overlay renderer, so both work with the same
 * loaded ads.
 */
package com.zalnevik.aar.features.banner.di

import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.features.banner.BannerAdController
import com.zalnevik.aar.features.banner.BannerAdPresenter
import com.zalnevik.aar.features.banner.BannerOverlayRenderer
import com.zalnevik.aar.infrastructure.di.AdFeatureModule
import com.zalnevik.aar.infrastructure.factory.MutableAdSessionProviderRegistry
import com.zalnevik.aar.infrastructure.preloader.GmaNativeAdPreloader

class BannerFeatureModule : AdFeatureModule {

    override fun register(
        registry: MutableAdSessionProviderRegistry,
        sessionStore: AdSessionStore,
    ) {
        registry.register(AdType.BANNER) { alias ->
            val preloader = GmaNativeAdPreloader(alias, true)
            // The renderer is not built here; the presenter gets a factory that receives the
            // Application and captures the same alias and preloader.
            val presenter = BannerAdPresenter(alias) { app ->
                BannerOverlayRenderer(app, alias, preloader)
            }
            BannerAdController(alias, sessionStore, preloader, presenter)
        }
    }
}
