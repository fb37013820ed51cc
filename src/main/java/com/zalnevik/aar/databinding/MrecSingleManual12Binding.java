/*
 * Binds the mrec_single_manual_12 layout, whose root is a NativeAdView, to typed public fields.
 * The two inflate overloads inflate that layout and hand its root to bind, which callers can also
 * use directly on a view they already hold. bind fetches 16 children of the root by ID in a fixed
 * order and casts the root for nativeAdView. Each lookup is required, so the first missing ID
 * stops the search with a NullPointerException naming it, and every field of a returned binding is
 * non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class MrecSingleManual12Binding implements ViewBinding {
  /**
   * Returned by getRoot; the same object as nativeAdView.
   */
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final TextView adAdvertiser;

  @NonNull
  public final ImageView adAppIcon;

  @NonNull
  public final Button adCallToAction;

  @NonNull
  public final ConstraintLayout adCard;

  @NonNull
  public final FrameLayout adChoicesContainer;

  /**
   * An AdChoicesView from the ads SDK, required in addition to adChoicesContainer; bind throws if
   * ad_choices_media is absent.
   */
  @NonNull
  public final AdChoicesView adChoicesMedia;

  /**
   * An ImageView here, so ad_close_button must be an ImageView in the layout.
   */
  @NonNull
  public final ImageView adCloseButton;

  @NonNull
  public final TextView adDescription;

  @NonNull
  public final TextView adHeadline;

  @NonNull
  public final MediaView adMedia;

  @NonNull
  public final LinearLayout bottomSection;

  @NonNull
  public final FrameLayout closeContainer;

  @NonNull
  public final LinearLayout headerSection;

  @NonNull
  public final ImageView imgViewDemo;

  @NonNull
  public final FrameLayout mediaBorder;

  /**
   * Filled by casting the root in bind, not by a child lookup.
   */
  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final TextView txtTimeCount;

  /**
   * Private; only bind in this class constructs it, after every required view has passed its null
   * check.
   */
  private MrecSingleManual12Binding(@NonNull NativeAdView rootView, @NonNull TextView adAdvertiser,
      @NonNull ImageView adAppIcon, @NonNull Button adCallToAction,
      @NonNull ConstraintLayout adCard, @NonNull FrameLayout adChoicesContainer,
      @NonNull AdChoicesView adChoicesMedia, @NonNull ImageView adCloseButton,
      @NonNull TextView adDescription, @NonNull TextView adHeadline, @NonNull MediaView adMedia,
      @NonNull LinearLayout bottomSection, @NonNull FrameLayout closeContainer,
      @NonNull LinearLayout headerSection, @NonNull ImageView imgViewDemo,
      @NonNull FrameLayout mediaBorder, @NonNull NativeAdView nativeAdView,
      @NonNull TextView txtTimeCount) {
    this.rootView = rootView;
    this.adAdvertiser = adAdvertiser;
    this.adAppIcon = adAppIcon;
    this.adCallToAction = adCallToAction;
    this.adCard = adCard;
    this.adChoicesContainer = adChoicesContainer;
    this.adChoicesMedia = adChoicesMedia;
    this.adCloseButton = adCloseButton;
    this.adDescription = adDescription;
    this.adHeadline = adHeadline;
    this.adMedia = adMedia;
    this.bottomSection = bottomSection;
    this.closeContainer = closeContainer;
    this.headerSection = headerSection;
    this.imgViewDemo = imgViewDemo;
    this.mediaBorder = mediaBorder;
    this.nativeAdView = nativeAdView;
    this.txtTimeCount = txtTimeCount;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attaching; the returned root has no parent and the caller places it.
   */
  @NonNull
  public static MrecSingleManual12Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, as addView is called on it once inflation is
   * done.
   */
  @NonNull
  public static MrecSingleManual12Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns this layout's root and not parent; bind needs
    // the root.
    View root = inflater.inflate(R.layout.mrec_single_manual_12, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any addView, so if bind throws the inflated view remains in parent.
    return bind(root);
  }

  /**
   * If rootView is not a ViewGroup, every lookup returns null and the error names ad_advertiser.
   */
  @NonNull
  public static MrecSingleManual12Binding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Only a break leaves this block without returning, and each break happens right after id was
    // set to the ID that came back null.
    missingId: {
      id = R.id.ad_advertiser;
      TextView adAdvertiser = ViewBindings.findChildViewById(rootView, id);
      if (adAdvertiser == null) {
        break missingId;
      }

      id = R.id.ad_app_icon;
      ImageView adAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (adAppIcon == null) {
        break missingId;
      }

      id = R.id.ad_call_to_action;
      Button adCallToAction = ViewBindings.findChildViewById(rootView, id);
      if (adCallToAction == null) {
        break missingId;
      }

      id = R.id.ad_card;
      ConstraintLayout adCard = ViewBindings.findChildViewById(rootView, id);
      if (adCard == null) {
        break missingId;
      }

      id = R.id.ad_choices_container;
      FrameLayout adChoicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (adChoicesContainer == null) {
        break missingId;
      }

      id = R.id.ad_choices_media;
      AdChoicesView adChoicesMedia = ViewBindings.findChildViewById(rootView, id);
      if (adChoicesMedia == null) {
        break missingId;
      }

      id = R.id.ad_close_button;
      ImageView adCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (adCloseButton == null) {
        break missingId;
      }

      id = R.id.ad_description;
      TextView adDescription = ViewBindings.findChildViewById(rootView, id);
      if (adDescription == null) {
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

      id = R.id.header_section;
      LinearLayout headerSection = ViewBindings.findChildViewById(rootView, id);
      if (headerSection == null) {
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

      // Casting the root instead of searching children; a root that is not a NativeAdView throws
      // ClassCastException here, provided the 15 earlier required views were all found.
      NativeAdView nativeAdView = (NativeAdView) rootView;

      // Checked after the cast, so a wrong root type is reported before a missing txt_time_count.
      id = R.id.txt_time_count;
      TextView txtTimeCount = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeCount == null) {
        break missingId;
      }

      // rootView is cast again for the private field, so it and nativeAdView are one object.
      return new MrecSingleManual12Binding((NativeAdView) rootView, adAdvertiser, adAppIcon,
          adCallToAction, adCard, adChoicesContainer, adChoicesMedia, adCloseButton, adDescription,
          adHeadline, adMedia, bottomSection, closeContainer, headerSection, imgViewDemo,
          mediaBorder, nativeAdView, txtTimeCount);
    }
    // For example, with ad_card and header_section both missing, the break at ad_card leaves id on
    // R.id.ad_card, so only that name, in package:id/entry form, appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
