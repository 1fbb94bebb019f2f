/*
 * Covers the home tab's daily sign-in and reward claims through HomeTasksTest helpers and the
 * dialogs they open. Each test reads the header score as text and turns it into a number with
 * gold(). It drives the sign dialogs by clicking views found by id or by their text in the latest
 * dialog. After each action it refreshes the home list and waits for a task count, and the score
 * is only compared after that refresh.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.HomeTasksTest;
import com.tencent.mmkv.MMKV;
import app.event.ValueHolder;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Daily sign-in (plan select, then the v3 sign dialog) and claiming a task reward, from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signingInPicksAPlanOnceAndCountsOnlyOnceADay() {
        MainActivityV2 main = HomeTasksTest.openHome();
        // The score before signing is the baseline for the 100-coin check at the end.
        String before = score(main);

        HomeTasksTest.clickRow(main, "每日签到");
        // Choosing the plan stores it under signV3, and the later row click uses that stored plan
        // to open the sign dialog directly.
        click(dialogText("普通签到"));
        AppRun.until(() -> text(main, R.id.tv_dialog_title).startsWith("签到成功 +100金币"));
        assertEquals("normal", MMKV.defaultMMKV(2, null).getString("signV3", null));
        AppRun.find(main, R.id.img_dialog_close).performClick();
        AppRun.settle(500);

        // the same day again: the chosen plan opens the sign dialog directly, and nothing more is paid
        HomeTasksTest.clickRow(main, "每日签到");
        AppRun.until(() -> text(main, R.id.tv_dialog_title).startsWith("今日已签到"));
        assertTrue(text(main, R.id.tv_dialog_title).endsWith("已连续签到1天"));
        AppRun.find(main, R.id.img_dialog_close).performClick();
        AppRun.settle(300);
        // The header score is read only after this refresh and the wait for the 1/1 count. Two
        // clicks on the same day raise the score by exactly 100, which shows that only one payment
        // was made.
        HomeTasksTest.home(main).refresh();
        AppRun.until(() -> "1/1".equals(HomeTasksTest.count(main, "每日签到")));
        assertEquals(gold(before) + 100, gold(score(main)));
    }

    @Test
    public void theSignDialogsVideoPaysAfterTheAdPlaysThrough() {
        MainActivityV2 main = HomeTasksTest.openHome();
        HomeTasksTest.clickRow(main, "每日签到");
        click(dialogText("普通签到"));
        AppRun.until(() -> text(main, R.id.tv_dialog_title).startsWith("签到成功"));
        HomeTasksTest.home(main).refresh();
        AppRun.settle(1000);
        // This baseline is taken after sign-in and a refresh, so the later difference covers only
        // the video reward.
        long signed = gold(score(main));

        click(AppRun.find(main, R.id.cl_bt)); // 看视频再领200金币: the stand-in ad plays through, then the sign dialog returns
        AppRun.until(() -> text(main, R.id.tv_dialog_title).startsWith("今日已签到"));
        HomeTasksTest.home(main).refresh();
        AppRun.until(() -> "1/20".equals(HomeTasksTest.count(main, "看视频赚金币")));
        // The video reward adds exactly 200 on top of the sign-in, and the video task count
        // becomes 1/20.
        assertEquals(signed + 200, gold(score(main)));
    }

    @Test
    public void aTaskRewardIsClaimedOnce() {
        MainActivityV2 main = HomeTasksTest.openHome();
        // The first "share" claim opens the reward dialog. A second claim for the same key finds
        // nothing to claim and shows the no-reward text.
        EventBus.getDefault().post(new ValueHolder("getreward", "share"));
        AppRun.settle(1000);
        AppRun.until(() -> "恭喜获得".equals(text(main, R.id.tv_dialog_title)));
        AppRun.find(main, R.id.img_dialog_close).performClick();
        AppRun.settle(300);

        EventBus.getDefault().post(new ValueHolder("getreward", "share"));
        AppRun.until(() -> dialogText("暂无可领取的奖励") != null);
    }

    private static String score(MainActivityV2 main) {
        return HomeTasksTest.header(main, R.id.score);
    }

    private static long gold(String score) {
        // Strips the coin suffix and parses the rest; any other characters in the header text
        // would raise NumberFormatException.
        return Long.parseLong(score.replace("金币", ""));
    }

    private static String text(MainActivityV2 main, int id) {
        View view = AppRun.find(main, id);
        // Returns an empty string when the view is missing or not a TextView, so the startsWith
        // checks inside AppRun.until return false instead of throwing.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private static void click(View view) {
        // Every click here is followed by a 1000 ms settle so the dialog it opens has time to
        // show.
        view.performClick();
        AppRun.settle(1000);
    }

    /** The view in the open dialog showing these words. */
    private static View dialogText(String words) {
        // Returns null while the words are not shown, which is what the AppRun.until checks that
        // use it poll for.
        return AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), words);
    }
}
