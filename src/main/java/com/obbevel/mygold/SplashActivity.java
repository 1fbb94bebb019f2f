/*
 * Gates app start on a stored privacy consent, then initialises SDKs and remote config and either
 * shows a full-screen splash ad or moves on to the main screen. onCreate shows the privacy dialog
 * when consent is missing; accepting it, or an earlier consent, leads to
 * requestPermissionThenInit, which throttles repeat splashes, calls init and arms a 10-second
 * fallback jump. init picks the path: load the ad once the mediation config is ready, or wait for
 * the config event handled by onConfigGot, which may show a preference dialog first. Every exit
 * runs through goToMainActivity, while the paused and adShown flags hold back navigation until the
 * activity is visible again.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.drama.SexDramaModel;
import com.obbevel.mygold.service.AppServer;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import ui.click.ClickCallback;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import app.ad.EcpmInfoJson;
import app.ad.EcpmLoadRank;
import app.util2.LocationHelper;
import app.util2.DeviceInfo;
import app.util2.DialogHelper;
import app.util2.SettingsUtils;
import app.net.RewardHelper;
import app.event.ApiHeaders;
import app.util2.ScreenUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.kongzue.dialog.v3.CustomDialog;

public class SplashActivity extends BaseActivity {

    /**
     * Read from the "from_main" extra; when true, leaving only finishes this screen, so control
     * returns to the screen that opened it instead of starting a new main screen.
     */
    public boolean fromMain = false;
    /**
     * Fallback navigation that requestPermissionThenInit posts for 10 s later, so the splash
     * cannot hang if no ad or config callback arrives.
     */
    public Runnable jumpRunnable;
    public Handler handler;
    /**
     * Set once the ad has shown, been skipped or been dismissed; onResume checks it to leave if
     * the ad ended while the activity was paused.
     */
    public boolean adShown = false;
    public String param2 = "";
    public String param3 = "";
    public FrameLayout splashContainer;
    public GMSplashAd splashAd;

    public String param1 = "";
    public int splashTimeout = 1000;

    public long startTime = 0;
    /**
     * True between onPause and onResume; ad skip and dismiss callbacks do not navigate while it is
     * set and leave that to onResume.
     */
    public boolean paused = false;

    /**
     * Clears every pending handler message first, so the 10-second fallback cannot start a second
     * navigation after this one. If the activity is already finishing or destroyed, it only
     * finishes.
     */
    public final void goToMainActivity() {
        handler.removeCallbacksAndMessages(null);
        if (fromMain || isDestroyed() || isFinishing()) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivityV2.class);
            startActivity(intent);
            finish();
        }
    }

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * An empty ad unit id skips the ad entirely. Otherwise it attaches the listener, builds the
     * slot, loads the ad and shows it in splashContainer on success; load failure and timeout both
     * go straight on.
     */
    public final void loadSplashAd() {
        String splashId = AppServer.getConfig(this).mSplashAd;
        if (Strings.isNullOrEmpty(splashId)) {
            goToMainActivity();
            return;
        }

        splashContainer.getLayoutParams();
        getResources().getConfiguration();

        splashAd = new GMSplashAd(this, splashId);
        splashAd.setAdSplashListener(new GMSplashAdListener() {
            @Override
            public void onAdClicked() {
                report("onAdClick", "ToponSplashAd", ImmutableMap.of("info", EcpmInfoJson.buildEcpmJson(splashAd.getShowEcpm(), "Splash", splashId)));
            }

            @Override
            public void onAdDismiss() {
                report("onAdDismiss", "ToponSplashAd", ImmutableMap.of("info", EcpmInfoJson.buildEcpmJson(splashAd.getShowEcpm(), "Splash", splashId)));
                // Dismissal while paused only records adShown; onResume then performs the
                // navigation.
                adShown = true;
                if (!isPaused()) runOnUiThread(() -> goToMainActivity());
            }

            @Override
            public void onAdShow() {
                RewardHelper.setAdInfo(null);
                RewardHelper.recordAdShown(EcpmInfoJson.buildEcpmJson(splashAd.getShowEcpm(), "Splash", splashId));
                adShown = true;
                // Removes the pending fallback so the 10-second timer cannot cut the ad short once
                // it is on screen.
                handler.removeCallbacksAndMessages(null);
                report("onAdShow", "ToponSplashAd", ImmutableMap.of("info", EcpmInfoJson.buildEcpmJson(splashAd.getShowEcpm(), "Splash", splashId)));
            }

            @Override
            public void onAdShowFail(@NonNull AdError adError) {
            }

            @Override
            public void onAdSkip() {
                report("onAdSkip", "ToponSplashAd", ImmutableMap.of("info", EcpmInfoJson.buildEcpmJson(splashAd.getShowEcpm(), "Splash", splashId)));
                adShown = true;
                if (!isPaused()) runOnUiThread(() -> goToMainActivity());
            }
        });

        // Requests an ad sized to the full screen, with a 5000 ms load timeout and the ad object
        // attached under "ref" for bid ranking.
        GMAdSlotSplash mSplash = new GMAdSlotSplash.Builder()
                //广告期望图片大小
                .setImageAdSize(UIUtils.getScreenWidth(SplashActivity.this), UIUtils.getScreenHeight(SplashActivity.this))
                //是否预加载
                .setSplashPreLoad(true)
                //广告静音模式
                .setMuted(false)
                //广告初始音量
                .setVolume(1)
                .setTimeOut(5000)
                //是否上报广告竞价结果
                .setBidNotify(true)
                .setExtraObject("ref", new EcpmLoadRank(splashAd))
                .build();
        splashAd.loadAd(mSplash, new GMSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadFail(@NonNull AdError adError) {
                report("onSplashAdLoadFail", "SplashAd", ImmutableMap.of("error", Strings.nullToEmpty(adError.toString())));
                goToMainActivity();
            }

            @Override
            public void onSplashAdLoadSuccess() {
                splashAd.showAd(SplashActivity.this.splashContainer);
            }

            @Override
            public void onAdLoadTimeout() {
                report("onAdLoadTimeout", "SplashAd", null);
                // Navigation is run on the UI thread because it starts an activity and finishes
                // this one.
                runOnUiThread(() -> goToMainActivity());
            }
        });
    }

    public FrameLayout bottomContainer;
    public int closeMargin;
    public TextView closeButton;

    /**
     * Static, so it outlives single activity instances in the same process;
     * requestPermissionThenInit uses it to skip the ad when the splash ran less than 3 minutes
     * ago.
     */
    public static long lastShowTime;

    public static long getLastShowTime() {
        return lastShowTime;
    }

    /**
     * True when remote config holds a splash ad unit id, the same check loadSplashAd makes.
     */
    public static boolean hasAdConfig(Context context) {
        return !Strings.isNullOrEmpty(AppServer.getConfig(context).mSplashAd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already false while the base class runs its
        // own onCreate.
        baseSetupEnabled = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        bottomContainer = findViewById(R.id.bottom);

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("click", "clickBottomJump", null);
                goToMainActivity();
            }
        });

        closeMargin = ScreenUtils.dp2px(80.0F);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMainActivity();
            }
        });

        splashContainer = findViewById(R.id.splash_container);

        fromMain = getIntent().getBooleanExtra("from_main", false);
        handler = new Handler();
        jumpRunnable = () -> goToMainActivity();
        LocationHelper.fetchAndSaveLocation(this);

        Intent intent = getIntent();
        // getStringExtra returns null for a missing key, so these fields can become null despite
        // their empty defaults.
        param1 = getIntent().getStringExtra("parm1");
        param2 = getIntent().getStringExtra("parm2");
        param3 = getIntent().getStringExtra("parm3");

        // A stored 0 or a missing key means consent was never given; multi-process mode lets other
        // processes of the app read the same flag.
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed", 0) == 0) {
            showPrivacyDialog();
        } else {
            requestPermissionThenInit();
        }
    }

    /**
     * Non-cancelable two-page dialog: page 1 links to the policy pages and offers agreement, its
     * close button flips to page 2, and page 2 can go back or quit the app without consenting.
     */
    public final void showPrivacyDialog() {
        report("show", "showPrivacyDialog", null);
        CustomDialog.show(this, R.layout.dialog_privacy, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View view) {
                SettingsUtils.saveFlag("xxqMac", getApplicationContext());
                dialog.setCancelable(false);

                view.findViewById(R.id.privacy_detail_btn).setOnClickListener(new ClickCallback() {
                    @Override
                    public void onClicked(final View view) {
                        report("privacy_detail_btn", "showPrivacyDialog", null);
                        Intent intent = new Intent(SplashActivity.this, PrivacyWebActivity.class);
                        intent.putExtra("url", "https://www.policy-site.example/html/privacy-policy.html");
                        startActivity(intent);
                    }
                });

                view.findViewById(R.id.user_policy_btn).setOnClickListener(new ClickCallback() {
                    @Override
                    public void onClicked(final View view) {
                        report("user_policy_btn", "showPrivacyDialog", null);
                        Intent intent = new Intent(SplashActivity.this, PrivacyWebActivity.class);
                        intent.putExtra("url", "https://www.policy-site.example/html/user-policy.html");
                        startActivity(intent);
                    }
                });

                View.OnClickListener lister = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shared by both agree buttons: stores 1 in the consent flag, logs the
                        // value read back, dismisses the dialog and continues start-up.
                        report("privacyAgreed", "showPrivacyDialog", null);
                        //允许获取隐私信息
                        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("privacyAgreed", 1);
                        Log.i("xxq", "privacyAgreed: " + MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeInt("privacyAgreed", 0));
                        dialog.doDismiss();
                        SplashActivity.this.requestPermissionThenInit();
                    }
                };
                view.findViewById(R.id.default_btn2).setOnClickListener(lister);
                view.findViewById(R.id.default_btn).setOnClickListener(lister);

                view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        report("close_btn", "showPrivacyDialog", null);
                        view.findViewById(R.id.page_1).setVisibility(View.GONE);
                        view.findViewById(R.id.page_2).setVisibility(View.VISIBLE);
                    }
                });

                view.findViewById(R.id.return_to_page1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        report("return_to_page1", "showPrivacyDialog", null);
                        view.findViewById(R.id.page_1).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.page_2).setVisibility(View.GONE);
                    }
                });

                view.findViewById(R.id.close_btn2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        report("close_btn2", "showPrivacyDialog", null);
                        // Declining on the second page finishes the activity, so no SDK start-up
                        // or ad runs without consent.
                        finish();
                    }
                });
            }
        }).setOnDismissListener(SettingsUtils::onDialogDismiss);
    }

    /**
     * Clears the fallback so the 10-second timer does not close the screen under the open dialog,
     * and records that the dialog was shown so onConfigGot will not offer it again; the main
     * screen opens when the dialog runs its callback.
     */
    public final void showSexSelectDialog(SexDramaModel hobbyToast) {
        handler.removeCallbacksAndMessages(null);
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("hasShowSexSelectedDialog", true);
        DialogHelper.showSexSelectedDialog(this, hobbyToast, new Runnable() {
            @Override
            public void run() {
                goToMainActivity();
            }
        });
    }

    /**
     * Config is fetched at once when an OAID is already stored; otherwise the first fetch waits
     * 3000 ms. The asynchronous OAID lookup stores any non-empty result and fetches config again,
     * so config can be requested more than once.
     */
    public final void init() {
        Application.get().initSDKs();
        if (Strings.isNullOrEmpty(DeviceInfo.getOaid(getApplicationContext()))) {
            new Handler().postDelayed(() -> AppServer.initConfig(), 3000);
        } else {
            AppServer.initConfig();
        }
        UMConfigure.getOaid(getApplicationContext(), new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(oaid)) {
                        DeviceInfo.saveOaid(SplashActivity.this, Strings.nullToEmpty(oaid));
                    }
                    if (AppServer.getConfig(AppServer.getApp()).enableYuwan) {
                        boolean yuwanInited = Application.get().yuwanInited;
                    }
                    AppServer.initConfig();
                });
            }
        });

        adShown = false;
        // Routing happens only when no video splash ad is configured; otherwise the 10-second
        // fallback leaves the screen.
        if (Strings.isNullOrEmpty(AppServer.getConfig(this).videoSplashAd)) {
            if (!Strings.isNullOrEmpty(AppServer.getConfig(this).mSplashAd)) {
                // If the mediation config is not loaded yet, a one-shot callback loads the ad as
                // soon as it arrives.
                if (GMMediationAdSdk.configLoadSuccess()) {
                    loadSplashAd();
                } else {
                    GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                        @Override
                        public void configLoad() {
                            //load后需要移除监听
                            GMMediationAdSdk.unregisterConfigCallback(this);
                            // loadSplashAd reads views and shows the ad, so it is moved onto the
                            // UI thread.
                            runOnUiThread(() -> loadSplashAd());
                        }
                    });
                }
            } else if (this.configGot) {
                // No ad configured: leave now if the config event has already arrived, otherwise
                // set waitingForConfig so onConfigGot handles the exit.
                goToMainActivity();
            } else {
                this.waitingForConfig = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops the pending fallback so it does not run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Handshake with init: configGot records that the config event arrived, waitingForConfig that
     * init is waiting on it to decide the exit.
     */
    public boolean configGot = false;
    public boolean waitingForConfig = false;

    /**
     * Sticky, so an event posted before this subscriber was registered is still delivered. Only
     * acts when init is waiting: shows the preference dialog if the config offers one and it has
     * not been shown before, otherwise goes to the main screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConfigGot(ApiHeaders event) {
        this.configGot = true;
        if (this.waitingForConfig) {
            this.waitingForConfig = false;
            boolean alreadyQuestioned = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("hasShowSexSelectedDialog", false);
            SexDramaModel sexDramaModel = AppServer.getConfig(this).hobbyToast;
            if (sexDramaModel != null && !alreadyQuestioned) {
                showSexSelectDialog(sexDramaModel);
            } else {
                goToMainActivity();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Covers an ad that was skipped or dismissed while paused, whose callback did not
        // navigate.
        if (this.adShown) {
            this.goToMainActivity();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean requestPermissionThenInit() {
        if (super.requestPermissionThenInit()) {
            if (System.currentTimeMillis() < lastShowTime + 1000 * 60 * 3) {
                SplashActivity.this.goToMainActivity();
            } else {
                SplashActivity.this.init();
                lastShowTime = System.currentTimeMillis();
                handler.postDelayed(jumpRunnable, 10000);
            }
            return true;
        } else {
            return false;
        }
    }
}
