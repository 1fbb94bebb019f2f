/*
 * Shows a red-packet notice that plays a sound each time it starts. Tapping the content box opens
 * MainActivityV2 with the "from", "action", "param0" and "param1" string extras this screen
 * received, then closes this screen. Any other press closes it without opening anything.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.MainActivityV2;


import app.net.SoundPlayer;
import butterknife.internal.DebouncingOnClickListener;

public class RedpacketToastActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket);

        // The debouncing listener ignores rapid repeat taps, so one tap starts MainActivityV2 only
        // once. A missing extra is passed on as an empty string.
        findViewById(R.id.content_box).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                Intent intent = new Intent(RedpacketToastActivity.this, MainActivityV2.class);
                intent.putExtra("from", getIntent().getExtras().getString("from", ""));
                intent.putExtra("action", getIntent().getExtras().getString("action", ""));
                intent.putExtra("param0", getIntent().getExtras().getString("param0", ""));
                intent.putExtra("param1", getIntent().getExtras().getString("param1", ""));
                startActivity(intent);
                finish();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Passing zero for both animations turns off the transition animation as this screen goes
        // away.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        SoundPlayer.playRedPacketSound(this);
        super.onStart();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity only receives touches that no view has consumed, so these are presses
        // outside the clickable box. Other actions fall through to the default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                finish();
                return true;
        }

        return super.onTouchEvent(event);
    }
}
