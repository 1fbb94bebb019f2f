/*
 * Binds a dialog layout to 25 final fields: a banner pager with its indicator, a countdown, three
 * ConstraintLayout groups, and image and text views. Nothing here inflates the layout, so the
 * caller passes an already inflated root to bind. bind resolves the 25 ids in alphabetical order
 * and hands them to the constructor, or throws naming the first absent id. Most field names differ
 * from the ids they come from, so the id behind a field is found in bind and the constructor, not
 * in the field's name.
 */
package com.obbevel.mygold.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.CountdownView;
import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.indicator.IndicatorView;

public final class DialogBuyDiscountBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BannerViewPager banner;

  /**
   * Filled from id bt_bg_bottom.
   */
  @NonNull
  public final ShapeTextView viewButton0;

  /**
   * Filled from id bt_bg_top.
   */
  @NonNull
  public final LoadImageView viewBannerBg;

  @NonNull
  public final CardView cardLight;

  @NonNull
  public final ShapeConstraintLayout clCenter;

  @NonNull
  public final CountdownView countdownView;

  /**
   * Filled from id group_1. A ConstraintLayout Group applies its visibility and elevation to every
   * view it references, so toggling it shows or hides those views together.
   */
  @NonNull
  public final Group groupButton0;

  /**
   * Filled from id group_ad.
   */
  @NonNull
  public final Group groupButton1;

  /**
   * Filled from id group_countdown_time. It is a Group, not a layout container, despite its name.
   */
  @NonNull
  public final Group layoutCountdown;

  @NonNull
  public final LoadImageView imgAdPlay;

  @NonNull
  public final LoadImageView imgHead;

  @NonNull
  public final LoadImageView imgTop;

  @NonNull
  public final LoadImageView imgVip;

  @NonNull
  public final IndicatorView indicatorView;

  /**
   * Filled from id tv_ad_bt.
   */
  @NonNull
  public final ShapeTextView viewButton1;

  /**
   * Filled from id tv_banner_item_desc.
   */
  @NonNull
  public final TextView tvDramaDesc;

  /**
   * Filled from id tv_banner_item_name.
   */
  @NonNull
  public final TextView tvDramaTitle;

  /**
   * Filled from id tv_border.
   */
  @NonNull
  public final TextView tvButton0Title;

  /**
   * Filled from id tv_bt_desc.
   */
  @NonNull
  public final TextView tvButton0Desc;

  @NonNull
  public final TextView tvDiscountTitle;

  @NonNull
  public final TextView tvDiscountTitle2;

  /**
   * Filled from id tv_drama_num.
   */
  @NonNull
  public final TextView tvDescNum;

  /**
   * Filled from id tv_look_ad.
   */
  @NonNull
  public final TextView tvButton1Title;

  /**
   * Filled from id tv_many_drama.
   */
  @NonNull
  public final TextView tvDesc;

  /**
   * Filled from id tv_top. It is declared as a ShapeTextView.
   */
  @NonNull
  public final ShapeTextView viewDivider;

  /**
   * The 26 parameters are positional and follow the ids, not the field names. Nine are TextViews
   * and five are LoadImageViews, so swapping two of the same type compiles silently and puts the
   * wrong view behind a field.
   */
  public DialogBuyDiscountBinding(@NonNull ConstraintLayout rootView, @NonNull BannerViewPager banner,
      @NonNull ShapeTextView btBgBottom, @NonNull LoadImageView btBgTop,
      @NonNull CardView cardLight, @NonNull ShapeConstraintLayout clCenter,
      @NonNull CountdownView countdownView, @NonNull Group group1, @NonNull Group groupAd,
      @NonNull Group groupCountdownTime, @NonNull LoadImageView imgAdPlay,
      @NonNull LoadImageView imgHead, @NonNull LoadImageView imgTop, @NonNull LoadImageView imgVip,
      @NonNull IndicatorView indicatorView, @NonNull ShapeTextView tvAdBt,
      @NonNull TextView tvBannerItemDesc, @NonNull TextView tvBannerItemName,
      @NonNull TextView tvBorder, @NonNull TextView tvBtDesc, @NonNull TextView tvDiscountTitle,
      @NonNull TextView tvDiscountTitle2, @NonNull TextView tvDramaNum,
      @NonNull TextView tvLookAd, @NonNull TextView tvManyDrama, @NonNull ShapeTextView tvTop) {
    this.rootView = rootView;
    this.banner = banner;
    // These assignments are the only place where an id-named parameter meets its differently named
    // field. Renaming a field means changing only its assignment here.
    this.viewButton0 = btBgBottom;
    this.viewBannerBg = btBgTop;
    this.cardLight = cardLight;
    this.clCenter = clCenter;
    this.countdownView = countdownView;
    this.groupButton0 = group1;
    this.groupButton1 = groupAd;
    this.layoutCountdown = groupCountdownTime;
    this.imgAdPlay = imgAdPlay;
    this.imgHead = imgHead;
    this.imgTop = imgTop;
    this.imgVip = imgVip;
    this.indicatorView = indicatorView;
    this.viewButton1 = tvAdBt;
    this.tvDramaDesc = tvBannerItemDesc;
    this.tvDramaTitle = tvBannerItemName;
    this.tvButton0Title = tvBorder;
    this.tvButton0Desc = tvBtDesc;
    this.tvDiscountTitle = tvDiscountTitle;
    this.tvDiscountTitle2 = tvDiscountTitle2;
    this.tvDescNum = tvDramaNum;
    this.tvButton1Title = tvLookAd;
    this.tvDesc = tvManyDrama;
    this.viewDivider = tvTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBuyDiscountBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Ids are checked in alphabetical order, from banner to tv_top. When several are absent, the
    // reported one is the alphabetically first. Example: if tv_look_ad and card_light are both
    // absent, card_light is reported.
    missingId: {
      id = R.id.banner;
      // findViewById searches rootView and its descendants. A view of another class under an id
      // fails at the cast with ClassCastException, not at the null check.
      BannerViewPager banner = (BannerViewPager) rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.bt_bg_bottom;
      ShapeTextView btBgBottom = (ShapeTextView) rootView.findViewById(id);
      if (btBgBottom == null) {
        break missingId;
      }

      id = R.id.bt_bg_top;
      LoadImageView btBgTop = (LoadImageView) rootView.findViewById(id);
      if (btBgTop == null) {
        break missingId;
      }

      id = R.id.card_light;
      CardView cardLight = (CardView) rootView.findViewById(id);
      if (cardLight == null) {
        break missingId;
      }

      id = R.id.cl_center;
      ShapeConstraintLayout clCenter = (ShapeConstraintLayout) rootView.findViewById(id);
      if (clCenter == null) {
        break missingId;
      }

      id = R.id.countdown_view;
      CountdownView countdownView = (CountdownView) rootView.findViewById(id);
      if (countdownView == null) {
        break missingId;
      }

      id = R.id.group_1;
      Group group1 = (Group) rootView.findViewById(id);
      if (group1 == null) {
        break missingId;
      }

      id = R.id.group_ad;
      Group groupAd = (Group) rootView.findViewById(id);
      if (groupAd == null) {
        break missingId;
      }

      id = R.id.group_countdown_time;
      Group groupCountdownTime = (Group) rootView.findViewById(id);
      if (groupCountdownTime == null) {
        break missingId;
      }

      id = R.id.img_ad_play;
      LoadImageView imgAdPlay = (LoadImageView) rootView.findViewById(id);
      if (imgAdPlay == null) {
        break missingId;
      }

      id = R.id.img_head;
      LoadImageView imgHead = (LoadImageView) rootView.findViewById(id);
      if (imgHead == null) {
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

      id = R.id.indicator_view;
      IndicatorView indicatorView = (IndicatorView) rootView.findViewById(id);
      if (indicatorView == null) {
        break missingId;
      }

      // Cast to ShapeTextView, unlike most tv_ ids, so the layout must declare this view with that
      // class or a subclass.
      id = R.id.tv_ad_bt;
      ShapeTextView tvAdBt = (ShapeTextView) rootView.findViewById(id);
      if (tvAdBt == null) {
        break missingId;
      }

      id = R.id.tv_banner_item_desc;
      TextView tvBannerItemDesc = (TextView) rootView.findViewById(id);
      if (tvBannerItemDesc == null) {
        break missingId;
      }

      id = R.id.tv_banner_item_name;
      TextView tvBannerItemName = (TextView) rootView.findViewById(id);
      if (tvBannerItemName == null) {
        break missingId;
      }

      id = R.id.tv_border;
      TextView tvBorder = (TextView) rootView.findViewById(id);
      if (tvBorder == null) {
        break missingId;
      }

      id = R.id.tv_bt_desc;
      TextView tvBtDesc = (TextView) rootView.findViewById(id);
      if (tvBtDesc == null) {
        break missingId;
      }

      id = R.id.tv_discount_title;
      TextView tvDiscountTitle = (TextView) rootView.findViewById(id);
      if (tvDiscountTitle == null) {
        break missingId;
      }

      id = R.id.tv_discount_title_2;
      TextView tvDiscountTitle2 = (TextView) rootView.findViewById(id);
      if (tvDiscountTitle2 == null) {
        break missingId;
      }

      id = R.id.tv_drama_num;
      TextView tvDramaNum = (TextView) rootView.findViewById(id);
      if (tvDramaNum == null) {
        break missingId;
      }

      id = R.id.tv_look_ad;
      TextView tvLookAd = (TextView) rootView.findViewById(id);
      if (tvLookAd == null) {
        break missingId;
      }

      id = R.id.tv_many_drama;
      TextView tvManyDrama = (TextView) rootView.findViewById(id);
      if (tvManyDrama == null) {
        break missingId;
      }

      id = R.id.tv_top;
      ShapeTextView tvTop = (ShapeTextView) rootView.findViewById(id);
      if (tvTop == null) {
        break missingId;
      }

      // Reached only after all 25 lookups found a view. The root must itself be a ConstraintLayout
      // for this cast to succeed.
      return new DialogBuyDiscountBinding((ConstraintLayout) rootView, banner, btBgBottom, btBgTop,
          cardLight, clCenter, countdownView, group1, groupAd, groupCountdownTime, imgAdPlay,
          imgHead, imgTop, imgVip, indicatorView, tvAdBt, tvBannerItemDesc, tvBannerItemName,
          tvBorder, tvBtDesc, tvDiscountTitle, tvDiscountTitle2, tvDramaNum, tvLookAd, tvManyDrama,
          tvTop);
    }
    // Because id was set just before the failing lookup, the message names that view's full
    // resource name, for example one ending in id/group_ad.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
