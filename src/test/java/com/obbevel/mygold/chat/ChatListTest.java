/*
 * Opens the 消息 tab on a fresh logged-in main screen that @Before builds for each test. It waits
 * for the chat list to hold 赚钱交流群, then checks that tapping that entry starts ChatRoomActivity
 * with an id extra.
 */
package com.obbevel.mygold.chat;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.mygold.MainActivityV2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 消息 tab lists the user's chats; a tap opens the chat room. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    private MainActivityV2 main;

    @Before
    public void start() {
        main = AppRun.loggedInMain();
    }

    @Test
    public void messagesTabListsTheJoinedRoomAndOpensIt() {
        AppRun.click(main, "消息");
        ChatFragment chats = (ChatFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatFragment).findFirst().get();
        // The list fills asynchronously, so the entry is awaited by its title before any tap.
        AppRun.until(() -> chats.adapter.getData().stream().anyMatch(e -> "赚钱交流群".equals(e.title)));
        // Scrolls to the last item so the entry is bound to a view and can be clicked by its text
        // even when it lies below the fold.
        chats.recyclerView.scrollToPosition(chats.adapter.getItemCount() - 1);
        AppRun.click(main, "赚钱交流群");
        // The room is not launched; only the intent the main screen started is inspected.
        Intent next = AppRun.started(main, ChatRoomActivity.class);
        assertNotNull(next.getStringExtra("id"));
    }
}
