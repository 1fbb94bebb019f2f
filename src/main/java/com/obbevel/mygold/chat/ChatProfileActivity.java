/*
 * Opens the chat profile screen full screen, without restoring saved state, and closes it from its
 * close button.
 */
package com.obbevel.mygold.chat;

import android.os.Bundle;
import android.view.View;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;

import app.util2.StatusBarUtils;

public class ChatProfileActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        fullscreen = true;
        // Emptying the bundle before super.onCreate means nothing saved is restored on recreation.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_profile);
        StatusBarUtils.apply(this);

        // The close view is made visible in code, so the layout may start with it hidden.
        findViewById(R.id.close).setVisibility(View.VISIBLE);
        findViewById(R.id.close).setOnClickListener(v -> {
            closeActivity(v);
        });
    }

    private void closeActivity(View v) {
        finish();
    }
}
