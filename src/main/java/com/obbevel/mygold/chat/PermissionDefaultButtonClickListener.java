package com.obbevel.mygold.chat;

import android.view.View;

import com.obbevel.mygold.Application;

import app.core.shared.util2.PermissionHelper;
import f.k.a.c.b_2;
import com.google.common.collect.ImmutableMap;

public class PermissionDefaultButtonClickListener implements View.OnClickListener {
    public final PermissionDialogBinder binder;
    public final b_2 dialog;

    public PermissionDefaultButtonClickListener(PermissionDialogBinder binder, b_2 dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // reqPms 1 requests the runtime permission and 2 requests install permission; any other
        // value is only reported.
        dialog.g();
        binder.listener.fragment.report("onClick1", "requirePermission", ImmutableMap.of("type", binder.reqPms + ""));
        if (binder.reqPms == 1) {
            PermissionHelper.requestPermission(binder.listener.fragment.getActivity());
        } else if (binder.reqPms == 2) {
            Application.doRequireInstallPermission();
        }
    }
}
