/*
 * Opens the permission prompt dialog when the chat room's notice bar is tapped, using the room's
 * second title, description and required-permission code.
 */
package com.obbevel.mygold.chat;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.kongzue.dialog.v3.CustomDialog;


public class PermissionClickListener implements View.OnClickListener {
    public final ChatRoomFragment fragment;

    public PermissionClickListener(ChatRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Without room info there is nothing to prompt for, so the notice bar is hidden instead of
        // opening the dialog.
        if (fragment.roomInfo == null) {
            fragment.rootView.findViewById(R.id.note_box).setVisibility(View.GONE);
            return;
        }

        String title = fragment.roomInfo.pmsTitle2;
        String desc = fragment.roomInfo.pmsDesc2;
        int reqPms = fragment.roomInfo.reqPms;
        // The title, description and reqPms values are read at click time and fixed in the binder
        // for the dialog's lifetime.
        CustomDialog.show((AppCompatActivity) fragment.getActivity(), R.layout.dialog_require_notify, new PermissionDialogBinder(this, title, desc, reqPms));
    }
}
