package app.lottery.dialog;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.mygold.utils.Reporter;

import app.ui.dialog.DialogListener;
import app.util2.TimeUtils;
import f.k.a.a.d_2;
import f.k.a.a.h_2;
import f.k.a.b.a_2;
import f.k.a.c.b_2;

import java.util.Map;

/**
 * Base for lottery popups. A subclass supplies a layout resource and fills it in bindView, which
 * runs once the dialog's view exists.
 */
public abstract class BaseDialog implements View.OnClickListener {
  public AppCompatActivity activity;
  public b_2 listener;
  public View rootView;
  public int layoutRes;
  public DialogListener listener2;
  public long startTime;

  public BaseDialog(AppCompatActivity activity, int layoutRes) {
    this.activity = activity;
    this.layoutRes = layoutRes;
  }

  /**
   * Keeps the built dialog in listener so subclasses can act on it from their click handlers, then
   * reports "doShow".
   */
  public void show() {
    listener =
        b_2.s(activity, layoutRes, new b_2.a_2() {
          @Override public void b(b_2 dialog, View view) {
            onViewReady(dialog, view);
          }
        }).v(false).x(true);
    listener.C();
    report("doShow", null);
  }

  public abstract void bindView(b_2 dialog, View view);

  public <T extends View> T findView(@IdRes int viewId) {
    return rootView.findViewById(viewId);
  }

  /**
   * rootView must be set before bindView, because findView reads it.
   */
  public void onViewReady(b_2 dialog, View view) {
    dialog.A(new h_2() {
      @Override public void a(a_2 dialog) {
        if (listener2 != null) {
          listener2.onShow();
        }
      }
    });
    dialog.z(new d_2() {
      @Override public void onDismiss() {
        if (listener2 != null) {
          listener2.onDismiss();
        }
      }
    });
    this.rootView = view;
    this.bindView(dialog, view);
  }

  // 上报log
  public void report(String action, Map<String, String> params) {
    // Passes the subclass's simple name so events from each dialog can be told apart.
    Reporter.report("", "", startTime, TimeUtils.now(), action, this.getClass().getSimpleName(), params);
  }

  public void setListener(DialogListener listener) {
    this.listener2 = listener;
  }

  public Resources getResources() {
    return activity.getResources();
  }
}
