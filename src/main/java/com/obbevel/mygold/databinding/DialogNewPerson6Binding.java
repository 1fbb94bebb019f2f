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
 * Typed handles to the ten child views of one dialog layout and its root, all non-null after bind
 * succeeds.
 */
public final class DialogNewPerson6Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BubbleLayout tipsBubble;

  @NonNull
  public final CheckBox checkbox;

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

  @NonNull
  public final View checkboxView;

  @NonNull
  public final View checkboxTwoView;

  public DialogNewPerson6Binding(@NonNull ConstraintLayout rootView,
      @NonNull BubbleLayout tipsBubble, @NonNull CheckBox checkbox,
      @NonNull ShapeConstraintLayout imgDialogBg, @NonNull MyBreathView answerView,
      @NonNull TextView checkboxText, @NonNull TextView closeText, @NonNull TextView dialogDescText,
      @NonNull TextView tvTips, @NonNull View checkboxView, @NonNull View checkboxTwoView) {
    this.rootView = rootView;
    this.tipsBubble = tipsBubble;
    this.checkbox = checkbox;
    this.imgDialogBg = imgDialogBg;
    this.answerView = answerView;
    this.checkboxText = checkboxText;
    this.closeText = closeText;
    this.dialogDescText = dialogDescText;
    this.tvTips = tvTips;
    this.checkboxView = checkboxView;
    this.checkboxTwoView = checkboxTwoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Finds each id under rootView in field order; the first absent view ends the search and is
   * named in the thrown exception.
   */
  @NonNull
  public static DialogNewPerson6Binding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup leaves this block with id still set to the id that failed.
    missingId: {
      id = R.id.bl_tips_content;
      BubbleLayout tipsBubble = (BubbleLayout) rootView.findViewById(id);
      if (tipsBubble == null) {
        break missingId;
      }

      // This id comes from com.kwad.sdk.R, not the app's R, so the lookup finds the checkbox only
      // if the layout uses that same id.
      id = com.kwad.sdk.R.id.checkbox;
      CheckBox checkbox = (CheckBox) rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.img_dialog_bg;
      // Despite the img prefix, the view with this id must be a ShapeConstraintLayout here; any
      // other class fails the cast.
      ShapeConstraintLayout imgDialogBg = (ShapeConstraintLayout) rootView.findViewById(id);
      if (imgDialogBg == null) {
        break missingId;
      }

      id = R.id.tv_answer;
      MyBreathView answerView = (MyBreathView) rootView.findViewById(id);
      if (answerView == null) {
        break missingId;
      }

      id = R.id.tv_checkbox;
      TextView checkboxText = (TextView) rootView.findViewById(id);
      if (checkboxText == null) {
        break missingId;
      }

      id = R.id.tv_close;
      TextView closeText = (TextView) rootView.findViewById(id);
      if (closeText == null) {
        break missingId;
      }

      id = R.id.tv_dialog_desc;
      TextView dialogDescText = (TextView) rootView.findViewById(id);
      if (dialogDescText == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = (TextView) rootView.findViewById(id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.view_checkbox;
      // Bound as a plain View with no cast, so any view class carrying this id is accepted.
      View checkboxView = rootView.findViewById(id);
      if (checkboxView == null) {
        break missingId;
      }

      id = R.id.view_checkbox_2;
      View checkboxTwoView = rootView.findViewById(id);
      if (checkboxTwoView == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; this cast runs only after every child has been
      // found.
      return new DialogNewPerson6Binding((ConstraintLayout) rootView, tipsBubble, checkbox,
          imgDialogBg, answerView, checkboxText, closeText, dialogDescText, tvTips, checkboxView,
          checkboxTwoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown rather than returning null, so callers never see a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
