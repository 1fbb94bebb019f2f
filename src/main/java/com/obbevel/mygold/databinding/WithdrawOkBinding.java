package com.obbevel.mygold.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.ui.BreatheTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

/**
 * Typed references to the views of the bound layout. bind never builds an instance with a missing
 * view, so every field is non-null.
 */
public final class WithdrawOkBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView desc;

  @NonNull
  public final LinearLayout descBox;

  @NonNull
  public final ImageView descIcon;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final LoadImageView catImage;

  @NonNull
  public final ImageView imgHelp;

  @NonNull
  public final LoadImageView titleImage;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView note;

  @NonNull
  public final BreatheTextView ok;

  @NonNull
  public final TextView title0;

  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView title2;

  @NonNull
  public final TextView title3;

  @NonNull
  public final TextView title4Text;

  @NonNull
  public final ImageView titleImageView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  /**
   * Only stores views that bind has already found. It checks nothing itself.
   */
  public WithdrawOkBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView close,
      @NonNull TextView desc, @NonNull LinearLayout descBox, @NonNull ImageView descIcon,
      @NonNull LinearLayout header, @NonNull LoadImageView imgCat, @NonNull ImageView imgHelp,
      @NonNull LoadImageView imgTitle, @NonNull RecyclerView list, @NonNull LinearLayout llContent,
      @NonNull TextView note, @NonNull BreatheTextView ok, @NonNull TextView title0,
      @NonNull TextView title1, @NonNull TextView title2, @NonNull TextView title3,
      @NonNull TextView title4, @NonNull ImageView titleImg, @NonNull TextView tvTitle,
      @NonNull View view1, @NonNull View view2) {
    this.rootView = rootView;
    this.close = close;
    this.desc = desc;
    this.descBox = descBox;
    this.descIcon = descIcon;
    this.header = header;
    this.catImage = imgCat;
    this.imgHelp = imgHelp;
    this.titleImage = imgTitle;
    this.list = list;
    this.contentLayout = llContent;
    this.note = note;
    this.ok = ok;
    this.title0 = title0;
    this.title1 = title1;
    this.title2 = title2;
    this.title3 = title3;
    this.title4Text = title4;
    this.titleImageView = titleImg;
    this.titleText = tvTitle;
    this.view1 = view1;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up every required id under rootView in a fixed order and stops at the first one that is
   * absent. A view whose id matches but whose type differs throws ClassCastException at its cast.
   * rootView itself must be a ConstraintLayout for the final cast to succeed.
   */
  @NonNull
  public static WithdrawOkBinding bind(@NonNull View rootView) {
    // After each step this holds the last id tried, so on a break it names the view that was
    // missing.
    int id;
    // Any break here skips the return and falls through to the error path below.
    missingId: {
      id = R.id.close;
      ImageView close = (ImageView) rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = (TextView) rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.desc_box;
      LinearLayout descBox = (LinearLayout) rootView.findViewById(id);
      if (descBox == null) {
        break missingId;
      }

      id = R.id.desc_icon;
      ImageView descIcon = (ImageView) rootView.findViewById(id);
      if (descIcon == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = (LinearLayout) rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.img_cat;
      // The view with this id must be a LoadImageView or a subclass of it. A plain ImageView fails
      // the cast.
      LoadImageView imgCat = (LoadImageView) rootView.findViewById(id);
      if (imgCat == null) {
        break missingId;
      }

      id = R.id.img_help;
      ImageView imgHelp = (ImageView) rootView.findViewById(id);
      if (imgHelp == null) {
        break missingId;
      }

      id = R.id.img_title;
      LoadImageView imgTitle = (LoadImageView) rootView.findViewById(id);
      if (imgTitle == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = (RecyclerView) rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = (LinearLayout) rootView.findViewById(id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.note;
      TextView note = (TextView) rootView.findViewById(id);
      if (note == null) {
        break missingId;
      }

      id = R.id.ok;
      // The view with this id must be a BreatheTextView, not a plain TextView.
      BreatheTextView ok = (BreatheTextView) rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.title0;
      TextView title0 = (TextView) rootView.findViewById(id);
      if (title0 == null) {
        break missingId;
      }

      id = R.id.title1;
      TextView title1 = (TextView) rootView.findViewById(id);
      if (title1 == null) {
        break missingId;
      }

      id = R.id.title2;
      TextView title2 = (TextView) rootView.findViewById(id);
      if (title2 == null) {
        break missingId;
      }

      id = R.id.title3;
      TextView title3 = (TextView) rootView.findViewById(id);
      if (title3 == null) {
        break missingId;
      }

      id = R.id.title4;
      TextView title4 = (TextView) rootView.findViewById(id);
      if (title4 == null) {
        break missingId;
      }

      id = R.id.titleImg;
      ImageView titleImg = (ImageView) rootView.findViewById(id);
      if (titleImg == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_1;
      // view1 and view2 stay plain View, so a view of any type with these ids will bind.
      View view1 = rootView.findViewById(id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view_2;
      View view2 = rootView.findViewById(id);
      if (view2 == null) {
        break missingId;
      }

      return new WithdrawOkBinding((ConstraintLayout) rootView, close, desc, descBox, descIcon,
          header, imgCat, imgHelp, imgTitle, list, llContent, note, ok, title0, title1, title2,
          title3, title4, titleImg, tvTitle, view1, view2);
    }
    // Turns the numeric id into its resource name, so the message shows which layout entry is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws here instead of returning null, which keeps its @NonNull contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
