package com.zalnevik.aar.features.collapse.ui

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.zalnevik.aar.common.domain.model.Environment
import com.zalnevik.aar.infrastructure.bridge.BridgeSupport
import com.zalnevik.aar.infrastructure.rendering.NativeAdViewBinder
import com.zalnevik.aar.infrastructure.rendering.NativeAdViewFactory
import com.zalnevik.aar.infrastructure.rendering.OverlayPanelFactory
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlin.math.max

/** Collapse 전용 Overlay UI 생성 기능. */
internal object CollapseOverlayUiFactory {
    private const val LAYOUT_ORIENTATION_AUTO = "auto"
    /**
     * These are fractions of the screen height: a floor of 35% and a ceiling of 50%.
     */
    private const val OVERLAY_HEIGHT_35_MIN = 0.35f
    private const val OVERLAY_HEIGHT_35_MAX = 0.50f
    private const val MIN_OVERLAY_HEIGHT_DP = 170f

    /**
     * 사용자의 화면 비율에 따라 자동으로 Collapse 오버레이 높이를 계산합니다.
     * 화면의 50% 를 넘지 않는 범위에서 최소 170dp 높이를 보장합니다.
     */
    fun calculateAdaptiveOverlayHeight(activity: Activity): Float {
        val displayMetrics = activity.resources.displayMetrics
        val screenHeightPx = displayMetrics.heightPixels
        val density = displayMetrics.density
        
        // 최소 170dp를 보장하는 높이 계산
        val minHeightPx = MIN_OVERLAY_HEIGHT_DP * density
        // For example, 170dp at density 3.0 is 510px. On a 2400px screen that is 0.2125, which is
        // raised to the 0.35 floor. At density 3.5 on a 1000px screen it is 0.595, and the 0.50
        // cap wins. The cap is applied last, so it overrides the 170dp minimum.
        val requiredHeightPercent = minHeightPx / screenHeightPx
        
        // 35%~50% 범위로 제한
        return max(OVERLAY_HEIGHT_35_MIN, requiredHeightPercent)
            .coerceAtMost(OVERLAY_HEIGHT_35_MAX)
    }

    /**
     * 레이아웃을 inflate 해 NativeAdView 를 생성합니다.
     * 디버그 환경이면 [onDebug] 를 호출하고, 아니면 [ad] 를 바인딩한 뒤 [onBound] 를 호출합니다.
     */
    fun createAdView(
        activity: Activity,
        layoutName: String,
        environment: Environment,
        ad: NativeAd?,
        onDebug: (NativeAdView) -> Unit,
        onBound: (NativeAd) -> Unit = {},
    ): NativeAdView? {
        val layoutId = BridgeSupport.resolveLayout(activity, layoutName, LAYOUT_ORIENTATION_AUTO)
        val adView = NativeAdViewFactory.inflate(activity, layoutId) ?: return null

        // DEBUG always calls onDebug and never binds the ad. Otherwise a null ad returns the
        // inflated view unbound, and onBound runs only after bind.
        if (environment == Environment.DEBUG) {
            // 디버그 환경에서는 디버그 오버레이 바인딩
            onDebug(adView)
        } else {
            // 운영 환경에서는 실제 광고 바인딩
            if (ad != null) {
                NativeAdViewBinder.bind(ad, adView)
                onBound(ad)
            }
        }

        return adView
    }

    fun createOverlayContainer(
        activity: Activity,
        adView: NativeAdView,
        overlayHeightPercent: Float
    ): FrameLayout {
        return OverlayPanelFactory.createSizedContainer(
            activity,
            adView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            calculateOverlayHeight(activity, overlayHeightPercent)
        ).apply {
            isClickable = true
            setOnTouchListener { _, _ -> false }  // 여기서는 터치를 소비하지 않음
        }
    }

    fun createWindowLayoutParams(
        activity: Activity,
        overlayHeightPercent: Float,
        layoutName: String
    ): WindowManager.LayoutParams {
        val screenWidth = activity.resources.displayMetrics.widthPixels
        val overlayHeight = calculateOverlayHeight(activity, overlayHeightPercent)
        // 포커스를 가져가지 않고 바깥 터치는 뒤 창으로 넘기는 하드웨어 가속 오버레이
        val flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        // The panel spans the full screen width with zero offsets, so only the gravity from the
        // layout name positions it.
        return OverlayPanelFactory.createPositionedLayoutParams(
            screenWidth,
            overlayHeight,
            0,
            0,
            determineGravity(layoutName),
            flags
        )
    }

    /** 화면 비율에 따른 오버레이 높이 계산 */
    private fun calculateOverlayHeight(activity: Activity, overlayHeightPercent: Float): Int {
        val screenHeightPx = activity.resources.displayMetrics.heightPixels
        // For example, 2400px × 0.35 = 840px. toInt drops any fraction.
        return (screenHeightPx * overlayHeightPercent).toInt()
    }

    /** 레이아웃 이름에 따른 오버레이 포지션 계산. 아래, 위 또는 중앙 */
    private fun determineGravity(layoutName: String): Int {
        return when {
            // Matching is a case-insensitive substring check done in order, so a name containing
            // both words gets BOTTOM, and a name with neither gets CENTER.
            layoutName.contains("bottom", ignoreCase = true) -> Gravity.BOTTOM
            layoutName.contains("top", ignoreCase = true) -> Gravity.TOP
            else -> Gravity.CENTER
        }
    }
}
