package com.obbevel.mygold.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

/**
 * The numbered fields come in pairs (imgMore1/imgMore2, title1/title2, bg1/bg2 and so on).
 * Each is bound to its own id, and all are required.
 */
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
   * Argument order must match the call in bind. Most arguments share the type TextView, so
   * swapping two would still compile and bind the wrong views.
   */
  public DialogSelectSexBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadImageView imgMore1, @NonNull LoadImageView imgMore2, @NonNull TextView desc1,
      @NonNull TextView title1, @NonNull TextView desc2, @NonNull TextView title2,
      @NonNull ShapeTextView bg1, @NonNull ShapeTextView bg2, @NonNull TextView bottom,
      @NonNull TextView jump, @NonNull TextView title) {
    this.rootView = rootView;
    this.imgMore1 = imgMore1;
    this.imgMore2 = imgMore2;
    this.desc1 = desc1;
    this.title1 = title1;
    this.desc2 = desc2;
    this.title2 = title2;
    this.bg1 = bg1;
    this.bg2 = bg2;
    this.bottom = bottom;
    this.jump = jump;
    this.title = title;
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
    // Lookup order only decides which id is reported when several are missing. It does not change
    // the resulting binding.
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
      TextView desc1 = rootView.findViewById(id);
      if (desc1 == null) {
        break missingId;
      }

      id = R.id.tv_1_title;
      TextView title1 = rootView.findViewById(id);
      if (title1 == null) {
        break missingId;
      }

      id = R.id.tv_2_desc;
      TextView desc2 = rootView.findViewById(id);
      if (desc2 == null) {
        break missingId;
      }

      id = R.id.tv_2_title;
      TextView title2 = rootView.findViewById(id);
      if (title2 == null) {
        break missingId;
      }

      id = R.id.tv_bg_1;
      ShapeTextView bg1 = rootView.findViewById(id);
      if (bg1 == null) {
        break missingId;
      }

      id = R.id.tv_bg_2;
      ShapeTextView bg2 = rootView.findViewById(id);
      if (bg2 == null) {
        break missingId;
      }

      id = R.id.tv_bottom;
      TextView bottom = rootView.findViewById(id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.tv_jump;
      TextView jump = rootView.findViewById(id);
      if (jump == null) {
        break missingId;
      }

      // R.id.tv_title is an app-wide constant that other dialogs' layouts also use. Searching from
      // this rootView keeps the match inside this layout.
      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new DialogSelectSexBinding((ConstraintLayout) rootView, imgMore1, imgMore2, desc1,
          title1, desc2, title2, bg1, bg2, bottom, jump, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
