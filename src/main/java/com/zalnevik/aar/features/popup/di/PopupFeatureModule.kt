/*
 * Registers, for the popup ad type, a factory that builds a new controller from an alias id. Each
 * build creates one native preloader and hands that same instance to both the overlay renderer and
 * the controller, so the renderer draws from the preloader the controller works with. The
 * presenter receives the renderer only as a factory, which is built later from the value passed to
 * it. The lambda's last expression, the controller, is what it returns for an alias.
 */
package com.zalnevik.aar.features.popup.di

import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.features.popup.PopupAdController
import com.zalnevik.aar.features.popup.PopupAdPresenter
import com.zalnevik.aar.features.popup.PopupOverlayRenderer
import com.zalnevik.aar.infrastructure.di.AdFeatureModule
import com.zalnevik.aar.infrastructure.factory.MutableAdSessionProviderRegistry
import com.zalnevik.aar.infrastructure.preloader.GmaNativeAdPreloader

/**
 * Feature module for POPUP ads.
 *
 * Responsibility:
 * - register provider for [AdType.POPUP]
 * - compose preloader + UI part + controller
 */
class PopupFeatureModule : AdFeatureModule {

    override fun register(
        registry: MutableAdSessionProviderRegistry,
        sessionStore: AdSessionStore
    ) {
        registry.register(AdType.POPUP) { aliasId ->
            val adPreloader = GmaNativeAdPreloader(
                alias = aliasId
            )

            val popupUiPart = PopupAdPresenter(
                alias = aliasId,
                rendererFactory = { app ->
                    PopupOverlayRenderer(app, aliasId, adPreloader)
                }
            )

            PopupAdController(
                alias = aliasId,
                sessionStore = sessionStore,
                popupPreloader = adPreloader,
                popupPresenter = popupUiPart
            )
        }
    }
}
