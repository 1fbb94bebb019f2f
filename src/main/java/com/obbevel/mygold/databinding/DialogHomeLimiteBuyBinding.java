/*
 * Gives typed references to eighteen descendant views of an inflated dialog layout whose root must
 * be a ConstraintLayout, so callers need no repeated findViewById calls. The static bind method
 * looks up each child by resource ID under the given root and stops at the first ID it cannot
 * find. When every lookup succeeds, it passes the views to the constructor, which only stores them
 * in final fields. The view tree handed to bind must already contain every listed ID. After that,
 * callers read the fields directly or call getRoot to get the tree's top view.
 */
package com.obbevel.mygold.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.CountdownView;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

/**
 * Every field is final and is set once in the constructor, so an instance always points at the
 * views of the single tree it was built from; a second inflated tree needs its own bind call.
 */
public final class DialogHomeLimiteBuyBinding implements ViewBinding {
  /**
   * The same object that bind received, cast to ConstraintLayout; getRoot returns this reference.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final CountdownView countdownView;

  /**
   * Holds the view with ID group_countdown_time. Several fields here are named differently from
   * their IDs: closeImage comes from img_close, vipImage from img_vip, titleButton from title_bt,
   * bottomButton from tv_bt_bottom and explainText from tv_explain. When matching a field to the
   * layout, search by the ID used in bind, not by the field name.
   */
  @NonNull
  public final Group countdownGroup;

  @NonNull
  public final LoadImageView closeImage;

  @NonNull
  public final LoadImageView imgNoAd;

  @NonNull
  public final LoadImageView imgTitle;

  @NonNull
  public final LoadImageView imgTop;

  @NonNull
  public final LoadImageView vipImage;

  @NonNull
  public final LoadImageView imgVipFast;

  @NonNull
  public final LoadImageView imgVipLook;

  @NonNull
  public final TextView titleButton;

  /**
   * Typed as ShapeTextView here, while DialogLookAdCompleteBinding casts the same ID, tv_bg_2, to
   * TextView; each binding casts an ID to its own declared type.
   */
  @NonNull
  public final ShapeTextView tvBg2;

  @NonNull
  public final ShapeTextView bottomButton;

  @NonNull
  public final TextView explainText;

  @NonNull
  public final TextView tvLeftTime;

  @NonNull
  public final ShapeTextView moreWayText;

  @NonNull
  public final TextView selectedPriceText;

  @NonNull
  public final TextView tvTitleDesc;

