/*
 * Tests red packets in room 1 against the server's money. enter logs in, opens the room, keeps a
 * backend client and waits for the messages to load. balance reads the user's money from
 * getChatEnters on every call, so a value taken before and after an action shows what that action
 * cost. One test sends a packet through the room's form; the other sends one through the API and
 * opens it by tapping its row.
 */
package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import java.math.BigDecimal;
import app.util2.NetworkConfig;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A red packet sent from the room's tools costs the sender its amount; each user opens it once. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    private ChatRoomActivity room;
    private ChatRoomFragment fragment;
    /**
     * The client shares the UI's logged-in session, so it can read balances and call the packet
     * endpoints directly.
     */
    private ChatsServiceBackend chats;

    @Before
    public void enter() {
        MainActivityV2 main = AppRun.loggedInMain();
        room = AppRun.launch(ChatRoomActivity.class, new Intent(main, ChatRoomActivity.class).putExtra("type", "room").putExtra("id", "1"));
        fragment = (ChatRoomFragment) room.getSupportFragmentManager().findFragmentById(R.id.fragment);
        chats = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        AppRun.until(() -> fragment.messageAdapter.getItemCount() > 0);
    }

    @Test
    public void sendingAPacketChargesTheSenderAndPostsIt() throws Exception {
        BigDecimal before = balance();
        AppRun.click(room, "输入"); // showInput
        AppRun.click(room, "+");
        AppRun.click(room, "发红包");
        // started only returns the intent the room fired, so the test launches it itself to fill
        // in the form.
        Intent next = AppRun.started(room, SendRedpacketActivity.class);
        SendRedpacketActivity send = AppRun.launch(SendRedpacketActivity.class, next);
        ((EditText) send.findViewById(R.id.amount)).setText("0.10");
        ((EditText) send.findViewById(R.id.count)).setText("2");
        send.findViewById(R.id.send).performClick();
        AppRun.until(send::isFinishing);
        // A packet split into 2 parts charges the whole 0.10 at once: a balance of 0.30 becomes
        // 0.20. BigDecimal.equals also compares scale, so the server has to return money with two
        // decimals.
        assertEquals(before.subtract(new BigDecimal("0.10")), balance());
        AppRun.until(() -> fragment.messageAdapter.getData().stream().anyMatch(m -> "redpacket".equals(m.type) && m.self));
    }

    @Test
    public void aPacketIsOpenedOncePerUser() throws Exception {
        ChatsServiceBackend.SendRedpacketReq req = new ChatsServiceBackend.SendRedpacketReq();
        req.roomType = "room";
        req.roomId = "1";
        req.amount = "0.10";
        req.count = "1";
        BigDecimal before = balance();
        // State 0 means the send succeeded; the packet then reaches the room's list, which the
        // next line waits for.
        assertEquals(0, chats.sendRedpacket(req).execute().body().state);
        AppRun.until(() -> fragment.messageAdapter.getData().stream().anyMatch(m -> "redpacket".equals(m.type)));
        int at = fragment.messageAdapter.getData().size() - 1;
        // The message is kept because its param0 is the id that openRedpacket needs later.
        ChatsServiceBackend.Message packet = fragment.messageAdapter.getData().get(at);
        fragment.messageList.scrollToPosition(at);
        AppRun.settle(300);
        fragment.layoutManager.findViewByPosition(at).performClick();
        AppRun.settle(1000);
        AppRun.until(() -> AppRun.find(room, R.id.open_red_packet) != null);
        // The tap goes to the root view of the open button so that 开 is found inside the packet
        // dialog.
        AppRun.tap(AppRun.find(room, R.id.open_red_packet).getRootView(), "开");
        AppRun.until(() -> AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "0.10") != null);
        // The sender opens a single-part packet they sent: -0.10 + 0.10 leaves the balance
        // unchanged.
        assertEquals(before, balance()); // 0.10 sent, the one part (0.10) opened

        // Opening the same packet a second time through the API returns state 1 and adds nothing.
        ChatsServiceBackend.OpenRedpacketRes again = chats.openRedpacket(packet.param0, false, 0).execute().body();
        assertEquals(1, again.state); // already opened: nothing more
        assertEquals(before, balance());
    }

    private BigDecimal balance() throws java.io.IOException {
        // new BigDecimal throws NumberFormatException on non-numeric money. A non-2xx reply leaves
        // body() null, and the call then throws NullPointerException.
        return new BigDecimal(chats.getChatEnters(0, 10).execute().body().money);
    }
}
