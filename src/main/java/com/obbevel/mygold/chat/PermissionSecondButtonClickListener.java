package com.obbevel.mygold.chat;

import android.view.View;

import com.obbevel.jinmiao.R;
import com.tencent.mmkv.MMKV;

import f.k.a.c.b_2;
import com.google.common.collect.ImmutableMap;

public class PermissionSecondButtonClickListener implements View.OnClickListener {
    public final PermissionDialogBinder binder;
    public final b_2 dialog;

    public PermissionSecondButtonClickListener(PermissionDialogBinder binder, b_2 dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.g();
        binder.listener.fragment.report("cancel", "requirePermission", ImmutableMap.of("type", binder.reqPms + ""));
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putLong("checkPermissionTime:" + binder.reqPms, System.currentTimeMillis()).commit();
        ChatRoomFragment.getHintContainer(binder.listener.fragment).findViewById(R.id.note_box).setVisibility(View.GONE);
    }
}
