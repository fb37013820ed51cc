// Stand-in for the Google Mobile Ads SDK, written for this project (not the real SDK).
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Media of a native ad: one still image, never a video. */
public class MediaContent {

    @Nullable private final Drawable mainImage;
    private final VideoController videoController = new VideoController();

    public MediaContent(@Nullable Drawable mainImage) {
        this.mainImage = mainImage;
    }

    /** Each call gives its own drawable (same look), so two views never share its bounds. */
    @Nullable
    public Drawable getMainImage() {
        return mainImage == null ? null : mainImage.getConstantState().newDrawable();
    }

    public boolean hasVideoContent() {
        return false;
    }

    @NonNull
    public VideoController getVideoController() {
        return videoController;
    }
}
