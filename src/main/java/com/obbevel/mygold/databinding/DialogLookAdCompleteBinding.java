/*
 * Gives typed references to thirty descendant views of an inflated dialog layout whose root must
 * be a ConstraintLayout: cards, images, text views, two ConstraintLayout Groups and a countdown
 * view. The static bind method resolves every ID under the given root in a fixed order and throws
 * at the first one it cannot find. Only when all are present does it call the constructor, which
 * stores each view in a final field. getRoot then hands back the root view for the caller to
 * attach or show. All state is set once per bind, and nothing here changes the views.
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

/**
 * Each instance is tied to the single view tree it was bound from, because every field is final
 * and is assigned only in the constructor.
 */
public final class DialogLookAdCompleteBinding implements ViewBinding {
  /**
   * The same object that bind received, cast to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Comes from ID bt_bg_bottom. Many fields here are renamed from their IDs, for example
   * bottomBgButton, buttonTwo from tv_bt_2, moreWayButton from tv_more_way and titleText from
   * tv_title. Use the IDs in bind, not the field names, to find the matching layout entries.
   */
  @NonNull
  public final ShapeTextView bottomBgButton;

  @NonNull
  public final LoadImageView btBgTop;

  @NonNull
  public final CardView cardLight;

  /**
   * cardOne, cardTwo and cardThree come from card_view_1, card_view_2 and card_view_3, and
   * coverOneImage through coverThreeImage come from img_cover_1 through img_cover_3. The digit in
   * each ID becomes a word in the field name.
   */
  @NonNull
  public final CardView cardOne;

  @NonNull
  public final CardView cardTwo;

  @NonNull
  public final CardView cardThree;

  @NonNull
  public final ConstraintLayout clDialogContent;

  @NonNull
  public final CountdownView countdownView;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references, so setting
   * visibility on countdownGroup or payGroup shows or hides a set of views at once. This class
   * does not choose which views belong to either group.
   */
  @NonNull
  public final Group countdownGroup;

  @NonNull
  public final Group payGroup;

  @NonNull
  public final LoadImageView imgAd;

  @NonNull
  public final LoadImageView coverOneImage;

  @NonNull
  public final LoadImageView coverTwoImage;

  @NonNull
  public final LoadImageView coverThreeImage;

  @NonNull
  public final LoadImageView imgTop;

  @NonNull
  public final LoadImageView imgVip;

  @NonNull
  public final TextView adLookText;

  /**
   * tvBg1 and tvBg3 keep their ID-style names, while the middle ID, tv_bg_2, is stored as
   * bgTwoText. In this layout tv_bg_2 is cast to TextView, whereas DialogHomeLimiteBuyBinding
   * casts the same ID to ShapeTextView.
   */
  @NonNull
  public final TextView tvBg1;

  @NonNull
  public final TextView bgTwoText;

  @NonNull
  public final TextView tvBg3;

  @NonNull
  public final ShapeTextView buttonTwo;

  @NonNull
  public final TextView buttonDescText;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView discountTitleText;

  @NonNull
  public final TextView tvDiscountTitle2;

  @NonNull
  public final ShapeTextView moreWayButton;

  /**
   * Only tv_shape_1 and tv_shape_3 are looked up; this binding has no field or lookup for a
   * tv_shape_2.
   */
  @NonNull
  public final ShapeTextView shapeOneText;

  @NonNull
  public final ShapeTextView shapeThreeText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView titleDescText;

