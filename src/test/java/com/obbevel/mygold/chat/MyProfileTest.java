/*
 * Checks the 我的 tab's profile header when logged out and when logged in, and the same header on
 * ChatProfileActivity. start runs before every test, and each test builds its own main screen, so
 * the logged-out and logged-in runs share no session. The name is checked against "用户" plus the
 * uid the app holds, so the expected text follows whatever uid the login produced.
 */
package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.service.AppServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 我的 tab (chatmy → MyProfileFragment), logged out and logged in, and the same page behind the home header's avatar. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Before
    public void start() {
        // Both calls run before any activity exists, because each test creates its main screen
        // itself.
        AppRun.quietBus();
        AppRun.consented();
    }

    @Test
    public void loggedOutTheTabAsksForALoginWhenTheAvatarIsTapped() {
        MainActivityV2 main = AppRun.mainWithConfig();
        AppRun.click(main, "我的");
        AppRun.settle(700);
        TextView name = main.findViewById(R.id.nickname);
        assertEquals("未登录", name.getText().toString());
        // Without a login the withdraw button is GONE, so it takes no space; the logged-in test
        // expects VISIBLE.
        assertEquals(View.GONE, main.findViewById(R.id.withdraw).getVisibility());
        main.findViewById(R.id.avatar).performClick();
        AppRun.settle(300);
        // Logged out, tapping the avatar only sets main.loginDialog and does not leave the page.
        assertNotNull(main.loginDialog);
    }

    @Test
    public void loggedInTheTabShowsTheServersProfileAndBalance() {
        MainActivityV2 main = AppRun.loggedIn(AppRun.mainWithConfig());
        AppRun.click(main, "我的");
        AppRun.settle(700);
        TextView name = main.findViewById(R.id.nickname);
        // The name arrives asynchronously, so it is polled rather than asserted after settle;
        // contentEquals is used because getText returns a CharSequence.
        AppRun.until(() -> ("用户" + AppServer.getUid()).contentEquals(name.getText()));
        assertEquals(AppServer.getUid(), ((TextView) main.findViewById(R.id.userId)).getText().toString());
        // 0.30 is the same starting balance that the withdraw tests expect before any withdrawal.
        assertEquals("0.30", ((TextView) main.findViewById(R.id.money)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.withdraw).getVisibility());
    }

    @Test
    public void theHomeHeadersAvatarOpensTheProfilePageWithClose() {
        MainActivityV2 main = HomeTasksTest.openHome();
        HomeTasksTest.home(main).headerView.findViewById(R.id.avatar).performClick(); // action my
        ChatProfileActivity page = AppRun.next(main, ChatProfileActivity.class);
        TextView name = page.findViewById(R.id.nickname);
        AppRun.until(() -> ("用户" + AppServer.getUid()).contentEquals(name.getText()));
        assertEquals(AppServer.getUid(), ((TextView) page.findViewById(R.id.userId)).getText().toString());
        AppRun.click(page, "关闭");
        assertTrue(page.isFinishing());
    }
}
