/*
 * Holds typed references to the root of R.layout.fragment_drama_history and to five of its child
 * views. inflate builds the tree, attaches it to parent only when asked, and delegates to bind.
 * bind resolves each id in order and throws with the resource name of the first missing one, so it
 * never returns a partial instance.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;

public final class FragmentDramaHistoryBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final RecyclerView logsRecyclerView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView backText;

  @NonNull
  public final View statusBarView;

  public FragmentDramaHistoryBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ImageView closeImage, @NonNull RecyclerView logsRecyclerView,
      @NonNull TextView titleText, @NonNull TextView backText, @NonNull View statusBarView) {
    this.rootLayout = rootLayout;
    this.closeImage = closeImage;
    this.logsRecyclerView = logsRecyclerView;
    this.titleText = titleText;
    this.backText = backText;
    this.statusBarView = statusBarView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentDramaHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can derive layout params; attaching, when requested,
    // happens on the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_drama_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDramaHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order, and id keeps the value of the step that broke out, so the
    // error names the first absent view.
    missingId: {
      id = R.id.img_close;
      ImageView closeImage = (ImageView) rootView.findViewById(id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.logs;
      RecyclerView logsRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (logsRecyclerView == null) {
        break missingId;
      }

      // This id is read from butterknife.R, not from the app's R class, so the lookup matches
      // whichever view in this tree carries that integer id.
      id = butterknife.R.id.title;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.view_back;
      // The view with id R.id.view_back must be a TextView, or the cast throws ClassCastException.
      TextView backText = (TextView) rootView.findViewById(id);
      if (backText == null) {
        break missingId;
      }

      id = R.id.view_status_bar;
      View statusBarView = rootView.findViewById(id);
      if (statusBarView == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout happens only after all five lookups pass, and it fails
      // with ClassCastException if the layout root has another type.
      return new FragmentDramaHistoryBinding((ConstraintLayout) rootView, closeImage, logsRecyclerView,
          titleText, backText, statusBarView);
    }
    // The failing int id is resolved to its resource name only on this error path, to build the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
