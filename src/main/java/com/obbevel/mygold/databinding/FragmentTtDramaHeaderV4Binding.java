/*
 * Holds typed references to the root of R.layout.fragment_tt_drama_header_v4 and to six of its
 * child views. inflate builds the tree, optionally attaches it to parent, and passes it to bind.
 * bind resolves the ids in a fixed order and either returns a complete binding or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.baseView.ShapeConstraintLayout;

public final class FragmentTtDramaHeaderV4Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Found by R.id.card_view_leaderboard and typed as ShapeConstraintLayout, the same type as
   * contentLayout.
   */
  @NonNull
  public final ShapeConstraintLayout leaderboardCardLayout;

  /**
   * Found by R.id.cl_content.
   */
  @NonNull
  public final ShapeConstraintLayout contentLayout;

  @NonNull
  public final RecyclerView leaderboardRecyclerView;

  @NonNull
  public final TextView leaderboardSubtitleText;

  @NonNull
  public final TextView leaderboardTitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Arguments are stored by position, and the two ShapeConstraintLayout parameters share a type.
   * Swapping leaderboardCardLayout and contentLayout, or the three TextView parameters, compiles
   * but stores the views in the wrong fields.
   */
  public FragmentTtDramaHeaderV4Binding(@NonNull ConstraintLayout rootLayout,
      @NonNull ShapeConstraintLayout leaderboardCardLayout,
      @NonNull ShapeConstraintLayout contentLayout,
      @NonNull RecyclerView leaderboardRecyclerView,
      @NonNull TextView leaderboardSubtitleText,
      @NonNull TextView leaderboardTitleText,
      @NonNull TextView titleText) {
    this.rootLayout = rootLayout;
    this.leaderboardCardLayout = leaderboardCardLayout;
    this.contentLayout = contentLayout;
    this.leaderboardRecyclerView = leaderboardRecyclerView;
    this.leaderboardSubtitleText = leaderboardSubtitleText;
    this.leaderboardTitleText = leaderboardTitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentTtDramaHeaderV4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching happens below when attachToParent is true, in
    // which case parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_tt_drama_header_v4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTtDramaHeaderV4Binding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each search, so on a break it identifies exactly the view that was
    // missing.
    missingId: {
      id = R.id.card_view_leaderboard;
      // The cast requires a ShapeConstraintLayout at this id; a view of another type there throws
      // ClassCastException rather than the missing-id error.
      ShapeConstraintLayout leaderboardCardLayout = (ShapeConstraintLayout) rootView.findViewById(id);
      if (leaderboardCardLayout == null) {
        break missingId;
      }

      id = R.id.cl_content;
      ShapeConstraintLayout contentLayout = (ShapeConstraintLayout) rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.rcv_leaderboard;
      RecyclerView leaderboardRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (leaderboardRecyclerView == null) {
        break missingId;
      }

      id = R.id.tv_leaderboard_sub_title;
      TextView leaderboardSubtitleText = (TextView) rootView.findViewById(id);
      if (leaderboardSubtitleText == null) {
        break missingId;
      }

      id = R.id.tv_leaderboard_title;
      TextView leaderboardTitleText = (TextView) rootView.findViewById(id);
      if (leaderboardTitleText == null) {
        break missingId;
      }

      // findViewById searches only within rootView, so sharing the id tv_title with other layouts
      // does not matter as long as this tree holds one.
      id = R.id.tv_title;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the root is then cast to ConstraintLayout,
      // which throws ClassCastException for any other root type.
      return new FragmentTtDramaHeaderV4Binding((ConstraintLayout) rootView, leaderboardCardLayout,
          contentLayout, leaderboardRecyclerView, leaderboardSubtitleText, leaderboardTitleText,
          titleText);
    }
    // Only on this failure path is the int id turned into its resource name and placed in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
