package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.SplashActivity;

/** What the money and VIP tests share: the main screen with a new user, the screens a click opens. */
public final class MoneyRun {
    private MoneyRun() {
    }

    /** Main screen after consent, with a new user logged in by device. */
    public static MainActivityV2 loggedInMain() {
        AppRun.consented();
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        MainActivityV2 main = next(splash, MainActivityV2.class, () -> { });
        android.widget.LinearLayout tabs = main.findViewById(R.id.main_bottom_layout);
        AppRun.until(() -> tabs.getChildCount() == 5);
        AppRun.login(main);
        AppRun.settle(500);
        return main;
    }

    /** Opens the 我的 tab and clicks its withdraw button. */
    public static void openWithdraw(MainActivityV2 main) {
        click(main.getWindow().getDecorView(), "我的");
        AppRun.until(() -> {
            View w = main.findViewById(R.id.withdraw);
            return w != null && w.isShown();
        });
        main.findViewById(R.id.withdraw).performClick();
    }

    /** Runs the action, then launches the activity it started, which must be of the given type. */
    public static <A extends Activity> A next(Activity from, Class<A> type, Runnable action) {
        action.run();
        AppRun.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Launches as AppRun.launch does, and remembers the activity so that closeAll() can destroy it. */
    public static <A extends Activity> A launch(Class<A> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<A> c = org.robolectric.Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        AppRun.settle(1000);
        return c.get();
    }

    /** Destroys the activities this test opened, so that they leave the event bus before the next test (call it in @After). */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException | Error e) {
                // already finished, or a screen that fails to close: the next test starts anyway
            }
        }
        opened.clear();
    }

    /** Clicks the view showing these words. */
    public static void click(View root, String words) {
        View v = withText(root, words);
        assertNotNull("no view shows " + words, v);
        v.performClick();
        AppRun.settle(300);
    }

    static View withText(View v, String words) {
        if (v instanceof TextView && words.equals(((TextView) v).getText().toString()) && v.isShown()) {
            View c = v;
            while (c != null && !c.isClickable() && c.getParent() instanceof View) {
                c = (View) c.getParent();
            }
            return c;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), words);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Clicks the view with these words in the open dialog. */
    public static void clickInDialog(String words) {
        java.util.List<android.app.Dialog> shown = new java.util.ArrayList<>(org.robolectric.shadows.ShadowDialog.getShownDialogs());
        java.util.Collections.reverse(shown); // the latest first
        for (android.app.Dialog d : shown) {
            View v = live(d) ? withText(d.getWindow().getDecorView(), words) : null;
            if (v != null) {
                v.performClick();
                AppRun.settle(300);
                return;
            }
        }
        throw new AssertionError("no dialog shows " + words);
    }

    /** Whether an open dialog shows these words. */
    public static boolean dialogShows(String words) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (live(d) && withText(d.getWindow().getDecorView(), words) != null) {
                return true;
            }
        }
        return false;
    }

    /** A showing dialog of a screen still open (screens left by earlier tests may still answer app events). */
    private static boolean live(android.app.Dialog d) {
        Activity owner = d.getOwnerActivity();
        return d.isShowing() && (owner == null || !(owner.isFinishing() || owner.isDestroyed()));
    }
}
