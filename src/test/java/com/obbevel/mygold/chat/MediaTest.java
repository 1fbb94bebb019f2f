/*
 * Drives a chat room's media messages end to end under Robolectric. enter logs in, opens room 1,
 * keeps the activity and its fragment in fields and waits for the message list to load; it runs
 * before each test, so both tests start from a fresh room. Each test hands the room the input a
 * device would produce: a small file in the cache directory, and for images a pick delivered to
 * the gallery listener. It then waits until the adapter shows a self-sent message of that type and
 * checks the server's copy through a Retrofit-built ChatsServiceBackend. Last, it taps the final
 * row to open that message's viewer.
 */
package com.obbevel.mygold.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.util2.NetworkConfig;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import java.io.File;
import java.nio.file.Files;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A recorded voice file is uploaded and sent as a voice message, which plays in the voice dialog; an
 * image picked from the gallery is uploaded and sent, and opens the image preview. (Recording needs a microphone and
 * the gallery a device's media: the tests hand the room the file a recording leaves, or the gallery's pick.)
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {


    private ChatRoomActivity room;
    private ChatRoomFragment fragment;

    @Before
    public void enter() {
        MainActivityV2 main = AppRun.loggedInMain();
        room = AppRun.launch(ChatRoomActivity.class, new Intent(main, ChatRoomActivity.class).putExtra("type", "room").putExtra("id", "1"));
        // The cast assumes the container R.id.fragment holds a ChatRoomFragment; any other
        // fragment there makes it throw ClassCastException.
        fragment = (ChatRoomFragment) room.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Waiting for at least one loaded message means the room's history is in place, so the
        // item the test adds later lands at the last index.
        AppRun.until(() -> fragment.messageAdapter.getItemCount() > 0);
    }

    @Test
    public void aPickedImageIsUploadedSentAndOpensThePreviewWithItsComments() throws Exception {
        AppRun.click(room, "输入"); // showInput
        AppRun.click(room, "+");
        AppRun.click(room, "图片");
        File image = new File(room.getCacheDir(), "photo.png");
        // The file only has to exist with a few bytes; the test checks only that the stored file
        // name ends with .png, never the content.
        Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        LocalMedia picked = new LocalMedia();
        picked.setPath(image.getPath());
        picked.setMimeType("image/png");
        // The listener is a static field, set while the picker is being opened, so this call has
        // to follow the 图片 click.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(picked)); // the gallery's answer
        AppRun.until(() -> fragment.messageAdapter.getData().stream().anyMatch(m -> "image".equals(m.type) && m.self));
        ChatsServiceBackend chats = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        // Asks the server directly for room 1's messages, so the assertions check what was stored
        // and not only what the adapter shows.
        ChatsServiceBackend.GetMessagesRes res = chats.getMessages("room", "1", 0, 50).execute().body();
        // findFirst().get() throws NoSuchElementException when the server returns no self-sent
        // image, which fails the test here.
        ChatsServiceBackend.Message sent = res.items.stream().filter(m -> "image".equals(m.type) && m.self).findFirst().get();
        assertTrue(sent.file.endsWith(".png"));
        ChatsServiceBackend.NewComment comment = new ChatsServiceBackend.NewComment();
        comment.roomType = "room";
        comment.roomId = "1";
        // The comment points at the image through its offset, written as a string; this link is
        // what puts it under that post in the preview.
        comment.withMsgId = String.valueOf(sent.offset);
        comment.type = "text";
        comment.text = "拍得真好";
        chats.postComments(comment).execute();

        // The sent message was appended last, so size - 1 is its row. Scrolling first makes the
        // RecyclerView bind a view there, because findViewByPosition returns null for rows that
        // are not laid out.
        int at = fragment.messageAdapter.getData().size() - 1;
        fragment.messageList.scrollToPosition(at);
        AppRun.settle(200);
        fragment.layoutManager.findViewByPosition(at).performClick();
        AppRun.settle(300);
        ChatImagePreviewActivity preview = AppRun.next(room, ChatImagePreviewActivity.class);
        assertTrue(preview.findViewById(R.id.preview_pager).isShown());
        RecyclerView comments = preview.findViewById(R.id.comments);
        // The list has to hold more than one entry because its first entry is the post itself and
        // the comment comes after it.
        AppRun.until(() -> ((BaseQuickAdapter<?, ?>) comments.getAdapter()).getData().size() > 1); // the post, then its comment
        AppRun.settle(700); // the screen sizes the comments once they are laid out
        TextView count = comments.findViewById(R.id.messages); // the post's row, below the picture
        assertEquals("1", count.getText().toString());
        // Scrolling by one full height brings the comment row into the laid-out range, so withText
        // can find it.
        comments.scrollBy(0, comments.getHeight()); // the user swipes the comments up
        AppRun.until(() -> AppRun.withText(comments, "拍得真好", true) != null);
    }

    @Test
    public void aRecordedVoiceIsUploadedSentAndOpensItsPlayer() throws Exception {
        File voice = new File(room.getCacheDir(), "voice.amr");
        Files.write(voice.toPath(), "#!AMR\n0123456789".getBytes("UTF-8"));
        // The 3000 passed here must come back unchanged as the server message's duration.
        fragment.sendVoiceMessage(Uri.fromFile(voice), 3000); // what the recorder calls when the button is released
        AppRun.until(() -> fragment.messageAdapter.getData().stream().anyMatch(m -> "voice".equals(m.type) && m.self));
        ChatsServiceBackend.GetMessagesRes res = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class)
                .getMessages("room", "1", 0, 50).execute().body();
        assertTrue(res.items.stream().anyMatch(m -> "voice".equals(m.type) && m.file.startsWith("http") && m.duration == 3000));

        int at = fragment.messageAdapter.getData().size() - 1;
        fragment.messageList.scrollToPosition(at);
        AppRun.settle(200);
        fragment.layoutManager.findViewByPosition(at).performClick();
        AppRun.settle(500);
        // The player is a Dialog, not an activity, so it is found through Robolectric's record of
        // the latest dialog rather than through AppRun.next.
        android.app.Dialog player = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing() && player.findViewById(R.id.playing) != null); // the voice dialog, playing the file
    }
}
