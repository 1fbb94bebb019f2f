/*
 * Adds a contacts tab to a logged-in main screen and opens the friend 任务助手 from it. From the
 * friend's page, one test deletes the contact and the other opens the chat. friendFromContacts is
 * the shared path: it returns FriendInfoActivity once its name field shows the friend. Deletion is
 * verified on the backend's friend list. The chat is verified by its loaded room info, task name
 * and tool count, and by the absence of a network error toast.
 */
package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import app.util2.NetworkConfig;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The contacts tab lists friends; a friend's page shows the friend, opens the chat with the friend and deletes the contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {


    @Test
    public void aFriendFromContactsCanBeDeleted() throws Exception {
        MainActivityV2 main = AppRun.loggedInMain();
        FriendInfoActivity info = friendFromContacts(main);
        info.findViewById(R.id.delete).performClick();
        // Delete asks for confirmation first; the positive button confirms, and the page finishes
        // after the delete goes through.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.until(info::isFinishing);
        // An empty filter and a first page of ten come back empty. This holds only if 任务助手 was the
        // account's only friend, which the test relies on.
        assertTrue(NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getFriends("", 0, 10).execute().body().items.isEmpty());
    }

    @Test
    public void aFriendsChatOpensWithItsBoxesFilled() {
        MainActivityV2 main = AppRun.loggedInMain();
        FriendInfoActivity info = friendFromContacts(main);
        info.findViewById(R.id.chat).performClick();
        ChatRoomActivity room = AppRun.next(main, ChatRoomActivity.class);
        ChatRoomFragment fragment = (ChatRoomFragment) room.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // roomInfo is set when the room's details arrive; the task name and tools are read only
        // after that.
        AppRun.until(() -> fragment.roomInfo != null);
        assertEquals("任务", ((TextView) room.findViewById(R.id.task_name)).getText().toString());
        // A friend's chat offers exactly three tools.
        assertEquals(3, fragment.toolsAdapter.getData().size());
        // The room loading without a request failure is checked through the absence of this toast.
        assertFalse(ShadowToast.showedToast("网络异常，请稍后再试"));
    }

    /** The contacts tab (added to the config's tabs), then the page of the friend 任务助手. */
    private static FriendInfoActivity friendFromContacts(MainActivityV2 main) {
        AppRun.addTabs(main, "通讯录", "contacts"); // the seed's config has no contacts tab
        AppRun.click(main, "通讯录");
        ContactsFragment contacts = (ContactsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ContactsFragment).findFirst().get();
        // The adapter can hold entries that are not friends, so the wait is for an actual Friend
        // entry.
        AppRun.until(() -> contacts.adapter.getData().stream().anyMatch(f -> f instanceof ChatsServiceBackend.Friend));
        AppRun.click(contacts.getView(), "任务助手");
        Intent next = AppRun.started(main, FriendInfoActivity.class);

        // Robolectric records started activities without launching them, so the friend page is
        // built from the recorded intent.
        FriendInfoActivity info = AppRun.launch(FriendInfoActivity.class, next);
        // The name field is filled asynchronously; the helper returns only once it shows the
        // friend.
        AppRun.until(() -> "任务助手".equals(((TextView) info.findViewById(R.id.name)).getText().toString()));
        return info;
    }
}
