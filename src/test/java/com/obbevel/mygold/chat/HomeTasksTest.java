/*
 * Checks the home tab's server-loaded task list and what tapping each row does. openHome starts
 * from launch, logs in, waits for the logged-in user's rows and header, and then clears recorded
 * starts, so each test sees only activities its own taps start. rows, count, clickRow, row, header
 * and home read the home fragment's QuickAdapter and header view; they are public static so other
 * tests can reuse them. Calendars is a content provider registered under the calendar authority
 * for the reminder test; it keeps the last event's title and rule in static fields.
 */
package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.GameCenterFragment;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.SearchTaskWebActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home tab 赚钱任务: the server's task rows, each opening its task the way the row's action says. */
@RunWith(RobolectricTestRunner.class)
public class HomeTasksTest {

    /** From the launcher to the main screen (consented), logged in on the device, the home task list loaded. */
    public static MainActivityV2 openHome() {
        AppRun.quietBus();
        MainActivityV2 main = AppRun.startMain();
        // Waits for the list view to exist before logging in, so login acts on a built main
        // screen.
        AppRun.until(() -> main.findViewById(R.id.recycler_view) != null);
        AppRun.login(main);
        // Waits for both conditions, because the rows and the header's uid are filled separately.
        AppRun.until(() -> rows(main).size() > 1 && !header(main, R.id.uid).isEmpty()); // the logged-in user's list
        // Clears the starts caused by reaching home, so getNextStartedActivity in a test returns
        // only what its own taps start.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** A text of the home list's header (the user's name, id, gold). */
    public static String header(MainActivityV2 main, int id) {
        HomeFragment home = home(main);
        // headerView is null until the adapter's header is set; "" is returned then, so callers
        // can poll without a null check.
        return home.headerView == null ? "" : ((TextView) home.headerView.findViewById(id)).getText().toString();
    }

    /** The titles of the home list's task rows, as the server sent them. */
    public static List<String> rows(MainActivityV2 main) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // getData holds only the task rows, never the header, so titles line up with the server's
        // list.
        for (com.obbevel.mygold.chat.service.ChatsServiceBackend.ChatEnter e : ((HomeFragment.QuickAdapter) list.getAdapter()).getData()) {
            titles.add(e.title);
        }
        return titles;
    }

    /** The row's count text ("done/limit"). */
    public static String count(MainActivityV2 main, String title) {
        return ((TextView) row(main, title).findViewById(R.id.count)).getText().toString();
    }

    /** Taps the task row with this title, as the user does (scrolled into view first). */
    public static void clickRow(MainActivityV2 main, String title) {
        row(main, title).performClick();
        AppRun.settle(1000);
    }

    private static View row(MainActivityV2 main, String title) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        HomeFragment.QuickAdapter adapter = (HomeFragment.QuickAdapter) list.getAdapter();
        // Adapter positions count header views first: with one header, the row at index 3 of rows
        // is at position 4.
        int position = rows(main).indexOf(title) + adapter.getHeaderLayoutCount();
        list.scrollToPosition(position);
        // The settle lets the scroll lay out rows; findViewHolderForAdapterPosition returns null
        // for a position not laid out yet.
        AppRun.settle(200);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + title, holder);
        return holder.itemView;
    }

    @Test
    public void theListShowsTheServersTasksAndTheReadingRowOpensTheTimedPage() {
        MainActivityV2 main = openHome();
        // The server's rows in the exact order sent; any change in order fails the test.
        assertEquals(List.of("每日签到", "看视频赚金币", "看短剧", "开启签到提醒", "幸运大转盘", "九宫格抽奖", "游戏中心",
                "阅读赚金币", "邀请好友", "分享给好友"), rows(main));
        // "0/1" reads as none done out of a limit of one.
        assertEquals("0/1", count(main, "每日签到"));

        clickRow(main, "阅读赚金币");
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchTaskWebActivity.class.getName(), read.getComponent().getClassName());
        // The interval extra set to 10 is what the timed page receives for this row.
        assertEquals(10, read.getIntExtra("interval", 0));
        assertEquals("阅读赚金币", read.getStringExtra("title"));
    }

    @Test
    public void theRewardAdPlaysThroughBeforeTheTaskCounts() {
        MainActivityV2 main = openHome();
        assertEquals("0/20", count(main, "看视频赚金币"));
        clickRow(main, "看视频赚金币");
        AppRun.settle(1000);
        // The count only changes on reload, so the list is refreshed after the ad.
        home(main).refresh(); // pull to refresh
        AppRun.until(() -> "1/20".equals(count(main, "看视频赚金币")));
        // Passes if there is no toast at all, or if the latest one lacks 失败.
        assertTrue(ShadowToast.getTextOfLatestToast() == null
                || !ShadowToast.getTextOfLatestToast().contains("失败"));
    }

    @Test
    public void theGameCenterRowShowsTheServersGames() {
        MainActivityV2 main = openHome();
        clickRow(main, "游戏中心");
        AppRun.until(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GameCenterFragment));
        GameCenterFragment games = (GameCenterFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GameCenterFragment).findFirst().get();
        AppRun.until(() -> games.quickAdapter.getData().stream().map(t -> t.title).collect(Collectors.toList())
                .containsAll(List.of("闲玩游戏", "答题赚钱")));

        // a task wall's page belongs to the wall's SDK: its stand-in opens nothing here
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = (RecyclerView) games.quickAdapter.getRecyclerView();
        // Lays out the list at 720×1280 by hand so a view holder exists for the first game row.
        list.layout(0, 0, 720, 1280);
        // Position headerLayoutCount is the first data row, just after the header views.
        list.findViewHolderForAdapterPosition(games.quickAdapter.getHeaderLayoutCount()).itemView.performClick();
        AppRun.settle(500);
        // Null means the tap started no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theCalendarRowAddsTheReminderOnceAndTheServerCountsIt() {
        // Registered before the main screen starts, so the reminder row's inserts reach Calendars.
        Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        MainActivityV2 main = openHome();
        clickRow(main, "开启签到提醒");
        assertEquals("已为你添加提醒", ShadowToast.getTextOfLatestToast());
        // Calendars recorded the event insert: its title and its RRULE, which repeats daily.
        assertEquals("签到提醒", Calendars.title);
        assertEquals("FREQ=DAILY", Calendars.rule);
        // The server counts the reminder only after it was added, so the row's count is awaited.
        AppRun.until(() -> "1/1".equals(count(main, "开启签到提醒")));
    }

    public static HomeFragment home(MainActivityV2 main) {
        return (HomeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
    }


    /** The device's calendar: one calendar; keeps the last event inserted. */
    public static class Calendars extends ContentProvider {
        /**
         * Static so the test can read what the app inserted; only an insert that carries a title
         * overwrites it.
         */
        static String title;
        static String rule;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query gets one row with _ID 1, so the app always finds exactly one calendar.
            MatrixCursor cursor = new MatrixCursor(new String[] {CalendarContract.Calendars._ID});
            cursor.addRow(new Object[] {1L});
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Only values with an event title are recorded; other inserts leave title and rule
            // unchanged.
            if (values.containsKey(CalendarContract.Events.TITLE)) {
                title = values.getAsString(CalendarContract.Events.TITLE);
                rule = values.getAsString(CalendarContract.Events.RRULE);
            }
            // Always answers with id 7 appended to the given uri, so the insert never looks
            // failed.
            return ContentUris.withAppendedId(uri, 7);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
