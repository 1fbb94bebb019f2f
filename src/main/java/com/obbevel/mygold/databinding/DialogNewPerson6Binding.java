/*
 * Gives typed references to ten descendant views of an inflated dialog layout whose root must be a
 * ConstraintLayout. The static bind method looks up each ID under the given root in a fixed order,
 * throws at the first one missing, and otherwise passes all views to the constructor, which stores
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
import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;

/**
 * All fields are final and are set once, so each instance belongs to exactly one bound view tree.
 */
public final class DialogNewPerson6Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BubbleLayout tipsBubble;

  /**
   * Bound from an ID taken from com.kwad.sdk.R, not from the app's own R class like every other ID
   * here.
   */
  @NonNull
  public final CheckBox checkbox;

  /**
   * Typed as ShapeConstraintLayout, while DialogNewPersonRed2MoneyBinding casts the same ID,
   * img_dialog_bg, to LoadImageView.
   */
  @NonNull
  public final ShapeConstraintLayout imgDialogBg;

  @NonNull
  public final MyBreathView answerView;

  @NonNull
  public final TextView checkboxText;

  @NonNull
  public final TextView closeText;

  @NonNull
  public final TextView dialogDescText;

  @NonNull
  public final TextView tvTips;

  /**
   * Held as a plain View, so bind stores whatever view carries view_checkbox without any cast; the
   * same applies to checkboxTwoView.
   */
  @NonNull
  public final View checkboxView;

  @NonNull
  public final View checkboxTwoView;

  /**
   * Arguments are positional, and five of them are TextView or View. Swapping tvClose and tvTips,
   * for example, compiles but stores each view in the other's field, so the order must match the
   * call in bind.
   */
  public DialogNewPerson6Binding(@NonNull ConstraintLayout rootView,
      @NonNull BubbleLayout blTipsContent, @NonNull CheckBox checkbox,
      @NonNull ShapeConstraintLayout imgDialogBg, @NonNull MyBreathView tvAnswer,
      @NonNull TextView tvCheckbox, @NonNull TextView tvClose, @NonNull TextView tvDialogDesc,
      @NonNull TextView tvTips, @NonNull View viewCheckbox, @NonNull View viewCheckbox2) {
    this.rootView = rootView;
    this.tipsBubble = blTipsContent;
    this.checkbox = checkbox;
    this.imgDialogBg = imgDialogBg;
    this.answerView = tvAnswer;
    this.checkboxText = tvCheckbox;
    this.closeText = tvClose;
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
   * Looks up the ten child IDs in order and builds the binding only if all are found. The labeled
   * block sends any null to the throw, with id still set to the failing ID.
   */
  @NonNull
  public static DialogNewPerson6Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bl_tips_content;
      BubbleLayout blTipsContent = (BubbleLayout) rootView.findViewById(id);
      if (blTipsContent == null) {
        break missingId;
      }

      // Lookups run top to bottom, so if both bl_tips_content and this checkbox were absent, the
      // message would name bl_tips_content.
      id = com.kwad.sdk.R.id.checkbox;
      CheckBox checkbox = (CheckBox) rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.img_dialog_bg;
      // findViewById searches rootView and its descendants. A view of a different type under this
      // ID makes the cast throw ClassCastException instead of reaching the null check.
      ShapeConstraintLayout imgDialogBg = (ShapeConstraintLayout) rootView.findViewById(id);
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

      id = R.id.tv_close;
      TextView tvClose = (TextView) rootView.findViewById(id);
      if (tvClose == null) {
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

      // The root is cast only after all children are found, so a root that is not a
      // ConstraintLayout gives ClassCastException rather than the missing-ID message.
      return new DialogNewPerson6Binding((ConstraintLayout) rootView, blTipsContent, checkbox,
          imgDialogBg, tvAnswer, tvCheckbox, tvClose, tvDialogDesc, tvTips, viewCheckbox,
          viewCheckbox2);
    }
    // Turns the numeric ID left in id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
