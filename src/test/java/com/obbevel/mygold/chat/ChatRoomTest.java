package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import java.util.Arrays;
import java.util.List;
import org.robolectric.shadows.ShadowAlertDialog;
import app.util2.NetworkConfig;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A chat room shows the server's messages; the input, opened by showInput, sends a typed text
 * (which shows up and is on the server) and not an empty one, and "+" shows the tools.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    private ChatRoomActivity room;
    private ChatRoomFragment fragment;

    @Before
    public void enter() {
        MainActivityV2 main = AppRun.loggedInMain();
        room = AppRun.shown(AppRun.launch(ChatRoomActivity.class, new Intent(main, ChatRoomActivity.class).putExtra("type", "room").putExtra("id", "1")));
        fragment = (ChatRoomFragment) room.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void theRoomShowsTheServersMessages() throws Exception {
        AppRun.until(() -> fragment.messageAdapter.getItemCount() > 0);
        assertEquals("赚钱交流群", fragment.titleText.getText().toString());
        ChatsServiceBackend.GetMessagesRes latest = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class)
                .getMessages("room", "1", -1, -10).execute().body(); // the latest page, as the room asks for it first
        String last = latest.items.stream().filter(m -> !m.text.isEmpty() && !"modify".equals(m.type))
                .reduce((a, b) -> b).get().text;
        AppRun.until(() -> AppRun.withText(room.getWindow().getDecorView(), last) != null);
        assertEquals(List.of(), AppRun.latinOnly(room.getWindow().getDecorView())); // no placeholder words
    }

    @Test
    public void aMessageReadInOneRoomStaysUnreadInAnother() {
        ChatsServiceBackend.Message inRoom1 = new ChatsServiceBackend.Message();
        inRoom1.roomType = "room";
        inRoom1.roomId = "1";
        inRoom1.offset = 23;
        ChatsServiceBackend.Message inRoom12 = new ChatsServiceBackend.Message();
        inRoom12.roomType = "room";
        inRoom12.roomId = "12";
        inRoom12.offset = 3;
        ChatRoomFragment.markRead(inRoom1);
        assertTrue(ChatRoomFragment.isRead(inRoom1));
        assertFalse(ChatRoomFragment.isRead(inRoom12));
    }

    @Test
    public void theInputOpensSendsTextOffersNoEmptySendAndShowsTheTools() throws Exception {
        AppRun.until(() -> fragment.messageAdapter.getItemCount() > 0);
        assertEquals(View.GONE, fragment.inputEdit.getVisibility());
        AppRun.click(room, "输入"); // showInput
        assertEquals(View.VISIBLE, fragment.inputEdit.getVisibility());
        assertFalse(room.findViewById(R.id.send).isShown()); // nothing typed: "+" in place of 发送
        assertTrue(fragment.inputEdit.getWidth() >= room.findViewById(R.id.bottom).getWidth() / 3);

        say("大家好");
        ChatsServiceBackend chats = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        AppRun.until(() -> AppRun.withText(fragment.messageList, "大家好", true) != null); // not the owner's 大家好，...
        assertTrue(chats.getMessages("room", "1", 0, 50).execute().body().items.stream().anyMatch(m -> "大家好".equals(m.text) && m.self));

        AppRun.tap(room.getWindow().getDecorView(), "+"); // shown again once the sent text is cleared
        for (String tool : Arrays.asList("发红包", "图片", "分享")) {
            AppRun.until(() -> AppRun.withText(room.findViewById(R.id.tools_box), tool) != null);
        }
    }

    @Test
    public void onlyOwnMessagesCanBeRecalled() throws Exception {
        AppRun.until(() -> fragment.messageAdapter.getItemCount() > 0);
        assertFalse(menuOf(0).contains("撤回")); // the room owner's greeting
        AppRun.click(room, "输入");
        say("发错了");
        int mine = fragment.messageAdapter.getData().size() - 1;
        List<String> menu = menuOf(mine);
        assertTrue(menu.contains("撤回"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menu.indexOf("撤回"));
        AppRun.settle(200);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.until(() -> fragment.messageAdapter.getData().stream().noneMatch(m -> "发错了".equals(m.text)));
        assertTrue(fragment.messageAdapter.getData().get(mine).text.contains("撤回了一条消息"));
        ChatsServiceBackend.GetMessagesRes res = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class)
                .getMessages("room", "1", 0, 50).execute().body();
        assertTrue(res.items.stream().noneMatch(m -> "发错了".equals(m.text)));
    }

    @Test
    public void theSignInMessageSignsInOnceADay() throws Exception {
        AppRun.until(() -> fragment.messageAdapter.getData().stream().anyMatch(m -> "sign-in".equals(m.type)));
        ChatsServiceBackend chats = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        String before = chats.getChatEnters(0, 10).execute().body().scoreText;
        tapSignIn();
        AppRun.until(() -> AppRun.find(room, R.id.amount) != null);
        AppRun.find(room, R.id.button).performClick(); // the sign-in dialog's button (a reward ad first)
        AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "签到成功".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 明天提醒我
        AppRun.settle(300);
        assertFalse(before.equals(chats.getChatEnters(0, 10).execute().body().scoreText));

        ShadowAlertDialog.reset();
        tapSignIn();
        AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("已经签到"));
    }

    @Test
    public void theWithdrawBoxOpensTheQuickWithdrawal() {
        AppRun.until(() -> room.findViewById(R.id.withdraw_box).getVisibility() == android.view.View.VISIBLE);
        room.findViewById(R.id.withdraw_box).performClick();
        AppRun.until(() -> AppRun.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新人专享") != null);
        android.view.View popup = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRun.withText(popup, "0.30元") != null); // the balance, next to the server's withdrawal options
    }

    /** Types the text in the opened input and taps send; waits for it to show as the user's message. */
    private void say(String text) {
        fragment.inputEdit.setText(text);
        AppRun.tap(room.getWindow().getDecorView(), "发送");
        AppRun.until(() -> fragment.messageAdapter.getData().stream().anyMatch(m -> text.equals(m.text) && m.self));
    }

    private void tapSignIn() {
        int at = 0;
        while (!"sign-in".equals(fragment.messageAdapter.getData().get(at).type)) at++;
        fragment.messageList.scrollToPosition(at);
        AppRun.settle(200);
        fragment.layoutManager.findViewByPosition(at).performClick();
        AppRun.settle(500);
    }

    /** Long-presses the message at this position and returns the menu's items. */
    private List<String> menuOf(int position) {
        fragment.messageList.scrollToPosition(position);
        AppRun.settle(200);
        fragment.layoutManager.findViewByPosition(position).performLongClick();
        AppRun.settle(200);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(menu).getItems();
        return Arrays.stream(items).map(CharSequence::toString).collect(java.util.stream.Collectors.toList());
    }
}
