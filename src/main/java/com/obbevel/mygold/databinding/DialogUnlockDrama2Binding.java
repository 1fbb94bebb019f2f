/*
 * Binds a dialog layout that mixes two LottieAnimationViews, a PictureVerifyView, a background
 * ImageView, two LoadImageViews, a ShapeTextView and five text views, with a ConstraintLayout
 * content area, under a ConstraintLayout root. bind walks the thirteen children in a fixed order
 * below the root and throws with the resource name of the first one it cannot find. Otherwise it
 * passes them all, with the cast root, to the constructor, which stores each in a final field.
 */
package com.obbevel.mygold.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.ui.verify.PictureVerifyView;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

@SuppressWarnings("ALL")
public final class DialogUnlockDrama2Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clDialogContent;

  /**
   * Holds the view from R.id.img_animate; verifyAnimate holds the second LottieAnimationView from
   * img_verify_animate, and the two must not be swapped in the constructor call since they share a
   * type.
   */
  @NonNull
  public final LottieAnimationView animate;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final LoadImageView dialogClose;

  @NonNull
  public final LoadImageView moveTouch;

  @NonNull
  public final LottieAnimationView verifyAnimate;

  @NonNull
  public final PictureVerifyView pictureVerify;

  @NonNull
  public final TextView desc1;

  @NonNull
  public final TextView desc2;

  /**
   * closeText comes from tv_dialog_close while dialogClose comes from img_dialog_close: two
   * separate views whose ids differ only in the img_ and tv_ prefix.
   */
  @NonNull
  public final TextView closeText;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final ShapeTextView seekBg;

  @NonNull
  public final TextView touch;

  /**
   * Parameter order must match the call in bind: the two LottieAnimationView, two LoadImageView
   * and five TextView arguments would accept each other's values without a compile error.
   */
  public DialogUnlockDrama2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDialogContent, @NonNull LottieAnimationView imgAnimate,
      @NonNull ImageView imgBg, @NonNull LoadImageView imgDialogClose,
      @NonNull LoadImageView imgMoveTouch, @NonNull LottieAnimationView imgVerifyAnimate,
      @NonNull PictureVerifyView pictureVerify, @NonNull TextView tvDesc1,
      @NonNull TextView tvDesc2, @NonNull TextView tvDialogClose, @NonNull TextView tvDialogTitle,
      @NonNull ShapeTextView tvSeekBg, @NonNull TextView tvTouch) {
    this.rootView = rootView;
    this.clDialogContent = clDialogContent;
    this.animate = imgAnimate;
    this.imgBg = imgBg;
    this.dialogClose = imgDialogClose;
    this.moveTouch = imgMoveTouch;
    this.verifyAnimate = imgVerifyAnimate;
    this.pictureVerify = pictureVerify;
    this.desc1 = tvDesc1;
    this.desc2 = tvDesc2;
    this.closeText = tvDialogClose;
    this.dialogTitle = tvDialogTitle;
    this.seekBg = tvSeekBg;
    this.touch = tvTouch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUnlockDrama2Binding bind(@NonNull View rootView) {
    // Looks up each child view in order; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.cl_dialog_content;
      ConstraintLayout clDialogContent = rootView.findViewById(id);
      if (clDialogContent == null) {
        break missingId;
      }

      id = R.id.img_animate;
      LottieAnimationView imgAnimate = rootView.findViewById(id);
      if (imgAnimate == null) {
        break missingId;
      }

      id = R.id.img_bg;
      ImageView imgBg = rootView.findViewById(id);
      if (imgBg == null) {
        break missingId;
      }

      id = R.id.img_dialog_close;
      LoadImageView imgDialogClose = rootView.findViewById(id);
      if (imgDialogClose == null) {
        break missingId;
      }

      id = R.id.img_move_touch;
      LoadImageView imgMoveTouch = rootView.findViewById(id);
      if (imgMoveTouch == null) {
        break missingId;
      }

      id = R.id.img_verify_animate;
      // A view found under img_verify_animate that is not a LottieAnimationView fails at this
      // assignment with ClassCastException, before the null check runs.
      LottieAnimationView imgVerifyAnimate = rootView.findViewById(id);
      if (imgVerifyAnimate == null) {
        break missingId;
      }

      id = R.id.picture_verify;
      // bind only requires a PictureVerifyView to exist under picture_verify; it makes no other
      // call on it.
      PictureVerifyView pictureVerify = rootView.findViewById(id);
      if (pictureVerify == null) {
        break missingId;
      }

      id = R.id.tv_desc1;
      TextView tvDesc1 = rootView.findViewById(id);
      if (tvDesc1 == null) {
        break missingId;
      }

      id = R.id.tv_desc2;
      TextView tvDesc2 = rootView.findViewById(id);
      if (tvDesc2 == null) {
        break missingId;
      }

      id = R.id.tv_dialog_close;
      TextView tvDialogClose = rootView.findViewById(id);
      if (tvDialogClose == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = rootView.findViewById(id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_seek_bg;
      ShapeTextView tvSeekBg = rootView.findViewById(id);
      if (tvSeekBg == null) {
        break missingId;
      }

      id = R.id.tv_touch;
      TextView tvTouch = rootView.findViewById(id);
      if (tvTouch == null) {
        break missingId;
      }

      // Fourteen arguments, the cast root first; if the root is not a ConstraintLayout this cast
      // throws after all thirteen children were found.
      return new DialogUnlockDrama2Binding((ConstraintLayout) rootView, clDialogContent, imgAnimate,
          imgBg, imgDialogClose, imgMoveTouch, imgVerifyAnimate, pictureVerify, tvDesc1, tvDesc2,
          tvDialogClose, tvDialogTitle, tvSeekBg, tvTouch);
    }
    // Example: when only tv_touch is absent, every earlier lookup succeeds, the last check breaks,
    // and the message names tv_touch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
