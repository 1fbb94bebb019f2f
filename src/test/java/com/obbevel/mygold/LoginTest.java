/*
 * Drives the login paths of MainActivityV2 and HelpActivity under Robolectric. Each test posts an
 * EventBus event (ValueHolder, SessionOptions or a sticky LoginState) that the activity reacts to.
 * It then lets AppRun.settle or AppRun.until run the main looper before it reads the resulting
 * dialog, toast or AppServer login state. The dialog() helper only returns the dialog opened most
 * recently, so each assertion on a dialog comes right after the step that opened it.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.event.LoginState;
import app.event.SessionOptions;
import app.event.ValueHolder;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.UsersServiceBackend;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login prompt, device login (automatic and from the help screen), the relogin prompt. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void start() {
        AppRun.quietBus();
        AppRun.consented();
    }

    /**
     * Robolectric keeps only the most recently shown dialog here, so a dialog opened later would
     * replace the one a test expects to read.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anActionNeedingLoginShowsTheLoginPromptAndWechatCannotOpenHere() {
        MainActivityV2 main = AppRun.mainWithConfig();
        assertFalse(AppServer.hasBaseLogged()); // no storage permission: no automatic device login
        // The handler for this key runs on the main looper, so the settle that follows must come
        // before loginDialog is checked.
        EventBus.getDefault().post(new ValueHolder("invite")); // invite needs a login
        AppRun.settle(300);
        assertNotNull(main.loginDialog);
        View login = AppRun.find(main, R.id.tv_login);
        assertNotNull(login);

        // This first click does not log in, because the agreement box is unticked; the
        // confirmation in the second prompt (default_btn) continues the login.
        login.performClick(); // agreement not ticked: a second prompt asks for it
        AppRun.settle(300);
        assertNotNull(AppRun.find(main, R.id.default_btn));
        AppRun.find(main, R.id.default_btn).performClick();
        AppRun.settle(300);
        // WeChat is not installed under Robolectric: the app says so and stays logged out.
        assertEquals("无法打开微信，请先安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(AppServer.hasBaseLogged());
    }

    @Test
    public void loginStyleZeroShowsTheNewPersonPrompt() {
        MainActivityV2 main = AppRun.mainWithConfig();
        // The "0" argument is the login style named by the test.
        EventBus.getDefault().post(new SessionOptions(false, "0"));
        AppRun.settle(300);
        TextView button = dialog().findViewById(R.id.tv_answer);
        // The button label comes from the server config, so the expected text is read from
        // AppServer.getConfig instead of being written here.
        assertEquals(AppServer.getConfig(main).loginButton, button.getText().toString());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void withStoragePermissionTheConfigLogsTheDeviceInWithTheNewUserGift() {
        // The permission is granted before the activity is created, because the first test shows
        // that no automatic device login happens without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivityV2 main = AppRun.mainWithConfig();
        // Polls until the config-driven device login has finished; the reward dialog is read only
        // after a further settle.
        AppRun.until(AppServer::hasBaseLogged);
        AppRun.settle(300);
        // The new-login reward dialog shows the gift and leads to the withdraw page.
        TextView coin = dialog().findViewById(R.id.tv_coin);
        assertEquals("+0.30", coin.getText().toString());
        assertFalse(AppServer.getUid().isEmpty());
    }

    @Test
    public void theHelpScreensDeviceLoginButtonShowsOnTheBaiduChannelOnly() throws Exception {
        HelpActivity help = AppRun.launch(HelpActivity.class, new Intent());
        assertEquals(View.GONE, help.findViewById(R.id.loginDevice).getVisibility());

        // Robolectric's mutable package info lets the test add channel meta-data to the running
        // app. The first HelpActivity was checked before this change, and the second launch is
        // checked after it.
        android.content.pm.ApplicationInfo info = shadowOf(help.getPackageManager())
                .getInternalMutablePackageInfo(help.getPackageName()).applicationInfo;
        info.metaData = new android.os.Bundle();
        info.metaData.putString("UMENG_CHANNEL", "baidu");
        help = AppRun.launch(HelpActivity.class, new Intent());
        assertEquals(View.INVISIBLE, help.findViewById(R.id.exit).getVisibility()); // logged out: no logout
        assertEquals(View.VISIBLE, help.findViewById(R.id.loginDevice).getVisibility());
        help.findViewById(R.id.loginDevice).performClick();
        // The test passes only if this click logs the device in before AppRun.until stops waiting.
        AppRun.until(AppServer::hasBaseLogged);
    }

    @Test
    public void loggedInElsewhereAsksToLogInAgain() {
        MainActivityV2 main = AppRun.mainWithConfig();
        UsersServiceBackend.LoginResponse conflict = new UsersServiceBackend.LoginResponse();
        conflict.error = "conflict";
        conflict.message = "您的帐号已在其它设备登录";
        // Posted sticky, so a subscriber that registers after the post still receives the state.
        EventBus.getDefault().postSticky(new LoginState(false, conflict));
        AppRun.settle(300);
        // forceRelogin stays false while the prompt is only shown; it is set by confirming the
        // prompt.
        assertFalse(AppServer.forceRelogin);
        android.app.AlertDialog prompt = (android.app.AlertDialog) dialog();
        TextView message = prompt.findViewById(android.R.id.message);
        assertEquals(conflict.message, message.getText().toString());
        // Confirming starts a new login, which ends in the same missing-app toast as the first
        // test.
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(300);
        assertTrue(AppServer.forceRelogin);
        assertEquals("无法打开微信，请先安装微信", ShadowToast.getTextOfLatestToast());
    }
}
