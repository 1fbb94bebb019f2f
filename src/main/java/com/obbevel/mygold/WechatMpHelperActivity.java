/*
 * Shows a helper screen built from a JSON "config" intent extra, which Gson parses into Config.
 * Each non-empty Config field fills the toolbar title, the name text or one of two images loaded
 * through the shared Picasso instance. The copy button puts config.id on the clipboard. The OK
 * button copies it too, then launches the app with package com.tencent.mm when a launch intent
 * exists, and finishes in either case. Each of the three click handlers first sends an event
 * through report.
 */
package com.obbevel.mygold;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.obbevel.jinmiao.R;

import ui.click.ClickCallback;

import app.util2.NetworkConfig;
import app.util2.ToastUtils;
import com.google.common.base.Strings;


public class WechatMpHelperActivity extends BaseActivity {

    /**
     * Gson fills these fields by matching JSON keys to field names, so an absent key leaves its
     * field null, and onCreate applies each display field only when it is non-empty.
     */
    public static class Config {
        public String id;
        public String title;
        public String name;
        public String icon;
        public String image;
    }

    public Config config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_mp_helper);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        String configString = getIntent().getStringExtra("config");

        // config is parsed before any view reads it, and the click handlers below read config.id
        // from this same instance at click time rather than copying it now.
        config = new Gson().fromJson(configString, Config.class);
        if (!Strings.isNullOrEmpty(config.title)) {
            TextView titleView = findViewById(R.id.toolbar_title);
            titleView.setText(config.title);
        }

        if (!Strings.isNullOrEmpty(config.title)) {
            TextView titleView = findViewById(R.id.toolbar_title);
            titleView.setText(config.title);
        }
        if (!Strings.isNullOrEmpty(config.name)) {
            TextView nameView = findViewById(R.id.name);
            nameView.setText(config.name);
        }

        if (!Strings.isNullOrEmpty(config.icon)) {
            ImageView iconView = findViewById(butterknife.R.id.icon);
            // Picasso loads asynchronously, so the image appears some time after onCreate has
            // returned.
            NetworkConfig.getPicasso().load(config.icon)
                    .into(iconView);
        }

        if (!Strings.isNullOrEmpty(config.image)) {
            ImageView imageView = findViewById(com.kwad.sdk.R.id.image);
            NetworkConfig.getPicasso().load(config.image)
                    .into(imageView);
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("click", "close", null);
                WechatMpHelperActivity.this.finish();
            }
        });

        findViewById(R.id.copy).setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                report("copy", "gotoWechat", null);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String id = config.id;
                // The id serves as both the clip label and the copied text.
                ClipData clip = ClipData.newPlainText(id, id);
                clipboard.setPrimaryClip(clip);
                ToastUtils.show(WechatMpHelperActivity.this, "复制成功");
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                report("click", "gotoWechat", null);
                // A clipboard failure is caught and printed so that the app launch and finish
                // below still run.
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    String id = config.id;
                    ClipData clip = ClipData.newPlainText(id, id);
                    clipboard.setPrimaryClip(clip);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                PackageManager packageManager = getPackageManager();
                // The launch intent is null when no installed app has this package, and then only
                // finish runs.
                Intent intent2 = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                // WeChat may not be installed
                if (intent2 != null) {
                    // Rather than starting intent2 as returned, a fresh MAIN/LAUNCHER intent is
                    // aimed at the same component, and FLAG_ACTIVITY_NEW_TASK starts it in its own
                    // task.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(intent2.getComponent());
                    WechatMpHelperActivity.this.startActivity(intent);
                }
                // The helper closes whether or not the other app was started.
                WechatMpHelperActivity.this.finish();
            }
        });

        afterSetup();
    }

    public final void afterSetup() {

    }
}