  /**
   * Takes thirty-one positional arguments: the root plus thirty children. Several share a type:
   * ten TextView, seven LoadImageView, five ShapeTextView, four CardView and two Group. Passing
   * imgCover3 where imgCover1 belongs, for example, still compiles but makes coverOneImage show
   * the wrong view. Any change here must match both the field assignments below and the argument
   * order in bind.
   */
  public DialogLookAdCompleteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeTextView btBgBottom, @NonNull LoadImageView btBgTop,
      @NonNull CardView cardLight, @NonNull CardView cardView1, @NonNull CardView cardView2,
      @NonNull CardView cardView3, @NonNull ConstraintLayout clDialogContent,
      @NonNull CountdownView countdownView, @NonNull Group groupCountdownTime,
      @NonNull Group groupPay, @NonNull LoadImageView imgAd, @NonNull LoadImageView imgCover1,
      @NonNull LoadImageView imgCover2, @NonNull LoadImageView imgCover3,
      @NonNull LoadImageView imgTop, @NonNull LoadImageView imgVip, @NonNull TextView tvAdLook,
      @NonNull TextView tvBg1, @NonNull TextView tvBg2, @NonNull TextView tvBg3,
      @NonNull ShapeTextView tvBt2, @NonNull TextView tvBtDesc, @NonNull TextView tvDesc,
      @NonNull TextView tvDiscountTitle, @NonNull TextView tvDiscountTitle2,
      @NonNull ShapeTextView tvMoreWay, @NonNull ShapeTextView tvShape1,
      @NonNull ShapeTextView tvShape3, @NonNull TextView tvTitle, @NonNull TextView tvTitleDesc) {
    this.rootView = rootView;
    this.bottomBgButton = btBgBottom;
    this.btBgTop = btBgTop;
    this.cardLight = cardLight;
    this.cardOne = cardView1;
    this.cardTwo = cardView2;
    this.cardThree = cardView3;
    this.clDialogContent = clDialogContent;
    this.countdownView = countdownView;
    this.countdownGroup = groupCountdownTime;
    this.payGroup = groupPay;
    this.imgAd = imgAd;
    this.coverOneImage = imgCover1;
    this.coverTwoImage = imgCover2;
    this.coverThreeImage = imgCover3;
    this.imgTop = imgTop;
    this.imgVip = imgVip;
    this.adLookText = tvAdLook;
    this.tvBg1 = tvBg1;
    this.bgTwoText = tvBg2;
    this.tvBg3 = tvBg3;
    this.buttonTwo = tvBt2;
    this.buttonDescText = tvBtDesc;
    this.descText = tvDesc;
    this.discountTitleText = tvDiscountTitle;
    this.tvDiscountTitle2 = tvDiscountTitle2;
    this.moreWayButton = tvMoreWay;
    this.shapeOneText = tvShape1;
    this.shapeThreeText = tvShape3;
    this.titleText = tvTitle;
    this.titleDescText = tvTitleDesc;
  }

  /**
   * Returns the stored root reference, not a new lookup.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Resolves all thirty child IDs under rootView in the order written and constructs the binding
   * only if none is missing. Otherwise it throws, naming the first missing ID.
   */
  @NonNull
  public static DialogLookAdCompleteBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so that, after a break, it still identifies the lookup that
    // failed.
    int id;
    // Each null result breaks to the throw below, and the return inside the block is reached only
    // when every lookup has succeeded. With bt_bg_bottom and tv_title both absent, the message
    // names bt_bg_bottom, because it is checked first.
    missingId: {
      id = R.id.bt_bg_bottom;
      // findViewById searches rootView and everything under it. A view of the wrong type under
      // this ID raises ClassCastException here, before the null check runs.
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

      id = R.id.card_view_1;
      CardView cardView1 = (CardView) rootView.findViewById(id);
      if (cardView1 == null) {
        break missingId;
      }

      id = R.id.card_view_2;
      CardView cardView2 = (CardView) rootView.findViewById(id);
      if (cardView2 == null) {
        break missingId;
      }

      id = R.id.card_view_3;
      CardView cardView3 = (CardView) rootView.findViewById(id);
      if (cardView3 == null) {
        break missingId;
      }

      id = R.id.cl_dialog_content;
      ConstraintLayout clDialogContent = (ConstraintLayout) rootView.findViewById(id);
      if (clDialogContent == null) {
        break missingId;
      }

      // countdown_view, group_countdown_time, img_top, img_vip, tv_more_way and tv_title_desc are
      // also looked up by DialogHomeLimiteBuyBinding. Resource IDs are shared constants across
      // layouts, but each bind searches only under its own rootView, so the two bindings never
      // pick up each other's views.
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

      id = R.id.group_pay;
      Group groupPay = (Group) rootView.findViewById(id);
      if (groupPay == null) {
        break missingId;
      }

      id = R.id.img_ad;
      LoadImageView imgAd = (LoadImageView) rootView.findViewById(id);
      if (imgAd == null) {
        break missingId;
      }

      id = R.id.img_cover_1;
      LoadImageView imgCover1 = (LoadImageView) rootView.findViewById(id);
      if (imgCover1 == null) {
        break missingId;
      }

      id = R.id.img_cover_2;
      LoadImageView imgCover2 = (LoadImageView) rootView.findViewById(id);
      if (imgCover2 == null) {
        break missingId;
      }

      id = R.id.img_cover_3;
      LoadImageView imgCover3 = (LoadImageView) rootView.findViewById(id);
      if (imgCover3 == null) {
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

      id = R.id.tv_ad_look;
      TextView tvAdLook = (TextView) rootView.findViewById(id);
      if (tvAdLook == null) {
        break missingId;
      }

      id = R.id.tv_bg_1;
      TextView tvBg1 = (TextView) rootView.findViewById(id);
      if (tvBg1 == null) {
        break missingId;
      }

      id = R.id.tv_bg_2;
      TextView tvBg2 = (TextView) rootView.findViewById(id);
      if (tvBg2 == null) {
        break missingId;
      }

      id = R.id.tv_bg_3;
      TextView tvBg3 = (TextView) rootView.findViewById(id);
      if (tvBg3 == null) {
        break missingId;
      }

      id = R.id.tv_bt_2;
      ShapeTextView tvBt2 = (ShapeTextView) rootView.findViewById(id);
      if (tvBt2 == null) {
        break missingId;
      }

      id = R.id.tv_bt_desc;
      TextView tvBtDesc = (TextView) rootView.findViewById(id);
      if (tvBtDesc == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = (TextView) rootView.findViewById(id);
      if (tvDesc == null) {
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

      id = R.id.tv_more_way;
      ShapeTextView tvMoreWay = (ShapeTextView) rootView.findViewById(id);
      if (tvMoreWay == null) {
        break missingId;
      }

      id = R.id.tv_shape_1;
      ShapeTextView tvShape1 = (ShapeTextView) rootView.findViewById(id);
      if (tvShape1 == null) {
        break missingId;
      }

      id = R.id.tv_shape_3;
      ShapeTextView tvShape3 = (ShapeTextView) rootView.findViewById(id);
      if (tvShape3 == null) {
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

      // The root is cast only after all children are found, so a root of another type ends in
      // ClassCastException, not in the missing-ID message.
      return new DialogLookAdCompleteBinding((ConstraintLayout) rootView, btBgBottom, btBgTop,
          cardLight, cardView1, cardView2, cardView3, clDialogContent, countdownView,
          groupCountdownTime, groupPay, imgAd, imgCover1, imgCover2, imgCover3, imgTop, imgVip,
          tvAdLook, tvBg1, tvBg2, tvBg3, tvBt2, tvBtDesc, tvDesc, tvDiscountTitle, tvDiscountTitle2,
          tvMoreWay, tvShape1, tvShape3, tvTitle, tvTitleDesc);
    }
    // Maps the failing numeric ID to its full resource name, for example one ending in
    // id/tv_shape_3 when that lookup broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
