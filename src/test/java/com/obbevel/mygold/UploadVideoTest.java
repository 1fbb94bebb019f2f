package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;
import app.event.ValueHolder;
import app.util2.NetworkConfig;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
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

/** Job 70: upload a video (VH:uploadVideo → gallery → UploadVideoActivity → upload path, PUT, create). */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoTest {

    @Test
    public void aPickedVideoIsUploadedAndPosted() throws Exception {
        AppRun.consented();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivityV2 main = AppRun.launch(MainActivityV2.class, new Intent());
        AppRun.login(main);
        EventBus.getDefault().postSticky(new ValueHolder("uploadVideo"));
        AppRun.settle(300);

        // The gallery (PictureSelector, a library screen) hands back the picked video to the app's callback.
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        LocalMedia media = new LocalMedia();
        media.setPath(clip.getPath());
        media.setDuration(15000);
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !UploadVideoActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        UploadVideoActivity upload = AppRun.launch(UploadVideoActivity.class, next);
        ((TextView) upload.findViewById(R.id.edit)).setText("我的第一个视频");
        upload.findViewById(R.id.ok).performClick();
        AppRun.until(upload::isFinishing);

        UgcVideoServiceBackend ugc = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        List<FeedVideoItem> mine = ugc.getUserVideos(AppServer.getUid(), 0, 10).execute().body();
        assertEquals(1, mine.size());
        assertEquals("我的第一个视频", mine.get(0).title);
        assertTrue(mine.get(0).video.contains("/files/"));
    }
}
