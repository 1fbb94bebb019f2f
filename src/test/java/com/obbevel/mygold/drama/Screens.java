package com.obbevel.mygold.drama;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.SplashActivity;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.util.ReflectionHelpers;

/** What the drama tests share: finding the views a user sees by their words. */
final class Screens {
    private Screens() {
    }

    /** Starts the app as a user does after the privacy consent: splash, then the main screen with the server's tabs. */
    static MainActivityV2 start() {
        AppRun.consented();
        SplashActivity splash = AppRun.launch(SplashActivity.class, new Intent());
        AppRun.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivityV2 main = shown(AppRun.launch(MainActivityV2.class, shadowOf(splash).getNextStartedActivity()));
        AppRun.until(() -> shows(main, "短剧"));
        return main;
    }

    /** The activity this one started last, launched over it (whose window is then no longer visible). */
    static <A extends Activity> A next(Activity from, Class<A> type) {
        AppRun.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) throw new AssertionError("started " + intent.getComponent());
        visible(from, false);
        return shown(AppRun.launch(type, intent));
    }

    /**
     * Tells the activity's window that the app is visible, as the window manager does on a device (under Robolectric
     * the window stays GONE, and views that act only in a visible window, such as RewardMainCoverView, would not).
     */
    static <A extends Activity> A shown(A activity) {
        visible(activity, true);
        AppRun.settle(200);
        return activity;
    }

    private static void visible(Activity activity, boolean visible) {
        Object root = activity.getWindow().getDecorView().getParent();
        ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, visible));
        activity.getWindow().getDecorView().requestLayout();
    }

    /** The titles of the dramas a list (by view id) holds, the rows the user scrolls through. */
    static List<String> titles(View root, int listId) {
        List<String> out = new ArrayList<>();
        RecyclerView list = root.findViewById(listId);
        if (list != null && list.getAdapter() instanceof BaseQuickAdapter) {
            for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
                if (item instanceof DramaItem) out.add(((DramaItem) item).title);
            }
        }
        return out;
    }

    static List<String> titles(Activity activity, int listId) {
        return titles(activity.getWindow().getDecorView(), listId);
    }

    /** Scrolls the lists on the screen, row by row, until a view shows these words. */
    static void scrollTo(Activity activity, String text) {
        List<RecyclerView> lists = new ArrayList<>();
        lists(activity.getWindow().getDecorView(), lists);
        for (RecyclerView list : lists) {
            for (int i = 0; i < list.getAdapter().getItemCount() && !shows(activity, text); i++) {
                list.scrollToPosition(i);
                AppRun.settle(100);
            }
        }
    }

    private static void lists(View view, List<RecyclerView> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) out.add((RecyclerView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) lists(group.getChildAt(i), out);
        }
    }

    /** The shown texts under this view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** Clicks the clickable view that shows these words (or holds a view that does). */
    static void click(View root, String text) {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no view shows " + text + " in " + texts(root));
        view.performClick();
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
