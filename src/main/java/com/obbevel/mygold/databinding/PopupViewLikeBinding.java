/*
 * Binds a popup layout rooted in a CardView whose one required child is a RecyclerView. Only bind
 * is provided, so the hierarchy must be inflated elsewhere and passed in.
 */
package com.obbevel.mygold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;

public final class PopupViewLikeBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final RecyclerView recyclerView;

  public PopupViewLikeBinding(@NonNull CardView rootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupViewLikeBinding bind(@NonNull View rootView) {
    // The child is found by the id rcv, although the field is named recyclerView. A missing child
    // is reported by that id's full resource name, and a root that is not a CardView fails with
    // ClassCastException at the cast below.
    RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv);
    if (recyclerView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.rcv);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new PopupViewLikeBinding((CardView) rootView, recyclerView);
  }
}
