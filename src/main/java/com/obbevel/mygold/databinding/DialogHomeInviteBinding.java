/*
 * Binds a small dialog layout to three final fields: a Banner, a Lottie animation view and a close
 * image. Nothing here inflates the layout, so bind takes an inflated root, looks up the three ids
 * in order, and either builds the binding or throws naming the first absent id.
 */
package com.obbevel.mygold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.youth.banner.Banner;

public final class DialogHomeInviteBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Banner banner;

  /**
   * Filled from id img_animate.
   */
  @NonNull
  public final LottieAnimationView animateImage;

  /**
   * Filled from id img_close.
   */
  @NonNull
  public final LoadImageView closeImage;

  public DialogHomeInviteBinding(@NonNull ConstraintLayout rootView, @NonNull Banner banner,
      @NonNull LottieAnimationView imgAnimate, @NonNull LoadImageView imgClose) {
    this.rootView = rootView;
    this.banner = banner;
    this.animateImage = imgAnimate;
    this.closeImage = imgClose;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHomeInviteBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // The order is banner, then img_animate, then img_close. If banner is absent, it is reported
    // even when the others are missing too.
    missingId: {
      id = R.id.banner;
      Banner banner = (Banner) rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.img_animate;
      LottieAnimationView imgAnimate = (LottieAnimationView) rootView.findViewById(id);
      if (imgAnimate == null) {
        break missingId;
      }

      id = R.id.img_close;
      LoadImageView imgClose = (LoadImageView) rootView.findViewById(id);
      if (imgClose == null) {
        break missingId;
      }

      // Reached only when all three views were found. The root must be a ConstraintLayout for the
      // cast.
      return new DialogHomeInviteBinding((ConstraintLayout) rootView, banner, imgAnimate, imgClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
