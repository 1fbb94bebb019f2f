// Stand-in for Kongzue DialogV3's InputDialog (com.kongzue.dialog; input dialog), written from the callers: an
// android.app.AlertDialog with an EditText; the OK listener gets the text.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.InputInfo;

public class InputDialog extends BaseDialog {
    private EditText edit;
    private OnInputDialogButtonClickListener okListener;

    public static InputDialog show(Context context, CharSequence title, CharSequence message, CharSequence okButton,
                                   CharSequence cancelButton) {
        InputDialog d = new InputDialog();
        d.edit = new EditText(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setView(d.edit)
                .setPositiveButton(okButton, null).setNegativeButton(cancelButton, null);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        AlertDialog dialog = builder.create();
        d.showDialog(dialog);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (ok != null) ok.setOnClickListener(v -> {
            if (d.okListener == null || !d.okListener.onClick(d, v, d.edit.getText().toString())) d.doDismiss();
        });
        return d;
    }

    public InputDialog setInputInfo(InputInfo info) {
        applyInput(info, edit);
        return this;
    }

    public InputDialog setOnOkButtonClickListener(OnInputDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }
}
