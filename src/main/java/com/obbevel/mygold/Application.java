/*
 * Sets up the process at start: it publishes itself as the static instance, hands itself to
 * AppServer and initializes MMKV before any other code reads it. A lifecycle callback keeps counts
 * of created and started activities, and a weak reference to the newest created or resumed
 * activity. It also records when the last started activity stopped. The first start after that
 * runs onForeground, which may post a sticky ShowSplashEvent. initSDKs reads the privacy flag from
 * MMKV, so it only works after onCreate. The install-permission helpers share the static instance
 * and a time stamp that spaces requests a minute apart.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import com.obbevel.mygold.service.AppServer;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

import app.ShowSplashEvent;
import app.ad.AdSdkInitializer;

/**
 * The application: registers itself with AppServer, opens MMKV and tracks the activities. The ad
 * and content SDKs are started from initSDKs(), which does nothing until the user has agreed to
 * the privacy terms (MMKV int "privacyAgreed" == 1) and then runs once.
 */
public class Application extends android.app.Application {

    /**
     * A return to the foreground after at least this long in the background shows the splash ad
     * again.
     */
    private static final long SPLASH_AGAIN_AFTER_MS = 60_000L;

    /**
     * Set in onCreate; get() returns null and the static helpers do nothing before that.
     */
    private static Application instance;

    /**
     * Set only by initSDKs when the config enables Yuwan; nothing here resets it.
     */
    public boolean yuwanInited = false;
    /**
     * No TT live SDK is part of the app, so nothing sets this and the live button stays hidden.
     */
    public boolean ttliveInited = false;

    /**
     * Makes initSDKs start the SDKs once, and keeps onForeground from posting the splash event
     * before they have started.
     */
    private boolean sdksInited = false;
    /**
     * Weak, so a finished activity is not held in memory; get() may return null.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Created minus destroyed activities; the guard in onActivityDestroyed keeps it from going
     * below zero.
     */
    private int aliveActivities = 0;
    /**
     * Started minus stopped activities; zero means no activity is visible, that is, the app is in
     * the background.
     */
    private int startedActivities = 0;
    /**
     * elapsedRealtime at the moment the started count last reached zero; it stays zero until then,
     * so the cold launch is not taken for a return.
     */
    private long backgroundSince = 0L;
    /**
     * One-shot flag: set by disableSplashAd, cleared by the next onForeground.
     */
    private boolean splashAdDisabled = false;
    /**
     * elapsedRealtime of the last opening of the install settings page; zero means it was never
     * opened.
     */
    private long lastInstallPermissionRequest = 0L;

    public static Application get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so get() already works for the calls below.
        instance = this;
        AppServer.setApp(this);
        // MMKV must be initialized before defaultMMKV is used, as initSDKs and the other readers
        // do.
        MMKV.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                aliveActivities++;
                // The newest activity becomes current as soon as it is created, before it resumes.
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the first start after all activities stopped counts, and backgroundSince >
                // 0 skips the cold start. Example: stopped at 100000 ms and started at 170000 ms
                // gives awayMs 70000, which is long enough for the splash.
                if (startedActivities == 0 && backgroundSince > 0L) {
                    onForeground(SystemClock.elapsedRealtime() - backgroundSince);
                }
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Keeps the count from going negative if a stop arrives without a matching start.
                if (startedActivities > 0) {
                    startedActivities--;
                }
                // Every activity is stopped: remember when the app went to the background.
                if (startedActivities == 0) {
                    backgroundSince = SystemClock.elapsedRealtime();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Same guard against going below zero as for the started count.
                if (aliveActivities > 0) {
                    aliveActivities--;
                }
                // Cleared only if it still points to this activity, so a newer current activity is
                // kept.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }

    /**
     * Back from the background: after a long enough absence the main screen is asked to show the
     * splash ad, unless disableSplashAd() was called for this return (e.g. a WeChat login).
     */
    private void onForeground(long awayMs) {
        // Read and reset together, so one disable covers only this return, even when the time rule
        // would have skipped the splash anyway.
        boolean disabled = splashAdDisabled;
        splashAdDisabled = false;
        // Example: 45000 ms away is under 60000, so no splash; a return before initSDKs has run
        // shows none either.
        if (disabled || awayMs < SPLASH_AGAIN_AFTER_MS || !sdksInited) {
            return;
        }
        // Sticky, so a subscriber that registers after the post still receives the event.
        EventBus.getDefault().postSticky(new ShowSplashEvent());
    }

    /**
     * Starts the SDKs. Callable any number of times: it waits for the privacy consent and then
     * takes effect once.
     */
    public void initSDKs() {
        // Already started; repeat calls are cheap.
        if (sdksInited) {
            return;
        }
        // Reads the consent flag in multi-process mode; any value but 1, including the default 0
        // when the flag is unset, keeps waiting without side effects.
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("privacyAgreed", 0) != 1) {
            return;
        }
        // Set before the SDK calls, so a nested or repeated call returns at once.
        sdksInited = true;
        // The ad SDK; its success callback starts the AdManager, which sets up the drama content.
        AdSdkInitializer.init(this);
        // The Yuwan task wall needs no start call: its pages are opened on demand.
        if (AppServer.getConfig(this).enableYuwan) {
            // Only ever set to true, and only here.
            yuwanInited = true;
        }
    }

    /**
     * The next return from the background does not show the splash ad (the user only left for
     * another app, e.g. WeChat).
     */
    public void disableSplashAd() {
        // Used up by the next onForeground call, whatever the time away.
        splashAdDisabled = true;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * False before onCreate, and false once every created activity has been destroyed.
     */
    public static boolean hasAliveActivity() {
        return instance != null && instance.aliveActivities > 0;
    }

    /**
     * Asks for the permission to install packages when the app lacks it, at most once a minute.
     */
    public static void requireInstallPermission() {
        // canRequestPackageInstalls exists from API 26 on; on older systems nothing is asked.
        if (instance == null || Build.VERSION.SDK_INT < 26) {
            return;
        }
        if (instance.getPackageManager().canRequestPackageInstalls()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Example: last request at 30000 ms and now 70000 ms gives 40000, under 60000, so skip;
        // zero means no request has been made yet.
        if (instance.lastInstallPermissionRequest != 0L && now - instance.lastInstallPermissionRequest < 60_000L) {
            return;
        }
        doRequireInstallPermission();
    }

    /**
     * Opens the system page where the user allows this app to install packages.
     */
    public static void doRequireInstallPermission() {
        if (instance == null || Build.VERSION.SDK_INT < 26) {
            return;
        }
        // Stamped before the start, so even a start that fails counts toward the one-minute
        // spacing.
        instance.lastInstallPermissionRequest = SystemClock.elapsedRealtime();
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + instance.getPackageName()));
        // Prefers the current activity so the settings page opens in its task; without one, the
        // application context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        Activity activity = instance.getCurrentActivity();
        try {
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                instance.startActivity(intent);
            }
        } catch (Exception e) {
            // If the settings page is missing or the start fails, the error is only logged.
            e.printStackTrace();
        }
    }
}
