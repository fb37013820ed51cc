package com.zalnevik.aar.features.collapse.di

import com.zalnevik.aar.common.domain.model.AdType
import com.zalnevik.aar.common.domain.session.AdSessionStore
import com.zalnevik.aar.features.collapse.CollapseAdController
import com.zalnevik.aar.features.collapse.CollapseAdPresenter
import com.zalnevik.aar.features.collapse.CollapseOverlayRenderer
import com.zalnevik.aar.infrastructure.di.AdFeatureModule
import com.zalnevik.aar.infrastructure.factory.MutableAdSessionProviderRegistry
import com.zalnevik.aar.infrastructure.preloader.GmaNativeAdPreloader

/**
 * Native (Collapse) 광고 유형을 registry 에 등록하는 [AdFeatureModule] 입니다.
 *
 * - [register] 를 호출하면 [AdType.COLLAPSE] 가 등록되며, controller 생성 시점에
 *   alias 별 [GmaNativeAdPreloader] 인스턴스가 새로 생성되어 [CollapseAdController] 생성자에 주입됩니다.
 * - presenter 는 같은 preloader 를 쓰는 [CollapseOverlayRenderer] 를 application 마다 생성합니다.
 */
internal class CollapseFeatureModule : AdFeatureModule {

    override fun register(
        registry: MutableAdSessionProviderRegistry,
        sessionStore: AdSessionStore
    ) {
        // The factory runs once per alias, so each alias gets its own preloader, and the
        // controller and every renderer below share that one instance.
        registry.register(AdType.COLLAPSE) { alias ->
            val preloader = GmaNativeAdPreloader(alias)
            val presenter = CollapseAdPresenter(
                alias,
                { app ->
                    CollapseOverlayRenderer(
                        app,
                        alias,
                        preloader
                    )
                }
            )
            CollapseAdController(
                alias,
                sessionStore,
                preloader,
                presenter,
            )
        }
    }
}