  /**
   * Arguments are positional and many share a type: seven LoadImageView, five TextView and three
   * ShapeTextView. Swapping two of the same type still compiles but stores the wrong view in a
   * field, so this order must stay in step with the call at the end of bind.
   */
  public DialogHomeLimiteBuyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContent, @NonNull CountdownView countdownView,
      @NonNull Group groupCountdownTime, @NonNull LoadImageView imgClose,
      @NonNull LoadImageView imgNoAd, @NonNull LoadImageView imgTitle,
      @NonNull LoadImageView imgTop, @NonNull LoadImageView imgVip,
      @NonNull LoadImageView imgVipFast, @NonNull LoadImageView imgVipLook,
      @NonNull TextView titleBt, @NonNull ShapeTextView tvBg2,
      @NonNull ShapeTextView tvBtBottom, @NonNull TextView tvExplain, @NonNull TextView tvLeftTime,
      @NonNull ShapeTextView tvMoreWay, @NonNull TextView tvSelectedPrice,
      @NonNull TextView tvTitleDesc) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.countdownView = countdownView;
    this.countdownGroup = groupCountdownTime;
    this.closeImage = imgClose;
    this.imgNoAd = imgNoAd;
    this.imgTitle = imgTitle;
    this.imgTop = imgTop;
    this.vipImage = imgVip;
    this.imgVipFast = imgVipFast;
    this.imgVipLook = imgVipLook;
    this.titleButton = titleBt;
    this.tvBg2 = tvBg2;
    this.bottomButton = tvBtBottom;
    this.explainText = tvExplain;
    this.tvLeftTime = tvLeftTime;
    this.moreWayText = tvMoreWay;
    this.selectedPriceText = tvSelectedPrice;
    this.tvTitleDesc = tvTitleDesc;
  }

  /**
   * Returns the stored root reference itself, not a fresh lookup.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up each required child in the order written and builds the binding only when all of them
   * are present. Otherwise it throws, naming the first ID that was not found.
   */
  @NonNull
  public static DialogHomeLimiteBuyBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after any break it still holds the ID whose
    // lookup failed, which the error path turns into a name.
    int id;
    // The labeled block serves as one shared exit: any null lookup breaks straight to the throw,
    // and only a run where every lookup succeeds reaches the return inside it. Because lookups run
    // top to bottom, if both cl_content and tv_title_desc were absent, the message would name
    // cl_content.
    missingId: {
      id = R.id.cl_content;
      // findViewById searches rootView and its descendants. If a view with this ID exists but has
      // another type, the cast throws ClassCastException instead of reaching the null check.
      ConstraintLayout clContent = (ConstraintLayout) rootView.findViewById(id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.countdown_view;
      CountdownView countdownView = (CountdownView) rootView.findViewById(id);
      if (countdownView == null) {
        break missingId;
      }

      id = R.id.group_countdown_time;
      Group groupCountdownTime = (Group) rootView.findViewById(id);
      if (groupCountdownTime == null) {
        break missingId;
      }

      id = R.id.img_close;
      LoadImageView imgClose = (LoadImageView) rootView.findViewById(id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.img_no_ad;
      LoadImageView imgNoAd = (LoadImageView) rootView.findViewById(id);
      if (imgNoAd == null) {
        break missingId;
      }

      id = R.id.img_title;
      LoadImageView imgTitle = (LoadImageView) rootView.findViewById(id);
      if (imgTitle == null) {
        break missingId;
      }

      id = R.id.img_top;
      LoadImageView imgTop = (LoadImageView) rootView.findViewById(id);
      if (imgTop == null) {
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

      id = R.id.title_bt;
      TextView titleBt = (TextView) rootView.findViewById(id);
      if (titleBt == null) {
        break missingId;
      }

      id = R.id.tv_bg_2;
      ShapeTextView tvBg2 = (ShapeTextView) rootView.findViewById(id);
      if (tvBg2 == null) {
        break missingId;
      }

      id = R.id.tv_bt_bottom;
      ShapeTextView tvBtBottom = (ShapeTextView) rootView.findViewById(id);
      if (tvBtBottom == null) {
        break missingId;
      }

      id = R.id.tv_explain;
      TextView tvExplain = (TextView) rootView.findViewById(id);
      if (tvExplain == null) {
        break missingId;
      }

      id = R.id.tv_left_time;
      TextView tvLeftTime = (TextView) rootView.findViewById(id);
      if (tvLeftTime == null) {
        break missingId;
      }

      id = R.id.tv_more_way;
      ShapeTextView tvMoreWay = (ShapeTextView) rootView.findViewById(id);
      if (tvMoreWay == null) {
        break missingId;
      }

      id = R.id.tv_selected_price;
      TextView tvSelectedPrice = (TextView) rootView.findViewById(id);
      if (tvSelectedPrice == null) {
        break missingId;
      }

      id = R.id.tv_title_desc;
      TextView tvTitleDesc = (TextView) rootView.findViewById(id);
      if (tvTitleDesc == null) {
        break missingId;
      }

      // The root itself is cast only here, after all children are found, so a root that is not a
      // ConstraintLayout fails with ClassCastException rather than the missing-ID message.
      return new DialogHomeLimiteBuyBinding((ConstraintLayout) rootView, clContent, countdownView,
          groupCountdownTime, imgClose, imgNoAd, imgTitle, imgTop, imgVip, imgVipFast, imgVipLook,
          titleBt, tvBg2, tvBtBottom, tvExplain, tvLeftTime, tvMoreWay, tvSelectedPrice,
          tvTitleDesc);
    }
    // Converts the numeric ID left in id into its full package:type/entry resource name; for
    // example, it ends in id/img_close when that lookup broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
