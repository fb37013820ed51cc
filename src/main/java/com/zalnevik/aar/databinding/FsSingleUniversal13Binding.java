/*
 * Binds the fs_single_universal_13 layout, rooted at a NativeAdView, to typed public fields. Both
 * inflate overloads inflate the layout and pass its root to bind, which callers may also use on a
 * view they already hold. bind looks up 16 children of the root in a fixed order and casts the
 * root itself for nativeAdView. Every lookup is required: the first missing ID ends the search in
 * a NullPointerException naming it, so a returned binding never has a null field.
 */
package com.zalnevik.aar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class FsSingleUniversal13Binding implements ViewBinding {
  /**
   * Returned by getRoot; same object as nativeAdView.
   */
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final TextView adAdvertiser;

  @NonNull
  public final TextView adBody;

  @NonNull
  public final Button adCallToAction;

  @NonNull
  public final FrameLayout adChoicesContainer;

  @NonNull
  public final ImageView adCloseAppIcon;

  @NonNull
  public final TextView adCloseAppName;

  @NonNull
  public final FrameLayout adCloseButton;

  @NonNull
  public final TextView adHeadline;

  @NonNull
  public final MediaView adMedia;

  @NonNull
  public final LinearLayout bottomSection;

  @NonNull
  public final FrameLayout closeContainer;

  @NonNull
  public final ImageView imgBackground;

  @NonNull
  public final ImageView imgViewDemo;

  /**
   * Typed as FrameLayout, so bind also requires media_border to be a FrameLayout for the
   * assignment to hold.
   */
  @NonNull
  public final FrameLayout mediaBorder;

  /**
   * bind casts the root into this field instead of searching for it, so it is the root view
   * itself.
   */
  @NonNull
  public final NativeAdView nativeAdView;

  /**
   * Required: a layout without top_card_start makes bind throw.
   */
  @NonNull
  public final Guideline topCardStart;

  @NonNull
  public final TextView txtTimeCount;

  /**
   * Private; bind is the only caller in this class and passes it only views it has already checked
   * for null.
   */
  private FsSingleUniversal13Binding(@NonNull NativeAdView rootView,
      @NonNull TextView adAdvertiser, @NonNull TextView adBody, @NonNull Button adCallToAction,
      @NonNull FrameLayout adChoicesContainer, @NonNull ImageView adCloseAppIcon,
      @NonNull TextView adCloseAppName, @NonNull FrameLayout adCloseButton,
      @NonNull TextView adHeadline, @NonNull MediaView adMedia, @NonNull LinearLayout bottomSection,
      @NonNull FrameLayout closeContainer, @NonNull ImageView imgBackground,
      @NonNull ImageView imgViewDemo, @NonNull FrameLayout mediaBorder,
      @NonNull NativeAdView nativeAdView, @NonNull Guideline topCardStart,
      @NonNull TextView txtTimeCount) {
    this.rootView = rootView;
    this.adAdvertiser = adAdvertiser;
    this.adBody = adBody;
    this.adCallToAction = adCallToAction;
    this.adChoicesContainer = adChoicesContainer;
    this.adCloseAppIcon = adCloseAppIcon;
    this.adCloseAppName = adCloseAppName;
    this.adCloseButton = adCloseButton;
    this.adHeadline = adHeadline;
    this.adMedia = adMedia;
    this.bottomSection = bottomSection;
    this.closeContainer = closeContainer;
    this.imgBackground = imgBackground;
    this.imgViewDemo = imgViewDemo;
    this.mediaBorder = mediaBorder;
    this.nativeAdView = nativeAdView;
    this.topCardStart = topCardStart;
    this.txtTimeCount = txtTimeCount;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attaching, so the caller must add the returned root to a
   * container.
   */
  @NonNull
  public static FsSingleUniversal13Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it after
   * inflation.
   */
  @NonNull
  public static FsSingleUniversal13Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so inflate returns the layout's root instead of parent, which
    // keeps bind working on the right view.
    View root = inflater.inflate(R.layout.fs_single_universal_13, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before bind, so a bind failure still leaves the new view inside parent.
    return bind(root);
  }

  /**
   * A root that is not a ViewGroup gives null for every lookup, so the error names ad_advertiser,
   * the first ID checked.
   */
  @NonNull
  public static FsSingleUniversal13Binding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Each required lookup first sets id, then breaks out on null; the only other exit is the
    // return at the bottom.
    missingId: {
      id = R.id.ad_advertiser;
      TextView adAdvertiser = ViewBindings.findChildViewById(rootView, id);
      if (adAdvertiser == null) {
        break missingId;
      }

      id = R.id.ad_body;
      TextView adBody = ViewBindings.findChildViewById(rootView, id);
      if (adBody == null) {
        break missingId;
      }

      id = R.id.ad_call_to_action;
      Button adCallToAction = ViewBindings.findChildViewById(rootView, id);
      if (adCallToAction == null) {
        break missingId;
      }

      id = R.id.ad_choices_container;
      FrameLayout adChoicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (adChoicesContainer == null) {
        break missingId;
      }

      id = R.id.ad_close_app_icon;
      ImageView adCloseAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (adCloseAppIcon == null) {
        break missingId;
      }

      id = R.id.ad_close_app_name;
      TextView adCloseAppName = ViewBindings.findChildViewById(rootView, id);
      if (adCloseAppName == null) {
        break missingId;
      }

      id = R.id.ad_close_button;
      FrameLayout adCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (adCloseButton == null) {
        break missingId;
      }

      id = R.id.ad_headline;
      TextView adHeadline = ViewBindings.findChildViewById(rootView, id);
      if (adHeadline == null) {
        break missingId;
      }

      id = R.id.ad_media;
      MediaView adMedia = ViewBindings.findChildViewById(rootView, id);
      if (adMedia == null) {
        break missingId;
      }

      id = R.id.bottom_section;
      LinearLayout bottomSection = ViewBindings.findChildViewById(rootView, id);
      if (bottomSection == null) {
        break missingId;
      }

      id = R.id.close_container;
      FrameLayout closeContainer = ViewBindings.findChildViewById(rootView, id);
      if (closeContainer == null) {
        break missingId;
      }

      id = R.id.img_background;
      ImageView imgBackground = ViewBindings.findChildViewById(rootView, id);
      if (imgBackground == null) {
        break missingId;
      }

      id = R.id.img_view_demo;
      ImageView imgViewDemo = ViewBindings.findChildViewById(rootView, id);
      if (imgViewDemo == null) {
        break missingId;
      }

      id = R.id.media_border;
      FrameLayout mediaBorder = ViewBindings.findChildViewById(rootView, id);
      if (mediaBorder == null) {
        break missingId;
      }

      // The root is cast, not looked up among its children; if rootView is not a NativeAdView this
      // throws ClassCastException, but only once the 14 earlier required views have all been
      // found.
      NativeAdView nativeAdView = (NativeAdView) rootView;

      // Unlike the cast above, a missing Guideline is reported through id like any other required
      // view.
      id = R.id.top_card_start;
      Guideline topCardStart = ViewBindings.findChildViewById(rootView, id);
      if (topCardStart == null) {
        break missingId;
      }

      id = R.id.txt_time_count;
      TextView txtTimeCount = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeCount == null) {
        break missingId;
      }

      // rootView is cast once more for the private root field, matching nativeAdView.
      return new FsSingleUniversal13Binding((NativeAdView) rootView, adAdvertiser, adBody,
          adCallToAction, adChoicesContainer, adCloseAppIcon, adCloseAppName, adCloseButton,
          adHeadline, adMedia, bottomSection, closeContainer, imgBackground, imgViewDemo,
          mediaBorder, nativeAdView, topCardStart, txtTimeCount);
    }
    // id still holds the last required ID set before the break, e.g. R.id.img_background when that
    // is the first view missing, and getResourceName turns it into a readable package:id/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
