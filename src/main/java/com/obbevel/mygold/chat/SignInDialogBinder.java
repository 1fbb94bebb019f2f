/*
 * Fills the sign-in result dialog with the server's button text, description, title and amount,
 * and wires its close and main buttons.
 */
package com.obbevel.mygold.chat;

import android.view.View;
import android.widget.TextView;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import com.kongzue.dialog.v3.CustomDialog;
import com.google.common.base.Strings;

public class SignInDialogBinder implements CustomDialog.OnBindView {
    public final SignInCallback callback;
    public final ChatsServiceBackend.GetSignInInfoRes res;

    public SignInDialogBinder(SignInCallback callback, ChatsServiceBackend.GetSignInInfoRes res) {
        this.callback = callback;
        this.res = res;
    }

    @Override
    public void onBind(CustomDialog dialog, View dialogContentView) {
        // The close listener only dismisses; the main button below drives sign-in.
        dialogContentView.findViewById(R.id.close).setOnClickListener(new SignInCloseClickListener(this, dialog));

        TextView button = dialogContentView.findViewById(R.id.button);
        TextView desc = dialogContentView.findViewById(R.id.desc);
        // The title id comes from butterknife.R, unlike the other ids, so the layout must supply
        // it under that resource.
        TextView title = dialogContentView.findViewById(butterknife.R.id.title);
        TextView amount = dialogContentView.findViewById(R.id.amount);

        // Null fields from the server show as empty text.
        button.setText(Strings.nullToEmpty(res.button));
        desc.setText(Strings.nullToEmpty(res.desc));
        title.setText(Strings.nullToEmpty(res.title));
        amount.setText(Strings.nullToEmpty(res.amount));

        // The main button gets this binder, so the handler can reach the result's showAd flag and
        // the originating message.
        button.setOnClickListener(new SignInShowAdClickListener(this, dialog));

    }
}
