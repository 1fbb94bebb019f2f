/*
 * Binds nineteen children under a ConstraintLayout root: a CardView, an inner ConstraintLayout, a
 * CountdownView, three ConstraintLayout Group helpers, three LoadImageViews, two ShapeTextViews
 * and eight text views. bind resolves them one by one below the root, so the whole tree must be
 * inflated before it is called. The first absent id ends the search with an exception naming it.
 * The constructor only copies references into final fields.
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
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

@SuppressWarnings("ALL")
public final class DialogUnlockBuyVipBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final CountdownView countdown;

  /**
   * Group is a ConstraintLayout helper that draws nothing itself; changing its visibility applies
   * to the views it references, so a view inside a Group can be hidden without touching its own
   * field.
   */
  @NonNull
  public final Group group0;

  @NonNull
  public final Group group1;

  /**
   * Filled from R.id.group_time; the field name reverses the id's word order.
   */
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
   * Three Group parameters sit next to each other and eight TextView parameters are spread through
   * the list, so a reordering in bind would compile and bind the wrong views; keep the call's
   * order identical to this signature.
   */
  public DialogUnlockBuyVipBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardView, @NonNull ConstraintLayout clContent,
      @NonNull CountdownView countdownView, @NonNull Group group0, @NonNull Group group1,
      @NonNull Group groupTime, @NonNull LoadImageView imgAd, @NonNull LoadImageView imgDramaCover,
      @NonNull LoadImageView imgVip, @NonNull TextView tvAdLook, @NonNull ShapeTextView tvBt1,
      @NonNull ShapeTextView tvBt2, @NonNull TextView tvCoverBorder, @NonNull TextView tvExplain,
      @NonNull TextView tvLeftTime, @NonNull TextView tvMorePayWay,
      @NonNull TextView tvSelectedPrice, @NonNull TextView tvTitle,
      @NonNull TextView tvTitleDesc) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.clContent = clContent;
    // countdown and dramaCover take the views from countdown_view and img_drama_cover; the
    // tv-prefixed parameters lose the prefix in their fields the same way.
    this.countdown = countdownView;
    this.group0 = group0;
    this.group1 = group1;
    this.timeGroup = groupTime;
    this.imgAd = imgAd;
    this.dramaCover = imgDramaCover;
    this.imgVip = imgVip;
    this.adLook = tvAdLook;
    this.bt1 = tvBt1;
    this.bt2 = tvBt2;
    this.coverBorder = tvCoverBorder;
    this.explain = tvExplain;
    this.leftTime = tvLeftTime;
    this.morePayWay = tvMorePayWay;
    this.selectedPrice = tvSelectedPrice;
    this.title = tvTitle;
    this.titleDesc = tvTitleDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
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
      // The inner container is read as a plain ConstraintLayout, so the lookup also succeeds if
      // the layout places any subclass of it under cl_content.
      ConstraintLayout clContent = rootView.findViewById(id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.countdown_view;
      CountdownView countdownView = rootView.findViewById(id);
      if (countdownView == null) {
        break missingId;
      }

      id = R.id.group_0;
      // Group views are real children with ids, so findViewById returns them like any other view,
      // and a missing one stops bind just as a missing TextView would.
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
      Group groupTime = rootView.findViewById(id);
      if (groupTime == null) {
        break missingId;
      }

      id = R.id.img_ad;
      LoadImageView imgAd = rootView.findViewById(id);
      if (imgAd == null) {
        break missingId;
      }

      id = R.id.img_drama_cover;
      LoadImageView imgDramaCover = rootView.findViewById(id);
      if (imgDramaCover == null) {
        break missingId;
      }

      id = R.id.img_vip;
      LoadImageView imgVip = rootView.findViewById(id);
      if (imgVip == null) {
        break missingId;
      }

      id = R.id.tv_ad_look;
      TextView tvAdLook = rootView.findViewById(id);
      if (tvAdLook == null) {
        break missingId;
      }

      id = R.id.tv_bt_1;
      ShapeTextView tvBt1 = rootView.findViewById(id);
      if (tvBt1 == null) {
        break missingId;
      }

      id = R.id.tv_bt_2;
      ShapeTextView tvBt2 = rootView.findViewById(id);
      if (tvBt2 == null) {
        break missingId;
      }

      id = R.id.tv_cover_border;
      TextView tvCoverBorder = rootView.findViewById(id);
      if (tvCoverBorder == null) {
        break missingId;
      }

      id = R.id.tv_explain;
      TextView tvExplain = rootView.findViewById(id);
      if (tvExplain == null) {
        break missingId;
      }

      id = R.id.tv_left_time;
      TextView tvLeftTime = rootView.findViewById(id);
      if (tvLeftTime == null) {
        break missingId;
      }

      id = R.id.tv_more_pay_way;
      TextView tvMorePayWay = rootView.findViewById(id);
      if (tvMorePayWay == null) {
        break missingId;
      }

      id = R.id.tv_selected_price;
      TextView tvSelectedPrice = rootView.findViewById(id);
      if (tvSelectedPrice == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_desc;
      TextView tvTitleDesc = rootView.findViewById(id);
      if (tvTitleDesc == null) {
        break missingId;
      }

      // Twenty arguments, the root first; reached only when all nineteen lookups found a view.
      return new DialogUnlockBuyVipBinding((ConstraintLayout) rootView, cardView, clContent,
          countdownView, group0, group1, groupTime, imgAd, imgDramaCover, imgVip, tvAdLook, tvBt1,
          tvBt2, tvCoverBorder, tvExplain, tvLeftTime, tvMorePayWay, tvSelectedPrice, tvTitle,
          tvTitleDesc);
    }
    // id still holds the last id assigned before the break, so, for example, a missing
    // tv_more_pay_way is reported even though tv_selected_price, tv_title and tv_title_desc were
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
