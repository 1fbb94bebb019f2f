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

/**
 * Unlike the other bindings here, this one's root is a ShapeConstraintLayout, so getRoot returns
 * that type.
 */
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

  public DialogRenewBinding(@NonNull ShapeConstraintLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull BreatheTextView bt, @NonNull ShapeTextView close, @NonNull TextView renewTips,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.bt = bt;
    this.close = close;
    this.renewTips = renewTips;
    this.title = title;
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
    missingId: {
      id = R.id.rcv_node;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_bt;
      BreatheTextView bt = rootView.findViewById(id);
      if (bt == null) {
        break missingId;
      }

      id = R.id.tv_close;
      ShapeTextView close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.tv_renew_tips;
      TextView renewTips = rootView.findViewById(id);
      if (renewTips == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Casting to ShapeConstraintLayout throws ClassCastException if the layout root is any other
      // view type. No missing-id message is built in that case.
      return new DialogRenewBinding((ShapeConstraintLayout) rootView, recyclerView, bt, close,
          renewTips, title);
    }
    // Only the first absent id reaches here. Once one view is missing, views later in the sequence
    // are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
