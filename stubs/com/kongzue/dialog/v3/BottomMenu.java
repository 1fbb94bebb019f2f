// Stand-in for Kongzue DialogV3's BottomMenu (com.kongzue.dialog; bottom menu), written from the callers: an
// android.app.AlertDialog list at the bottom of the screen with a cancel button.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;

import java.util.List;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class BottomMenu extends BaseDialog {
    private OnDialogButtonClickListener cancelListener;

    public static BottomMenu show(Context context, List<? extends CharSequence> items, OnMenuItemClickListener listener) {
        return show(context, items.toArray(new CharSequence[0]), listener);
    }

    public static BottomMenu show(Context context, CharSequence[] items, OnMenuItemClickListener listener) {
        BottomMenu menu = new BottomMenu();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(items, (di, which) -> {
                    if (listener != null) listener.onClick(String.valueOf(items[which]), which);
                })
                .setNegativeButton("取消", null)
                .create();
        if (dialog.getWindow() != null) dialog.getWindow().setGravity(Gravity.BOTTOM);
        menu.showDialog(dialog);
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancel != null) cancel.setOnClickListener(v -> {
            if (menu.cancelListener == null || !menu.cancelListener.onClick(menu, v)) menu.doDismiss();
        });
        return menu;
    }

    public BottomMenu setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public BottomMenu setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public BottomMenu setTitle(CharSequence title) {
        if (dialog != null) dialog.setTitle(title);
        return this;
    }
}
