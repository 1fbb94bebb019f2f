/*
 * Shows a full-screen, translucent welcome screen with one login target and two policy links.
 * Tapping login reports the click, calls the base class's silent login and closes this screen
 * without waiting for a result. Each policy link opens PrivacyWebActivity with a "url" extra.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.obbevel.jinmiao.R;

import ui.click.ClickCallback;

public class WelcomeActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so its value is already in place while the base
        // class's onCreate runs.
        baseSetupEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        // The window format and flags are applied after the layout is set, on this activity's own
        // window.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT), so older devices skip it and
        // keep just the fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        findViewById(R.id.withDrawLayout).setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                report("loginWechat", "click", null);
                loginWithWechatSilent();
                // The screen finishes right after starting the login, so the login result is
                // handled outside this activity.
                WelcomeActivity.this.finish();
            }
        });

        findViewById(R.id.user_policy).setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                report("click", "userpolicy", null);
                // Both policy handlers build the same kind of intent and differ only in the page
                // URL and the report label.
                Intent intent = new Intent(WelcomeActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.policy-site.example/html/user-policy.html");
                startActivity(intent);
            }
        });
        findViewById(R.id.privacy_policy).setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                report("click", "privacypolicy", null);
                Intent intent = new Intent(WelcomeActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.policy-site.example/html/privacy-policy.html");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public long timestamp = 0;
}
