package com.obbevel.mygold.chat;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import app.util2.NetworkConfig;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 22, 24: a recorded voice file is uploaded and sent as a voice message, which plays in the voice dialog.
 * (Recording itself needs a microphone; the test hands the room the file a recording leaves.)
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void aRecordedVoiceIsUploadedSentAndOpensItsPlayer() throws Exception {
        MainActivityV2 main = ChatRun.main();
        ChatRoomActivity room = AppRun.launch(ChatRoomActivity.class, new Intent(main, ChatRoomActivity.class).putExtra("type", "group").putExtra("id", "1"));
        ChatRoomFragment fragment = (ChatRoomFragment) room.getSupportFragmentManager().findFragmentById(R.id.fragment);
        AppRun.until(() -> fragment.messageAdapter.getItemCount() > 0);

        File voice = new File(room.getCacheDir(), "voice.amr");
        Files.write(voice.toPath(), "#!AMR\n0123456789".getBytes("UTF-8"));
        fragment.sendVoiceMessage(Uri.fromFile(voice), 3000); // what the recorder calls when the button is released
        AppRun.until(() -> fragment.messageAdapter.getData().stream().anyMatch(m -> "voice".equals(m.type) && m.self));
        ChatsServiceBackend.GetMessagesRes res = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class)
                .getMessages("group", "1", 0, 50).execute().body();
        assertTrue(res.items.stream().anyMatch(m -> "voice".equals(m.type) && m.file.startsWith("http") && m.duration == 3000));

        int at = fragment.messageAdapter.getData().size() - 1;
        fragment.messageList.scrollToPosition(at);
        AppRun.settle(200);
        fragment.layoutManager.findViewByPosition(at).performClick();
        AppRun.settle(500);
        android.app.Dialog player = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing() && player.findViewById(R.id.playing) != null); // the voice dialog, playing the file
    }
}
