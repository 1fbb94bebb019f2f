/*
 * Gives typed access to a dialog layout whose root is a ShapeConstraintLayout holding a
 * RecyclerView, a BreatheTextView, a ShapeTextView and two text views. bind looks the five
 * children up below the root and fails on the first absent one. The constructor only stores
 * references, and getRoot returns the root with its concrete type.
 */
package com.obbevel.mygold.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.ui.BreatheTextView;
import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;
import com.obbevel.mygold.view.baseView.ShapeTextView;

@SuppressWarnings("ALL")
public final class DialogRenewBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final BreatheTextView bt;

  @NonNull
  public final ShapeTextView close;

  @NonNull
  public final TextView renewTips;

  @NonNull
  public final TextView title;

  /**
   * Parameter names follow the layout ids while the fields use shorter names: rcvNode becomes
   * recyclerView, tvBt becomes bt, tvClose close, tvRenewTips renewTips and tvTitle title.
   */
  public DialogRenewBinding(@NonNull ShapeConstraintLayout rootView, @NonNull RecyclerView rcvNode,
      @NonNull BreatheTextView tvBt, @NonNull ShapeTextView tvClose, @NonNull TextView tvRenewTips,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.recyclerView = rcvNode;
    this.bt = tvBt;
    this.close = tvClose;
    this.renewTips = tvRenewTips;
    this.title = tvTitle;
  }

  @Override
  @NonNull
  public ShapeConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRenewBinding bind(@NonNull View rootView) {
    // Looks up each child view in order; the first missing one is reported by its resource name.
    int id;
    // The order of the checks sets which id is reported when several are missing: with both
    // tv_close and tv_title absent, the message names tv_close because the break happens there
    // first.
    missingId: {
      id = R.id.rcv_node;
      RecyclerView rcvNode = rootView.findViewById(id);
      if (rcvNode == null) {
        break missingId;
      }

      id = R.id.tv_bt;
      // The id tv_bt must point at a BreatheTextView in this layout; another view type under that
      // id ends in ClassCastException at this assignment.
      BreatheTextView tvBt = rootView.findViewById(id);
      if (tvBt == null) {
        break missingId;
      }

      id = R.id.tv_close;
      ShapeTextView tvClose = rootView.findViewById(id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tv_renew_tips;
      TextView tvRenewTips = rootView.findViewById(id);
      if (tvRenewTips == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casting rootView to ShapeConstraintLayout means bind accepts any View but only succeeds
      // for that root type.
      return new DialogRenewBinding((ShapeConstraintLayout) rootView, rcvNode, tvBt, tvClose,
          tvRenewTips, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
