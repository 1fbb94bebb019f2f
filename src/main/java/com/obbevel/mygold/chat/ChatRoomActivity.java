/*
 * Hosts ChatRoomFragment full screen with back button and footer shown. It loads the room named by
 * the "type" and "id" Intent extras and finishes the activity when the fragment asks to close.
 */
package com.obbevel.mygold.chat;

import android.os.Bundle;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.ui.BaseFragment;

import app.util2.StatusBarUtils;

public class ChatRoomActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        fullscreen = true;
        // Emptying the bundle before super.onCreate means nothing saved is restored, so the
        // fragment is always set up fresh below.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        StatusBarUtils.apply(this);

        String type = getIntent().getStringExtra("type");
        String id = getIntent().getStringExtra("id");
        // The fragment is declared in the layout, so it exists only after setContentView; the cast
        // needs that view to hold a ChatRoomFragment.
        ChatRoomFragment chatRoomFragment = (ChatRoomFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        chatRoomFragment.setBackButtonVisible(true);
        chatRoomFragment.setFooterVisible(true);
        chatRoomFragment.setCloseListener(fragment -> closeActivity(fragment));
        // type and id may be null if the extras are missing; the third argument is always an empty
        // string here.
        chatRoomFragment.handleData(type, id, "");
    }

    private void closeActivity(BaseFragment fragment) {
        finish();
    }
}
