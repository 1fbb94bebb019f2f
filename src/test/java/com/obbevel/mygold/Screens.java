package com.obbevel.mygold;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.mygold.service.AppServer;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the account-screen tests share: screens opened as the user opens them and closed after each test (so an
 * activity of an earlier test no longer answers the app's events), and views in whichever dialog shows them.
 */
public final class Screens {
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Screens() {
    }

    /**
     * A fresh process for the app's events: screens and fragments left by earlier test classes in this JVM are no
     * longer subscribed and their sticky events are gone (the bus is static, the activities of other tests live on).
     */
    @SuppressWarnings("unchecked")
    public static void fresh() {
        AppRun.consented();
        EventBus bus = EventBus.getDefault();
        bus.removeAllStickyEvents();
        try {
            java.lang.reflect.Field f = EventBus.class.getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((java.util.Map<Object, ?>) f.get(bus)).keySet())) {
                bus.unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static <A extends Activity> A open(Class<A> type, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(c);
        AppRun.settle(1000);
        return c.get();
    }

    /** Opens the screen of this type that the given screen started (other screens it started are skipped). */
    public static <A extends Activity> A next(Activity from, Class<A> type) {
        for (Intent next; (next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return open(type, next);
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The main screen in a fresh process: the config loads from the server and its sticky event reaches the screen. */
    public static MainActivityV2 main() {
        AppServer.initCalled = false;
        AppServer.handled = false;
        MainActivityV2 main = open(MainActivityV2.class, new Intent());
        AppServer.initConfig();
        AppRun.settle(1500);
        return main;
    }

    /** The main screen of a user who logged in on the device. */
    public static MainActivityV2 loggedInMain() {
        MainActivityV2 main = main();
        AppRun.login(main);
        AppRun.settle(500);
        return main;
    }

    /** The view with this id in the latest showing dialog that has it, else in the activity. */
    public static View find(Activity activity, int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            View v = d.isShowing() ? d.findViewById(id) : null;
            if (v != null) {
                return v;
            }
        }
        return activity.findViewById(id);
    }

    /** Closes every screen the test opened. */
    public static void closeAll() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            try {
                OPEN.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself is already gone
            }
        }
        OPEN.clear();
    }
}
