/*
 * Fills a Google Mobile Ads NativeAdView from a NativeAd. bind looks up optional child views by
 * fixed ids and by ids resolved from names at runtime. It copies headline, body, call-to-action,
 * icon, advertiser and media into those views and registers them as asset views, all before
 * calling setNativeAd. When the ad has no media, bindNoMediaFallback hides the standard views and
 * fills a separate container, if the layout has one. The blurred background, media refresh and
 * source logging can be delayed past the first draw through runAfterFirstDraw, and hardware
 * bitmaps are copied to software ones before they are shown or blurred.
 */
package com.zalnevik.aar.infrastructure.rendering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnevik.aar.R
import com.zalnevik.aar.utils.debug.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import java.util.Locale

import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Holds no mutable state, so repeated bind calls on different ad views do not interfere with each
 * other.
 */
object NativeAdViewBinder {

    /**
     * Applied to the background image in every branch of bindBackground except the exception
     * branch, which uses 1f.
     */
    private const val BACKGROUND_ALPHA = 0.95f

    /**
     * Every asset view is assigned to adView before setNativeAd is called near the end. The three
     * defer flags only change when the background, the media refresh and the logging run, not what
     * they do. A non-null callToActionOverride becomes the registered call-to-action view in place
     * of the layout's button, which still receives the text.
     */
    fun bind(
        ad: NativeAd,
        adView: NativeAdView,
        deferBackground: Boolean = false,
        deferMediaRefresh: Boolean = false,
        deferDiagnostics: Boolean = false,
        callToActionOverride: View? = null
    ) {
        // Baseline for the BIND_TIMING logs. elapsedRealtime is monotonic, so the totals are not
        // affected by wall-clock changes.
        val startMs = SystemClock.elapsedRealtime()
        markBind(adView, startMs, "start")

        // Layouts carry either the compact ids or the expanded ids. The first id found wins, so a
        // layout holding both uses the compact view.
        val title = adView.findFirstView<TextView>(
            R.id.ad_headline,
            R.id.ad_expand_headline
        )
        title?.let {
            it.text = ad.headline
            adView.headlineView = it
        }

        val closeAppName = adView.findViewById<TextView>(R.id.ad_close_app_name)
        closeAppName?.let {
            // The text falls back through headline, advertiser and store. A non-null but empty
            // headline stops the chain and hides the view.
            val headline = ad.headline ?: ad.advertiser ?: ad.store
            it.text = headline
            it.visibility = if (headline.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        val body = adView.findViewById<TextView>(R.id.ad_body)
        body?.let {
            it.text = ad.body
            adView.bodyView = it
            it.visibility = if (ad.body.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        // When both ad_body and ad_description exist, this view is registered last and becomes the
        // body view. Its text falls back through body, store, price and advertiser.
        val legacyBody = adView.findViewById<TextView>(R.id.ad_description)
        legacyBody?.let {
            val safeBody = ad.body ?: ad.store ?: ad.price ?: ad.advertiser
            it.text = safeBody
            it.visibility = if (safeBody.isNullOrEmpty()) View.GONE else View.VISIBLE
            adView.bodyView = it
        }

        val btnCta = adView.findFirstView<Button>(
            R.id.ad_call_to_action,
            R.id.ad_expand_call_to_action
        )
        btnCta?.let {
            it.text = ad.callToAction
            if (callToActionOverride == null) {
                adView.callToActionView = it
            }
            // A null or empty callToAction gives GONE, and clickable and focusable then both
            // become false.
            it.visibility = if (ad.callToAction.isNullOrEmpty()) View.GONE else View.VISIBLE
            it.isClickable = it.visibility == View.VISIBLE
            it.isFocusable = it.visibility == View.VISIBLE
        }
        // The override is forced visible and clickable regardless of the ad's callToAction text,
        // and it replaces any button registration.
        if (callToActionOverride != null) {
            callToActionOverride.visibility = View.VISIBLE
            callToActionOverride.isClickable = true
            callToActionOverride.isFocusable = true
            adView.callToActionView = callToActionOverride
        }

        val appIcon = adView.findFirstView<ImageView>(
            R.id.ad_app_icon,
            R.id.ad_expand_app_icon
        )
        appIcon?.let {
            adView.iconView = it
            // A hardware-backed icon is copied to a software bitmap. A failed copy yields null,
            // and the icon view is then cleared and hidden.
            val drawable = ad.icon?.drawable?.let { source ->
                toSoftwareDrawableOrNull(source, it.context)
            }
            if (drawable != null) {
                it.setImageDrawable(drawable)
                it.visibility = View.VISIBLE
            } else {
                it.setImageDrawable(null)
                it.visibility = View.GONE
            }
        }

        val closeAppIcon = adView.findViewById<ImageView>(R.id.ad_close_app_icon)
        closeAppIcon?.let {
            // Uses the same icon conversion as above, but this view is not registered as an asset
            // view.
            val drawable = ad.icon?.drawable?.let { source ->
                toSoftwareDrawableOrNull(source, it.context)
            }
            if (drawable != null) {
                it.setImageDrawable(drawable)
                it.visibility = View.VISIBLE
            } else {
                it.setImageDrawable(null)
                it.visibility = View.GONE
            }
        }

        val advertiser = adView.findViewById<TextView>(R.id.ad_advertiser)
        advertiser?.let {
            adView.advertiserView = it
            it.text = ad.advertiser
            it.visibility = if (ad.advertiser.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        val containerAny = adView.findViewById<View>(R.id.ad_choices_container)
        // A missing container is null, so it also takes the warning branch. Existing children are
        // cleared first, so binding the same view again leaves a single AdChoicesView.
        if (containerAny is ViewGroup) {
            try {
                val adChoices = AdChoicesView(adView.context)
                containerAny.removeAllViews()
                containerAny.addView(adChoices)
                adView.adChoicesView = adChoices
            } catch (e: Exception) {
                Log.e("AdChoices", "Failed to attach AdChoicesView", e)
            }
        } else {
            Log.w("AdChoices", "ad_choices_container is not a ViewGroup → fallback ignored")
        }

        val mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        // Assigns null when the layout has no ad_media view.
        adView.mediaView = mediaView

        adView.findViewById<ImageView?>(R.id.img_view_demo)?.visibility = View.GONE

        // Media presence is judged only by mediaContent being non-null, not by whether it holds an
        // image or a video.
        val hasMedia = ad.mediaContent != null
        if (!hasMedia) {
            mediaView?.visibility = View.GONE
        } else {
            mediaView?.apply {
                visibility = View.VISIBLE
                isClickable = true
                isFocusable = true
            }
        }
        // Runs after the standard views are bound, so in the no-media case it can hide them and
        // register its own views in their place.
        bindNoMediaFallback(ad, adView, hasMedia)

        adView.findViewById<ImageView?>(R.id.img_background)?.let { bgView ->
            bgView.isClickable = false
            bgView.isFocusable = false
            bgView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            if (deferBackground) {
                // INVISIBLE keeps the view's layout space while it waits. bindBackground makes it
                // visible again in every branch.
                bgView.visibility = View.INVISIBLE
                runAfterFirstDraw(adView) {
                    bindBackground(ad, adView, bgView)
                }
            } else {
                bindBackground(ad, adView, bgView)
            }
        }
        adView.findViewById<FrameLayout?>(R.id.media_border)?.apply {
            isClickable = false
            isFocusable = false
        }
        adView.findViewById<LinearLayout?>(R.id.bottom_section)?.apply {
            isClickable = false
            isFocusable = false
        }

        // Looking up the entry name of an id that has none, such as NO_ID, throws. The raw number
        // is logged instead.
        val layoutName = runCatching { adView.resources.getResourceEntryName(adView.id) }
            .getOrElse { adView.id.toString() }
        Logger.d(
            "NativeAdViewBinder",
            "BIND_CLICK_ASSETS | layout=$layoutName" +
                " | headline=${adView.headlineView != null}" +
                " | body=${adView.bodyView != null}" +
                " | icon=${adView.iconView != null}" +
                " | media=${adView.mediaView != null}" +
                " | advertiser=${adView.advertiserView != null}" +
                " | cta=${adView.callToActionView?.let { view ->
                    runCatching { view.resources.getResourceEntryName(view.id) }.getOrElse { view.id.toString() }
                } ?: "null"}"
        )

        // The marks on either side of setNativeAd show how much of the total time that single call
        // takes.
        markBind(adView, startMs, "before_set_native_ad")
        adView.setNativeAd(ad)
        markBind(adView, startMs, "after_set_native_ad")

        // bringToFront, then requestLayout and invalidate, puts the media view above its siblings.
        // The refresh is never immediate: it is either posted to the next loop pass or run after
        // the first draw.
        mediaView?.let { media ->
            val doRefresh = {
                media.bringToFront()
                media.requestLayout()
                media.invalidate()
            }
            if (deferMediaRefresh) {
                runAfterFirstDraw(adView, doRefresh)
            } else {
                media.post { doRefresh() }
            }
        }

        if (deferDiagnostics) {
            runAfterFirstDraw(adView) {
                logAdSource(ad)
            }
        } else {
            logAdSource(ad)
        }
        markBind(adView, startMs, "end")
    }

    /**
     * Each call recomputes the layout name, and the reported total is cumulative from bind's
     * start. For example, "start" logs about 0ms and "end" logs the whole bind time.
     */
    private fun markBind(adView: NativeAdView, startMs: Long, step: String) {
        val layoutName = runCatching { adView.resources.getResourceEntryName(adView.id) }
            .getOrElse { adView.id.toString() }
        val tookMs = SystemClock.elapsedRealtime() - startMs
        Logger.d(
            "NativeAdViewBinder",
            "BIND_TIMING | layout=$layoutName | step=$step | total=${tookMs}ms"
        )
    }

    /**
     * Returns the first match in argument order, or null when none of the ids is present in the
     * tree.
     */
    private fun <T : View> NativeAdView.findFirstView(vararg ids: Int): T? {
        ids.forEach { id ->
            val view = findViewById<T?>(id)
            if (view != null) return view
        }
        return null
    }

    /**
     * Layouts without a no_media_container skip the whole fallback, because getIdentifier returns
     * 0 for an unknown name. With media, only the container is hidden. Without media, the standard
     * views are hidden, and the container's views take over the headline, icon, body and
     * advertiser registrations.
     */
    private fun bindNoMediaFallback(ad: NativeAd, adView: NativeAdView, hasMedia: Boolean) {
        val noMediaId = adView.resources.getIdentifier(
            "no_media_container",
            "id",
            adView.context.packageName
        )
        val noMediaContainer = if (noMediaId == 0) null else adView.findViewById<View?>(noMediaId)
        if (noMediaContainer == null) return

        noMediaContainer.visibility = if (hasMedia) View.GONE else View.VISIBLE
        if (hasMedia) return

        listOf(
            adView.findViewById<View?>(R.id.media_border),
            adView.findViewById<View?>(R.id.icon_card),
            adView.findViewById<View?>(R.id.ad_headline),
            adView.findViewById<View?>(R.id.ad_body),
            adView.findViewById<View?>(R.id.rating_row),
            adView.findViewById<View?>(R.id.ad_advertiser)
        ).forEach { it?.visibility = View.GONE }

        // Each text falls back through ad fields to an empty string, and a blank result hides its
        // view. For example, a null headline with advertiser "X" shows "X".
        val headline = ad.headline ?: ad.advertiser ?: ad.store ?: ""
        val bodyText = ad.body ?: ad.advertiser ?: ad.store ?: ""
        val advertiserText = ad.advertiser ?: ad.headline ?: ad.store ?: ""

        val headlineId = adView.resources.getIdentifier("ad_no_media_headline", "id", adView.context.packageName)
        val headlineView = if (headlineId == 0) null else adView.findViewById<TextView?>(headlineId)
        headlineView?.text = headline
        headlineView?.visibility = if (headline.isBlank()) View.GONE else View.VISIBLE
        headlineView?.let { adView.headlineView = it }
        val icon = ad.icon?.drawable

        val iconId = adView.resources.getIdentifier("ad_no_media_icon", "id", adView.context.packageName)
        val iconView = if (iconId == 0) null else adView.findViewById<ImageView?>(iconId)

        // Unlike the main icon, this view is never hidden: a missing icon, or one whose copy
        // fails, is replaced by the bundled ad_png drawable.
        iconView?.let {
            val iconDrawable = icon?.let { source -> toSoftwareDrawableOrNull(source, it.context) }
            if (iconDrawable != null) {
                it.setImageDrawable(iconDrawable)
            } else {
                it.setImageResource(R.drawable.ad_png)
            }
            it.visibility = View.VISIBLE
            it.isClickable = true
            it.isFocusable = true
            adView.iconView = it
        }
        val bodyId = adView.resources.getIdentifier("ad_no_media_body", "id", adView.context.packageName)
        val bodyView = if (bodyId == 0) null else adView.findViewById<TextView?>(bodyId)
        bodyView?.text = bodyText
        bodyView?.visibility = if (bodyText.isBlank()) View.GONE else View.VISIBLE
        bodyView?.let { adView.bodyView = it }

        val advertiserId = adView.resources.getIdentifier("ad_no_media_advertiser", "id", adView.context.packageName)
        val advertiserView = if (advertiserId == 0) null else adView.findViewById<TextView?>(advertiserId)
        advertiserView?.text = advertiserText
        advertiserView?.visibility = if (advertiserText.isBlank()) View.GONE else View.VISIBLE
        advertiserView?.let { adView.advertiserView = it }

        // Locale.US keeps the decimal separator a dot, so 4.56 shows as "4.6". A null rating sets
        // empty text.
        val ratingId = adView.resources.getIdentifier("ad_no_media_rating_value", "id", adView.context.packageName)
        (if (ratingId == 0) null else adView.findViewById<TextView?>(ratingId))?.text = ad.starRating?.let {
            String.format(Locale.US, "%.1f", it)
        } ?: ""

        // The store field always gets this fixed literal and is not taken from the ad.
        val storeId = adView.resources.getIdentifier("ad_no_media_store_value", "id", adView.context.packageName)
        (if (storeId == 0) null else adView.findViewById<TextView?>(storeId))?.text = "11+"

        // A null or blank price shows the fixed fallback string.
        val priceId = adView.resources.getIdentifier("ad_no_media_price_value", "id", adView.context.packageName)
        (if (priceId == 0) null else adView.findViewById<TextView?>(priceId))?.text =
            ad.price?.takeIf { it.isNotBlank() } ?: "MI\u1ec4N PH\u00cd"

    }

    /**
     * A video ad gets a plain black backdrop. Otherwise the main image, or failing that the icon,
     * is blurred through Glide, and with neither the bundled ad_png is blurred. Any exception
     * leaves the view empty on a fixed background colour at full alpha.
     */
    private fun bindBackground(
        ad: NativeAd,
        adView: NativeAdView,
        bgView: ImageView
    ) {
        try {
            val media = ad.mediaContent
            val mainImage = media?.mainImage
            val icon = ad.icon
            val drawable = icon?.drawable
            Logger.d("NativeAdViewBinder", "main image: $mainImage  || icon: $icon || drawable: $drawable")
            when {
                media?.hasVideoContent() == true -> {
                    bgView.apply {
                        setImageDrawable(null)
                        setBackgroundColor(Color.BLACK)
                        alpha = BACKGROUND_ALPHA
                        visibility = View.VISIBLE
                    }
                }
                // The main image wins over the icon. The non-null assertions on the icon are
                // reached only when mainImage is null, and this condition then guarantees the icon
                // drawable is non-null.
                media?.mainImage != null || ad.icon?.drawable != null -> {

                            // Glide loads asynchronously, so the view is shown at once and the
                            // blurred image appears when the load completes. A sampling of 3
                            // downscales the source before the radius-25 blur.
                            Glide.with(adView.context)
                                .load(media?.mainImage ?: ad.icon!!.drawable!!)
                                .apply(softwareBlurOptions(radius = 25, sampling = 3))
                                .into(bgView)

                    bgView.alpha = BACKGROUND_ALPHA
                    bgView.visibility = View.VISIBLE
                }
                else -> {
                    Glide.with(adView.context)
                        .load(R.drawable.ad_png)
                        .apply(softwareBlurOptions(radius = 20, sampling = 3))
                        .into(bgView)

                    bgView.alpha = BACKGROUND_ALPHA
                    bgView.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            bgView.apply {
                setImageDrawable(null)
                setBackgroundColor(0x80000000.toInt())
                alpha = 1f
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Removes itself on the first pre-draw, trying the view's current observer first and then the
     * one captured at install, because the observer object can change once the view is attached.
     * Returning true lets that frame draw, and the action runs once per install.
     */
    private fun installListener(view: View, action: () -> Unit) {
        val observer = view.viewTreeObserver
        observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val activeObserver = view.viewTreeObserver
                if (activeObserver.isAlive) {
                    activeObserver.removeOnPreDrawListener(this)
                } else if (observer.isAlive) {
                    observer.removeOnPreDrawListener(this)
                }
                // Let the current draw pass complete before running the action.
                view.post { action() }
                return true
            }
        })
    }

    /**
     * Pre-draw fires only for views in a window, so a detached view first waits for attachment.
     * The attach listener removes itself, so later re-attachments install nothing more. A view
     * that is never attached never runs the action.
     */
    private fun runAfterFirstDraw(view: View, action: () -> Unit) {
        if (view.isAttachedToWindow) {
            installListener(view, action)
            return
        }

        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                installListener(view, action)
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }

    /**
     * A null responseInfo logs "Ad Source: null". An extra line is logged when the adapter class
     * name contains the checked substring, ignoring case. Exceptions are swallowed, so this
     * logging does not throw into bind.
     */
    private fun logAdSource(ad: NativeAd) {
        try {
            val className = ad.responseInfo?.mediationAdapterClassName
            Log.d("AdViewBinder", "Ad Source: $className")

            if (className?.contains("facebook", ignoreCase = true) == true)
                Log.d("AdViewBinder", " FAN ad detected")
        } catch (_: Exception) {

        }
    }

    /**
     * On Android 12 (S) and above, the blur is a RenderEffect on the view and the bitmap is left
     * unchanged. Below that, the pixels themselves are blurred through RenderScript. If the bitmap
     * cannot be made software, the method returns without touching the view; any exception hides
     * the view.
     */
    private fun setBlurredBackground(
        imageView: ImageView,
        context: Context,
        bitmap: Bitmap,
        alpha: Float = 0.7f
    ) {
        try {
            val softwareBitmap = toSoftwareBitmapOrNull(bitmap) ?: return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                imageView.setImageBitmap(softwareBitmap)
                imageView.setRenderEffect(
                    RenderEffect.createBlurEffect(
                        25f,
                        25f,
                        Shader.TileMode.CLAMP
                    )
                )
            } else {
                // blurBitmapCompat works in place and returns the same bitmap object it was given.
                val blurred = blurBitmapCompat(context, softwareBitmap, radius = 20f)
                imageView.setImageBitmap(blurred)
            }
            imageView.alpha = alpha
            imageView.visibility = View.VISIBLE
        } catch (e: Exception) {
            imageView.visibility = View.GONE
        }
    }

    /**
     * Returns null when the name has no id in this package, rather than calling findViewById with
     * 0.
     */
    private fun <T : View> View.findOptionalView(name: String): T? {
        val id = resources.getIdentifier(name, "id", context.packageName)
        if (id == 0) return null
        return findViewById(id)
    }

    /**
     * disallowHardwareConfig makes Glide decode into a software bitmap config, which the
     * pixel-level blur transformation needs.
     */
    private fun softwareBlurOptions(radius: Int, sampling: Int): RequestOptions {
        return RequestOptions.bitmapTransform(BlurTransformation(radius, sampling))
            .disallowHardwareConfig()
    }

    /**
     * Non-bitmap drawables pass through unchanged. A BitmapDrawable whose bitmap is already
     * software returns itself, one with a successful copy gets a new BitmapDrawable wrapping the
     * copy, and a missing bitmap or failed copy returns null.
     */
    private fun toSoftwareDrawableOrNull(source: Drawable, context: Context): Drawable? {
        if (source !is BitmapDrawable) {
            return source
        }

        val bitmap = source.bitmap ?: return null
        val softwareBitmap = toSoftwareBitmapOrNull(bitmap) ?: return null
        return if (softwareBitmap === bitmap) {
            source
        } else {
            BitmapDrawable(context.resources, softwareBitmap)
        }
    }

    /**
     * Only hardware bitmaps are copied, into an immutable ARGB_8888 bitmap. A thrown failure is
     * logged as a warning and turned into null.
     */
    private fun toSoftwareBitmapOrNull(bitmap: Bitmap): Bitmap? {
        if (!isHardwareBitmap(bitmap)) {
            return bitmap
        }

        return runCatching {
            bitmap.copy(Bitmap.Config.ARGB_8888, false)
        }.onFailure { error ->
            Logger.w(
                "NativeAdViewBinder",
                "Failed to copy hardware bitmap to software bitmap | error=${error.message}"
            )
        }.getOrNull()
    }

    /**
     * The HARDWARE config exists only from API 26 (O), so the version check runs first and older
     * devices always get false.
     */
    private fun isHardwareBitmap(bitmap: Bitmap): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bitmap.config == Bitmap.Config.HARDWARE
    }

    /**
     * Blurs with a RenderScript intrinsic, writing the output back into the input bitmap.
     * ScriptIntrinsicBlur accepts radii above 0 up to 25, so 20 fits. Any exception is swallowed
     * and the same bitmap is returned.
     */
    private fun blurBitmapCompat(context: Context, bitmap: Bitmap, radius: Float): Bitmap {
        try {
            val rs = RenderScript.create(context)
            val input = Allocation.createFromBitmap(rs, bitmap)
            val output = Allocation.createTyped(rs, input.type)
            val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            script.setRadius(radius)
            script.setInput(input)
            script.forEach(output)
            output.copyTo(bitmap)
            rs.destroy()
        } catch (_: Exception) {

        }
        return bitmap
    }
}
