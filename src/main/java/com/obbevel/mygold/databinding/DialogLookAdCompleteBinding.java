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
 * Typed handles to the thirty child views of one dialog layout, plus its root. Fields are final,
 * so each stays tied to the view found at bind time even if the hierarchy later changes.
 */
public final class DialogLookAdCompleteBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeTextView bottomBgButton;

  @NonNull
  public final LoadImageView btBgTop;

  @NonNull
  public final CardView cardLight;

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
   * A ConstraintLayout Group only applies visibility to the views it references; those views are
   * not its children and are bound separately here.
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

  @NonNull
  public final ShapeTextView shapeOneText;

  @NonNull
  public final ShapeTextView shapeThreeText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView titleDescText;

  /**
   * Assigns the references without checking them; only bind enforces that each one was found and
   * has the right type.
   */
  public DialogLookAdCompleteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeTextView bottomBgButton, @NonNull LoadImageView btBgTop,
      @NonNull CardView cardLight, @NonNull CardView cardOne, @NonNull CardView cardTwo,
      @NonNull CardView cardThree, @NonNull ConstraintLayout clDialogContent,
      @NonNull CountdownView countdownView, @NonNull Group countdownGroup,
      @NonNull Group payGroup, @NonNull LoadImageView imgAd, @NonNull LoadImageView coverOneImage,
      @NonNull LoadImageView coverTwoImage, @NonNull LoadImageView coverThreeImage,
      @NonNull LoadImageView imgTop, @NonNull LoadImageView imgVip, @NonNull TextView adLookText,
      @NonNull TextView tvBg1, @NonNull TextView bgTwoText, @NonNull TextView tvBg3,
      @NonNull ShapeTextView buttonTwo, @NonNull TextView buttonDescText, @NonNull TextView descText,
      @NonNull TextView discountTitleText, @NonNull TextView tvDiscountTitle2,
      @NonNull ShapeTextView moreWayButton, @NonNull ShapeTextView shapeOneText,
      @NonNull ShapeTextView shapeThreeText, @NonNull TextView titleText, @NonNull TextView titleDescText) {
    this.rootView = rootView;
    this.bottomBgButton = bottomBgButton;
    this.btBgTop = btBgTop;
    this.cardLight = cardLight;
    this.cardOne = cardOne;
    this.cardTwo = cardTwo;
    this.cardThree = cardThree;
    this.clDialogContent = clDialogContent;
    this.countdownView = countdownView;
    this.countdownGroup = countdownGroup;
    this.payGroup = payGroup;
    this.imgAd = imgAd;
    this.coverOneImage = coverOneImage;
    this.coverTwoImage = coverTwoImage;
    this.coverThreeImage = coverThreeImage;
    this.imgTop = imgTop;
    this.imgVip = imgVip;
    this.adLookText = adLookText;
    this.tvBg1 = tvBg1;
    this.bgTwoText = bgTwoText;
    this.tvBg3 = tvBg3;
    this.buttonTwo = buttonTwo;
    this.buttonDescText = buttonDescText;
    this.descText = descText;
    this.discountTitleText = discountTitleText;
    this.tvDiscountTitle2 = tvDiscountTitle2;
    this.moreWayButton = moreWayButton;
    this.shapeOneText = shapeOneText;
    this.shapeThreeText = shapeThreeText;
    this.titleText = titleText;
    this.titleDescText = titleDescText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up all thirty ids under rootView in field order. The first one that is absent ends the
   * search and is reported; later ids are not tried.
   */
  @NonNull
  public static DialogLookAdCompleteBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this label skips the return, so control reaches the throw only when a lookup
    // came back null.
    missingId: {
      // Setting id before each lookup keeps it pointing at the view that failed when the block is
      // left.
      id = R.id.bt_bg_bottom;
      // A view with this id but a different class fails this cast with ClassCastException, which
      // is not caught here.
      ShapeTextView bottomBgButton = (ShapeTextView) rootView.findViewById(id);
      if (bottomBgButton == null) {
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
      CardView cardOne = (CardView) rootView.findViewById(id);
      if (cardOne == null) {
        break missingId;
      }

      id = R.id.card_view_2;
      CardView cardTwo = (CardView) rootView.findViewById(id);
      if (cardTwo == null) {
        break missingId;
      }

      id = R.id.card_view_3;
      CardView cardThree = (CardView) rootView.findViewById(id);
      if (cardThree == null) {
        break missingId;
      }

      id = R.id.cl_dialog_content;
      ConstraintLayout clDialogContent = (ConstraintLayout) rootView.findViewById(id);
      if (clDialogContent == null) {
        break missingId;
      }

      // Lookups are confined to rootView's hierarchy, so reusing this id in another dialog layout
      // does not clash; within one layout only the first match found is bound.
      id = R.id.countdown_view;
      CountdownView countdownView = (CountdownView) rootView.findViewById(id);
      if (countdownView == null) {
        break missingId;
      }

      id = R.id.group_countdown_time;
      Group countdownGroup = (Group) rootView.findViewById(id);
      if (countdownGroup == null) {
        break missingId;
      }

      id = R.id.group_pay;
      Group payGroup = (Group) rootView.findViewById(id);
      if (payGroup == null) {
        break missingId;
      }

      id = R.id.img_ad;
      LoadImageView imgAd = (LoadImageView) rootView.findViewById(id);
      if (imgAd == null) {
        break missingId;
      }

      id = R.id.img_cover_1;
      LoadImageView coverOneImage = (LoadImageView) rootView.findViewById(id);
      if (coverOneImage == null) {
        break missingId;
      }

      id = R.id.img_cover_2;
      LoadImageView coverTwoImage = (LoadImageView) rootView.findViewById(id);
      if (coverTwoImage == null) {
        break missingId;
      }

      id = R.id.img_cover_3;
      LoadImageView coverThreeImage = (LoadImageView) rootView.findViewById(id);
      if (coverThreeImage == null) {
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
      TextView adLookText = (TextView) rootView.findViewById(id);
      if (adLookText == null) {
        break missingId;
      }

      id = R.id.tv_bg_1;
      TextView tvBg1 = (TextView) rootView.findViewById(id);
      if (tvBg1 == null) {
        break missingId;
      }

      id = R.id.tv_bg_2;
      TextView bgTwoText = (TextView) rootView.findViewById(id);
      if (bgTwoText == null) {
        break missingId;
      }

      id = R.id.tv_bg_3;
      TextView tvBg3 = (TextView) rootView.findViewById(id);
      if (tvBg3 == null) {
        break missingId;
      }

      id = R.id.tv_bt_2;
      ShapeTextView buttonTwo = (ShapeTextView) rootView.findViewById(id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = R.id.tv_bt_desc;
      TextView buttonDescText = (TextView) rootView.findViewById(id);
      if (buttonDescText == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView descText = (TextView) rootView.findViewById(id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.tv_discount_title;
      TextView discountTitleText = (TextView) rootView.findViewById(id);
      if (discountTitleText == null) {
        break missingId;
      }

      id = R.id.tv_discount_title_2;
      TextView tvDiscountTitle2 = (TextView) rootView.findViewById(id);
      if (tvDiscountTitle2 == null) {
        break missingId;
      }

      id = R.id.tv_more_way;
      ShapeTextView moreWayButton = (ShapeTextView) rootView.findViewById(id);
      if (moreWayButton == null) {
        break missingId;
      }

      id = R.id.tv_shape_1;
      ShapeTextView shapeOneText = (ShapeTextView) rootView.findViewById(id);
      if (shapeOneText == null) {
        break missingId;
      }

      id = R.id.tv_shape_3;
      ShapeTextView shapeThreeText = (ShapeTextView) rootView.findViewById(id);
      if (shapeThreeText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_title_desc;
      TextView titleDescText = (TextView) rootView.findViewById(id);
      if (titleDescText == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; this cast runs only after all child lookups
      // have passed, so a wrong root type surfaces last.
      return new DialogLookAdCompleteBinding((ConstraintLayout) rootView, bottomBgButton, btBgTop,
          cardLight, cardOne, cardTwo, cardThree, clDialogContent, countdownView,
          countdownGroup, payGroup, imgAd, coverOneImage, coverTwoImage, coverThreeImage, imgTop, imgVip,
          adLookText, tvBg1, bgTwoText, tvBg3, buttonTwo, buttonDescText, descText, discountTitleText, tvDiscountTitle2,
          moreWayButton, shapeOneText, shapeThreeText, titleText, titleDescText);
    }
    // Converts the numeric id of the first absent view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so a layout that lacks any one of these views can never be
    // half bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
