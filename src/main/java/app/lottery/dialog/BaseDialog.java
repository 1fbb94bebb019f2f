/*
 * Base for full-screen, non-cancelable custom dialogs: a subclass passes a layout id, calls
 * show(), and fills the inflated view in bindView. show() builds the CustomDialog and keeps it in
 * the listener field, whose doDismiss is what subclasses call to close. When the library binds the
 * layout, onViewReady registers show and dismiss callbacks that forward to the optional
 * DialogListener, stores rootView, then hands off to bindView.
 */
package app.lottery.dialog;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.mygold.utils.Reporter;

import app.ui.dialog.DialogListener;
import app.util2.TimeUtils;

import java.util.Map;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.v3.CustomDialog;

public abstract class BaseDialog implements View.OnClickListener {
  public AppCompatActivity activity;
  public CustomDialog listener;
  public View rootView;
  public int layoutRes;
  public DialogListener listener2;
  public long startTime;

  public BaseDialog(AppCompatActivity activity, int layoutRes) {
    this.activity = activity;
    this.layoutRes = layoutRes;
  }

  public void show() {
    listener =
        CustomDialog.build(activity, layoutRes, new CustomDialog.OnBindView() {
          @Override public void onBind(CustomDialog dialog, View view) {
            // Binding happens only when the library inflates the layout, so rootView stays null
            // and findView cannot be used until this runs.
            onViewReady(dialog, view);
          }
        }).setCancelable(false).setFullScreen(true);
    listener.show();
    report("doShow", null);
  }

  public abstract void bindView(CustomDialog dialog, View view);

  public <T extends View> T findView(@IdRes int viewId) {
    return rootView.findViewById(viewId);
  }

  public void onViewReady(CustomDialog dialog, View view) {
    dialog.setOnShowListener(new OnShowListener() {
      @Override public void onShow(com.kongzue.dialog.util.BaseDialog dialog) {
        // listener2 is read when the callback fires, not when it is registered, so a listener set
        // through setListener after show() is still picked up; null means nobody is told.
        if (listener2 != null) {
          listener2.onShow();
        }
      }
    });
    dialog.setOnDismissListener(new OnDismissListener() {
      @Override public void onDismiss() {
        if (listener2 != null) {
          listener2.onDismiss();
        }
      }
    });
    // rootView must be assigned before bindView because subclasses call findView from there.
    this.rootView = view;
    this.bindView(dialog, view);
  }

  // 上报log
  public void report(String action, Map<String, String> params) {
    // Sends the action with this dialog's simple class name, startTime as the start and the
    // current time as the end; every caller here passes null params.
    Reporter.report("", "", startTime, TimeUtils.now(), action, this.getClass().getSimpleName(), params);
  }

  public void setListener(DialogListener listener) {
    this.listener2 = listener;
  }

  public Resources getResources() {
    return activity.getResources();
  }
}
