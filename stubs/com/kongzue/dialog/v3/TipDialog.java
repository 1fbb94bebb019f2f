// Stand-in for Kongzue DialogV3's TipDialog (com.kongzue.dialog; tip/wait dialog), written from the callers: a non-
// cancelable android.app.ProgressDialog with a message; dismiss() closes the one showing.
package com.kongzue.dialog.v3;

import android.app.ProgressDialog;
import android.content.Context;

import com.kongzue.dialog.util.BaseDialog;

public class TipDialog extends BaseDialog {
    private static TipDialog current;

    static TipDialog showWait(Context context, String message) {
        dismiss();
        TipDialog d = new TipDialog();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        d.showDialog(dialog);
        current = d;
        return d;
    }

    /** Closes the tip dialog that is showing, if any. */
    public static void dismiss() {
        if (current != null) {
            current.doDismiss();
            current = null;
        }
    }
}
