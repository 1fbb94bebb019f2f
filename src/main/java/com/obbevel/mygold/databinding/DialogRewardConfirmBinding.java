/*
 * Binds a dialog layout: bind finds a background ImageView, a ShapeTextView and two text views
 * below a ConstraintLayout root, and either builds the binding or throws naming the first missing
 * id. The fields are final, so the binding stays tied to that one inflated view tree.
 */
package com.obbevel.mygold.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.baseView.ShapeTextView;

@SuppressWarnings("ALL")
public final class DialogRewardConfirmBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgBg;

  @NonNull
  public final ShapeTextView bt;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView rewardMoney;

  /**
   * tvBt and tvRewardMoney are stored as bt and rewardMoney; imgBg and tvDialogTitle keep their
   * names.
   */
  public DialogRewardConfirmBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgBg,
      @NonNull ShapeTextView tvBt, @NonNull TextView tvDialogTitle,
      @NonNull TextView tvRewardMoney) {
    this.rootView = rootView;
    this.imgBg = imgBg;
    this.bt = tvBt;
    this.tvDialogTitle = tvDialogTitle;
    this.rewardMoney = tvRewardMoney;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRewardConfirmBinding bind(@NonNull View rootView) {
    // Looks up each child view in order; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.img_bg;
      ImageView imgBg = rootView.findViewById(id);
      if (imgBg == null) {
        break missingId;
      }

      id = R.id.tv_bt;
      // Here tv_bt is read as a ShapeTextView; because each binding searches only its own root,
      // the same id name holding a different type in another layout does not conflict.
      ShapeTextView tvBt = rootView.findViewById(id);
      if (tvBt == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = rootView.findViewById(id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_reward_money;
      TextView tvRewardMoney = rootView.findViewById(id);
      if (tvRewardMoney == null) {
        break missingId;
      }

      // Reached only after all four lookups returned non-null; the unchecked cast still requires a
      // ConstraintLayout root.
      return new DialogRewardConfirmBinding((ConstraintLayout) rootView, imgBg, tvBt, tvDialogTitle,
          tvRewardMoney);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
