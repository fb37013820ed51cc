// Stand-in for the Google Mobile Ads SDK, written for this project (not the real SDK).
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public class VideoController {

    VideoController() {
    }

    /** Stand-in ads carry no video, so these callbacks are never called. */
    public void setVideoLifecycleCallbacks(@Nullable VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoStart() {
        }

        public void onVideoEnd() {
        }
    }
}
