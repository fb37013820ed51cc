/*
 * Binds the activity_main layout's root ScrollView and seventeen buttons into one immutable
 * holder, so callers reach each view through a field instead of repeated lookups. Callers either
 * inflate the layout, which parses it and passes the result to bind, or hand an already-inflated
 * view straight to bind. bind looks up each required button by id in a fixed order and stops at
 * the first one not found. It reports that id by resource name in a NullPointerException. A built
 * instance only exposes the views and keeps no other state.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Outer view of the layout; it is kept private and returned only through getRoot.
     */
    private final ScrollView rootView;

    /**
     * Each public button field is non-null on any constructed instance, because bind calls the
     * constructor only after every lookup has succeeded.
     */
    public final Button btnClosePopup;

    public final Button btnHideBanner;

    public final Button btnHideReload;

    public final Button btnLanguageIntro;

    public final Button btnLoadBanner;

    public final Button btnLoadFullscreenSingle;

    public final Button btnLoadInterstitial;

    public final Button btnLoadOverlayFullscreen;

    public final Button btnLoadOverlayPopup;

    public final Button btnLoadOverlayReload;

    public final Button btnShowBanner;

    public final Button btnShowFullscreenSingle;

    public final Button btnShowInterstitial;

    public final Button btnShowOverlayFullscreen;

    public final Button btnShowOverlayPopup;

    public final Button btnShowOverlayReload;

    public final Button btnStopReload;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null; the constructor just stores the views.
     */
    private ActivityMainBinding(ScrollView rootView, Button btnClosePopup, Button btnHideBanner,
            Button btnHideReload, Button btnLanguageIntro, Button btnLoadBanner,
            Button btnLoadFullscreenSingle, Button btnLoadInterstitial,
            Button btnLoadOverlayFullscreen, Button btnLoadOverlayPopup, Button btnLoadOverlayReload,
            Button btnShowBanner, Button btnShowFullscreenSingle, Button btnShowInterstitial,
            Button btnShowOverlayFullscreen, Button btnShowOverlayPopup, Button btnShowOverlayReload,
            Button btnStopReload) {
        this.rootView = rootView;
        this.btnClosePopup = btnClosePopup;
        this.btnHideBanner = btnHideBanner;
        this.btnHideReload = btnHideReload;
        this.btnLanguageIntro = btnLanguageIntro;
        this.btnLoadBanner = btnLoadBanner;
        this.btnLoadFullscreenSingle = btnLoadFullscreenSingle;
        this.btnLoadInterstitial = btnLoadInterstitial;
        this.btnLoadOverlayFullscreen = btnLoadOverlayFullscreen;
        this.btnLoadOverlayPopup = btnLoadOverlayPopup;
        this.btnLoadOverlayReload = btnLoadOverlayReload;
        this.btnShowBanner = btnShowBanner;
        this.btnShowFullscreenSingle = btnShowFullscreenSingle;
        this.btnShowInterstitial = btnShowInterstitial;
        this.btnShowOverlayFullscreen = btnShowOverlayFullscreen;
        this.btnShowOverlayPopup = btnShowOverlayPopup;
        this.btnShowOverlayReload = btnShowOverlayReload;
        this.btnStopReload = btnStopReload;
    }

    /**
     * Covariant override of the ViewBinding method that returns the ScrollView type, so callers
     * need no cast.
     */
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Convenience form with no parent and no attaching. Without a parent, the inflater has no
     * container to build layout params for the root, so any layout attributes declared on the root
     * are not applied.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here, even when a parent is given. This makes inflate
        // return the layout's own root rather than the parent, which is what bind needs, while the
        // parent still supplies layout params.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // Attaching is done by hand after inflation; parent must be non-null when
            // attachToParent is true, or this line throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Also works on a view inflated elsewhere, as long as it is a ScrollView holding every
     * required id.
     */
    public static ActivityMainBinding bind(View rootView) {
        int id;
        // Labeled block: each failed lookup breaks out while id still holds the id being searched,
        // so the code after the block can name it. For example, if btn_close_popup is found but
        // btn_hide_banner is not, the break at that check leaves id equal to R.id.btn_hide_banner,
        // and none of the later lookups run.
        missingId: {
            id = R.id.btn_close_popup;
            // findChildViewById searches under rootView for the id, and a null result is the only
            // failure signal checked.
            Button btnClosePopup = ViewBindings.findChildViewById(rootView, id);
            if (btnClosePopup == null) {
                break missingId;
            }

            id = R.id.btn_hide_banner;
            Button btnHideBanner = ViewBindings.findChildViewById(rootView, id);
            if (btnHideBanner == null) {
                break missingId;
            }

            id = R.id.btn_hide_reload;
            Button btnHideReload = ViewBindings.findChildViewById(rootView, id);
            if (btnHideReload == null) {
                break missingId;
            }

            id = R.id.btn_language_intro;
            Button btnLanguageIntro = ViewBindings.findChildViewById(rootView, id);
            if (btnLanguageIntro == null) {
                break missingId;
            }

            id = R.id.btn_load_banner;
            Button btnLoadBanner = ViewBindings.findChildViewById(rootView, id);
            if (btnLoadBanner == null) {
                break missingId;
            }

            id = R.id.btn_load_fullscreen_single;
            Button btnLoadFullscreenSingle = ViewBindings.findChildViewById(rootView, id);
            if (btnLoadFullscreenSingle == null) {
                break missingId;
            }

            id = R.id.btn_load_interstitial;
            Button btnLoadInterstitial = ViewBindings.findChildViewById(rootView, id);
            if (btnLoadInterstitial == null) {
                break missingId;
            }

            id = R.id.btn_load_overlay_fullscreen;
            Button btnLoadOverlayFullscreen = ViewBindings.findChildViewById(rootView, id);
            if (btnLoadOverlayFullscreen == null) {
                break missingId;
            }

            id = R.id.btn_load_overlay_popup;
            Button btnLoadOverlayPopup = ViewBindings.findChildViewById(rootView, id);
            if (btnLoadOverlayPopup == null) {
                break missingId;
            }

            id = R.id.btn_load_overlay_reload;
            Button btnLoadOverlayReload = ViewBindings.findChildViewById(rootView, id);
            if (btnLoadOverlayReload == null) {
                break missingId;
            }

            id = R.id.btn_show_banner;
            Button btnShowBanner = ViewBindings.findChildViewById(rootView, id);
            if (btnShowBanner == null) {
                break missingId;
            }

            id = R.id.btn_show_fullscreen_single;
            Button btnShowFullscreenSingle = ViewBindings.findChildViewById(rootView, id);
            if (btnShowFullscreenSingle == null) {
                break missingId;
            }

            id = R.id.btn_show_interstitial;
            Button btnShowInterstitial = ViewBindings.findChildViewById(rootView, id);
            if (btnShowInterstitial == null) {
                break missingId;
            }

            id = R.id.btn_show_overlay_fullscreen;
            Button btnShowOverlayFullscreen = ViewBindings.findChildViewById(rootView, id);
            if (btnShowOverlayFullscreen == null) {
                break missingId;
            }

            id = R.id.btn_show_overlay_popup;
            Button btnShowOverlayPopup = ViewBindings.findChildViewById(rootView, id);
            if (btnShowOverlayPopup == null) {
                break missingId;
            }

            id = R.id.btn_show_overlay_reload;
            Button btnShowOverlayReload = ViewBindings.findChildViewById(rootView, id);
            if (btnShowOverlayReload == null) {
                break missingId;
            }

            id = R.id.btn_stop_reload;
            Button btnStopReload = ViewBindings.findChildViewById(rootView, id);
            if (btnStopReload == null) {
                break missingId;
            }

            // Reached only when all seventeen lookups returned non-null; the cast throws
            // ClassCastException if rootView is not a ScrollView.
            return new ActivityMainBinding((ScrollView) rootView, btnClosePopup, btnHideBanner,
                    btnHideReload, btnLanguageIntro, btnLoadBanner, btnLoadFullscreenSingle,
                    btnLoadInterstitial, btnLoadOverlayFullscreen, btnLoadOverlayPopup,
                    btnLoadOverlayReload, btnShowBanner, btnShowFullscreenSingle,
                    btnShowInterstitial, btnShowOverlayFullscreen, btnShowOverlayPopup,
                    btnShowOverlayReload, btnStopReload);
        }
        // getResourceName turns the numeric id into its full package:type/entry name for the
        // message, and it throws Resources.NotFoundException if these resources do not know the
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing at bind time means a layout that lacks a required button fails here, instead of
        // at the first use of a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
