// Stand-in for Kongzue DialogV3's WaitDialog (com.kongzue.dialog; wait dialog), written from the callers.
package com.kongzue.dialog.v3;

import android.content.Context;

public class WaitDialog {
    public static TipDialog show(Context context, String message) {
        return TipDialog.showWait(context, message);
    }
}
