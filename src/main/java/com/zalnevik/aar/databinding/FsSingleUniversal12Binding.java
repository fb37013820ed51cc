/*
 * Binds the fs_single_universal_12 layout, whose root is a NativeAdView, to typed public fields so
 * callers reach its children without their own lookups. Both inflate overloads inflate that layout
 * and pass its root to bind, and bind can also be called directly on a view built elsewhere. bind
 * searches the root's children by ID in a fixed order and stores what it finds in a new instance
 * whose fields never change. It throws a NullPointerException naming the first required child that
 * is absent. Five children are optional and become null fields when the layout lacks them.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnevik.aar.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class FsSingleUniversal12Binding implements ViewBinding {
  /**
   * Returned by getRoot; holds the same object as nativeAdView.
   */
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final TextView adAdvertiser;

  /**
   * Optional: bind stores null here when the layout has no ad_app_icon, so check before use.
   */
  @Nullable
  public final ImageView adAppIcon;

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

  /**
   * Optional like adAppIcon; null when ad_label is absent.
   */
  @Nullable
  public final TextView adLabel;

  @NonNull
  public final MediaView adMedia;

  @NonNull
  public final LinearLayout bottomSection;

  @NonNull
  public final FrameLayout closeContainer;

  /**
   * Null when the layout has no icon_card.
   */
  @Nullable
  public final CardView iconCard;

  @NonNull
  public final ImageView imgBackground;

  @NonNull
  public final ImageView imgViewDemo;

  /**
   * Typed as plain View, so only View members are reachable without a cast.
   */
  @NonNull
  public final View mediaBorder;

  /**
   * Not looked up: bind casts the root itself, so this is the object getRoot returns.
   */
  @NonNull
  public final NativeAdView nativeAdView;

  /**
   * Null when rating_row is absent.
   */
  @Nullable
  public final LinearLayout ratingRow;

  /**
   * Null when top_card_start is absent.
   */
  @Nullable
  public final Guideline topCardStart;

  @NonNull
  public final TextView txtTimeCount;

  /**
   * Private, so within this class instances come only from bind, which has already checked every
   * required view; the constructor just stores the references.
   */
  private FsSingleUniversal12Binding(@NonNull NativeAdView rootView,
      @NonNull TextView adAdvertiser, @Nullable ImageView adAppIcon, @NonNull TextView adBody,
      @NonNull Button adCallToAction, @NonNull FrameLayout adChoicesContainer,
      @NonNull ImageView adCloseAppIcon, @NonNull TextView adCloseAppName,
      @NonNull FrameLayout adCloseButton, @NonNull TextView adHeadline, @Nullable TextView adLabel,
      @NonNull MediaView adMedia, @NonNull LinearLayout bottomSection,
      @NonNull FrameLayout closeContainer, @Nullable CardView iconCard,
      @NonNull ImageView imgBackground, @NonNull ImageView imgViewDemo,
      @NonNull View mediaBorder, @NonNull NativeAdView nativeAdView,
      @Nullable LinearLayout ratingRow, @Nullable Guideline topCardStart,
      @NonNull TextView txtTimeCount) {
    this.rootView = rootView;
    this.adAdvertiser = adAdvertiser;
    this.adAppIcon = adAppIcon;
    this.adBody = adBody;
    this.adCallToAction = adCallToAction;
    this.adChoicesContainer = adChoicesContainer;
    this.adCloseAppIcon = adCloseAppIcon;
    this.adCloseAppName = adCloseAppName;
    this.adCloseButton = adCloseButton;
    this.adHeadline = adHeadline;
    this.adLabel = adLabel;
    this.adMedia = adMedia;
    this.bottomSection = bottomSection;
    this.closeContainer = closeContainer;
    this.iconCard = iconCard;
    this.imgBackground = imgBackground;
    this.imgViewDemo = imgViewDemo;
    this.mediaBorder = mediaBorder;
    this.nativeAdView = nativeAdView;
    this.ratingRow = ratingRow;
    this.topCardStart = topCardStart;
    this.txtTimeCount = txtTimeCount;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached and its layout_ attributes get no parent
   * to build params from; the caller adds it to a container itself.
   */
  @NonNull
  public static FsSingleUniversal12Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params during inflation unless attachToParent is true, in which
   * case it must be non-null because addView is called on it.
   */
  @NonNull
  public static FsSingleUniversal12Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout's own root rather than parent;
    // attaching happens separately below.
    View root = inflater.inflate(R.layout.fs_single_universal_12, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if it throws, the inflated view stays attached to parent.
    return bind(root);
  }

  /**
   * Takes a view already inflated from this layout; a root that is not a ViewGroup has no children
   * to search, so the first lookup returns null and ad_advertiser is the ID reported.
   */
  @NonNull
  public static FsSingleUniversal12Binding bind(@NonNull View rootView) {
    // Required views break out with their ID on the first one missing; optional ones may be null.
    int id;
    // The block ends either in the return at its bottom or in a break; falling out of it means id
    // names a required view that was not found.
    missingId: {
      id = R.id.ad_advertiser;
      TextView adAdvertiser = ViewBindings.findChildViewById(rootView, id);
      if (adAdvertiser == null) {
        break missingId;
      }

      // Optional lookups pass the ID directly and skip the null check, so id keeps the last
      // required ID tried and a missing optional view just stays null.
      ImageView adAppIcon = ViewBindings.findChildViewById(rootView, R.id.ad_app_icon);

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

      TextView adLabel = ViewBindings.findChildViewById(rootView, R.id.ad_label);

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

      CardView iconCard = ViewBindings.findChildViewById(rootView, R.id.icon_card);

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
      View mediaBorder = ViewBindings.findChildViewById(rootView, id);
      if (mediaBorder == null) {
        break missingId;
      }

      // The root itself is the NativeAdView, so it is cast rather than searched for among its
      // children.
      NativeAdView nativeAdView = (NativeAdView) rootView;

      LinearLayout ratingRow = ViewBindings.findChildViewById(rootView, R.id.rating_row);

      Guideline topCardStart = ViewBindings.findChildViewById(rootView, R.id.top_card_start);

      // Checked after the cast, so a root that is not a NativeAdView fails with ClassCastException
      // even if this child is also missing.
      id = R.id.txt_time_count;
      TextView txtTimeCount = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeCount == null) {
        break missingId;
      }

      // rootView is cast again for the first argument, so getRoot and nativeAdView give the same
      // object.
      return new FsSingleUniversal12Binding((NativeAdView) rootView, adAdvertiser, adAppIcon,
          adBody, adCallToAction, adChoicesContainer, adCloseAppIcon, adCloseAppName, adCloseButton,
          adHeadline, adLabel, adMedia, bottomSection, closeContainer, iconCard, imgBackground,
          imgViewDemo, mediaBorder, nativeAdView, ratingRow, topCardStart, txtTimeCount);
    }
    // For example, with both ad_body and ad_media missing, the break at ad_body leaves id on
    // R.id.ad_body, so only that name, in package:id/entry form, is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
