// Stand-in for Kongzue DialogV3's CustomDialog (com.kongzue.dialog; custom-layout dialog), written from the callers:
// it inflates the given layout into an android.app.Dialog, hands the view to OnBindView, and calls the show, dismiss
// and back-key listeners.
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {
    public interface OnBindView {
        void onBind(CustomDialog dialog, View view);
    }

    private final Activity activity;
    private final int layoutId;
    private final OnBindView listener;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean fullScreen;
    private int styleId;
    private OnBackClickListener onBackClickListener;

    private CustomDialog(Activity activity, int layoutId, OnBindView listener) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    /** Builds the dialog; show() shows it. */
    public static CustomDialog build(Activity activity, int layoutId, OnBindView listener) {
        return new CustomDialog(activity, layoutId, listener);
    }

    public static CustomDialog show(Activity activity, int layoutId, OnBindView listener) {
        CustomDialog d = build(activity, layoutId, listener);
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
        if (listener != null) listener.onBind(this, view);
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        showDialog(d);
        return this;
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

    public CustomDialog setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public CustomDialog setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
        return this;
    }
}
