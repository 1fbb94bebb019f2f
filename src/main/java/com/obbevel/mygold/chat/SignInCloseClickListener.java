/*
 * Closes the sign-in dialog when its close view is tapped, without signing in or reporting.
 */
package com.obbevel.mygold.chat;

import android.view.View;
import com.kongzue.dialog.v3.CustomDialog;


public class SignInCloseClickListener implements View.OnClickListener {
    public final SignInDialogBinder binder;
    public final CustomDialog dialog;

    public SignInCloseClickListener(SignInDialogBinder binder, CustomDialog dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog is dismissed; the binder is kept but not used here.
        dialog.doDismiss();
    }
}
