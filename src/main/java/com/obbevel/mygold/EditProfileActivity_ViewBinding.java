/*
 * Binds EditProfileActivity's annotated views and click handlers. The constructor looks up the
 * three fields and wires the phone and real-name rows to the activity's onClick through debouncing
 * listeners. It keeps the row views so unbind can detach them, and unbind clears everything once.
 */
package com.obbevel.mygold;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.obbevel.jinmiao.R;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;


public class EditProfileActivity_ViewBinding implements Unbinder {
  public EditProfileActivity target;

  public View bindPhoneView;

  public View realNameView;

  /**
   * The findRequired calls throw if an id is missing or has the wrong type, so the layout must
   * contain all five ids.
   */
  @UiThread
  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    this.target = target;

    View view;
    target.tvBindPhone = Utils.findRequiredViewAsType(source, R.id.tv_bind_phone, "field 'tvBindPhone'", TextView.class);
    target.tvHasRealName = Utils.findRequiredViewAsType(source, R.id.tv_has_real_name, "field 'tvHasRealName'", TextView.class);
    target.imgRealName = Utils.findRequiredViewAsType(source, R.id.img_real_name, "field 'imgRealName'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_bind_phone, "method 'onClick'");
    bindPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_real_name, "method 'onClick'");
    realNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind fails fast with IllegalStateException.
    this.target = null;

    target.tvBindPhone = null;
    target.tvHasRealName = null;
    target.imgRealName = null;

    bindPhoneView.setOnClickListener(null);
    bindPhoneView = null;
    realNameView.setOnClickListener(null);
    realNameView = null;
  }
}
