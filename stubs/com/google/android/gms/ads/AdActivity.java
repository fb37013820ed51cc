// Stand-in for the Google Mobile Ads SDK, written for this project (not the real SDK).
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The screen an interstitial is shown in: the ad unit id and a close button. A tap on the text is
 * the ad's click. When the screen goes away, the ad reports its dismissal.
 */
public class AdActivity extends Activity {

    public static final String EXTRA_IMMERSIVE_MODE = "com.google.android.gms.ads.IMMERSIVE_MODE";

    /** The ad being shown, handed over by {@link InterstitialAd#show}. */
    @Nullable public static InterstitialAd showingAd;

    @Nullable private InterstitialAd ad;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = showingAd;

        TextView text = new TextView(this);
        text.setText("Interstitial ad\n" + (ad == null ? "" : ad.getAdUnitId()));
        text.setTextColor(Color.WHITE);
        text.setTextSize(20f);
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(v -> {
            FullScreenContentCallback callback = ad == null ? null : ad.getFullScreenContentCallback();
            if (callback != null) {
                callback.onAdClicked();
            }
        });

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xFF263238);
        root.addView(text);
        root.addView(close);
        setContentView(root);

        if (getIntent().getBooleanExtra(EXTRA_IMMERSIVE_MODE, false)) {
            hideSystemBars();
        }
    }

    @SuppressWarnings("deprecation")
    private void hideSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation recreates the screen; the ad is dismissed only when it really closes.
        if (isChangingConfigurations()) {
            return;
        }
        if (showingAd == ad) {
            showingAd = null;
        }
        FullScreenContentCallback callback = ad == null ? null : ad.getFullScreenContentCallback();
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
