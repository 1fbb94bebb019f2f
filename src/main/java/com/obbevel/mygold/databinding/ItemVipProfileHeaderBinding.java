/*
 * Binds the views of a header layout whose root is a ConstraintLayout to typed final fields. The
 * views include image views, a RecyclerView, a Group, a ShapeTextView, several text labels and a
 * plain View. inflate creates the layout against the given parent, optionally attaches it, and
 * hands the new root to bind; bind may also be used on an existing hierarchy. Lookups run in a
 * fixed order, and the first missing id aborts binding with a NullPointerException naming that id.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

/**
 * bind constructs an instance only after all fifteen child views were found.
 */
public final class ItemVipProfileHeaderBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Group groupBt;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final LoadImageView imgNoAd;

  @NonNull
  public final LoadImageView imgVip;

  @NonNull
  public final LoadImageView imgVipFast;

  @NonNull
  public final LoadImageView imgVipLook;

  @NonNull
  public final RecyclerView rcvMy;

  @NonNull
  public final ShapeTextView tvBtBg;

  @NonNull
  public final TextView tvSelectedPrice;

  @NonNull
  public final TextView tvSubtitle1;

  @NonNull
  public final TextView tvSubtitle2;

  @NonNull
  public final TextView tvSubtitle3;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleDesc;

  /**
   * This view is looked up as a plain View with no cast, so any view type under this id is
   * accepted.
   */
  @NonNull
  public final View viewStatusBar;

  public ItemVipProfileHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group groupBt, @NonNull ImageView imgBg, @NonNull LoadImageView imgNoAd,
      @NonNull LoadImageView imgVip, @NonNull LoadImageView imgVipFast,
      @NonNull LoadImageView imgVipLook, @NonNull RecyclerView rcvMy,
      @NonNull ShapeTextView tvBtBg, @NonNull TextView tvSelectedPrice,
      @NonNull TextView tvSubtitle1, @NonNull TextView tvSubtitle2, @NonNull TextView tvSubtitle3,
      @NonNull TextView tvTitle, @NonNull TextView tvTitleDesc, @NonNull View viewStatusBar) {
    this.rootView = rootView;
    this.groupBt = groupBt;
    this.imgBg = imgBg;
    this.imgNoAd = imgNoAd;
    this.imgVip = imgVip;
    this.imgVipFast = imgVipFast;
    this.imgVipLook = imgVipLook;
    this.rcvMy = rcvMy;
    this.tvBtBg = tvBtBg;
    this.tvSelectedPrice = tvSelectedPrice;
    this.tvSubtitle1 = tvSubtitle1;
    this.tvSubtitle2 = tvSubtitle2;
    this.tvSubtitle3 = tvSubtitle3;
    this.tvTitle = tvTitle;
    this.tvTitleDesc = tvTitleDesc;
    this.viewStatusBar = viewStatusBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVipProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets parent supply layout parameters for the new
    // root, while leaving the choice of attaching to the flag below.
    View root = inflater.inflate(R.layout.item_vip_profile_header, parent, false);
    if (attachToParent) {
      // Adding the view here rather than through inflate keeps the returned root as the layout's
      // own view instead of the parent.
      parent.addView(root);
    }
    // The new root, not the parent, is what gets bound, so getRoot returns the inflated
    // ConstraintLayout.
    return bind(root);
  }

  @NonNull
  public static ItemVipProfileHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it still holds the id that was not
    // found. The report therefore names only the first missing view in this order.
    missingId: {
      id = R.id.group_bt;
      Group groupBt = (Group) rootView.findViewById(id);
      if (groupBt == null) {
        break missingId;
      }

      id = R.id.img_bg;
      ImageView imgBg = (ImageView) rootView.findViewById(id);
      if (imgBg == null) {
        break missingId;
      }

      id = R.id.img_no_ad;
      // LoadImageView and ShapeTextView are cast the same way as the platform types, so a view of
      // another type under these ids fails with ClassCastException.
      LoadImageView imgNoAd = (LoadImageView) rootView.findViewById(id);
      if (imgNoAd == null) {
        break missingId;
      }

      id = R.id.img_vip;
      LoadImageView imgVip = (LoadImageView) rootView.findViewById(id);
      if (imgVip == null) {
        break missingId;
      }

      id = R.id.img_vip_fast;
      LoadImageView imgVipFast = (LoadImageView) rootView.findViewById(id);
      if (imgVipFast == null) {
        break missingId;
      }

      id = R.id.img_vip_look;
      LoadImageView imgVipLook = (LoadImageView) rootView.findViewById(id);
      if (imgVipLook == null) {
        break missingId;
      }

      id = R.id.rcv_my;
      RecyclerView rcvMy = (RecyclerView) rootView.findViewById(id);
      if (rcvMy == null) {
        break missingId;
      }

      id = R.id.tv_bt_bg;
      ShapeTextView tvBtBg = (ShapeTextView) rootView.findViewById(id);
      if (tvBtBg == null) {
        break missingId;
      }

      id = R.id.tv_selected_price;
      TextView tvSelectedPrice = (TextView) rootView.findViewById(id);
      if (tvSelectedPrice == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_1;
      TextView tvSubtitle1 = (TextView) rootView.findViewById(id);
      if (tvSubtitle1 == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_2;
      TextView tvSubtitle2 = (TextView) rootView.findViewById(id);
      if (tvSubtitle2 == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_3;
      TextView tvSubtitle3 = (TextView) rootView.findViewById(id);
      if (tvSubtitle3 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_desc;
      TextView tvTitleDesc = (TextView) rootView.findViewById(id);
      if (tvTitleDesc == null) {
        break missingId;
      }

      id = R.id.view_status_bar;
      View viewStatusBar = rootView.findViewById(id);
      if (viewStatusBar == null) {
        break missingId;
      }

      // All fifteen views exist at this point. The root is cast only now, after the child lookups.
      return new ItemVipProfileHeaderBinding((ConstraintLayout) rootView, groupBt, imgBg, imgNoAd,
          imgVip, imgVipFast, imgVipLook, rcvMy, tvBtBg, tvSelectedPrice, tvSubtitle1, tvSubtitle2,
          tvSubtitle3, tvTitle, tvTitleDesc, viewStatusBar);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message, for
    // example one ending in :id/tv_title when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
