package com.obbevel.jinmiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.SplashActivity;
import com.obbevel.mygold.chat.HomeFragment;
import com.obbevel.mygold.service.AppServer;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: privacy consent on the splash screen, the drama preference of a first start, then the main screen with
 * the server's tabs, their pages clear of the bottom bar, and the real-name prompt when the config asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() {
        apiserver.ApiServer.start();
    }

    @Test
    public void consentLeadsToTheMainScreenWithTheConfiguredTabs() {
        SplashActivity splash = AppRun.launch(SplashActivity.class, new Intent());
        AppRun.find(splash, R.id.default_btn).performClick();
        MainActivityV2 main = AppRun.fromSplash(splash);
        LinearLayout tabs = main.findViewById(R.id.main_bottom_layout);
        AppRun.until(() -> tabs.getChildCount() == 5);
        TextView first = tabs.getChildAt(0).findViewById(R.id.tv_tab_name);
        assertEquals("赚钱任务", first.getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragments) instanceof HomeFragment
                || main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeFragment));
    }

    @Test
    public void decliningTwiceClosesTheApp() {
        SplashActivity splash = AppRun.launch(SplashActivity.class, new Intent());
        AppRun.find(splash, R.id.close_btn).performClick();
        AppRun.find(splash, R.id.close_btn2).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void afterConsentTheSplashGoesStraightOn() {
        AppRun.consented();
        SplashActivity splash = AppRun.launch(SplashActivity.class, new Intent());
        assertNotNull(AppRun.fromSplash(splash));
    }

    @Test
    public void aPreferencePickedOnTheFirstStartIsTheUsersOnceLoggedIn() {
        ReflectionHelpers.setStaticField(AppServer.class, "config", null); // a first start: no config kept yet
        AppRun.consented();
        SplashActivity splash = AppRun.launch(SplashActivity.class, new Intent());
        AppRun.until(() -> AppRun.dialogShows("选择你爱看的短剧"));
        AppRun.settle(500);
        assertEquals("onShow", AppRun.lastReport("SexSelectedDialog"));
        AppRun.tap(AppRun.find(splash, R.id.tv_bg_1).getRootView(), "女生爱看"); // the first card's words, before any login
        MainActivityV2 main = AppRun.next(splash, MainActivityV2.class);
        AppRun.settle(500);
        assertEquals("onDismiss", AppRun.lastReport("SexSelectedDialog"));
        AppRun.login(main);
        Map<?, ?> users = ReflectionHelpers.getStaticField(apiserver.ApiServer.class, "users"); // what the server holds
        assertEquals("female", ReflectionHelpers.getField(users.get(AppServer.getUid()), "sex"));
    }

    @Test
    public void aLoggedInStartAsksForTheRealNameWhenTheConfigNeedsIt() {
        MainActivityV2 main = AppRun.loggedInMain();
        AppServer.getConfig(main).need_idcard = true; // the seed's config asks for none
        AppServer.handled = false;
        AppServer.postConfigMessage(); // the config's message at a start, now logged in
        AppRun.settle(4500);
        assertNotNull(AppRun.find(main, R.id.et_input_id_card));
    }

    @Test
    public void tabPagesEndWhereTheBottomBarOfIconAndLabelBegins() {
        MainActivityV2 main = AppRun.loggedInMain();
        LinearLayout bar = main.findViewById(R.id.main_bottom_layout);
        View label = bar.getChildAt(0).findViewById(R.id.tv_tab_name);
        assertTrue(bar.getHeight() <= label.getHeight() + Math.round(8 * main.getResources().getDisplayMetrics().density));
        for (String tab : new String[] {"赚钱任务", "消息", "短剧", "刮刮卡", "我的"}) {
            AppRun.click(main, tab);
            assertTrue(tab, bottom(main.findViewById(R.id.fragments)) <= top(bar));
        }
        AppRun.click(main, "刮刮卡");
        assertTrue(bottom(main.findViewById(R.id.tv_withdraw)) <= top(bar));
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    private static int bottom(View view) {
        return top(view) + view.getHeight();
    }
}
