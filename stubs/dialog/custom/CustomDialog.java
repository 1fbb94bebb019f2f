// Stand-in for the dialog library's custom-layout dialog (DialogV3 CustomDialog), written from the callers: it
// inflates the given layout into an android.app.Dialog, hands the view to OnViewCreatedListener, and calls the
// show, dismiss and back-key listeners.
package dialog.custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import dialog.listener.DismissListener;
import dialog.listener.OnBackClickListener;
import dialog.listener.OnShowListener;
import dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {
    public interface OnViewCreatedListener {
        void onDialogViewCreated(CustomDialog dialog, View view);
    }

    private final Activity activity;
    private final int layoutId;
    private final OnViewCreatedListener listener;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean fullScreen;
    private int styleId;
    private OnBackClickListener onBackClickListener;

    private CustomDialog(Activity activity, int layoutId, OnViewCreatedListener listener) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    /** Builds the dialog; show() shows it. */
    public static CustomDialog create(Activity activity, int layoutId, OnViewCreatedListener listener) {
        return new CustomDialog(activity, layoutId, listener);
    }

    public static CustomDialog show(Activity activity, int layoutId, OnViewCreatedListener listener) {
        CustomDialog d = create(activity, layoutId, listener);
        d.show();
        return d;
    }

    public CustomDialog show() {
        if (activity.isFinishing()) return this;
        Dialog d = styleId != 0 ? new Dialog(activity, styleId) : new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        d.setContentView(view);
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (fullScreen) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        d.setOnKeyListener((di, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && onBackClickListener != null && onBackClickListener.onBackClick());
        dialog = d;
        if (listener != null) listener.onDialogViewCreated(this, view);
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        showDialog(d);
        return this;
    }

    public void dismiss() {
        doDismiss();
    }

    public CustomDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
        return this;
    }

    public CustomDialog setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        if (dialog != null) dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CustomDialog setCustomDialogStyleId(int styleId) {
        this.styleId = styleId;
        return this;
    }

    public CustomDialog setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public CustomDialog setOnShowListener(OnShowListener listener) {
        this.onShowListener = listener;
        return this;
    }

    public CustomDialog setOnDismissListener(DismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public CustomDialog setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
        return this;
    }
}
