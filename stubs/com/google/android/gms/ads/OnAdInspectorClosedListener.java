// Stand-in for the Google Mobile Ads SDK, written for this project (not the real SDK).
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public interface OnAdInspectorClosedListener {
    /** A null error means the inspector opened. */
    void onAdInspectorClosed(@Nullable AdError error);
}
