package com.obbevel.jinmiao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import app.drama.DramaNavigator;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.AppServer;
import com.tencent.mmkv.MMKV;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: the API server's stand-in, the main looper run against real network answers, a login. Each
 * test starts as a fresh process would: the screens of the test before are closed (so that they no longer
 * answer its events) and the app's once-a-process config fetch runs again.
 */
public final class AppRun {
    private static final List<ActivityController<?>> LAUNCHED = new ArrayList<>();
    private static Application lastApp;

    private AppRun() {
    }

    /** At the first call of a test: closes the earlier test's screens and lets the config be fetched anew. */
    private static void fresh() {
        if (lastApp == RuntimeEnvironment.getApplication()) return;
        lastApp = RuntimeEnvironment.getApplication();
        for (ActivityController<?> controller : LAUNCHED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // it finished itself
            }
        }
        LAUNCHED.clear();
        AppServer.initCalled = false;
        AppServer.handled = false;
        DramaNavigator.progressMap = null;
    }

    /** Starts the app's API server (stand-in) and records the privacy consent, as the splash screen does. */
    public static void consented() {
        fresh();
        apiserver.ApiServer.start();
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("privacyAgreed", 1);
    }

    /** Runs the main looper in steps of 100 ms of app time until the condition holds (at most 5 s of real time). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    /** Runs the main looper for the given app time, letting the network answer in between. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    public static <A extends Activity> A launch(Class<A> type, Intent intent) {
        fresh();
        apiserver.ApiServer.start();
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        LAUNCHED.add(controller);
        settle(1000);
        return controller.get();
    }

    /** Logs in the way the app does without WeChat: a device login through BaseActivity. */
    public static void login(BaseActivity activity) {
        activity.loginWithDevice();
        until(AppServer::hasBaseLogged);
    }

    /** The view with this id in the open dialog, else in the activity. */
    public static View find(Activity activity, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
