/*
 * Binds the drama player screen's view tree to typed fields. inflate builds the tree from
 * R.layout.activity_ronglaing_drama_player and hands its root to bind. bind looks up each required
 * child by id and passes them all to the constructor. Every field is final and set once, so a
 * binding holds exactly the views found at bind time. Lookups run in a fixed order and stop at the
 * first id that is absent, so a layout that no longer matches fails at once with an exception
 * rather than with a null dereference later.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.drama.rongliang.DramaDetailVideoMainView;
import com.obbevel.mygold.view.baseView.ShapeLinearLayout;

public final class ActivityRonglaingDramaPlayerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final RewardMainCoverView cover;

  @NonNull
  public final TextView hearts;

  /**
   * Filled from the view with id ll_back. The field name and the layout id differ, and only the id
   * matters for the lookup.
   */
  @NonNull
  public final LinearLayout backLayout;

  @NonNull
  public final DramaDetailVideoMainView revVideo;

  @NonNull
  public final ShapeLinearLayout selectDrama;

  @NonNull
  public final TextView selectDramaTitle;

  @NonNull
  public final LinearLayout starBox;

  @NonNull
  public final ImageView starImage1;

  @NonNull
  public final ImageView starImage2;

  @NonNull
  public final LottieAnimationView starLottie;

  /**
   * Arguments are positional, and several share a declared type: three ImageViews, two TextViews
   * and two LinearLayouts. Swapped arguments would still compile, so bind must pass them in the
   * order the parameters are declared.
   */
  public ActivityRonglaingDramaPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backBtn, @NonNull RewardMainCoverView cover, @NonNull TextView hearts,
      @NonNull LinearLayout llBack, @NonNull DramaDetailVideoMainView revVideo,
      @NonNull ShapeLinearLayout selectDrama, @NonNull TextView selectDramaTitle,
      @NonNull LinearLayout starBox, @NonNull ImageView starImage1, @NonNull ImageView starImage2,
      @NonNull LottieAnimationView starLottie) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.cover = cover;
    this.hearts = hearts;
    this.backLayout = llBack;
    this.revVideo = revVideo;
    this.selectDrama = selectDrama;
    this.selectDramaTitle = selectDramaTitle;
    this.starBox = starBox;
    this.starImage1 = starImage1;
    this.starImage2 = starImage2;
    this.starLottie = starLottie;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRonglaingDramaPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to resolve the root's layout_ attributes
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRonglaingDramaPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here and attaches afterwards with addView, so a non-null parent is used only to
    // build layout params during inflation. When attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.activity_ronglaing_drama_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRonglaingDramaPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Each step stores the id before its lookup, so when a break leaves the block, id still names
    // the view that failed. Example: if hearts and star_box are both absent, the block exits at
    // the hearts check and only hearts is reported.
    missingId: {
      id = R.id.back_btn;
      // findViewById searches rootView and its descendants. If a view of another class sits under
      // this id, the cast throws ClassCastException, which the null check does not catch.
      ImageView backBtn = (ImageView) rootView.findViewById(id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.cover;
      RewardMainCoverView cover = (RewardMainCoverView) rootView.findViewById(id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.hearts;
      TextView hearts = (TextView) rootView.findViewById(id);
      if (hearts == null) {
        break missingId;
      }

      id = R.id.ll_back;
      LinearLayout llBack = (LinearLayout) rootView.findViewById(id);
      if (llBack == null) {
        break missingId;
      }

      id = R.id.rev_video;
      DramaDetailVideoMainView revVideo = (DramaDetailVideoMainView) rootView.findViewById(id);
      if (revVideo == null) {
        break missingId;
      }

      id = R.id.select_drama;
      ShapeLinearLayout selectDrama = (ShapeLinearLayout) rootView.findViewById(id);
      if (selectDrama == null) {
        break missingId;
      }

      id = R.id.select_drama_title;
      TextView selectDramaTitle = (TextView) rootView.findViewById(id);
      if (selectDramaTitle == null) {
        break missingId;
      }

      id = R.id.star_box;
      LinearLayout starBox = (LinearLayout) rootView.findViewById(id);
      if (starBox == null) {
        break missingId;
      }

      id = R.id.starImage1;
      ImageView starImage1 = (ImageView) rootView.findViewById(id);
      if (starImage1 == null) {
        break missingId;
      }

      id = R.id.starImage2;
      ImageView starImage2 = (ImageView) rootView.findViewById(id);
      if (starImage2 == null) {
        break missingId;
      }

      id = R.id.starLottie;
      LottieAnimationView starLottie = (LottieAnimationView) rootView.findViewById(id);
      if (starLottie == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The cast requires the root itself to be a
      // ConstraintLayout.
      return new ActivityRonglaingDramaPlayerBinding((ConstraintLayout) rootView, backBtn, cover,
          hearts, llBack, revVideo, selectDrama, selectDramaTitle, starBox, starImage1, starImage2,
          starLottie);
    }
    // getResourceName returns the full package:type/entry name, so the message ends in the form
    // id/ll_back, as the id is written in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
