/*
 * Collects the eleven child views of a dialog layout: two numbered sets, each made of a
 * LoadImageView, a title, a description and a ShapeTextView, plus a bottom text, a jump text and a
 * heading. bind searches them below the root in a fixed order and, on the first null, throws with
 * that view's resource name. On success the constructor stores every reference in a final field,
 * and getRoot exposes the ConstraintLayout root.
 */
package com.obbevel.mygold.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

@SuppressWarnings("ALL")
public final class DialogSelectSexBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LoadImageView imgMore1;

  @NonNull
  public final LoadImageView imgMore2;

  @NonNull
  public final TextView desc1;

  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView desc2;

  @NonNull
  public final TextView title2;

  @NonNull
  public final ShapeTextView bg1;

  @NonNull
  public final ShapeTextView bg2;

  @NonNull
  public final TextView bottom;

  @NonNull
  public final TextView jump;

  @NonNull
  public final TextView title;

  /**
   * Many parameters share the TextView type (tv1Desc, tv1Title, tv2Desc, tv2Title, tvBottom,
   * tvJump, tvTitle), so the compiler cannot catch a swapped argument; the call in bind must keep
   * this exact order.
   */
  public DialogSelectSexBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadImageView imgMore1, @NonNull LoadImageView imgMore2, @NonNull TextView tv1Desc,
      @NonNull TextView tv1Title, @NonNull TextView tv2Desc, @NonNull TextView tv2Title,
      @NonNull ShapeTextView tvBg1, @NonNull ShapeTextView tvBg2, @NonNull TextView tvBottom,
      @NonNull TextView tvJump, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.imgMore1 = imgMore1;
    this.imgMore2 = imgMore2;
    // Fields drop the tv prefix and move the number to the end: tv_1_desc lands in desc1,
    // tv_2_title in title2, tv_bg_1 in bg1.
    this.desc1 = tv1Desc;
    this.title1 = tv1Title;
    this.desc2 = tv2Desc;
    this.title2 = tv2Title;
    this.bg1 = tvBg1;
    this.bg2 = tvBg2;
    this.bottom = tvBottom;
    this.jump = tvJump;
    this.title = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectSexBinding bind(@NonNull View rootView) {
    // Looks up each child view in order; the first missing one is reported by its resource name.
    int id;
    // Worked case: with tv_bg_2 absent, the seven lookups before it pass, id is set to
    // R.id.tv_bg_2, the null check breaks out, and tv_bottom, tv_jump and tv_title are never
    // searched.
    missingId: {
      id = R.id.img_more_1;
      LoadImageView imgMore1 = rootView.findViewById(id);
      if (imgMore1 == null) {
        break missingId;
      }

      id = R.id.img_more_2;
      LoadImageView imgMore2 = rootView.findViewById(id);
      if (imgMore2 == null) {
        break missingId;
      }

      id = R.id.tv_1_desc;
      TextView tv1Desc = rootView.findViewById(id);
      if (tv1Desc == null) {
        break missingId;
      }

      id = R.id.tv_1_title;
      TextView tv1Title = rootView.findViewById(id);
      if (tv1Title == null) {
        break missingId;
      }

      id = R.id.tv_2_desc;
      TextView tv2Desc = rootView.findViewById(id);
      if (tv2Desc == null) {
        break missingId;
      }

      id = R.id.tv_2_title;
      TextView tv2Title = rootView.findViewById(id);
      if (tv2Title == null) {
        break missingId;
      }

      id = R.id.tv_bg_1;
      ShapeTextView tvBg1 = rootView.findViewById(id);
      if (tvBg1 == null) {
        break missingId;
      }

      id = R.id.tv_bg_2;
      ShapeTextView tvBg2 = rootView.findViewById(id);
      if (tvBg2 == null) {
        break missingId;
      }

      id = R.id.tv_bottom;
      TextView tvBottom = rootView.findViewById(id);
      if (tvBottom == null) {
        break missingId;
      }

      id = R.id.tv_jump;
      TextView tvJump = rootView.findViewById(id);
      if (tvJump == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Every argument here is non-null, since any null check above would have left the block
      // first.
      return new DialogSelectSexBinding((ConstraintLayout) rootView, imgMore1, imgMore2, tv1Desc,
          tv1Title, tv2Desc, tv2Title, tvBg1, tvBg2, tvBottom, tvJump, tvTitle);
    }
    // Runs only after a break, with id still holding the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
