package com.zalnevik.aar.infrastructure.rendering

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalnevik.aar.common.domain.model.Environment
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

object NativeAdViewFactory {
    /**
     * Inflate LIVE layout mỗi lần gọi.
     * Mỗi inflate tạo NativeAdView instance mới; trả về null nếu root không phải NativeAdView.
     */
    fun inflate(activity: Activity, layoutResId: Int): NativeAdView? {
        // With a null root, the layout_* attributes on the root XML element are not applied.
        // Callers size the view themselves.
        return LayoutInflater.from(activity).inflate(layoutResId, null) as? NativeAdView
    }

    /**
     * Remove a view from its current parent.
     */
    fun detach(view: View?) {
        val parent = (view?.parent as? ViewGroup) ?: return
        parent.removeView(view)
    }

    fun configure(
        environment: Environment,
        adView: NativeAdView,
        ad: NativeAd?,
        onDebug: (NativeAdView) -> Unit,
        onBound: (NativeAd) -> Unit = {},
    ) {
        // DEBUG skips binding even when an ad is present, so onBound never runs there.
        if (environment == Environment.DEBUG) {
            onDebug(adView)
            return
        }
        // Without an ad, the view stays unbound and onBound is not called.
        if (ad == null) return
        NativeAdViewBinder.bind(ad, adView)
        onBound(ad)
    }
}
