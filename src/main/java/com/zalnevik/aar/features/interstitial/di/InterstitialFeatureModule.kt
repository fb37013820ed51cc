/*
 * Registers the interstitial ad type with the provider registry. For each alias, the registered
 * factory builds a preloader and hands it to a presenter and a controller, and the controller also
 * gets the shared session store.
 */
package com.zalnevik.aar.features.interstitial.di

import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.features.interstitial.InterstitialAdController
import com.zalnevik.aar.features.interstitial.InterstitialAdPresenter
import com.zalnevik.aar.infrastructure.di.AdFeatureModule
import com.zalnevik.aar.infrastructure.factory.MutableAdSessionProviderRegistry
import com.zalnevik.aar.infrastructure.preloader.GmaInterstitialAdPreloader

class InterstitialFeatureModule : AdFeatureModule {
    override fun register(
        registry: MutableAdSessionProviderRegistry,
        sessionStore: AdSessionStore,
    ) {
        registry.register(AdType.INTERSTITIAL) { alias ->
            val preloader = GmaInterstitialAdPreloader(alias)
            // The presenter and the controller receive the same preloader instance, so both work
            // on the same preloading state for this alias.
            InterstitialAdController(
                alias,
                sessionStore,
                preloader,
                InterstitialAdPresenter(alias, preloader),
            )
        }
    }
}
