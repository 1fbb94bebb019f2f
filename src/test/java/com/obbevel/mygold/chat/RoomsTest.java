/*
 * Exercises room membership against the backend. start logs in and builds a ChatsServiceBackend
 * client. The client sets up state that would take many UI steps and checks the server's view
 * after UI actions. The tests create a room through CreateRoomActivity, leave room 1 and rejoin it
 * through search, send a join request to room 2, share room 1's text, and have an owner remove a
 * member. isMember reads the user's room list, so membership is judged by the server and not by
 * any screen.
 */
package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import app.util2.NetworkConfig;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Share a room's text to WeChat, create a room, leave one in its settings (the room's More), search for it and join it again, the owner removes a member. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    private MainActivityV2 main;
    private ChatsServiceBackend chats;

    @Before
    public void start() {
        main = AppRun.loggedInMain();
        chats = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
    }

    @Test
    public void aCreatedRoomIsTheCreatorsAndOpens() throws Exception {
        CreateRoomActivity create = AppRun.launch(CreateRoomActivity.class, new Intent(main, CreateRoomActivity.class));
        // CreateRoomActivity starts SelectRoomTypeActivity for a result. The test launches the
        // picker itself, and the result is handed back through receiveResult, because Robolectric
        // does not carry results between the two activities.
        Intent pick = AppRun.started(create, SelectRoomTypeActivity.class);
        SelectRoomTypeActivity types = AppRun.launch(SelectRoomTypeActivity.class, pick);
        AppRun.click(types, "短剧");
        assertTrue(types.isFinishing());
        shadowOf(create).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        ((EditText) create.findViewById(R.id.name)).setText("周末追剧群");
        ((CheckBox) create.findViewById(R.id.checkbox_1)).setChecked(true);
        create.findViewById(R.id.button).performClick();
        AppRun.until(create::isFinishing);
        // The new room has to appear in the first page of ten rooms returned by listMyRooms.
        List<ChatsServiceBackend.RoomItem> mine = chats.listMyRooms("", 0, 10).execute().body().items;
        assertTrue(mine.stream().anyMatch(r -> "周末追剧群".equals(r.name)));
        // Checks only that main launched a ChatRoomActivity after the create; which room it opens
        // is not compared.
        AppRun.started(main, ChatRoomActivity.class); // the app opens the new room
    }

    @Test
    public void leavingARoomAndJoiningItAgainMakesAMember() throws Exception {
        AppRun.click(main, "消息");
        // get() throws if the 消息 tab added no ChatFragment to main's fragments.
        ChatFragment chats = (ChatFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatFragment).findFirst().get();
        AppRun.until(() -> chats.adapter.getData().stream().anyMatch(e -> "赚钱交流群".equals(e.title)));
        AppRun.scrollTo(main, "赚钱交流群");
        AppRun.click(main, "赚钱交流群");
        ChatRoomActivity room = AppRun.next(main, ChatRoomActivity.class);
        RoomSettingActivity settings = AppRun.next(main, RoomSettingActivity.class, () -> room.findViewById(R.id.more_btn).performClick());
        // Waiting for info means delete acts on a room whose details have loaded.
        AppRun.until(() -> settings.info != null);
        settings.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The leave counts only once the server's room list stops listing room 1.
        AppRun.until(() -> !isMember("1"));

        SearchRoomsActivity search = AppRun.launch(SearchRoomsActivity.class, new Intent(main, SearchRoomsActivity.class));
        ((EditText) search.findViewById(R.id.search_text)).setText("赚钱");
        search.findViewById(R.id.search).performClick();
        AppRun.until(() -> search.adapter.getData().size() == 1);
        AppRun.click(search, "加入群");
        // Room 1 takes the join at once: after the label reads 已申请 the user is a member again.
        // Room 2 in the next test shows the same label, but membership stays false there.
        AppRun.until(() -> AppRun.withText(search.getWindow().getDecorView(), "已申请") != null);
        assertTrue(isMember("1"));
    }

    @Test
    public void aRoomThatNeedsApprovalOnlyTakesTheRequest() throws Exception {
        SearchRoomsActivity search = AppRun.launch(SearchRoomsActivity.class, new Intent(main, SearchRoomsActivity.class));
        ((EditText) search.findViewById(R.id.search_text)).setText("短剧");
        search.findViewById(R.id.search).performClick();
        AppRun.until(() -> search.adapter.getData().size() == 1);
        AppRun.click(search, "加入群");
        AppRun.until(() -> AppRun.withText(search.getWindow().getDecorView(), "已申请") != null);
        assertTrue(!isMember("2"));
    }

    @Test
    public void sharingARoomCopiesItsTextAndOpensWechat() {
        RoomSettingActivity settings = AppRun.launch(RoomSettingActivity.class,
                new Intent(main, RoomSettingActivity.class).putExtra("type", "room").putExtra("id", "1"));
        AppRun.until(() -> settings.info != null);
        settings.findViewById(R.id.share).performClick();
        AppRun.find(settings, R.id.button).performClick();
        AppRun.settle(300);
        android.content.ClipboardManager clip = (android.content.ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("赚钱交流群"));
        // Sharing both copies the text to the clipboard and starts an activity of that external
        // package, identified by its package name.
        assertEquals("com.tencent.mm", AppRun.started(main, "com.tencent.mm.ui.LauncherUI").getComponent().getPackageName());
    }

    @Test
    public void theOwnerRemovesAMember() throws Exception {
        ChatsServiceBackend.CreateRoomReq create = new ChatsServiceBackend.CreateRoomReq();
        create.type = "交流";
        create.name = "小区团购群";
        // The room is created through the API, so this test involves no UI until the member list.
        String roomId = chats.createRoom(create).execute().body().roomId;
        String owner = com.obbevel.mygold.service.AppServer.getToken();
        // Saving the owner's token and clearing it lets AppRun.login sign in as a second user. The
        // token is put back once that user has joined, so the member page is seen by the owner.
        com.obbevel.mygold.service.AppServer.setToken(""); // logged out (as Help does); a second user logs in and joins
        AppRun.login(main);
        ChatsServiceBackend.RequestRoomReq join = new ChatsServiceBackend.RequestRoomReq();
        join.roomType = "room";
        join.roomId = roomId;
        // hasJoin true means the new room let the second user in without approval.
        assertTrue(chats.joinRoom(join).execute().body().hasJoin);
        com.obbevel.mygold.service.AppServer.setToken(owner);

        RoomMembersActivity members = AppRun.launch(RoomMembersActivity.class,
                new Intent(main, RoomMembersActivity.class).putExtra("type", "room").putExtra("id", roomId));
        // Two members: the owner and the user who joined.
        AppRun.until(() -> members.adapter.getData().size() == 2);
        members.findViewById(R.id.delete).performClick(); // remove mode
        AppRun.click(members, "移出");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.until(() -> members.adapter.getData().size() == 1);
        // The server confirms that one member is left after the removal.
        assertEquals(1, chats.getMembers("room", roomId, "", 0, 10).execute().body().items.size());
    }

    private boolean isMember(String roomId) {
        try {
            // Reads up to 50 rooms from offset 0. IOException is rethrown as AssertionError so the
            // lambdas passed to until can call this without a checked exception.
            return chats.getMyRoomJbq("", 0, 50).execute().body().items.stream().anyMatch(r -> roomId.equals(r.roomId));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
