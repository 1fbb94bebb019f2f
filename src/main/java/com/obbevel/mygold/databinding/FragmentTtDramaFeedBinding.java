/*
 * Holds typed references to the root of R.layout.fragment_tt_drama_feed, a BlockAcsView, and to
 * six of its child views. inflate builds the tree, attaches it to parent when asked, and passes it
 * to bind. bind finds each id in turn and throws with the first missing id's resource name.
 * Several fields are named differently from the ids and constructor parameters that fill them, so
 * match fields by constructor position, not by name.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.chat.BlockAcsView;

public final class FragmentTtDramaFeedBinding implements ViewBinding {
  /**
   * getRoot returns this field typed as BlockAcsView, so callers get that type without casting.
   */
  @NonNull
  public final BlockAcsView rootView;

  /**
   * Filled from R.id.cover through the constructor parameter coverView.
   */
  @NonNull
  public final RewardMainCoverView floatButtons;

  /**
   * Filled from R.id.dramas.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Filled from R.id.guide, a FrameLayout; guideText is looked up separately by R.id.tv_guide.
   */
  @NonNull
  public final FrameLayout guideView;

  @NonNull
  public final LottieAnimationView loadingView;

  /**
   * Filled from R.id.swipeLayout through the parameter swipeLayout.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView guideText;

  /**
   * Arguments are stored by position: coverView goes to floatButtons, dramasRecyclerView to
   * recyclerView, guideLayout to guideView and swipeLayout to swipeRefreshLayout. Reordering these
   * parameters without changing bind's call would silently put views in the wrong fields wherever
   * the types agree.
   */
  public FragmentTtDramaFeedBinding(@NonNull BlockAcsView rootView,
      @NonNull RewardMainCoverView coverView, @NonNull RecyclerView dramasRecyclerView,
      @NonNull FrameLayout guideLayout, @NonNull LottieAnimationView loadingView,
      @NonNull SwipeRefreshLayout swipeLayout, @NonNull TextView guideText) {
    this.rootView = rootView;
    this.floatButtons = coverView;
    this.recyclerView = dramasRecyclerView;
    this.guideView = guideLayout;
    this.loadingView = loadingView;
    this.swipeRefreshLayout = swipeLayout;
    this.guideText = guideText;
  }

  @Override
  @NonNull
  public BlockAcsView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTtDramaFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps parent only as the source of layout params;
    // attaching is done explicitly below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_tt_drama_feed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTtDramaFeedBinding bind(@NonNull View rootView) {
    int id;
    // The first null in this sequence decides the reported id; later ids are never looked up once
    // one is missing.
    missingId: {
      id = R.id.cover;
      RewardMainCoverView coverView = (RewardMainCoverView) rootView.findViewById(id);
      if (coverView == null) {
        break missingId;
      }

      id = R.id.dramas;
      RecyclerView dramasRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (dramasRecyclerView == null) {
        break missingId;
      }

      id = R.id.guide;
      FrameLayout guideLayout = (FrameLayout) rootView.findViewById(id);
      if (guideLayout == null) {
        break missingId;
      }

      id = R.id.loading;
      // The view must be a LottieAnimationView; a plain view with R.id.loading would fail the cast
      // instead of reaching the missing-id path.
      LottieAnimationView loadingView = (LottieAnimationView) rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.swipeLayout;
      SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) rootView.findViewById(id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.tv_guide;
      TextView guideText = (TextView) rootView.findViewById(id);
      if (guideText == null) {
        break missingId;
      }

      // The root is cast to BlockAcsView only here, after all children are found, so a layout with
      // a different root type throws ClassCastException.
      return new FragmentTtDramaFeedBinding((BlockAcsView) rootView, coverView, dramasRecyclerView,
          guideLayout, loadingView, swipeLayout, guideText);
    }
    // Converts the int id left by the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
