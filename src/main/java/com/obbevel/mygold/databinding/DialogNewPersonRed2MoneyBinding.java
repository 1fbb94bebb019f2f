/*
 * Gives typed references to ten descendant views of an inflated dialog layout whose root must be a
 * ConstraintLayout. The static bind method resolves each ID under the given root in a fixed order,
 * throws at the first one missing, and otherwise hands every view to the constructor, which stores
 * them in final fields.
 */
package com.obbevel.mygold.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.my.MyBreathView;
import com.obbevel.mygold.view.BubbleLayout;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

/**
 * Mirrors DialogNewPerson6Binding except in two places: it binds img_close as a LoadImageView
 * where that class binds tv_close as a TextView, and it casts img_dialog_bg to LoadImageView
 * rather than ShapeConstraintLayout.
 */
public final class DialogNewPersonRed2MoneyBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BubbleLayout tipsBubble;

  /**
   * Bound from an ID in com.kwad.sdk.R, not from the app's own R class that supplies every other
   * ID here.
   */
  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final LoadImageView closeImage;

  @NonNull
  public final LoadImageView imgDialogBg;

  @NonNull
  public final MyBreathView answerView;

  @NonNull
  public final TextView checkboxText;

  @NonNull
  public final TextView dialogDescText;

  @NonNull
  public final TextView tvTips;

  /**
   * A plain View, stored without any cast, as is checkboxTwoView from view_checkbox_2.
   */
  @NonNull
  public final View checkboxView;

  @NonNull
  public final View checkboxTwoView;

  /**
   * Arguments are positional. Passing imgDialogBg where imgClose belongs, for example, compiles
   * because both are LoadImageView, but swaps the two fields; keep this order matching the call in
   * bind.
   */
  public DialogNewPersonRed2MoneyBinding(@NonNull ConstraintLayout rootView,
      @NonNull BubbleLayout blTipsContent, @NonNull CheckBox checkbox,
      @NonNull LoadImageView imgClose, @NonNull LoadImageView imgDialogBg,
      @NonNull MyBreathView tvAnswer, @NonNull TextView tvCheckbox, @NonNull TextView tvDialogDesc,
      @NonNull TextView tvTips, @NonNull View viewCheckbox, @NonNull View viewCheckbox2) {
    this.rootView = rootView;
    this.tipsBubble = blTipsContent;
    this.checkbox = checkbox;
    this.closeImage = imgClose;
    this.imgDialogBg = imgDialogBg;
    this.answerView = tvAnswer;
    this.checkboxText = tvCheckbox;
    this.dialogDescText = tvDialogDesc;
    this.tvTips = tvTips;
    this.checkboxView = viewCheckbox;
    this.checkboxTwoView = viewCheckbox2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the binding only when all ten child IDs resolve under rootView. Otherwise it throws,
   * naming the first one missing.
   */
  @NonNull
  public static DialogNewPersonRed2MoneyBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks to the throw with id still holding the failing ID. Because checks run
    // top to bottom, with img_close and tv_tips both missing, the message names img_close.
    missingId: {
      id = R.id.bl_tips_content;
      BubbleLayout blTipsContent = (BubbleLayout) rootView.findViewById(id);
      if (blTipsContent == null) {
        break missingId;
      }

      id = com.kwad.sdk.R.id.checkbox;
      CheckBox checkbox = (CheckBox) rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.img_close;
      LoadImageView imgClose = (LoadImageView) rootView.findViewById(id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.img_dialog_bg;
      // A view of a different type under this ID makes the cast throw ClassCastException before
      // the null check runs.
      LoadImageView imgDialogBg = (LoadImageView) rootView.findViewById(id);
      if (imgDialogBg == null) {
        break missingId;
      }

      id = R.id.tv_answer;
      MyBreathView tvAnswer = (MyBreathView) rootView.findViewById(id);
      if (tvAnswer == null) {
        break missingId;
      }

      id = R.id.tv_checkbox;
      TextView tvCheckbox = (TextView) rootView.findViewById(id);
      if (tvCheckbox == null) {
        break missingId;
      }

      id = R.id.tv_dialog_desc;
      TextView tvDialogDesc = (TextView) rootView.findViewById(id);
      if (tvDialogDesc == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = (TextView) rootView.findViewById(id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.view_checkbox;
      View viewCheckbox = rootView.findViewById(id);
      if (viewCheckbox == null) {
        break missingId;
      }

      id = R.id.view_checkbox_2;
      View viewCheckbox2 = rootView.findViewById(id);
      if (viewCheckbox2 == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root of the wrong type ends in
      // ClassCastException, not the missing-ID message.
      return new DialogNewPersonRed2MoneyBinding((ConstraintLayout) rootView, blTipsContent,
          checkbox, imgClose, imgDialogBg, tvAnswer, tvCheckbox, tvDialogDesc, tvTips,
          viewCheckbox, viewCheckbox2);
    }
    // Maps the failing numeric ID to its full package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
