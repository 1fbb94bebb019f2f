package com.obbevel.mygold.chat;

import android.view.View;

import f.k.a.c.b_2;

/**
 * Click handler for the sign-in dialog's close view; it acts only on the dialog.
 */
public class SignInCloseClickListener implements View.OnClickListener {
    public final SignInDialogBinder binder;
    public final b_2 dialog;

    public SignInCloseClickListener(SignInDialogBinder binder, b_2 dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.g();
    }
}
