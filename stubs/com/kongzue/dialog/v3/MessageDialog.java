// Stand-in for Kongzue DialogV3's MessageDialog (com.kongzue.dialog; message dialog), written from the callers: an
// android.app.AlertDialog with a title, a message and up to two buttons.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.TextInfo;

public class MessageDialog extends BaseDialog {
    private OnDialogButtonClickListener okListener;
    private OnDialogButtonClickListener cancelListener;
    private TextInfo messageTextInfo;
    private TextInfo positiveTextInfo;
    private TextInfo buttonTextInfo;

    public static MessageDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, "确定", null);
    }

    public static MessageDialog show(Context context, CharSequence title, CharSequence message, CharSequence okButton) {
        return show(context, title, message, okButton, null);
    }

    public static MessageDialog show(Context context, CharSequence title, CharSequence message, CharSequence okButton,
                                     CharSequence cancelButton) {
        MessageDialog d = new MessageDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.setPositiveButton(TextUtils.isEmpty(okButton) ? "确定" : okButton, null);
        if (cancelButton != null) builder.setNegativeButton(TextUtils.isEmpty(cancelButton) ? "取消" : cancelButton, null);
        AlertDialog dialog = builder.create();
        d.showDialog(dialog);
        d.wire(dialog.getButton(DialogInterface.BUTTON_POSITIVE), true);
        d.wire(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), false);
        return d;
    }

    private void wire(Button button, boolean ok) {
        if (button == null) return;
        button.setOnClickListener(v -> {
            OnDialogButtonClickListener l = ok ? okListener : cancelListener;
            if (l == null || !l.onClick(this, v)) doDismiss();
        });
    }

    private void restyle() {
        if (!(dialog instanceof AlertDialog)) return;
        AlertDialog d = (AlertDialog) dialog;
        applyText(messageTextInfo, d.findViewById(android.R.id.message));
        applyText(positiveTextInfo, d.getButton(DialogInterface.BUTTON_POSITIVE));
        applyText(buttonTextInfo, d.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public MessageDialog setMessageTextInfo(TextInfo info) {
        messageTextInfo = info;
        restyle();
        return this;
    }

    public MessageDialog setButtonPositiveTextInfo(TextInfo info) {
        positiveTextInfo = info;
        restyle();
        return this;
    }

    public MessageDialog setButtonTextInfo(TextInfo info) {
        buttonTextInfo = info;
        restyle();
        return this;
    }

    public MessageDialog setOkButton(String text) {
        if (dialog instanceof AlertDialog) {
            Button b = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            if (b != null) b.setText(text);
        }
        return this;
    }
}
