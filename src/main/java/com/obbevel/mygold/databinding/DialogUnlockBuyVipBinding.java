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
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

/**
 * Holds nineteen child views, including three constraint Group helpers. All of them must be
 * present in the inflated layout.
 */
@SuppressWarnings("ALL")
public final class DialogUnlockBuyVipBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  /**
   * Here clContent is a plain ConstraintLayout, while the quick-withdraw binding's cl_content is a
   * ShapeConstraintLayout. The same id resolves to whatever type each layout declares.
   */
  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final CountdownView countdown;

  @NonNull
  public final Group group0;

  @NonNull
  public final Group group1;

  @NonNull
  public final Group timeGroup;

  @NonNull
  public final LoadImageView imgAd;

  @NonNull
  public final LoadImageView dramaCover;

  @NonNull
  public final LoadImageView imgVip;

  @NonNull
  public final TextView adLook;

  @NonNull
  public final ShapeTextView bt1;

  @NonNull
  public final ShapeTextView bt2;

  @NonNull
  public final TextView coverBorder;

  @NonNull
  public final TextView explain;

  @NonNull
  public final TextView leftTime;

  @NonNull
  public final TextView morePayWay;

  @NonNull
  public final TextView selectedPrice;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleDesc;

  /**
   * Takes twenty arguments, many of the same type. The compiler catches type mismatches but not
   * two TextViews passed in swapped order.
   */
  public DialogUnlockBuyVipBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardView, @NonNull ConstraintLayout clContent,
      @NonNull CountdownView countdown, @NonNull Group group0, @NonNull Group group1,
      @NonNull Group timeGroup, @NonNull LoadImageView imgAd, @NonNull LoadImageView dramaCover,
      @NonNull LoadImageView imgVip, @NonNull TextView adLook, @NonNull ShapeTextView bt1,
      @NonNull ShapeTextView bt2, @NonNull TextView coverBorder, @NonNull TextView explain,
      @NonNull TextView leftTime, @NonNull TextView morePayWay,
      @NonNull TextView selectedPrice, @NonNull TextView title,
      @NonNull TextView titleDesc) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.clContent = clContent;
    this.countdown = countdown;
    this.group0 = group0;
    this.group1 = group1;
    this.timeGroup = timeGroup;
    this.imgAd = imgAd;
    this.dramaCover = dramaCover;
    this.imgVip = imgVip;
    this.adLook = adLook;
    this.bt1 = bt1;
    this.bt2 = bt2;
    this.coverBorder = coverBorder;
    this.explain = explain;
    this.leftTime = leftTime;
    this.morePayWay = morePayWay;
    this.selectedPrice = selectedPrice;
    this.title = title;
    this.titleDesc = titleDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root object that bind received, so changes made through it show in the
    // dialog.
    return rootView;
  }

  @NonNull
  public static DialogUnlockBuyVipBinding bind(@NonNull View rootView) {
    // Looks up each child view in order; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.card_view;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.cl_content;
      ConstraintLayout clContent = rootView.findViewById(id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.countdown_view;
      CountdownView countdown = rootView.findViewById(id);
      if (countdown == null) {
        break missingId;
      }

      // Group is a ConstraintLayout helper but is still a View in the hierarchy, so findViewById
      // finds it like any other child.
      id = R.id.group_0;
      Group group0 = rootView.findViewById(id);
      if (group0 == null) {
        break missingId;
      }

      id = R.id.group_1;
      Group group1 = rootView.findViewById(id);
      if (group1 == null) {
        break missingId;
      }

      id = R.id.group_time;
      Group timeGroup = rootView.findViewById(id);
      if (timeGroup == null) {
        break missingId;
      }

      id = R.id.img_ad;
      LoadImageView imgAd = rootView.findViewById(id);
      if (imgAd == null) {
        break missingId;
      }

      id = R.id.img_drama_cover;
      LoadImageView dramaCover = rootView.findViewById(id);
      if (dramaCover == null) {
        break missingId;
      }

      id = R.id.img_vip;
      LoadImageView imgVip = rootView.findViewById(id);
      if (imgVip == null) {
        break missingId;
      }

      id = R.id.tv_ad_look;
      TextView adLook = rootView.findViewById(id);
      if (adLook == null) {
        break missingId;
      }

      id = R.id.tv_bt_1;
      ShapeTextView bt1 = rootView.findViewById(id);
      if (bt1 == null) {
        break missingId;
      }

      id = R.id.tv_bt_2;
      ShapeTextView bt2 = rootView.findViewById(id);
      if (bt2 == null) {
        break missingId;
      }

      id = R.id.tv_cover_border;
      TextView coverBorder = rootView.findViewById(id);
      if (coverBorder == null) {
        break missingId;
      }

      id = R.id.tv_explain;
      TextView explain = rootView.findViewById(id);
      if (explain == null) {
        break missingId;
      }

      id = R.id.tv_left_time;
      TextView leftTime = rootView.findViewById(id);
      if (leftTime == null) {
        break missingId;
      }

      id = R.id.tv_more_pay_way;
      TextView morePayWay = rootView.findViewById(id);
      if (morePayWay == null) {
        break missingId;
      }

      id = R.id.tv_selected_price;
      TextView selectedPrice = rootView.findViewById(id);
      if (selectedPrice == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_title_desc;
      TextView titleDesc = rootView.findViewById(id);
      if (titleDesc == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded. The root cast is the last check, and it
      // throws ClassCastException rather than the missing-id message.
      return new DialogUnlockBuyVipBinding((ConstraintLayout) rootView, cardView, clContent,
          countdown, group0, group1, timeGroup, imgAd, dramaCover, imgVip, adLook, bt1,
          bt2, coverBorder, explain, leftTime, morePayWay, selectedPrice, title,
          titleDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, so the failing entry can be matched against the
    // layout file directly.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
