/*
 * Fills TimerView's four annotated view fields from a source view hierarchy and clears them again
 * on unbind; ButterKnife.bind in TimerView locates this class through the library's _ViewBinding
 * naming convention. Each instance can be unbound once.
 */
package com.obbevel.mygold;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.obbevel.jinmiao.R;

public class TimerView_ViewBinding implements Unbinder {
  public TimerView target;

  @UiThread
  public TimerView_ViewBinding(TimerView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted field name goes into that error message.
    target.imageLoading = Utils.findRequiredViewAsType(source, R.id.image_loading, "field 'imageLoading'", LottieAnimationView.class);
    target.completeView = Utils.findRequiredViewAsType(source, R.id.image_complete, "field 'completeView'", LottieAnimationView.class);
    target.nlView = Utils.findRequiredViewAsType(source, R.id.image_nl, "field 'nlView'", LottieAnimationView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    TimerView target = this.target;
    // A second unbind throws, because target is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageLoading = null;
    target.completeView = null;
    target.nlView = null;
    target.textView = null;
  }
}
