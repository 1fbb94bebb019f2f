package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;

import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drama tab (type dramaV4, DramaFragmentV4): the server's catalogue, by type. */
@RunWith(RobolectricTestRunner.class)
public class DramaHomeTest {

    @Test
    public void theDramaTabListsTheCatalogueAndFiltersByType() {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        AppRun.click(main, "短剧");
        AppRun.until(() -> AppRun.titles(main, R.id.dramas).size() >= 8);
        assertEquals("归来的掌门人", AppRun.titles(main, R.id.dramas).get(0));
        assertEquals(List.of(), AppRun.latinOnly(main.getWindow().getDecorView())); // the tab and its offer show no placeholder words

        AppRun.click(main, "都市");
        AppRun.until(() -> !AppRun.titles(main, R.id.dramas).contains("归来的掌门人"));
        assertEquals(List.of("城南旧事铺", "总裁的秘书"), AppRun.titles(main, R.id.dramas));
    }
}
