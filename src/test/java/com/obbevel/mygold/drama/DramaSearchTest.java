/*
 * Opens the search page from the drama tab and runs two searches through its text box and go
 * button. A word with no match must bring up the empty message, and 总裁 must leave exactly one
 * title, which then opens in the player with its name shown.
 */
package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drama search (DramaV4SearchActivity, from the drama tab's search box): the catalogue filtered by words, then the player. */
@RunWith(RobolectricTestRunner.class)
public class DramaSearchTest {

    @Test
    public void searchFiltersTheCatalogueAndOpensTheFoundDrama() {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        AppRun.click(main, "短剧");
        // The search button is pressed only after the home list has at least eight titles, so the
        // catalogue has loaded.
        AppRun.until(() -> AppRun.titles(main, R.id.dramas).size() >= 8);
        main.findViewById(R.id.search).performClick();
        DramaV4SearchActivity search = AppRun.nextShown(main, DramaV4SearchActivity.class);

        EditText input = search.findViewById(R.id.searchTextView);
        input.setText("不存在的剧");
        search.findViewById(R.id.search_go_btn).performClick();
        AppRun.until(() -> AppRun.shows(search, "没有找到你搜索的短剧"));

        input.setText("总裁");
        search.findViewById(R.id.search_go_btn).performClick();
        // The same input is reused; the wait for a non-empty list comes before the exact
        // comparison, so it doesn't compare the empty result of the first search.
        AppRun.until(() -> !AppRun.titles(search, R.id.darams).isEmpty());
        assertEquals(List.of("总裁的秘书"), AppRun.titles(search, R.id.darams));

        AppRun.click(search, "总裁的秘书");
        TTDramaPlayerActivity player = AppRun.nextShown(search, TTDramaPlayerActivity.class);
        assertEquals("总裁的秘书", ((TextView) player.findViewById(R.id.drama_name)).getText().toString());
    }
}
