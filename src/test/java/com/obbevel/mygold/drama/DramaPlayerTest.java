/*
 * Drives the drama tab of the main screen into the players and checks both what a user sees and
 * what the server then records. Helpers open a drama by tapping its title, read the shown episode
 * from the drama_pos label and pick an episode from the list dialog. The tests chain these helpers
 * and compare the label with the server's tryUnlockDrama answer. Locked episodes are covered in
 * three unlock styles (the ad, the slider puzzle and the VIP offer), plus a direct unlock call the
 * server must refuse.
 */
package com.obbevel.mygold.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.util2.NetworkConfig;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.drama.rongliang.RongLiangDramaPlayerActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import java.io.IOException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The drama player (TTDramaPlayerActivity over the DP stand-in): episodes, progress, and the unlock of locked episodes;
 * the Kuaishou and the server's own dramas open in their own players.
 */
@RunWith(RobolectricTestRunner.class)
public class DramaPlayerTest {

    /** Opens the drama tab, logged in, and taps the first drama of the list. */
    static TTDramaPlayerActivity openFirstDrama(MainActivityV2 main) {
        // Logs in only when AppServer reports no base login yet; openDrama below always calls
        // login.
        if (!AppServer.hasBaseLogged()) AppRun.login(main);
        AppRun.click(main, "短剧");
        // The title is tapped only after the list holds at least eight titles, so the tap doesn't
        // run against a list that is still empty or partly filled.
        AppRun.until(() -> AppRun.titles(main, R.id.dramas).size() >= 8);
        AppRun.click(main, "归来的掌门人");
        return AppRun.nextShown(main, TTDramaPlayerActivity.class);
    }

    /** Opens the drama tab, logged in, picks the category and taps the drama, scrolling the list to it. */
    static TTDramaPlayerActivity openDrama(MainActivityV2 main, String category, String title) {
        AppRun.login(main);
        AppRun.click(main, "短剧");
        AppRun.click(main, category);
        // The title has to be in the loaded list before scrollTo can bring its row on screen for
        // the tap, since a drama lower in the category would otherwise be off screen.
        AppRun.until(() -> AppRun.titles(main, R.id.dramas).contains(title));
        AppRun.scrollTo(main, title);
        AppRun.click(main, title);
        return AppRun.nextShown(main, TTDramaPlayerActivity.class);
    }

