package com.obbevel.jinmiao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.drama.DramaNavigator;
import com.bytedance.sdk.dp.DPDrama;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.SplashActivity;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.AppServerBackend;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.mmkv.MMKV;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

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
        closeAll();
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

    /** Runs the main looper in steps of 100 ms of app time until the condition holds (at most 10 s of real time: a slow machine gets the network its time). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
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

    /** Closes the screens launched so far (the latest first), so that their polling and subscriptions end. */
    private static void closeAll() {
        for (int i = LAUNCHED.size() - 1; i >= 0; i--) {
            try {
                LAUNCHED.get(i).pause().stop().destroy();
            } catch (RuntimeException | Error alreadyGone) {
                // it finished itself
            }
        }
        LAUNCHED.clear();
    }

    /**
     * The event bus is one per JVM: screens that earlier tests left open would answer this test's events too. Lets
     * their last answers run out, unsubscribes everything and drops the sticky events, before the app starts again.
     */
    @SuppressWarnings("unchecked")
    public static void quietBus() {
        fresh();
        for (int i = 0; i < 3; i++) {
            try {
                settle(100);
            } catch (RuntimeException lateAnswerOfAnEarlierTest) {
                // not this test's screens
            }
        }
        EventBus bus = EventBus.getDefault();
        try {
            java.lang.reflect.Field f = EventBus.class.getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<Object, ?>) f.get(bus)).keySet())) {
                bus.unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        bus.removeAllStickyEvents();
    }

    /** The app from its launcher (consent given): the splash, then the main screen it starts. */
    public static MainActivityV2 startMain() {
        consented();
        return fromSplash(launch(SplashActivity.class, new Intent()));
    }

    /** The main screen the splash starts; a first start asks for the drama preference first, which the user skips. */
    public static MainActivityV2 fromSplash(SplashActivity splash) {
        until(() -> shadowOf(splash).peekNextStartedActivity() != null || dialogShows("跳过"));
        if (dialogShows("跳过")) clickInDialog("跳过");
        return next(splash, MainActivityV2.class);
    }

    /** As startMain, once the five tabs are built, with a new user logged in by device. */
    public static MainActivityV2 loggedInMain() {
        MainActivityV2 main = startMain();
        LinearLayout tabs = main.findViewById(R.id.main_bottom_layout);
        until(() -> tabs.getChildCount() == 5);
        return loggedIn(main);
    }

    /** The main screen launched directly, once its start has settled (the default tab is selected again 500 ms later). */
    public static MainActivityV2 main() {
        MainActivityV2 main = launch(MainActivityV2.class, new Intent());
        settle(300);
        return main;
    }

    /** The main screen launched directly in a fresh process: the config loads and its sticky event reaches the screen. */
    public static MainActivityV2 mainWithConfig() {
        AppServer.initCalled = false;
        AppServer.handled = false;
        MainActivityV2 main = launch(MainActivityV2.class, new Intent());
        AppServer.initConfig();
        settle(1500);
        return main;
    }

    /** Adds tabs (name, type, name, type, ...) to the bottom bar, as a server's config that lists them would (the seed's lists five). */
    public static void addTabs(MainActivityV2 main, String... namesAndTypes) {
        ArrayList<AppServerBackend.Config.ItemV2> tabs = new ArrayList<>(AppServer.getConfig(main).tabsV2);
        for (int i = 0; i < namesAndTypes.length; i += 2) {
            AppServerBackend.Config.ItemV2 tab = new AppServerBackend.Config.ItemV2();
            tab.name = namesAndTypes[i];
            tab.type = namesAndTypes[i + 1];
            tabs.add(tab);
        }
        main.setTabs(tabs);
    }

    /** Logs in the way the app does without WeChat: a device login through BaseActivity. */
    public static void login(BaseActivity activity) {
        activity.loginWithDevice();
        until(AppServer::hasBaseLogged);
    }

    /** Logs a new user in on this screen and lets the screens answer the login. */
    public static <A extends BaseActivity> A loggedIn(A activity) {
        login(activity);
        settle(500);
        return activity;
    }

    /** The next activity this screen started that passes the test (others started meanwhile are skipped), or null. */
    public static Intent started(Activity from, Predicate<Intent> which) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (which.test(next)) return next;
        }
        return null;
    }

    /** Waits for this screen to start an activity of this type, passing over others (the main screen opens its own). */
    public static Intent started(Activity from, Class<?> type) {
        return started(from, type.getName());
    }

    public static Intent started(Activity from, String className) {
        Intent[] found = new Intent[1];
        until(() -> (found[0] = started(from, i -> i.getComponent() != null && className.equals(i.getComponent().getClassName()))) != null);
        return found[0];
    }

    /** Launches the activity of this type that the given screen started. */
    public static <A extends Activity> A next(Activity from, Class<A> type) {
        return launch(type, started(from, type));
    }

    /** Runs the action, then launches the activity of this type that it started. */
    public static <A extends Activity> A next(Activity from, Class<A> type, Runnable action) {
        action.run();
        return next(from, type);
    }

    /** As next, for a screen drawn over the one that started it: that one's window is no longer visible, the new one's is. */
    public static <A extends Activity> A nextShown(Activity from, Class<A> type) {
        Intent intent = started(from, type);
        visible(from, false);
        return shown(launch(type, intent));
    }

    /**
     * Tells the activity's window that the app is visible, as the window manager does on a device (under Robolectric
     * the window stays GONE, and views that act only in a visible window, such as RewardMainCoverView, would not).
     */
    public static <A extends Activity> A shown(A activity) {
        visible(activity, true);
        settle(200);
        return activity;
    }

    private static void visible(Activity activity, boolean visible) {
        Object root = activity.getWindow().getDecorView().getParent();
        ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, visible));
        activity.getWindow().getDecorView().requestLayout();
    }

    /** The view with this id in the latest showing dialog that has it, else in the activity. */
    public static View find(Activity activity, int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) return view;
        }
        return activity.findViewById(id);
    }

    /** Waits for a view showing these words (exactly, else within its text) and clicks it. */
    public static void click(View root, String text) {
        until(() -> withText(root, text) != null);
        View view = withText(root, text, true);
        (view != null ? view : withText(root, text)).performClick();
        settle(300);
    }

    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** The clickable view that shows text containing these words (or holds a view that does), or null. */
    public static View withText(View view, String text) {
        return withText(view, text, false);
    }

    /** As withText, with the words as the view's whole text if exact. */
    public static View withText(View view, String text, boolean exact) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && (exact ? text.contentEquals(((TextView) view).getText()) : ((TextView) view).getText().toString().contains(text))) {
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Touches the screen at the middle of this view and lifts, as a finger does: the touch goes to whatever view takes
     * it there (a text drawn over a button lets it through to the button).
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // from the touchscreen (device 1): the chat room drops touches that come from no device
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, x, y, 1, 1, 0, 1, 1, 1, 0);
            event.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        settle(300);
    }

    /** Waits for these words to show (exactly) under the root and touches them where they show, as tap(View) does. */
    public static void tap(View root, String words) {
        View[] shown = new View[1];
        until(() -> (shown[0] = words(root, words)) != null && shown[0].getWidth() > 0); // laid out
        tap(shown[0]);
    }

    /** The shown text view whose whole text is these words, or null. */
    private static View words(View view, String words) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && words.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = words(((ViewGroup) view).getChildAt(i), words);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the view with these words in the latest open dialog that shows them. */
    public static void clickInDialog(String words) {
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(shown);
        for (Dialog d : shown) {
            View v = live(d) ? withText(d.getWindow().getDecorView(), words, true) : null;
            if (v != null) {
                v.performClick();
                settle(300);
                return;
            }
        }
        throw new AssertionError("no dialog shows " + words);
    }

    /** The last event that the app reported for a page (onShow, onDismiss, ...), or null. */
    public static String lastReport(String page) {
        Reporter.flush();
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Reporter")) {
            if (item.msg.startsWith(page + "|")) last = item.msg.substring(item.msg.lastIndexOf('|') + 1);
        }
        return last;
    }

    /** Whether an open dialog shows these words. */
    public static boolean dialogShows(String words) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (live(d) && withText(d.getWindow().getDecorView(), words, true) != null) return true;
        }
        return false;
    }

    /** A showing dialog of a screen still open (screens left by earlier tests may still answer app events). */
    private static boolean live(Dialog d) {
        Activity owner = d.getOwnerActivity();
        return d.isShowing() && (owner == null || !(owner.isFinishing() || owner.isDestroyed()));
    }

    /** Whether the view is laid out whole inside its window, uncovered by the edges of its parents, as a user sees it. */
    public static boolean onScreen(View view) {
        Rect seen = view != null ? visibleArea(view) : new Rect();
        return !seen.isEmpty() && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    /** Scrolls the view's scrolling parents to show it, as the user's swipe does; then whether it is whole on screen. */
    public static boolean reach(View view) {
        if (view == null) return false;
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle(100);
        return onScreen(view);
    }

    /** The shown texts under this view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The shown texts made of Latin words alone, such as a placeholder named after its view ("Sign hot"): the app's words are Chinese. */
    public static List<String> latinOnly(View view) {
        List<String> out = new ArrayList<>();
        for (String text : texts(view)) {
            if (text.matches("[A-Za-z][A-Za-z0-9 ]*")) out.add(text);
        }
        return out;
    }

    public static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The titles of the dramas a list (by view id) holds, the rows the user scrolls through (the app's items or DP's). */
    public static List<String> titles(View root, int listId) {
        List<String> out = new ArrayList<>();
        RecyclerView list = root.findViewById(listId);
        if (list != null && list.getAdapter() instanceof BaseQuickAdapter) {
            for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
                if (item instanceof DramaItem) out.add(((DramaItem) item).title);
                if (item instanceof DPDrama) out.add(((DPDrama) item).title);
            }
        }
        return out;
    }

    public static List<String> titles(Activity activity, int listId) {
        return titles(activity.getWindow().getDecorView(), listId);
    }

    /** The part of the window where this view shows (clipped by its parents), empty when hidden or off the window. */
    public static Rect visibleArea(View view) {
        Rect r = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(r)) r.setEmpty();
        return r;
    }

    /** Scrolls the lists on the screen, row by row, until a view shows these words. */
    public static void scrollTo(Activity activity, String text) {
        List<RecyclerView> lists = new ArrayList<>();
        lists(activity.getWindow().getDecorView(), lists);
        for (RecyclerView list : lists) {
            for (int i = 0; i < list.getAdapter().getItemCount() && !shows(activity, text); i++) {
                list.scrollToPosition(i);
                settle(100);
            }
        }
    }

    private static void lists(View view, List<RecyclerView> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) out.add((RecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
