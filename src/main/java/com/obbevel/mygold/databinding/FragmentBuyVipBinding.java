/*
 * Holds typed references to the root of R.layout.fragment_buy_vip and to 25 of its child views, so
 * callers use fields instead of calling findViewById themselves. inflate builds the tree with the
 * LayoutInflater, adds it to a parent only on request, and passes the root to bind. bind looks up
 * each required id in a fixed order and either returns a complete instance or throws, naming the
 * first id it could not find. Every field is final and set once by the constructor, so an instance
 * always refers to that one tree. A caller that already holds an inflated view can call bind
 * directly and skip inflate.
 */
package com.obbevel.mygold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.CountdownView;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

public final class FragmentBuyVipBinding implements ViewBinding {
  /**
   * The exact object passed to bind as rootView, cast to ConstraintLayout; getRoot returns this
   * same reference.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LoadImageView alipayCheck;

  @NonNull
  public final LoadImageView wechatCheck;

  @NonNull
  public final CountdownView countdownView;

  @NonNull
  public final LoadImageView backImage;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final LoadImageView noAdImage;

  @NonNull
  public final LoadImageView vipImage;

  @NonNull
  public final LoadImageView vipFastImage;

  @NonNull
  public final LoadImageView vipLookImage;

  @NonNull
  public final LinearLayout alipayLayout;

  @NonNull
  public final LinearLayout countDownLayout;

  @NonNull
  public final LinearLayout wechatLayout;

  @NonNull
  public final RecyclerView vipRecyclerView;

  @NonNull
  public final ShapeTextView backgroundText;

  @NonNull
  public final ShapeTextView bottomBackgroundText;

  @NonNull
  public final TextView priceDescText;

  @NonNull
  public final TextView selectedPriceText;

  @NonNull
  public final TextView selectedPriceDescText;

  @NonNull
  public final TextView serviceProtocolText;

  @NonNull
  public final TextView subtitle1Text;

  @NonNull
  public final TextView subtitle2Text;

  @NonNull
  public final TextView subtitle3Text;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView titleDescText;

  @NonNull
  public final View statusBarView;

  /**
   * Stores each argument as given, with no lookup and no runtime null check. Only bind establishes
   * that every argument was found under rootLayout, so a direct caller must supply views that come
   * from that same tree.
   */
  public FragmentBuyVipBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull LoadImageView alipayCheck, @NonNull LoadImageView wechatCheck,
      @NonNull CountdownView countdownView, @NonNull LoadImageView backImage,
      @NonNull ImageView backgroundImage, @NonNull LoadImageView noAdImage,
      @NonNull LoadImageView vipImage, @NonNull LoadImageView vipFastImage,
      @NonNull LoadImageView vipLookImage, @NonNull LinearLayout alipayLayout,
      @NonNull LinearLayout countDownLayout, @NonNull LinearLayout wechatLayout,
      @NonNull RecyclerView vipRecyclerView, @NonNull ShapeTextView backgroundText,
      @NonNull ShapeTextView bottomBackgroundText, @NonNull TextView priceDescText,
      @NonNull TextView selectedPriceText, @NonNull TextView selectedPriceDescText,
      @NonNull TextView serviceProtocolText, @NonNull TextView subtitle1Text,
      @NonNull TextView subtitle2Text, @NonNull TextView subtitle3Text, @NonNull TextView titleText,
      @NonNull TextView titleDescText, @NonNull View statusBarView) {
    this.rootLayout = rootLayout;
    this.alipayCheck = alipayCheck;
    this.wechatCheck = wechatCheck;
    this.countdownView = countdownView;
    this.backImage = backImage;
    this.backgroundImage = backgroundImage;
    this.noAdImage = noAdImage;
    this.vipImage = vipImage;
    this.vipFastImage = vipFastImage;
    this.vipLookImage = vipLookImage;
    this.alipayLayout = alipayLayout;
    this.countDownLayout = countDownLayout;
    this.wechatLayout = wechatLayout;
    this.vipRecyclerView = vipRecyclerView;
    this.backgroundText = backgroundText;
    this.bottomBackgroundText = bottomBackgroundText;
    this.priceDescText = priceDescText;
    this.selectedPriceText = selectedPriceText;
    this.selectedPriceDescText = selectedPriceDescText;
    this.serviceProtocolText = serviceProtocolText;
    this.subtitle1Text = subtitle1Text;
    this.subtitle2Text = subtitle2Text;
    this.subtitle3Text = subtitle3Text;
    this.titleText = titleText;
    this.titleDescText = titleDescText;
    this.statusBarView = statusBarView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentBuyVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because parent is passed with attachToRoot false, the inflater can use parent to build the
    // root's layout params without adding the root to it. Adding the root is left to the explicit
    // step below.
    View root = inflater.inflate(R.layout.fragment_buy_vip, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    // When it is false, a null parent is accepted and the root gets no layout params from a
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the root is attached, so if a view is missing bind still throws even
    // though the root is already a child of parent.
    return bind(root);
  }

  @NonNull
  public static FragmentBuyVipBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that after any break it still holds the id whose
    // lookup failed, which the message below reports.
    int id;
    // Each step assigns id before searching rootView and its descendants. The first null result
    // breaks out, so only the earliest missing id in this order is reported. For example, if both
    // R.id.img_vip and R.id.tv_title are absent, the exception names img_vip because it is checked
    // first.
    missingId: {
      id = R.id.ck_alipay;
      // If a view with this id exists but is not a LoadImageView, the cast throws
      // ClassCastException instead of reaching the missing-id path.
      LoadImageView alipayCheck = (LoadImageView) rootView.findViewById(id);
      if (alipayCheck == null) {
        break missingId;
      }

      id = R.id.ck_wechat;
      LoadImageView wechatCheck = (LoadImageView) rootView.findViewById(id);
      if (wechatCheck == null) {
        break missingId;
      }

      id = R.id.countdown_view;
      CountdownView countdownView = (CountdownView) rootView.findViewById(id);
      if (countdownView == null) {
        break missingId;
      }

      id = R.id.img_back;
      LoadImageView backImage = (LoadImageView) rootView.findViewById(id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.img_bg;
      // This lookup casts to plain ImageView, unlike the LoadImageView casts around it, so any
      // ImageView with this id is accepted.
      ImageView backgroundImage = (ImageView) rootView.findViewById(id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.img_no_ad;
      LoadImageView noAdImage = (LoadImageView) rootView.findViewById(id);
      if (noAdImage == null) {
        break missingId;
      }

      id = R.id.img_vip;
      LoadImageView vipImage = (LoadImageView) rootView.findViewById(id);
      if (vipImage == null) {
        break missingId;
      }

      id = R.id.img_vip_fast;
      LoadImageView vipFastImage = (LoadImageView) rootView.findViewById(id);
      if (vipFastImage == null) {
        break missingId;
      }

      id = R.id.img_vip_look;
      LoadImageView vipLookImage = (LoadImageView) rootView.findViewById(id);
      if (vipLookImage == null) {
        break missingId;
      }

      id = R.id.ly_alipay;
      LinearLayout alipayLayout = (LinearLayout) rootView.findViewById(id);
      if (alipayLayout == null) {
        break missingId;
      }

      id = R.id.ly_count_down;
      LinearLayout countDownLayout = (LinearLayout) rootView.findViewById(id);
      if (countDownLayout == null) {
        break missingId;
      }

      id = R.id.ly_wechat;
      LinearLayout wechatLayout = (LinearLayout) rootView.findViewById(id);
      if (wechatLayout == null) {
        break missingId;
      }

      id = R.id.rcv_vip;
      // The RecyclerView is only located here; setting its adapter and layout manager is left to
      // whoever holds the binding.
      RecyclerView vipRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (vipRecyclerView == null) {
        break missingId;
      }

      id = R.id.tv_bg;
      ShapeTextView backgroundText = (ShapeTextView) rootView.findViewById(id);
      if (backgroundText == null) {
        break missingId;
      }

      id = R.id.tv_bt_bg;
      ShapeTextView bottomBackgroundText = (ShapeTextView) rootView.findViewById(id);
      if (bottomBackgroundText == null) {
        break missingId;
      }

      id = R.id.tv_price_desc;
      TextView priceDescText = (TextView) rootView.findViewById(id);
      if (priceDescText == null) {
        break missingId;
      }

      id = R.id.tv_selected_price;
      TextView selectedPriceText = (TextView) rootView.findViewById(id);
      if (selectedPriceText == null) {
        break missingId;
      }

      id = R.id.tv_selected_price_desc;
      TextView selectedPriceDescText = (TextView) rootView.findViewById(id);
      if (selectedPriceDescText == null) {
        break missingId;
      }

      id = R.id.tv_service_protocol;
      TextView serviceProtocolText = (TextView) rootView.findViewById(id);
      if (serviceProtocolText == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_1;
      TextView subtitle1Text = (TextView) rootView.findViewById(id);
      if (subtitle1Text == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_2;
      TextView subtitle2Text = (TextView) rootView.findViewById(id);
      if (subtitle2Text == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_3;
      TextView subtitle3Text = (TextView) rootView.findViewById(id);
      if (subtitle3Text == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_title_desc;
      TextView titleDescText = (TextView) rootView.findViewById(id);
      if (titleDescText == null) {
        break missingId;
      }

      id = R.id.view_status_bar;
      // No cast is needed because the field type is View, so any view with R.id.view_status_bar is
      // accepted.
      View statusBarView = rootView.findViewById(id);
      if (statusBarView == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded. The root itself is cast last, so a layout
      // whose root is not a ConstraintLayout fails here with ClassCastException, even after all of
      // its children were found.
      return new FragmentBuyVipBinding((ConstraintLayout) rootView, alipayCheck, wechatCheck,
          countdownView, backImage, backgroundImage, noAdImage, vipImage, vipFastImage,
          vipLookImage, alipayLayout, countDownLayout, wechatLayout, vipRecyclerView,
          backgroundText, bottomBackgroundText, priceDescText, selectedPriceText,
          selectedPriceDescText, serviceProtocolText, subtitle1Text, subtitle2Text, subtitle3Text,
          titleText, titleDescText, statusBarView);
    }
    // getResourceName turns the failing int id into its full resource name, package, type and
    // entry, which makes the message readable. For example, a missing tv_title is reported by its
    // name ending in id/tv_title, not by a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, so callers of bind and inflate never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
