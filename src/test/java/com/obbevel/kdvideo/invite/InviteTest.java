/*
 * Tests the invite page from end to end: it is opened by an event, the invite text with the user's
 * code is copied, and a friend who binds that code appears in the income breakdown. The friend is
 * created with raw HTTP calls through post, outside the app, so only the page's own refresh can
 * show the result.
 */
package com.obbevel.kdvideo.invite;

import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import app.event.ValueHolder;
import app.util2.NetworkConfig;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Invite friends, reached by VH invite (the invite icon's action). */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Test
    public void copiesTheInviteTextAndListsTheFriendWhoJoinedWithTheCode() throws Exception {
        ShadowChoreographer.setPaused(true); // frames follow the app's clock: the invite buttons breathe all the time
        MainActivityV2 main = AppRun.loggedInMain();
        // Posting the 'invite' event is what opens the page; next returns the activity started by
        // that post.
        InviteActivity invite = AppRun.next(main, InviteActivity.class, () -> EventBus.getDefault().post(new ValueHolder("invite")));
        // The invite code arrives with the activity info from the server, so it is read only after
        // this wait.
        AppRun.until(() -> invite.activityInfo != null);
        String code = invite.activityInfo.invite_code;

        AppRun.reach(AppRun.shown(invite).findViewById(R.id.tv_at_once_invite)); // the user scrolls down to it
        AppRun.tap(invite.getWindow().getDecorView(), "立即邀请"); // the page's main button: the invite dialog
        AppRun.until(() -> AppRun.find(invite, R.id.img_send_bt) != null);
        AppRun.tap(AppRun.find(invite, R.id.img_send_bt).getRootView(), "发送到微信"); // copies the invite text for WeChat
        ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must contain this user's code.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains(code));
        AppRun.settle(100); // the click debounce ends with the next frame

        // A friend registers on another phone and enters the code.
        String token = post("/auth/device/public", null).replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // Status 0 means the server accepted the bind, which the friend's token authorizes.
        assertTrue(post("/duoduo/invite/bind?code=" + code, token).contains("\"status\":0"));

        invite.findViewById(R.id.tv_income_breakdown).performClick();
        AppRun.until(() -> AppRun.dialogShows("0.50"));
        // The friend registered right after the user, so the test expects the next id (uid 41
        // gives 用户42) along with the 0.50 reward.
        assertTrue(AppRun.dialogShows("用户" + (Integer.parseInt(com.obbevel.mygold.service.AppServer.getUid()) + 1)));
    }

    private static String post(String path, String token) throws Exception {
        // A trailing slash on BASE_URL is dropped because every path passed here starts with one.
        HttpURLConnection c = (HttpURLConnection) new URL(NetworkConfig.BASE_URL.replaceAll("/$", "") + path).openConnection();
        c.setRequestMethod("POST");
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        c.setDoOutput(true);
        // Every call sends an empty JSON object; getInputStream throws on an error status, so a
        // failed call fails the test.
        c.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
