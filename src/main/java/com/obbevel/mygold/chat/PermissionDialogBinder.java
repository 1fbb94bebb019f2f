/*
 * Fills the permission dialog's title and description as HTML and wires its three buttons. Each
 * button listener gets this binder, which gives access to the required-permission code and,
 * through the original click listener, to the chat fragment.
 */
package com.obbevel.mygold.chat;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.R;

import com.kongzue.dialog.v3.CustomDialog;
import com.google.common.base.Strings;

public class PermissionDialogBinder implements CustomDialog.OnBindView {

    public final String title;
    public final String desc;
    public final int reqPms;
    /**
     * The listener is the route back to ChatRoomFragment for the button handlers.
     */
    public final PermissionClickListener listener;

    public PermissionDialogBinder(PermissionClickListener listener, String title, String desc, int reqPms) {
        this.listener = listener;
        this.title = title;
        this.desc = desc;
        this.reqPms = reqPms;
    }

    @Override
    public void onBind(CustomDialog dialog, View dialogContentView) {
        // The title id comes from butterknife.R while the other ids come from the app's R, so the
        // dialog layout must hold views under both.
        TextView titleView = dialogContentView.findViewById(R.id.title);
        // nullToEmpty makes a null title or description show as empty text rather than reach
        // Html.fromHtml as null.
        titleView.setText(Html.fromHtml(Strings.nullToEmpty(title)));
        TextView descView = dialogContentView.findViewById(com.obbevel.jinmiao.R.id.desc);
        descView.setText(Html.fromHtml(Strings.nullToEmpty(desc)));

        // All three listeners share this binder and the same dialog, so each one can dismiss it.
        dialogContentView.findViewById(com.obbevel.jinmiao.R.id.second_btn).setOnClickListener(new PermissionSecondButtonClickListener(this, dialog));
        dialogContentView.findViewById(com.obbevel.jinmiao.R.id.default_btn).setOnClickListener(new PermissionDefaultButtonClickListener(this, dialog));
        dialogContentView.findViewById(com.obbevel.jinmiao.R.id.close_button).setOnClickListener(new PermissionCloseButtonClickListener(this, dialog));

    }
}