    /**
     * Returns the label exactly as shown, for example 第3集 after episode 3 is picked, so tests
     * compare whole strings rather than numbers.
     */
    static String episode(TTDramaPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.drama_pos)).getText().toString();
    }

    /** Picks an episode in the episode list (DramaListDialog). */
    static void pick(TTDramaPlayerActivity player, int episode) {
        // The episode button opens the list dialog, which the player keeps in dramaListDialog; the
        // field is read only after settle(300), and a null field or dialog ends the test with a
        // NullPointerException.
        player.findViewById(R.id.select_drama).performClick();
        AppRun.settle(300);
        DramaListDialog list = player.dramaListDialog;
        // The label is looked for in the dialog's own window, not the player's, and is built from
        // the number: pick(player, 7) taps 第7集.
        AppRun.click(list.getDialog().getWindow().getDecorView(), "第" + episode + "集");
        AppRun.settle(500);
    }

    /**
     * Asks whether episode N of tt drama 1001 still needs an ad, where showAd true means it is
     * still locked; the tests compare this with the drama that openFirstDrama opens.
     */
    static ReadTimerBackend.TryUnlockDramaRes serverSays(int episode) throws IOException {
        return NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).tryUnlockDrama("tt", "1001", "" + episode, "test", "").execute().body();
    }

    /**
     * JUnit runs this before each test, so progress held in memory by one test can't reach the
     * next.
     */
    @Before
    public void freshProcess() {
        app.drama.DramaNavigator.progressMap = null; // a new process reads the saved progress from storage
    }

    @Test
    public void aFreeEpisodeFromTheListPlaysAndTheDramaReopensWhereItWasLeft() {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        TTDramaPlayerActivity player = openFirstDrama(main);
        assertEquals("归来的掌门人", ((TextView) player.findViewById(R.id.drama_name)).getText().toString());
        assertEquals("第1集", episode(player));
        // the DP player widget has most of the screen, its episode title in the middle, clear of the reward overlay
        View widget = ((ViewGroup) player.findViewById(R.id.container)).getChildAt(0);
        // The visible area is checked, not the laid-out size: on a window 1920 pixels tall the
        // widget must show at least 960 of them.
        Rect area = AppRun.visibleArea(widget);
        assertTrue(area.height() >= player.getWindow().getDecorView().getHeight() / 2);
        assertTrue(String.join(" ", AppRun.texts(widget)).contains("第1集"));
        View page = player.findViewById(android.R.id.content);
        // The widget's centre must fall outside every overlay box, so the overlay never covers the
        // middle of the video where its episode title is.
        for (Rect box : RewardOverlayTest.boxes(page)) assertFalse(box.contains(area.centerX(), area.centerY()));

        // Episode 3 is picked and shown, then the back button must finish the player and bring the
        // main screen back before the reopen.
        pick(player, 3);
        AppRun.until(() -> "第3集".equals(episode(player)));
        player.findViewById(R.id.back_btn).performClick();
        assertTrue(player.isFinishing());
        AppRun.shown(main);

        // The reopen goes through the same title tap with no pick, so 第3集 here can only come from
        // the progress kept when the player closed.
        AppRun.click(main, "归来的掌门人");
        TTDramaPlayerActivity again = AppRun.nextShown(main, TTDramaPlayerActivity.class);
        assertEquals("第3集", episode(again));
    }

    @Test
    public void aLockedEpisodeOpensOnlyAfterTheAdAndUnlocksTheNextOnes() throws IOException {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        TTDramaPlayerActivity player = openFirstDrama(main);
        pick(player, 7);
        // Picking a locked episode shows the unlock dialog instead of playing it; the label still
        // reads 第1集 and the server still asks an ad for 7, so the pick alone unlocked nothing.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView watch = ShadowDialog.getLatestDialog().findViewById(R.id.tv_bt);
        assertEquals("看视频解锁", watch.getText().toString());
        assertEquals("第1集", episode(player));
        assertTrue(serverSays(7).showAd);

        watch.performClick(); // the reward ad (stand-in) plays through
        // One ad opens a run of episodes: after it, 7 and 9 need no ad while 10 still does, so the
        // unlocked span ends before 10.
        AppRun.until(() -> "第7集".equals(episode(player)));
        assertFalse(serverSays(7).showAd);
        assertFalse(serverSays(9).showAd);
        assertTrue(serverSays(10).showAd);
    }

    @Test
    public void aLockedEpisodeOfADramaWithTheSliderStyleOpensWhenTheHandleIsDraggedToTheGap() {
        TTDramaPlayerActivity player = openDrama(AppRun.shown(AppRun.startMain()), "甜宠", "甜蜜的邻居");
        pick(player, 7);
        AppRun.until(() -> AppRun.dialogShows("向右拖动滑块完成拼图")); // the seed gives this drama the unlock style 1
        View handle = AppRun.find(player, R.id.img_move_touch);
        View picture = AppRun.find(player, R.id.picture_verify);
        // Widths stay zero until layout, and the drag below needs the handle's centre and the
        // picture's gap, so both must be laid out first.
        AppRun.until(() -> handle.getWidth() > 0 && picture.getWidth() > 0);
        for (View part : new View[] {AppRun.find(player, R.id.tv_desc1), picture, AppRun.find(player, R.id.tv_seek_bg), handle}) {
            assertTrue(AppRun.onScreen(part));
        }
        float gap = ReflectionHelpers.getField(picture, "gapLeft"); // where the picture shows its gap
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // The drag starts at the handle's centre in window coordinates, the same coordinates its
        // root view receives touches in.
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        // Events go to the root of the window that holds the handle, so they take the normal
        // dispatch path down to it instead of being fed to the handle directly.
        View window = handle.getRootView();
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves reach the gap in rounded steps: with a gap of 137.4 the first move goes to x +
        // 14 and the tenth to x + 137, and the release lands on x + 137.4 exactly.
        for (int step = 1; step <= 10; step++) touch(window, MotionEvent.ACTION_MOVE, x + Math.round(gap * step / 10), y); // whole pixels, as a screen reports them
        touch(window, MotionEvent.ACTION_UP, x + gap, y);
        // The toast shows the slider was accepted; only then does the ad run and episode 7 show.
        assertTrue(ShadowToast.showedToast("成功解锁"));
        AppRun.until(() -> "第7集".equals(episode(player))); // after the reward ad (stand-in)
    }

    /**
     * Sends one touch event at (x, y), with both its times 0 and its source a touchscreen, then
     * recycles it; settle(20) after each event lets the views react before the next one.
     */
    private static void touch(View window, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        window.dispatchTouchEvent(event);
        event.recycle();
        AppRun.settle(20);
    }

    @Test
    public void aLockedEpisodeOfADramaWithTheVipStyleOffersVipAndStaysLocked() {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        TTDramaPlayerActivity player = openDrama(main, "都市", "总裁的秘书");
        pick(player, 7);
        AppRun.until(() -> AppRun.dialogShows("开通VIP，全部短剧免费看")); // the seed gives this drama the unlock style 2
        AppRun.tap(AppRun.find(player, R.id.tv_bt_1).getRootView(), "开通VIP，全部短剧免费看"); // the words lie on the pay button
        AppRun.until(() -> main.outTradeNo != null); // an order, unpaid: the episode stays locked
        assertEquals("第1集", episode(player));
    }

    @Test
    public void dramasOfTheOtherSourcesOpenInTheirOwnPlayersAtEpisodeOne() {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        AppRun.click(main, "短剧");
        AppRun.click(main, "热门");
        AppRun.until(() -> AppRun.titles(main, R.id.dramas).contains("快递小哥的春天"));
        AppRun.click(main, "快递小哥的春天");
        KsDramaPlayerActivity ks = AppRun.nextShown(main, KsDramaPlayerActivity.class);
        AppRun.until(() -> "第1集".equals(((TextView) ks.findViewById(R.id.drama_pos)).getText().toString()));
        ks.findViewById(R.id.back_btn).performClick();
        AppRun.shown(main);

        AppRun.click(main, "古装");
        AppRun.until(() -> AppRun.titles(main, R.id.dramas).contains("将军的茶馆"));
        AppRun.scrollTo(main, "将军的茶馆");
        AppRun.click(main, "将军的茶馆");
        RongLiangDramaPlayerActivity api = AppRun.nextShown(main, RongLiangDramaPlayerActivity.class);
        // Both the header text and a non-empty video list are waited for, because the size and
        // position checks below read that list.
        AppRun.until(() -> AppRun.shows(api, "《将军的茶馆》· 已完结共24集") && !api.binding.revVideo.items.isEmpty());
        assertTrue(AppRun.visibleArea(api.binding.revVideo).height() >= api.getWindow().getDecorView().getHeight() / 2); // the video's room
        // currentVideoItemView is waited for before its pos is read, which would otherwise throw a
        // NullPointerException.
        AppRun.until(() -> api.binding.revVideo.currentVideoItemView != null);
        assertEquals(0, api.binding.revVideo.currentVideoItemView.getVideoInfo().pos); // the first episode plays (pos counts from 0)
    }

    @Test
    public void anUnlockWithoutTheAdIsRefused() throws IOException {
        MainActivityV2 main = AppRun.shown(AppRun.startMain());
        // Logs in so the direct unlock call is made for a user, then asks to unlock episode 6
        // without any ad having played.
        AppRun.login(main);
        ReadTimerBackend.UnlockDramaReq req = new ReadTimerBackend.UnlockDramaReq();
        req.dramaSrc = "tt";
        req.dramaId = "1001";
        req.dramaPos = "6";
        ReadTimerBackend.UnlockDramaRes res = NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).unlockDrama(req).execute().body();
        // The server reports no unlocked episodes, and a follow-up tryUnlockDrama still asks for
        // the ad, so the refusal left episode 6 locked.
        assertEquals(0, res.unlockCount);
        assertTrue(serverSays(6).showAd);
    }
}
