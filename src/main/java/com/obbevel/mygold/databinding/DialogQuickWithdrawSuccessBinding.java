/*
 * Wraps one inflated dialog layout so callers get typed references to its ten child views instead
 * of repeated lookups. The static bind method searches the supplied root with findViewById and
 * stops at the first child that is absent; when all are found it hands them to the constructor.
 * After that the object does not change: every field is final, and getRoot hands back the root it
 * was built around.
 */
package com.obbevel.mygold.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

/**
 * Each public field is final and is set once in the constructor, so a binding always points at the
 * views of the single root it was bound to; binding another root needs a new instance.
 */
@SuppressWarnings("ALL")
public final class DialogQuickWithdrawSuccessBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeConstraintLayout clContent;

  @NonNull
  public final LoadImageView imgDialogClose;

  @NonNull
  public final LoadImageView light;

  @NonNull
  public final LoadImageView light2;

  @NonNull
  public final LoadImageView light3;

  @NonNull
  public final LoadImageView light4;

  @NonNull
  public final LoadImageView imgVideoIcon;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final ShapeTextView tvSure;

  public DialogQuickWithdrawSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeConstraintLayout clContent, @NonNull LoadImageView imgDialogClose,
      @NonNull LoadImageView imgLight, @NonNull LoadImageView imgLight2,
      @NonNull LoadImageView imgLight3, @NonNull LoadImageView imgLight4,
      @NonNull LoadImageView imgVideoIcon, @NonNull TextView tvDesc,
      @NonNull TextView tvDialogTitle, @NonNull ShapeTextView tvSure) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.imgDialogClose = imgDialogClose;
    // The field named light holds the view found under R.id.img_light; the same pattern holds for
    // light2 to light4.
    this.light = imgLight;
    this.light2 = imgLight2;
    this.light3 = imgLight3;
    this.light4 = imgLight4;
    this.imgVideoIcon = imgVideoIcon;
    this.tvDesc = tvDesc;
    this.tvDialogTitle = tvDialogTitle;
    this.tvSure = tvSure;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQuickWithdrawSuccessBinding bind(@NonNull View rootView) {
    // Looks up each child view in order; the first missing one is reported by its resource name.
    int id;
    // The labeled block has two exits: the return at its end on success, or a break from any
    // failed check, which falls through to the exception below. Because id is reassigned before
    // every lookup, it still holds the failing id after the break. Example: if img_light2 is
    // absent, the first three checks pass, id becomes R.id.img_light2, the break fires, and the
    // six later views are never searched.
    missingId: {
      id = R.id.cl_content;
      // findViewById is generic, so the assignment casts the result; a view that exists under this
      // id but is not a ShapeConstraintLayout raises ClassCastException here instead of the
      // missing-view error.
      ShapeConstraintLayout clContent = rootView.findViewById(id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.img_dialog_close;
      LoadImageView imgDialogClose = rootView.findViewById(id);
      if (imgDialogClose == null) {
        break missingId;
      }

      id = R.id.img_light;
      LoadImageView imgLight = rootView.findViewById(id);
      if (imgLight == null) {
        break missingId;
      }

      id = R.id.img_light2;
      LoadImageView imgLight2 = rootView.findViewById(id);
      if (imgLight2 == null) {
        break missingId;
      }

      id = R.id.img_light3;
      LoadImageView imgLight3 = rootView.findViewById(id);
      if (imgLight3 == null) {
        break missingId;
      }

      id = R.id.img_light4;
      LoadImageView imgLight4 = rootView.findViewById(id);
      if (imgLight4 == null) {
        break missingId;
      }

      id = R.id.img_video_icon;
      LoadImageView imgVideoIcon = rootView.findViewById(id);
      if (imgVideoIcon == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = rootView.findViewById(id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = rootView.findViewById(id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_sure;
      ShapeTextView tvSure = rootView.findViewById(id);
      if (tvSure == null) {
        break missingId;
      }

      // The root is cast without a check, so binding a root that is not a ConstraintLayout throws
      // ClassCastException after all ten children were found.
      return new DialogQuickWithdrawSuccessBinding((ConstraintLayout) rootView, clContent,
          imgDialogClose, imgLight, imgLight2, imgLight3, imgLight4, imgVideoIcon, tvDesc,
          tvDialogTitle, tvSure);
    }
    // getResourceName gives the full package:type/entry form of the id, so the message names the
    // exact view; the local shares the label's name, which Java allows because labels live in
    // their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
