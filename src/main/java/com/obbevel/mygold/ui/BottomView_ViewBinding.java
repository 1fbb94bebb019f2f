/*
 * Binds BottomView's label, image and dot views by id, failing through ButterKnife's Utils if a
 * required view is missing, and clears them again in unbind.
 */
package com.obbevel.mygold.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.obbevel.jinmiao.R;
import butterknife.internal.Utils;


public class BottomView_ViewBinding implements Unbinder {
  public BottomView target;

  @UiThread
  public BottomView_ViewBinding(BottomView target, View source) {
    this.target = target;

    // The quoted field names appear only in the error ButterKnife raises when a view is absent or
    // of the wrong type.
    target.tvTabName = Utils.findRequiredViewAsType(source, R.id.tv_tab_name, "field 'tvTabName'", TextView.class);
    target.tabImage = Utils.findRequiredViewAsType(source, R.id.img_tab, "field 'tabImage'", ImageView.class);
    target.redRedDot = Utils.findRequiredView(source, R.id.red_red_dot, "field 'redRedDot'");
  }

  @CallSuper
  @Override
  public void unbind() {
    BottomView target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTabName = null;
    target.tabImage = null;
    target.redRedDot = null;
  }
}
