/*
 * Handles the close button of the permission dialog by recording a dismissal time, hiding the
 * notice bar, closing the dialog and reporting a cancel.
 */
package com.obbevel.mygold.chat;

import android.view.View;

import com.obbevel.jinmiao.R;
import com.tencent.mmkv.MMKV;

import com.kongzue.dialog.v3.CustomDialog;
import com.google.common.collect.ImmutableMap;

public class PermissionCloseButtonClickListener implements View.OnClickListener {
    public final PermissionDialogBinder binder;
    public final CustomDialog dialog;

    public PermissionCloseButtonClickListener(PermissionDialogBinder binder, CustomDialog dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ChatRoomFragment fragment = binder.listener.fragment;
        // With no room info, the dialog stays open and nothing is recorded.
        if (fragment.roomInfo == null) {
            return;
        }
        // The key is built from the room's current reqPms, for example "checkPermissionTime:2".
        // The value is the current epoch time in milliseconds, committed synchronously in
        // multi-process mode.
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putLong("checkPermissionTime:" + fragment.roomInfo.reqPms, System.currentTimeMillis()).commit();
        fragment.rootView.findViewById(R.id.note_box).setVisibility(View.GONE);
        dialog.doDismiss();
        // The report uses the reqPms captured when the dialog opened.
        fragment.report("cancel", "requirePermission", ImmutableMap.of("type", binder.reqPms + ""));
    }
}
