/*
 * Opens the turntable and the nine-cell grid from the home tab, waits out their animations, and
 * checks the prize dialog and the home-tab counters against the server's prize list. A prize
 * dialog is checked only when the draw is not a no-prize result. The last test uses up the daily
 * draws on the turntable and then checks that the grid refuses. The counter reads n/5.
 */
package app.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.chat.HomeTasksTest;
import com.obbevel.mygold.view.lottery.LuckyDrawView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The turntable and the 9-grid lottery from the home tab: the prize is the one the server draws from its table. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {
    /** The server's prize table (stubs/apiserver/seed.json "lottery"). */
    private static final List<String> PRIZES = List.of("50金币", "100金币", "谢谢参与", "300金币", "1000金币", "20金币", "200金币", "5000金币");

    @Test
    public void theTurntableSpinsToTheServersDrawAndCountsIt() {
        MainActivityV2 main = HomeTasksTest.openHome();
        HomeTasksTest.clickRow(main, "幸运大转盘");
        Dialog wheel = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.wheelSurfView) != null).findFirst().get();
        // 5000 ms covers the 4 s spin plus the prize display.
        AppRun.settle(5000); // the wheel turns (4 s), then shows the prize
        Dialog shown = ShadowDialog.getLatestDialog();
        // If no newer dialog is on top, the wheel is still the latest, and the draw is treated as
        // a no-prize result.
        if (shown != wheel) { // a prize: the win dialog names it
            String title = ((TextView) shown.findViewById(R.id.tv_dialog_title)).getText().toString();
            // substring(4) removes the four-character prefix 恭喜获得, leaving a prize name that must
            // be in PRIZES.
            assertTrue(title, title.startsWith("恭喜获得") && PRIZES.contains(title.substring(4)));
            assertTrue(!wheel.isShowing());
        }
        HomeTasksTest.home(main).refresh();
        // One spin raises the turntable counter to 1/5 after a refresh.
        AppRun.until(() -> "1/5".equals(HomeTasksTest.count(main, "幸运大转盘")));
    }

    @Test
    public void theGridStopsOnTheCellTheServerHitAfterTheAdPlays() {
        MainActivityV2 main = HomeTasksTest.openHome();
        HomeTasksTest.clickRow(main, "九宫格抽奖");
        Dialog grid = ShadowDialog.getLatestDialog();
        LuckyDrawView cells = grid.findViewById(R.id.rcy_lucky);
        assertEquals(9, cells.items.size());
        assertEquals("立即抽奖", cells.items.get(4).title); // the centre button, the server's options around it
        for (int i = 0; i < 9; i++) {
            // Cells 0–3 hold prizes 0–3, cell 4 is the button, and cells 5–8 hold prizes 4–7.
            // Example: cell 6 maps to PRIZES.get(5), "20金币".
            if (i != 4) assertEquals(PRIZES.get(i < 4 ? i : i - 1), cells.items.get(i).title);
        }
        // All nine cells must be laid out and on screen, not scrolled away.
        for (int i = 0; i < 9; i++) assertTrue("cell " + i, AppRun.onScreen(cells.getLayoutManager().findViewByPosition(i)));
        AppRun.click(grid.getWindow().getDecorView(), "立即抽奖"); // the stand-in reward ad plays through, then the draw
        assertEquals(List.of("看完视频即可领取奖励"), AppRun.texts(ShadowToast.getLatestToast().getView())); // the hint over the ad
        AppRun.settle(5000);
        // The draw's result is the one cell left with isSelected set after the highlight stops.
        String hit = cells.items.stream().filter(m -> m.isSelected).findFirst().get().title; // the highlighted cell
        assertTrue(PRIZES.contains(hit));
        if (!"谢谢参与".equals(hit)) {
            Dialog won = ShadowDialog.getLatestDialog();
            assertEquals("恭喜获得" + hit, ((TextView) won.findViewById(R.id.tv_dialog_title)).getText().toString());
            AppRun.tap(won.getWindow().getDecorView(), "知道了");
            assertFalse(won.isShowing());
        }
        HomeTasksTest.home(main).refresh();
        // One grid draw also shows as 1/5 on the grid row.
        AppRun.until(() -> "1/5".equals(HomeTasksTest.count(main, "九宫格抽奖")));
    }

    @Test
    public void fiveDrawsADayThenTheGridSaysComeBackTomorrow() {
        MainActivityV2 main = HomeTasksTest.openHome();
        for (int i = 0; i < 5; i++) {
            // Each opening of the turntable spends one draw. Dismissing every dialog clears the
            // screen for the next row click.
            HomeTasksTest.clickRow(main, "幸运大转盘"); // each opening draws once
            AppRun.settle(1500);
            for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        }
        HomeTasksTest.home(main).refresh();
        // Five turntable draws put the grid row at 5/5, so the two games count against one daily
        // total.
        AppRun.until(() -> "5/5".equals(HomeTasksTest.count(main, "九宫格抽奖")));

        HomeTasksTest.clickRow(main, "九宫格抽奖");
        Dialog grid = ShadowDialog.getLatestDialog();
        LuckyDrawView cells = grid.findViewById(R.id.rcy_lucky);
        // With none left, the description and the centre button change text.
        assertEquals("今日剩余0次", ((TextView) grid.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("明天再来", cells.items.get(4).title);
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppRun.click(grid.getWindow().getDecorView(), "明天再来"); // the ad plays, the server refuses the draw
        AppRun.settle(2000);
        // An unchanged dialog count means no prize dialog appeared.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no prize
        assertFalse(grid.isShowing()); // the refused draw closes the grid rather than spinning on
        HomeTasksTest.home(main).refresh();
        AppRun.settle(1000);
        // The refused draw is not counted; the total stays at 5/5.
        assertEquals("5/5", HomeTasksTest.count(main, "九宫格抽奖"));
    }
}
