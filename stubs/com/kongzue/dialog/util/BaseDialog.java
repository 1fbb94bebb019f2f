// Stand-in for Kongzue DialogV3's BaseDialog (com.kongzue.dialog; base class), written from the callers: it owns one
// android.app.Dialog, calls the show and dismiss listeners, and closes it.
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;

public abstract class BaseDialog {
    protected Dialog dialog;
    /** true between show and dismiss. */
    public boolean showing;
    protected OnShowListener onShowListener;
    protected OnDismissListener onDismissListener;

    /** Wires the listeners to the dialog and shows it. */
    protected void showDialog(Dialog d) {
        dialog = d;
        d.setOnShowListener(di -> {
            showing = true;
            if (onShowListener != null) onShowListener.onShow(this);
        });
        d.setOnDismissListener(di -> {
            showing = false;
            if (onDismissListener != null) onDismissListener.onDismiss();
        });
        d.show();
    }

    public void doDismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    protected static void applyText(TextInfo info, View view) {
        if (info != null && view instanceof TextView) info.apply((TextView) view);
    }

    protected static void applyInput(InputInfo info, EditText edit) {
        if (info != null) info.apply(edit);
    }
}
