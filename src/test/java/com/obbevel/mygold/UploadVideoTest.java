/*
 * Covers two upload paths: the "uploadVideo" key leading to UploadVideoActivity, and the "post"
 * key leading to DPostActivity with a tag chosen in DSelectTagActivity. The gallery is skipped by
 * calling PictureSelectionConfig.listener.onResult with a LocalMedia for a temp file. This only
 * works after the posted key has set that listener. Robolectric starts no activities, so each
 * screen is launched from its captured intent, and a tag result is handed back with receiveResult.
 * Each test ends by reading the user's videos from the server.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.event.ValueHolder;
import app.util2.NetworkConfig;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.duoduo.DPostActivity;
import com.obbevel.mygold.duoduo.DSelectTagActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Upload a video (VH:uploadVideo → gallery → UploadVideoActivity) and post (VH:post → DPostActivity + DSelectTagActivity). */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoTest {

    @Test
    public void aPickedVideoIsUploadedAndPosted() throws Exception {
        AppRun.quietBus();
        AppRun.consented();
        // Only the upload test grants storage permission, and it does so before the activity
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivityV2 main = AppRun.main();
        AppRun.login(main);
        AppRun.settle(700); // onLoginStateChanged reselects the pending tab 500 ms later
        EventBus.getDefault().postSticky(new ValueHolder("uploadVideo"));
        AppRun.settle(300);

        // The gallery (PictureSelector, a library screen) hands back the picked video to the app's callback.
        File clip = File.createTempFile("clip", ".mp4");
        // Eight fixed bytes are written so the temp file is not empty when it is uploaded.
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        LocalMedia media = new LocalMedia();
        media.setPath(clip.getPath());
        media.setDuration(15000);
        // Calls the library's static result listener directly in place of the gallery screen; this
        // fails with a NullPointerException if the posted key did not set a listener.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        Intent next = AppRun.started(main, UploadVideoActivity.class);
        UploadVideoActivity upload = AppRun.launch(UploadVideoActivity.class, next);
        ((TextView) upload.findViewById(R.id.edit)).setText("我的第一个视频");
        upload.findViewById(R.id.ok).performClick();
        // The upload activity finishing is taken as the end of the upload, so the server is
        // queried only after it.
        AppRun.until(upload::isFinishing);

        UgcVideoServiceBackend ugc = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        // Takes the first page of up to 10 videos for the logged-in uid and expects exactly the
        // one just uploaded.
        List<FeedVideoItem> mine = ugc.getUserVideos(AppServer.getUid(), 0, 10).execute().body();
        assertEquals(1, mine.size());
        assertEquals("我的第一个视频", mine.get(0).title);
        // The stored video path must contain /files/, so it is not the local temp path that was
        // picked.
        assertTrue(mine.get(0).video.contains("/files/"));
    }

    @Test
    public void aPostWithAVideoAndATagIsCreated() throws Exception {
        AppRun.quietBus();
        AppRun.consented();
        MainActivityV2 main = AppRun.main();
        AppRun.login(main);
        AppRun.settle(700); // onLoginStateChanged reselects the pending tab 500 ms later
        EventBus.getDefault().postSticky(new ValueHolder("post"));
        AppRun.settle(300);
        Intent next = AppRun.started(main, DPostActivity.class);
        DPostActivity post = AppRun.launch(DPostActivity.class, next);

        // The tag row opens the tag list (server tags); a tap answers the tag back to the post.
        post.findViewById(R.id.tagView).performClick();
        // The tag row uses startActivityForResult, so the intent is taken from the for-result
        // queue.
        Intent tagIntent = shadowOf(post).getNextStartedActivityForResult().intent;
        DSelectTagActivity tags = AppRun.launch(DSelectTagActivity.class, tagIntent);
        RecyclerView list = tags.findViewById(R.id.recycler_view);
        // The test waits for laid-out children as well as adapter items, because getChildAt(0) is
        // null until layout has happened.
        AppRun.until(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        assertTrue(tags.isFinishing());
        // The tag screen's result is delivered to the post by hand, because the two activities run
        // separately here.
        shadowOf(post).receiveResult(tagIntent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        String tag = ((TextView) post.findViewById(R.id.tag)).getText().toString();
        assertTrue(!tag.isEmpty());

        post.findViewById(R.id.addVideo).performClick();
        File clip = File.createTempFile("post", ".mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        LocalMedia media = new LocalMedia();
        media.setPath(clip.getPath());
        // The post path also sets the real path, which the upload test does not.
        media.setRealPath(clip.getPath());
        media.setDuration(9000);
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        ((TextView) post.findViewById(R.id.edit)).setText("周末去爬山");
        // Checked before clicking, so a disabled button fails here instead of as a timeout in the
        // wait below.
        assertTrue(post.findViewById(R.id.ok).isEnabled());
        post.findViewById(R.id.ok).performClick();
        AppRun.until(post::isFinishing);
        // The post activity finishes with result code 1001.
        assertEquals(1001, shadowOf(post).getResultCode());

        UgcVideoServiceBackend ugc = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        // Takes the first item of the user's video list and checks that its title and tag match
        // what was entered.
        FeedVideoItem mine = ugc.getUserVideos(AppServer.getUid(), 0, 10).execute().body().get(0);
        assertEquals("周末去爬山", mine.title);
        assertEquals(tag, mine.tag);
        assertTrue(mine.video.contains("/files/"));
    }
}
