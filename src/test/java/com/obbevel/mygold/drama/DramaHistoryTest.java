/*
 * Watches episode 1 of the first drama, goes back, and opens the watch history from the 赚钱任务 tab's
 * 看短剧 task. The history has to list exactly that one drama, with 观看到第1集.
 */
package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Watch history (DramaHistoryActivity, from the home task "看短剧"): lists the dramas watched, with the episode reached. */
@RunWith(RobolectricTestRunner.class)
public class DramaHistoryTest {

    @Test
    public void theHistoryListsWhatWasWatched() {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        TTDramaPlayerActivity player = DramaPlayerTest.openFirstDrama(main);
        // idleFor advances Robolectric's clock and runs the main-thread tasks that fall due, so no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // episode 1 plays to its end
        AppRun.settle(500);
        player.findViewById(R.id.back_btn).performClick();
        AppRun.shown(main);

        AppRun.click(main, "赚钱任务");
        // Waiting for 每日签到 makes sure the task list has loaded before scrolling to 看短剧.
        AppRun.until(() -> AppRun.shows(main, "每日签到"));
        AppRun.scrollTo(main, "看短剧");
        AppRun.click(main, "看短剧");
        DramaHistoryActivity history = AppRun.nextShown(main, DramaHistoryActivity.class);
        AppRun.until(() -> !AppRun.titles(history, R.id.logs).isEmpty());
        assertEquals(List.of("归来的掌门人"), AppRun.titles(history, R.id.logs));
        assertTrue(AppRun.shows(history, "观看到第1集"));
    }
}
