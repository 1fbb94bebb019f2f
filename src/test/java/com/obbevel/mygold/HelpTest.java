/*
 * Exercises the settings screen reached from the 我的 tab: its FAQ list from the server, logout,
 * account deletion and the personal recommendation switch. openSettings reaches the screen as a
 * logged-in user after start has quieted the bus and stored consent. confirm accepts whatever
 * dialog was shown last. Deletion is verified by calling the server with the old token after the
 * app has dropped it.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import androidx.appcompat.widget.SwitchCompat;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FaqsServiceBackend;
import com.tencent.mmkv.MMKV;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings/help screen, from the 我的 tab's settings button (server FAQs, logout, account deletion) and the recommendation switch. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void start() {
        AppRun.quietBus();
        AppRun.consented();
    }

    private static HelpActivity openSettings() {
        MainActivityV2 main = AppRun.loggedIn(AppRun.mainWithConfig());
        main.selectFragment("chatmy", false, null, null, null); // the 我的 tab
        AppRun.settle(300);
        main.findViewById(R.id.setting).performClick(); // its header posts VH:setting
        AppRun.settle(200);
        // The settings click starts HelpActivity, and next picks it up from the main screen.
        return AppRun.next(main, HelpActivity.class);
    }

    private static void confirm() {
        // The last shown dialog is taken to be the confirmation the click just opened; its
        // positive button accepts, and half a second lets the request and the closing finish.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(500);
    }

    @Test
    public void settingsListTheServersFaqsAndLogoutEndsTheSessionLocally() {
        HelpActivity help = openSettings();
        ListView faqs = help.findViewById(R.id.faqs);
        AppRun.until(() -> faqs.getAdapter().getCount() == 4); // three from the server, then the sound switch
        assertEquals("金币怎么兑换零钱？", ((FaqsServiceBackend.Faq) faqs.getAdapter().getItem(0)).question);

        // The answer in row 0 is shown as the dialog's message.
        faqs.performItemClick(null, 0, 0); // a plain answer opens in a dialog
        AppRun.settle(200);
        assertEquals("10000金币等于1元，自动计入余额。", ShadowDialog.getLatestDialog().<android.widget.TextView>findViewById(android.R.id.message).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        help.findViewById(R.id.exit).performClick();
        confirm();
        // Logout clears the local login and closes the settings screen.
        assertFalse(AppServer.hasBaseLogged());
        assertTrue(help.isFinishing());
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServer() throws Exception {
        HelpActivity help = openSettings();
        // Kept before deletion, since the app drops it on success.
        String token = AppServer.getToken();
        help.findViewById(R.id.delete).performClick();
        confirm();
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AppServer.hasBaseLogged());
        // A GET with the old token must get 401, showing the server no longer knows the account.
        // BASE_URL is joined here without a slash, so it must end in one.
        HttpURLConnection c = (HttpURLConnection) new URL(app.util2.NetworkConfig.BASE_URL + "users/messages").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(401, c.getResponseCode());
    }

    @Test
    public void theRecommendationSwitchIsStoredInverted() {
        HelpActivity help = openSettings();
        ListView faqs = help.findViewById(R.id.faqs);
        AppRun.until(() -> faqs.getAdapter().getCount() == 4);
        // Row 2 is 个性化推荐设置, which opens the privacy config screen.
        faqs.performItemClick(null, 2, 2); // 个性化推荐设置 → privacy_config
        AppRun.settle(200);
        PrivacyConfigActivity privacy = AppRun.next(help, PrivacyConfigActivity.class);
        SwitchCompat sw = privacy.findViewById(R.id.switch1);
        // The switch is on by default, since nothing is stored yet.
        assertTrue(sw.isChecked());
        sw.performClick();
        // Turning the switch off stores disable_recommend as true, so the stored value is the
        // inverse of the switch.
        assertTrue(MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("disable_recommend", false));
        assertEquals("个性化推送信息关闭", ShadowToast.getTextOfLatestToast());
    }
}
