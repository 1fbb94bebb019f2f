/*
 * Connects MainActivityV2's view fields to views in a source layout and clears them again. The
 * constructor looks up each id in source and assigns the match to the activity field. unbind()
 * drops the activity reference first and then nulls every field, so a second unbind throws.
 */
package com.obbevel.mygold;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.ad.NoticeBannerView;

public class MainActivityV2_ViewBinding implements Unbinder {
  /**
   * Holds the target until unbind; null means the bindings are already cleared.
   */
  public MainActivityV2 mainActivity;

  @UiThread
  public MainActivityV2_ViewBinding(MainActivityV2 mainActivity, View source) {
    this.mainActivity = mainActivity;
    // The required-view lookups fail when an id is missing from source, and the quoted text names
    // the field in that failure.
    mainActivity.mainBottomLayout = Utils.findRequiredViewAsType(source, R.id.main_bottom_layout, "field 'mainBottomLayout'", LinearLayout.class);
    mainActivity.mainBottomDivider = Utils.findRequiredView(source, R.id.main_bottom_divider, "field 'mainBottomDivider'");
    mainActivity.myBtn = Utils.findRequiredView(source, R.id.my, "field 'myBtn'");
    mainActivity.searchBtn = Utils.findRequiredView(source, R.id.search, "field 'searchBtn'");
    mainActivity.addVideoBtn = Utils.findRequiredView(source, R.id.addVideo, "field 'addVideoBtn'");
    mainActivity.headerBar = Utils.findRequiredView(source, R.id.headerBar, "field 'headerBar'");
    mainActivity.headerBarv2 = Utils.findRequiredView(source, R.id.headerBarv2, "field 'headerBarv2'");
    mainActivity.followBtn = Utils.findRequiredView(source, R.id.follow, "field 'followBtn'");
    // The AsType lookups also cast the found view to the given class, such as TextView or
    // NoticeBannerView.
    mainActivity.feedBtn = Utils.findRequiredViewAsType(source, R.id.feed, "field 'feedBtn'", TextView.class);
    mainActivity.hotBtn = Utils.findRequiredViewAsType(source, R.id.hot, "field 'hotBtn'", TextView.class);
    mainActivity.findBtn = Utils.findRequiredViewAsType(source, R.id.find, "field 'findBtn'", TextView.class);
    mainActivity.hotlistBtn = Utils.findRequiredViewAsType(source, R.id.hotlist, "field 'hotlistBtn'", TextView.class);
    mainActivity.bannerView = Utils.findRequiredViewAsType(source, R.id.banner, "field 'bannerView'", NoticeBannerView.class);
    mainActivity.liveBtn = Utils.findRequiredView(source, R.id.live, "field 'liveBtn'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivityV2 mainActivity = this.mainActivity;
    // Guards against unbinding twice.
    if (mainActivity == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so any later unbind call sees null and throws.
    this.mainActivity = null;
    mainActivity.mainBottomLayout = null;
    mainActivity.mainBottomDivider = null;
    mainActivity.myBtn = null;
    mainActivity.searchBtn = null;
    mainActivity.addVideoBtn = null;
    mainActivity.headerBar = null;
    mainActivity.headerBarv2 = null;
    mainActivity.followBtn = null;
    mainActivity.feedBtn = null;
    mainActivity.hotBtn = null;
    mainActivity.findBtn = null;
    mainActivity.hotlistBtn = null;
    mainActivity.bannerView = null;
    mainActivity.liveBtn = null;
  }
}
