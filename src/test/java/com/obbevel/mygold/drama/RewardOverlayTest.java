/*
 * Checks the reward overlay that sits over the drama homes: what balance it shows, where its boxes
 * lie and what they may not cover. The balance test compares the overlay's text first with a
 * guest's 0.00元, then with the balance the server reports after login. openTab swaps the third tab
 * of the config for a tab of a chosen type, so homes that aren't in the tab bar can be opened and
 * measured. boxes is also used by DramaPlayerTest to keep the video's centre clear of the overlay.
 */
package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.util2.NetworkConfig;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.AppServerBackend;
import com.obbevel.mygold.service.ReadTimerBackend;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reward overlay (RewardMainCoverView) over the drama pages: a guest's empty balance, then the user's balance from
 * the server; a narrow column of boxes at the page's top end, floating over the page that fills the screen under it.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardOverlayTest {

    @Test
    public void theOverlayShowsTheBalanceOfWhoeverIsLoggedIn() throws IOException {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        AppRun.click(main, "短剧");
        AppRun.until(() -> AppRun.titles(main, R.id.dramas).size() >= 8);
        RewardMainCoverView cover = main.findViewById(R.id.cover);
        // Before any login the overlay must read 0.00元; the drama list is waited for first, so the
        // check runs on a loaded page.
        assertEquals("0.00元", cover.balanceText.getText().toString());

        AppRun.login(main);
        // The expected text is the balance in the server's drama_home video info with 元 appended,
        // so a balance of 12.34 must show as 12.34元.
        String balance = NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).getVideoHomeInfo("drama_home").execute().body().balance;
        AppRun.until(() -> (balance + "元").equals(cover.balanceText.getText().toString()));
    }

    /** The page of a tab of this type, put by the config in place of the 短剧 tab, once its list has rows. */
    private static View openTab(MainActivityV2 main, String type) {
        // The config's tab list is copied, so set() changes only the list handed to setTabs; the
        // config needs at least three tabs, or set(2, …) throws IndexOutOfBoundsException.
        ArrayList<AppServerBackend.Config.ItemV2> tabs = new ArrayList<>(AppServer.getConfig(main).tabsV2);
        AppServerBackend.Config.ItemV2 tab = new AppServerBackend.Config.ItemV2();
        tab.name = "剧场";
        tab.type = type;
        tabs.set(2, tab);
        main.setTabs(tabs);
        AppRun.click(main, "剧场");
        // The fragment is found by its tag, which equals the tab type, and is returned only once
        // its view exists and its list has rows, after settle(500) more before measuring.
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag(type) != null);
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(type);
        AppRun.until(() -> page.getView() != null && rows(page.getView().findViewById(R.id.dramas)) > 0);
        AppRun.settle(500);
        return page.getView();
    }

    private static int rows(RecyclerView list) {
        // Counts the data rows of a BaseQuickAdapter, and gives 0 for any other adapter or none,
        // which keeps openTab waiting.
        return list.getAdapter() instanceof BaseQuickAdapter ? ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() : 0;
    }

    /** Where the overlay's boxes show. */
    static List<Rect> boxes(View page) {
        // The boxes are the children of the overlay's first child; those with an empty visible
        // area, hidden or off screen, are left out, so only boxes a user can see count.
        ViewGroup column = (ViewGroup) ((ViewGroup) page.findViewById(R.id.cover)).getChildAt(0);
        List<Rect> out = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            Rect box = AppRun.visibleArea(column.getChildAt(i));
            if (!box.isEmpty()) out.add(box);
        }
        return out;
    }

    /** The overlay is a narrow column at the top end of the page, and the page's list fills most of the page under it. */
    private static void assertOverlayFloatsOverThePage(View page) {
        Rect area = AppRun.visibleArea(page);
        Rect column = AppRun.visibleArea(((ViewGroup) page.findViewById(R.id.cover)).getChildAt(0));
        // For a page of 1080 by 1920 pixels this asks that the column ends at the page's right
        // edge, starts within 192 pixels of its top and is at most 360 wide, and that the list
        // shows at least 960 pixels.
        assertEquals(area.right, column.right);
        assertTrue(column.top - area.top <= area.height() / 10);
        assertTrue(column.width() <= area.width() / 3);
        assertTrue(AppRun.visibleArea(page.findViewById(R.id.dramas)).height() >= area.height() / 2);
    }

    /** The view shows, with a size, and none of the overlay's boxes lies over it. */
    private static void assertClear(View page, View view) {
        Rect where = AppRun.visibleArea(view);
        assertFalse(where.isEmpty());
        // Rect.intersects counts only a real overlap, so a box that merely touches the view's edge
        // passes.
        for (Rect box : boxes(page)) assertFalse(Rect.intersects(box, where));
    }

    /** The type chips and the search button of a drama home, next to the overlay, not under it. */
    private static void assertChipsAndSearchClear(View page) {
        List<TextView> chips = new ArrayList<>();
        shownTexts(page.findViewById(R.id.types), chips);
        assertFalse(chips.isEmpty());
        for (TextView chip : chips) assertClear(page, chip);
        assertClear(page, page.findViewById(R.id.search));
    }

    private static void shownTexts(View view, List<TextView> out) {
        // A view that isn't shown cuts off its whole subtree, so chips inside a hidden group are
        // never collected; TextViews with empty text are skipped too.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void theDramaHomesShowTheirChipsSearchAndListBesideTheOverlay() {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        AppRun.click(main, "短剧");
        AppRun.until(() -> AppRun.titles(main, R.id.dramas).size() >= 8);
        // The default drama home is the fragment tagged dramaV4; the other layouts are reached
        // through openTab.
        View v4 = main.getSupportFragmentManager().findFragmentByTag("dramaV4").getView();
        assertOverlayFloatsOverThePage(v4);
        assertChipsAndSearchClear(v4);

        View home = openTab(main, "ttdrama"); // the layout of the ttdrama, dramaV2 and rlDrama homes
        assertOverlayFloatsOverThePage(home);
        assertChipsAndSearchClear(home);

        View vip = openTab(main, "dramaV4Vip"); // the layout of the dramaV3 and VIP homes
        // The VIP home is checked only for the overlay's place, not for chips and search.
        assertOverlayFloatsOverThePage(vip);
    }

    @Test
    public void theDramaFeedShowsItsPageUnderTheOverlay() {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        View feed = openTab(main, "dramaFeedV4");
        assertOverlayFloatsOverThePage(feed);
        View preview = feed.findViewById(R.id.container); // the first row's, where the drama plays inline
        AppRun.until(() -> ((ViewGroup) preview).getChildCount() > 0);
        // Once its container has a child, the inline preview must take at least a third of the
        // feed's visible height, e.g. 640 of 1920 pixels.
        assertTrue(preview.getHeight() >= AppRun.visibleArea(feed).height() / 3);
    }
}
