package com.zalnevik.aar.features.collapse.ui

import android.app.Activity
import android.widget.FrameLayout
import com.zalnevik.aar.infrastructure.rendering.OverlayWindowHost
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Collapse 오버레이 컨테이너 attach/detach 를 캡슐화하는 WindowManager 호스트.
 *
 * - [attach]: 패널 컨테이너를 생성해 WindowManager 에 추가하고, 성공 시 컨테이너를 반환한다.
 * - [remove]: 컨테이너를 WindowManager 에서 제거한다.
 */
internal object CollapseOverlayHost {
    /**
     * WindowManager 오버레이에 컨테이너를 추가한다.
     * @return 성공 시 컨테이너 [FrameLayout], 실패 시 null.
     */
    fun attach(
        activity: Activity,
        adView: NativeAdView,
        overlayHeightPercent: Float,
        layoutName: String
    ): FrameLayout? {
        // The container and the window params below use the same height percent, so the view
        // matches its window height.
        val container = CollapseOverlayUiFactory.createOverlayContainer(
            activity,
            adView,
            overlayHeightPercent
        )
        val layoutParams = CollapseOverlayUiFactory.createWindowLayoutParams(
            activity,
            overlayHeightPercent,
            layoutName
        )
        val attached = OverlayWindowHost.add(activity, container, layoutParams)
        // A failed add returns null, so callers never hold a container that is not in the window.
        return if (attached) container else null
    }

    /**
     * 컨테이너를 WindowManager 에서 제거한다.
     * @return 제거 성공 여부.
     */
    fun remove(activity: Activity?, container: FrameLayout?): Boolean {
        // A missing activity or container reports false without touching the window manager.
        if (activity == null || container == null) return false
        return OverlayWindowHost.remove(activity, container)
    }
}
