/*
 * Starts ChatService directly on a logged-in main screen and moves the clock past its startup
 * hold-off. It then waits until notification 2 turns from the service's placeholder into a room
 * notice. The notice's content intent must open MainActivityV2 with action chat. Notification 2 is
 * read again after the wait, because each post with the same id replaces the earlier one.
 */
package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.mygold.MainActivityV2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat service polls the server's notices and shows a new room message as a notification that opens the room. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {


    @Test
    public void anUnreadRoomMessageBecomesANotification() {
        MainActivityV2 main = AppRun.loggedInMain();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // a device's clock counts from boot; the service holds off loads in its first 30 s
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(30));
        // create() then startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, as a
        // real service start would.
        Robolectric.buildService(ChatService.class).create().startCommand(0, 1);
        // first the service's placeholder, then the notice
        AppRun.until(() -> shadowOf(notifications).getNotification(2) != null
                && shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent().hasExtra("action"));
        Notification notice = shadowOf(notifications).getNotification(2);
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        // The notice opens the main screen itself, with the room named by its extras.
        assertEquals(MainActivityV2.class.getName(), open.getComponent().getClassName());
        assertEquals("chat", open.getStringExtra("action"));
        assertEquals("user", open.getStringExtra("param0")); // the last notice stays: the assistant's welcome chat
    }
}
