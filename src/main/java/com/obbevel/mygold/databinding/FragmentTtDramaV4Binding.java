/*
 * Holds typed references to the root of R.layout.fragment_tt_drama_v4, a BlockAcsView2, and to
 * eleven of its child views, including an app bar, a coordinator scroller, a search card and a
 * MagicIndicator. inflate builds the tree, adds it to parent only on request, and passes it to
 * bind. bind checks each id in a fixed order and throws with the first missing id's resource name,
 * so an instance is returned only when all eleven views exist. Six of its ids (cover, dramas,
 * guide, loading, swipeLayout, tv_guide) are also looked up by FragmentTtDramaFeedBinding, each in
 * its own layout.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.chat.BlockAcsView2;
import com.obbevel.mygold.view.MySwipeRefreshLayout;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class FragmentTtDramaV4Binding implements ViewBinding {
  /**
   * getRoot returns this field as BlockAcsView2, so callers can use that type without casting.
   */
  @NonNull
  public final BlockAcsView2 rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final RewardMainCoverView coverView;

  @NonNull
  public final RecyclerView dramasRecyclerView;

  @NonNull
  public final FrameLayout guideLayout;

  @NonNull
  public final LottieAnimationView loadingView;

  @NonNull
  public final CoordinatorLayout scrollerLayout;

  @NonNull
  public final CardView searchCardView;

  /**
   * Typed as MySwipeRefreshLayout, so the view at R.id.swipeLayout in this layout must be that
   * class.
   */
  @NonNull
  public final MySwipeRefreshLayout swipeLayout;

  @NonNull
  public final TextView guideText;

  @NonNull
  public final TextView searchText;

  /**
   * Found by R.id.types and typed as the MagicIndicator library view.
   */
  @NonNull
  public final MagicIndicator typesIndicator;

  /**
   * Fields are assigned from parameters of the same name, in the same order bind passes them.
   * Parameters of equal type, such as guideText and searchText, can be swapped without a compile
   * error, so keep both sides in step.
   */
  public FragmentTtDramaV4Binding(@NonNull BlockAcsView2 rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull RewardMainCoverView coverView,
      @NonNull RecyclerView dramasRecyclerView, @NonNull FrameLayout guideLayout,
      @NonNull LottieAnimationView loadingView, @NonNull CoordinatorLayout scrollerLayout,
      @NonNull CardView searchCardView, @NonNull MySwipeRefreshLayout swipeLayout,
      @NonNull TextView guideText, @NonNull TextView searchText,
      @NonNull MagicIndicator typesIndicator) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.coverView = coverView;
    this.dramasRecyclerView = dramasRecyclerView;
    this.guideLayout = guideLayout;
    this.loadingView = loadingView;
    this.scrollerLayout = scrollerLayout;
    this.searchCardView = searchCardView;
    this.swipeLayout = swipeLayout;
    this.guideText = guideText;
    this.searchText = searchText;
    this.typesIndicator = typesIndicator;
  }

  @Override
  @NonNull
  public BlockAcsView2 getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTtDramaV4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent shape the layout params; the manual addView
    // below runs only when requested and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_tt_drama_v4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTtDramaV4Binding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null, and id then holds that view's id, so the exception names
    // only the earliest missing view in this order.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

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
      LottieAnimationView loadingView = (LottieAnimationView) rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      // The view with id R.id.scrollerLayout must be a CoordinatorLayout, or the cast throws
      // ClassCastException.
      id = R.id.scrollerLayout;
      CoordinatorLayout scrollerLayout = (CoordinatorLayout) rootView.findViewById(id);
      if (scrollerLayout == null) {
        break missingId;
      }

      id = R.id.search;
      // Found by R.id.search and typed as CardView; searchText is a separate lookup by
      // R.id.tv_search.
      CardView searchCardView = (CardView) rootView.findViewById(id);
      if (searchCardView == null) {
        break missingId;
      }

      id = R.id.swipeLayout;
      MySwipeRefreshLayout swipeLayout = (MySwipeRefreshLayout) rootView.findViewById(id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.tv_guide;
      TextView guideText = (TextView) rootView.findViewById(id);
      if (guideText == null) {
        break missingId;
      }

      id = R.id.tv_search;
      TextView searchText = (TextView) rootView.findViewById(id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.types;
      // If a view with this id exists but is not a MagicIndicator, the cast throws
      // ClassCastException instead of reporting a missing view.
      MagicIndicator typesIndicator = (MagicIndicator) rootView.findViewById(id);
      if (typesIndicator == null) {
        break missingId;
      }

      // The root is cast to BlockAcsView2 only after all eleven lookups succeed, so a layout with
      // a different root class fails here with ClassCastException.
      return new FragmentTtDramaV4Binding((BlockAcsView2) rootView, appBarLayout, coverView,
          dramasRecyclerView, guideLayout, loadingView, scrollerLayout, searchCardView, swipeLayout,
          guideText, searchText, typesIndicator);
    }
    // Resolves the int id that caused the break into its resource name so the thrown message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
