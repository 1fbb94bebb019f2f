/*
 * Plays a scratch card from the 刮刮卡 tab: the card row starts the game screen after the reward ad,
 * and the server's prize is drawn only once both fields are scratched. card finds a row by name
 * and returns null until the tab and its list exist, so it can be polled. scratch rubs a view with
 * synthetic touches, and winDialog finds the result dialog by its title view. The game activity is
 * launched by hand from the intent the tab queued, since Robolectric does not start it.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.HomeTasksTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The scratch card: tab 刮刮卡, a card, the reward ad (stand-in) played through, both fields scratched, the server's prize. */
@RunWith(RobolectricTestRunner.class)
public class GuaGuaKaTest {

    @Test
    public void aCardOpensAfterTheAdAndIsDrawnOnceWhenBothFieldsAreScratched() {
        MainActivityV2 main = HomeTasksTest.openHome();
        AppRun.withText(main.findViewById(R.id.main_bottom_layout), "刮刮卡", true).performClick();
        AppRun.until(() -> card(main, "金币卡") != null);
        // A fresh user has three gold cards left for the day.
        assertEquals("今日剩余3张", ((TextView) card(main, "金币卡").findViewById(R.id.stateText)).getText().toString());

        card(main, "金币卡").performClick(); // the reward ad plays through first
        // The ad plays first, so the test waits until the tab has queued the game's intent.
        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GuaGuaKaActivity.class.getName(), open.getComponent().getClassName());
        // The intent carries the card type and the ad info.
        assertEquals("gold", open.getStringExtra("type"));
        assertNotNull(open.getStringExtra("adInfo"));

        GuaGuaKaActivity game = AppRun.launch(GuaGuaKaActivity.class, open);
        AppRun.until(() -> game.cardInstance != null);
        // The prize is known once the card has loaded, and it is printed under the scratch layer.
        String prize = game.cardInstance.rewardText;
        assertEquals(prize, ((TextView) game.findViewById(R.id.fr_new_scratch_amount)).getText().toString());

        scratch(game.findViewById(R.id.vw_scratch_game_tutorial));
        AppRun.settle(500);
        // Scratching the tutorial field alone draws nothing, so there is no result dialog yet.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.dlg_welcome_scratcher_flow_title) != null));
        scratch(game.findViewById(R.id.vw_scratch_bonus));
        AppRun.until(() -> winDialog() != null);
        String title = ((TextView) winDialog().findViewById(R.id.dlg_welcome_scratcher_flow_title)).getText().toString();
        // The title follows the prize: 谢谢参与 gives 很遗憾, and any other prize gives 恭喜获得.
        assertEquals("谢谢参与".equals(prize) ? "很遗憾" : "恭喜获得", title);

        // scratching again draws nothing more: one card, one draw
        scratch(game.findViewById(R.id.vw_scratch_bonus));
        AppRun.settle(1000);
        // There is still only one result dialog after scratching again.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dlg_welcome_scratcher_flow_title) != null).count());
    }

    private static Dialog winDialog() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.dlg_welcome_scratcher_flow_title) != null).findFirst().orElse(null);
    }

    /** A finger rubbed across the card, row by row. */
    private static void scratch(View card) {
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Rows are 20 px apart and each is crossed from left to right; a 100 px card gets rows 0,
        // 20, …, 100, which is six rows and twelve moves, all at time t.
        for (int y = 0; y <= card.getHeight(); y += 20) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, card.getWidth(), y, 0));
        }
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, card.getWidth(), card.getHeight(), 0));
    }

    /** The card row with this name in the scratch-card tab. */
    private static View card(MainActivityV2 main, String name) {
        GuaGuaKaFragment tab = (GuaGuaKaFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GuaGuaKaFragment).findFirst().orElse(null);
        // Returns null rather than throwing while the tab is not there, so until can poll it.
        if (tab == null || tab.getView() == null) return null;
        RecyclerView list = tab.getView().findViewById(R.id.list);
        return list == null ? null : AppRun.withText(list, name, true);
    }
}
