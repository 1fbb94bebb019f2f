/*
 * Binds a dialog layout to 23 final fields: a countdown, two check images with their row layouts,
 * circle and discount images, a close image and text, and several text views. Nothing here
 * inflates the layout, so the caller passes an already inflated root to bind. bind resolves every
 * id in alphabetical order and passes the views to the constructor, or throws naming the first
 * absent one. Many field names differ from their ids, so the id behind a field is found in bind
 * and the constructor, not in the field's name.
 */
package com.obbevel.mygold.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.CountdownView;
import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

public final class DialogBuyRetainBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Filled from id ck_alipay. It is a LoadImageView, not a CheckBox, so any checked state is shown
   * by the image rather than kept by the view.
   */
  @NonNull
  public final LoadImageView alipayCheck;

  /**
   * Filled from id ck_wechat, which is also a LoadImageView.
   */
  @NonNull
  public final LoadImageView wechatCheck;

  @NonNull
  public final ShapeConstraintLayout clContent;

  @NonNull
  public final CountdownView countdownView;

  @NonNull
  public final LoadImageView imgCircleCenter;

  @NonNull
  public final LoadImageView imgCircleLeft;

  @NonNull
  public final LoadImageView imgCircleRight;

  /**
   * Filled from id img_close. It is a separate view from closeText.
   */
  @NonNull
  public final LoadImageView closeImage;

  @NonNull
  public final LoadImageView imgDiscountArrow;

  @NonNull
  public final LoadImageView imgDiscountCurve;

  /**
   * Filled from id ly_alipay.
   */
  @NonNull
  public final LinearLayout alipayLayout;

  /**
   * Filled from id ly_count_down. It is separate from countdownView, which comes from
   * countdown_view.
   */
  @NonNull
  public final LinearLayout countDownLayout;

  /**
   * Filled from id ly_wechat.
   */
  @NonNull
  public final LinearLayout wechatLayout;

  @NonNull
  public final TextView tvBottom1;

  /**
   * Filled from id tv_bottom_2. Its neighbours tvBottom1 and tvBottom3 keep names that match their
   * ids.
   */
  @NonNull
  public final TextView bottomText2;

  @NonNull
  public final TextView tvBottom3;

  /**
   * Filled from id tv_bt.
   */
  @NonNull
  public final ShapeTextView button;

  /**
   * Filled from id tv_center. It is separate from tvCenterBg, which comes from tv_center_bg.
   */
  @NonNull
  public final TextView centerText;

  @NonNull
  public final ShapeTextView tvCenterBg;

  /**
   * Filled from id tv_close.
   */
  @NonNull
  public final ShapeTextView closeText;

  /**
   * Filled from id tv_left.
   */
  @NonNull
  public final TextView leftText;

  /**
   * Filled from id tv_right.
   */
  @NonNull
  public final TextView rightText;

  /**
   * Filled from id tv_title.
   */
  @NonNull
  public final ShapeTextView titleText;

  /**
   * The 24 parameters are positional and named after the ids. Eight are LoadImageViews, six are
   * TextViews and four are ShapeTextViews, so reordering within a type compiles but binds the
   * wrong views.
   */
  public DialogBuyRetainBinding(@NonNull ConstraintLayout rootView, @NonNull LoadImageView ckAlipay,
      @NonNull LoadImageView ckWechat, @NonNull ShapeConstraintLayout clContent,
      @NonNull CountdownView countdownView, @NonNull LoadImageView imgCircleCenter,
      @NonNull LoadImageView imgCircleLeft, @NonNull LoadImageView imgCircleRight,
      @NonNull LoadImageView imgClose, @NonNull LoadImageView imgDiscountArrow,
      @NonNull LoadImageView imgDiscountCurve, @NonNull LinearLayout lyAlipay,
      @NonNull LinearLayout lyCountDown, @NonNull LinearLayout lyWechat,
      @NonNull TextView tvBottom1, @NonNull TextView tvBottom2, @NonNull TextView tvBottom3,
      @NonNull ShapeTextView tvBt, @NonNull TextView tvCenter, @NonNull ShapeTextView tvCenterBg,
      @NonNull ShapeTextView tvClose, @NonNull TextView tvLeft, @NonNull TextView tvRight,
      @NonNull ShapeTextView tvTitle) {
    this.rootView = rootView;
    this.alipayCheck = ckAlipay;
    this.wechatCheck = ckWechat;
    this.clContent = clContent;
    this.countdownView = countdownView;
    this.imgCircleCenter = imgCircleCenter;
    this.imgCircleLeft = imgCircleLeft;
    this.imgCircleRight = imgCircleRight;
    this.closeImage = imgClose;
    this.imgDiscountArrow = imgDiscountArrow;
    this.imgDiscountCurve = imgDiscountCurve;
    this.alipayLayout = lyAlipay;
    this.countDownLayout = lyCountDown;
    this.wechatLayout = lyWechat;
    this.tvBottom1 = tvBottom1;
    this.bottomText2 = tvBottom2;
    this.tvBottom3 = tvBottom3;
    this.button = tvBt;
    this.centerText = tvCenter;
    this.tvCenterBg = tvCenterBg;
    this.closeText = tvClose;
    this.leftText = tvLeft;
    this.rightText = tvRight;
    this.titleText = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBuyRetainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Ids are checked in alphabetical order, from ck_alipay to tv_title, and the first absent one
    // ends the block. Example: with tv_right and img_close both absent, img_close is reported.
    missingId: {
      id = R.id.ck_alipay;
      LoadImageView ckAlipay = (LoadImageView) rootView.findViewById(id);
      if (ckAlipay == null) {
        break missingId;
      }

      id = R.id.ck_wechat;
      LoadImageView ckWechat = (LoadImageView) rootView.findViewById(id);
      if (ckWechat == null) {
        break missingId;
      }

      id = R.id.cl_content;
      ShapeConstraintLayout clContent = (ShapeConstraintLayout) rootView.findViewById(id);
      if (clContent == null) {
        break missingId;
      }

      // This id has the same name as one used in DialogBuyDiscountBinding. The lookup only
      // searches under this rootView, so the two bindings do not interfere.
      id = R.id.countdown_view;
      CountdownView countdownView = (CountdownView) rootView.findViewById(id);
      if (countdownView == null) {
        break missingId;
      }

      id = R.id.img_circle_center;
      LoadImageView imgCircleCenter = (LoadImageView) rootView.findViewById(id);
      if (imgCircleCenter == null) {
        break missingId;
      }

      id = R.id.img_circle_left;
      LoadImageView imgCircleLeft = (LoadImageView) rootView.findViewById(id);
      if (imgCircleLeft == null) {
        break missingId;
      }

      id = R.id.img_circle_right;
      LoadImageView imgCircleRight = (LoadImageView) rootView.findViewById(id);
      if (imgCircleRight == null) {
        break missingId;
      }

      id = R.id.img_close;
      LoadImageView imgClose = (LoadImageView) rootView.findViewById(id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.img_discount_arrow;
      LoadImageView imgDiscountArrow = (LoadImageView) rootView.findViewById(id);
      if (imgDiscountArrow == null) {
        break missingId;
      }

      id = R.id.img_discount_curve;
      LoadImageView imgDiscountCurve = (LoadImageView) rootView.findViewById(id);
      if (imgDiscountCurve == null) {
        break missingId;
      }

      id = R.id.ly_alipay;
      LinearLayout lyAlipay = (LinearLayout) rootView.findViewById(id);
      if (lyAlipay == null) {
        break missingId;
      }

      id = R.id.ly_count_down;
      LinearLayout lyCountDown = (LinearLayout) rootView.findViewById(id);
      if (lyCountDown == null) {
        break missingId;
      }

      id = R.id.ly_wechat;
      LinearLayout lyWechat = (LinearLayout) rootView.findViewById(id);
      if (lyWechat == null) {
        break missingId;
      }

      id = R.id.tv_bottom_1;
      TextView tvBottom1 = (TextView) rootView.findViewById(id);
      if (tvBottom1 == null) {
        break missingId;
      }

      id = R.id.tv_bottom_2;
      TextView tvBottom2 = (TextView) rootView.findViewById(id);
      if (tvBottom2 == null) {
        break missingId;
      }

      id = R.id.tv_bottom_3;
      TextView tvBottom3 = (TextView) rootView.findViewById(id);
      if (tvBottom3 == null) {
        break missingId;
      }

      id = R.id.tv_bt;
      // tv_bt, tv_center_bg, tv_close and tv_title are cast to ShapeTextView, while the other tv_
      // ids are plain TextView. The layout must match each cast or a ClassCastException is thrown.
      ShapeTextView tvBt = (ShapeTextView) rootView.findViewById(id);
      if (tvBt == null) {
        break missingId;
      }

      id = R.id.tv_center;
      TextView tvCenter = (TextView) rootView.findViewById(id);
      if (tvCenter == null) {
        break missingId;
      }

      id = R.id.tv_center_bg;
      ShapeTextView tvCenterBg = (ShapeTextView) rootView.findViewById(id);
      if (tvCenterBg == null) {
        break missingId;
      }

      id = R.id.tv_close;
      ShapeTextView tvClose = (ShapeTextView) rootView.findViewById(id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tv_left;
      TextView tvLeft = (TextView) rootView.findViewById(id);
      if (tvLeft == null) {
        break missingId;
      }

      id = R.id.tv_right;
      TextView tvRight = (TextView) rootView.findViewById(id);
      if (tvRight == null) {
        break missingId;
      }

      id = R.id.tv_title;
      ShapeTextView tvTitle = (ShapeTextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all 23 lookups succeeded. The root must itself be a ConstraintLayout.
      return new DialogBuyRetainBinding((ConstraintLayout) rootView, ckAlipay, ckWechat, clContent,
          countdownView, imgCircleCenter, imgCircleLeft, imgCircleRight, imgClose, imgDiscountArrow,
          imgDiscountCurve, lyAlipay, lyCountDown, lyWechat, tvBottom1, tvBottom2, tvBottom3, tvBt,
          tvCenter, tvCenterBg, tvClose, tvLeft, tvRight, tvTitle);
    }
    // The message carries the full resource name of the first missing id, for example one ending
    // in id/tv_bottom_2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
