/*
 * Handles the permission dialog's secondary button as a decline: it closes the dialog, reports a
 * cancel, stores the decline time and hides the notice bar.
 */
package com.obbevel.mygold.chat;

import android.view.View;

import com.obbevel.jinmiao.R;
import com.tencent.mmkv.MMKV;

import com.kongzue.dialog.v3.CustomDialog;
import com.google.common.collect.ImmutableMap;

public class PermissionSecondButtonClickListener implements View.OnClickListener {
    public final PermissionDialogBinder binder;
    public final CustomDialog dialog;

    public PermissionSecondButtonClickListener(PermissionDialogBinder binder, CustomDialog dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.doDismiss();
        binder.listener.fragment.report("cancel", "requirePermission", ImmutableMap.of("type", binder.reqPms + ""));
        // Unlike the close button, this key uses the reqPms captured at dialog open, for example
        // "checkPermissionTime:1". It works even when room info has since become null.
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putLong("checkPermissionTime:" + binder.reqPms, System.currentTimeMillis()).commit();
        binder.listener.fragment.rootView.findViewById(R.id.note_box).setVisibility(View.GONE);
    }
}
