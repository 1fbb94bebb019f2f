/*
 * Checks the drama tab's catalogue and its type filter. It then checks that each other drama home
 * and feed type, added as an extra tab, lists a drama from the catalogue. withTabs builds the main
 * screen with those tabs, and lists opens one tab and searches only its own fragment's view, since
 * several tabs each hold an R.id.dramas list.
 */
package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drama tab (type dramaV4, DramaFragmentV4): the server's catalogue, by type. The other drama homes and feeds the
 * server's config can give as tabs list the catalogue's dramas of the sources they play.
 */
@RunWith(RobolectricTestRunner.class)
public class DramaHomeTest {

    /** The main screen with a tab of each of these types added to the config's tabs (the seed's have none), named by type. */
    static MainActivityV2 withTabs(String... types) {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        String[] namesAndTypes = new String[types.length * 2];
        for (int i = 0; i < types.length; i++) {
            // Each type is used as both the tab's name and its type: ("ttdrama", "rlDrama")
            // becomes [ttdrama, ttdrama, rlDrama, rlDrama].
            namesAndTypes[2 * i] = namesAndTypes[2 * i + 1] = types[i];
        }
        AppRun.addTabs(main, namesAndTypes);
        return main;
    }

    /** Opens the tab of this type and waits for its list to hold this drama. */
    static void lists(MainActivityV2 main, String type, String title) {
        AppRun.click(main, type);
        // The fragment is looked up with the type as its tag. If none has that tag, page is null
        // and the poll below throws NullPointerException.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(type);
        // The fragment's view is null until it is created, so that is checked before its titles
        // are read.
        AppRun.until(() -> page.getView() != null && AppRun.titles(page.getView(), R.id.dramas).contains(title));
    }

    @Test
    public void theDramaTabListsTheCatalogueAndFiltersByType() {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        AppRun.click(main, "短剧");
        // At least 8 titles have to load before the first one is compared.
        AppRun.until(() -> AppRun.titles(main, R.id.dramas).size() >= 8);
        assertEquals("归来的掌门人", AppRun.titles(main, R.id.dramas).get(0));
        assertEquals(List.of(), AppRun.latinOnly(main.getWindow().getDecorView())); // the tab and its offer show no placeholder words

        AppRun.click(main, "都市");
        AppRun.until(() -> !AppRun.titles(main, R.id.dramas).contains("归来的掌门人"));
        // The 都市 filter leaves exactly these two dramas, in this order.
        assertEquals(List.of("城南旧事铺", "总裁的秘书"), AppRun.titles(main, R.id.dramas));
    }

    @Test
    public void everyDramaHomeListsTheDramasItPlays() {
        MainActivityV2 main = withTabs("dramaV2", "dramaV3", "dramaV4Vip", "ttdrama", "rlDrama");
        // Map.of gives no iteration order, so the tabs are visited in any order; this works
        // because each check opens its own tab and does not depend on the others.
        for (Map.Entry<String, String> home : Map.of("dramaV2", "归来的掌门人", "dramaV3", "归来的掌门人", "dramaV4Vip", "归来的掌门人",
                "ttdrama", "归来的掌门人", "rlDrama", "将军的茶馆").entrySet()) {
            lists(main, home.getKey(), home.getValue());
        }
    }

    @Test
    public void everyDramaFeedShowsDramas() {
        MainActivityV2 main = withTabs("dramaFeed", "dramaFeedV4", "rlDramaFeed");
        // rlDramaFeed, like rlDrama, lists 将军的茶馆 rather than the catalogue's first drama.
        lists(main, "dramaFeed", "归来的掌门人");
        lists(main, "dramaFeedV4", "归来的掌门人");
        lists(main, "rlDramaFeed", "将军的茶馆");
    }
}
