/*
 * Handles the permission dialog's main button: it closes the dialog, reports the click and starts
 * the request that matches the permission code.
 */
package com.obbevel.mygold.chat;

import android.view.View;

import com.obbevel.mygold.Application;

import app.util2.PermissionHelper;
import com.kongzue.dialog.v3.CustomDialog;
import com.google.common.collect.ImmutableMap;

public class PermissionDefaultButtonClickListener implements View.OnClickListener {
    public final PermissionDialogBinder binder;
    public final CustomDialog dialog;

    public PermissionDefaultButtonClickListener(PermissionDialogBinder binder, CustomDialog dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.doDismiss();
        binder.listener.fragment.report("onClick1", "requirePermission", ImmutableMap.of("type", binder.reqPms + ""));
        // Code 1 starts a permission request through PermissionHelper, and code 2 asks for install
        // permission. Any other code only closes the dialog and reports.
        if (binder.reqPms == 1) {
            PermissionHelper.requestPermission(binder.listener.fragment.getActivity());
        } else if (binder.reqPms == 2) {
            Application.doRequireInstallPermission();
        }
    }
}
