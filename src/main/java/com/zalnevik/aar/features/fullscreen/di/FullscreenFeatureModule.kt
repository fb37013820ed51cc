/*
 * Registers a factory for fullscreen ad sessions that wires a preloader, renderer, presenter and
 * controller for one alias. The same preloader is given to the renderer, the presenter's overlay
 * renderer and the controller. The presenter also gets a navigator and a function that builds an
 * overlay renderer from an app context, so that renderer is made only when the presenter calls it.
 * Open and click events from the preloader go to the presenter.
 */
package com.zalnevik.aar.features.fullscreen.di

import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.features.fullscreen.FullscreenAdController
import com.zalnevik.aar.features.fullscreen.FullscreenAdPresenter
import com.zalnevik.aar.features.fullscreen.FullscreenAdRenderer
import com.zalnevik.aar.features.fullscreen.FullscreenOverlayRenderer
import com.zalnevik.aar.infrastructure.di.AdFeatureModule
import com.zalnevik.aar.infrastructure.factory.MutableAdSessionProviderRegistry
import com.zalnevik.aar.infrastructure.navigation.ActivityFullscreenAdNavigator
import com.zalnevik.aar.infrastructure.preloader.GmaNativeAdPreloader
import com.zalnevik.aar.infrastructure.preloader.NativeAdInteractionListener

class FullscreenFeatureModule : AdFeatureModule {
    override fun register(
        registry: MutableAdSessionProviderRegistry,
        sessionStore: AdSessionStore
    ) {
        // Each call of this lambda builds a fresh set of objects for its alias, so aliases share
        // no preloader or presenter.
        registry.register(AdType.FULLSCREEN) { alias ->
            val preloader = GmaNativeAdPreloader(alias)
            val renderer = FullscreenAdRenderer(alias, preloader)
            val presenter = FullscreenAdPresenter(
                alias,
                preloader,
                renderer,
                ActivityFullscreenAdNavigator(),
                { appContext ->
                    FullscreenOverlayRenderer(
                        appContext,
                        alias,
                        preloader
                    )
                }
            )
            // Clicks reach the preloader's ad listener, so that is where the comeback rule learns of them.
            preloader.setInteractionListener(object : NativeAdInteractionListener {
                // Opens and clicks count as the same interaction; the alias and ad unit id passed
                // in are ignored because the presenter already belongs to one alias.
                override fun onNativeAdOpened(alias: String, adUnitId: String) = presenter.markAdInteraction()
                override fun onNativeAdClicked(alias: String, adUnitId: String) = presenter.markAdInteraction()
            })
            // The controller is the lambda's result, built from the session store together with
            // the shared preloader and presenter.
            FullscreenAdController(
                alias,
                sessionStore,
                preloader,
                presenter
            )
        }
    }
}
