/*
 * Handles the sign-in dialog's main button: when the result asks for an ad it records the ad
 * context and shows a reward ad. Otherwise it signs in at once.
 */
package com.obbevel.mygold.chat;

import android.view.View;
import android.widget.Toast;

import app.ad.RewardAdManager;
import app.net.RewardHelper;
import com.kongzue.dialog.v3.CustomDialog;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

public class SignInShowAdClickListener implements View.OnClickListener {
    public final SignInDialogBinder binder;
    public final CustomDialog dialog;

    public SignInShowAdClickListener(SignInDialogBinder binder, CustomDialog dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first in both branches, so a second tap cannot repeat the
        // sign-in.
        dialog.doDismiss();

        if (binder.res.showAd) {
            // The ad info holds the room and message context, for example roomType "group", roomId
            // "42", msgId "17", msgUid as the sender. Null strings become empty, and msgId comes
            // from the message offset.
            RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(binder.callback.fragment.roomType),
                    "roomId", Strings.nullToEmpty(binder.callback.fragment.roomId),
                    "msgId", "" + binder.callback.message.offset,
                    "msgUid", Strings.nullToEmpty(binder.callback.message.from)
            ));
            Toast toast = RewardAdManager.showHint(binder.callback.fragment.getActivity());
            // adPending is set before showAd, so the flag is already on when any ad callback runs.
            binder.callback.fragment.adPending = true;
            // The hint toast is handed to the callback, which cancels it when the ad shows or
            // completes.
            RewardAdManager.showAd(binder.callback.fragment.getActivity(), "", new SignInAdCallback(this, toast));

        } else {
            // Without an ad, sign-in runs right away with the same message and result that the ad
            // error path uses.
            binder.callback.fragment.signIn(binder.callback.message, binder.res);
        }
    }
}
