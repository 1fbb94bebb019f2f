package com.obbevel.mygold.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.SplashActivity;

/** What the chat tests share beyond AppRun: finding a view by the words it shows. */
final class ChatRun {
    private ChatRun() {
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Launches a screen as AppRun.launch does, and keeps it to be closed after the test. */
    static <A extends android.app.Activity> A launch(Class<A> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<A> c = org.robolectric.Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        AppRun.settle(1000);
        return c.get();
    }

    /** Closes the screens the test opened, so that their polling and subscriptions end with the test. */
    static void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException | Error alreadyGone) {
                // finished by the app itself
            }
        }
        opened.clear();
    }

    /** The app from its launcher (consent given): splash, then the main screen with its tabs, a user logged in. */
    static MainActivityV2 main() {
        AppRun.consented();
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        AppRun.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivityV2 main = launch(MainActivityV2.class, shadowOf(splash).getNextStartedActivity());
        AppRun.login(main);
        return main;
    }

    /** The next screen this activity started of this type, passing over others (the main screen opens its own). */
    static Intent started(android.app.Activity activity, Class<?> type) {
        return started(activity, type.getName());
    }

    static Intent started(android.app.Activity activity, String className) {
        AppRun.until(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && (next.getComponent() == null || !className.equals(next.getComponent().getClassName()))) {
                shadowOf(activity).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the words on the activity's screen and clicks them. */
    static void click(android.app.Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Waits for the words under this view and clicks them. */
    static void click(View root, String text) {
        try {
            AppRun.until(() -> withText(root, text) != null);
        } catch (AssertionError e) {
            dump(root, "");
            throw e;
        }
        withText(root, text).performClick();
        AppRun.settle(300);
    }

    static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        System.out.println(indent + view.getClass().getSimpleName() + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    /** The clickable view that shows these words (or holds a view that does), or null. */
    static View withText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
