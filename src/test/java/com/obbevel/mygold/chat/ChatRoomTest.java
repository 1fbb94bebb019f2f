package com.obbevel.mygold.chat;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import app.util2.NetworkConfig;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 20, 21: a chat room shows the server's messages; a text typed and sent shows up and is on the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    private ChatRoomActivity room;
    private ChatRoomFragment fragment;

    @Before
    public void enter() {
        MainActivityV2 main = ChatRun.main();
        room = AppRun.launch(ChatRoomActivity.class, new Intent(main, ChatRoomActivity.class).putExtra("type", "group").putExtra("id", "1"));
        fragment = (ChatRoomFragment) room.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void theRoomShowsTheServersMessages() {
        AppRun.settle(2000);
        AppRun.until(() -> ChatRun.withText(room.getWindow().getDecorView(), "大家好，每天记得来签到哦") != null);
    }

    @Test
    public void aSentTextAppearsInTheListAndOnTheServer() throws Exception {
        AppRun.until(() -> fragment.messageAdapter.getItemCount() > 0);
        fragment.inputEdit.setText("今天签到了");
        room.findViewById(R.id.send).performClick();
        AppRun.until(() -> fragment.messageAdapter.getData().stream().anyMatch(m -> "今天签到了".equals(m.text)));
        ChatsServiceBackend.GetMessagesRes res = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class)
                .getMessages("group", "1", 0, 50).execute().body();
        assertTrue(res.items.stream().anyMatch(m -> "今天签到了".equals(m.text) && m.self));
    }
}
