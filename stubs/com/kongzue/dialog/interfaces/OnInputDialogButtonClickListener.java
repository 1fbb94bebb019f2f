// Stand-in for Kongzue DialogV3's OnInputDialogButtonClickListener (com.kongzue.dialog; input button listener),
// written from the callers.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnInputDialogButtonClickListener {
    /** true: the dialog stays open. */
    boolean onClick(BaseDialog dialog, View v, String inputStr);
}
