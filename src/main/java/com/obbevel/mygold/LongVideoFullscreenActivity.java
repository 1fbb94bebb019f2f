/*
 * Plays one feed video full screen, shows interstitial ads before and after playback, and hands
 * the playback position and ad state back to the caller. onCreate reads the room and message
 * identifiers, the ad ids and the serialized items from the launching Intent. It then builds a
 * LongVideoView, attaches a listener that may show the stop ad, and binds the video item. The
 * first onStart either shows the start ad or schedules playback after 500 ms. The adShown and
 * pendingPlay fields link the ad callbacks to onPause and onResume. The later lifecycle callbacks
 * pause, stop, mute and release the view.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.ui.LongVideoView;
import com.tencent.mmkv.MMKV;

import app.ad.FeedAdLoader;
import app.ad.InterstitialAdManager;
import app.net.RewardHelper;
import app.net.SoundPlayer;
import app.net.UploadBase;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.video.VideoPreloader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LongVideoFullscreenActivity extends BaseActivity {
    public LongVideoView videoView;
    /**
     * Keeps the start-ad and playback setup in onStart to the first start, so returning from the
     * background does not show the start ad again.
     */
    public boolean firstStart = true;
    /**
     * Set only by markAdShown, the second callback given with the start ad; onResume then calls
     * play().
     */
    public boolean pendingPlay;
    public String roomType;
    public String roomId;
    /**
     * Read with a default of 0 and sent as a string through "" + msgId, so a missing extra gives
     * "0" in the ad info and the result.
     */
    public int msgId;
    public String msgUid;
    public String videoStartAd;
    public ChatsServiceBackend.GetInfoRes roomInfo;

    public String videoStopAd;
    /**
     * Set by markAdShown or when a stop ad is triggered from onPause or onAdDismissed; it blocks
     * later stop ads from those two paths and is returned as "isAdShow".
     */
    private boolean adShown;

    /**
     * Runs from the view's go-back callback. "pos" is added only when the view reports
     * isReported(). Every string extra goes through nullToEmpty, so the receiver never reads null,
     * and "adPos" "1" matches the stop-ad position used by the listener.
     */
    private void sendResultAndFinish() {
        Intent intent = new Intent();
        if (videoView.isReported()) {
            intent.putExtra("pos", videoView.getVideoPosition());
            setResult(2, intent);
        }
        intent.putExtra("isAdShow", adShown);
        intent.putExtra("roomType", Strings.nullToEmpty(roomType));
        intent.putExtra("roomId", Strings.nullToEmpty(roomId));
        intent.putExtra("msgUid", Strings.nullToEmpty(msgUid));
        intent.putExtra("msgId", "" + msgId);
        intent.putExtra("adPos", "1");
        setResult(7001, intent);
        finish();
    }


    /**
     * Does nothing when enable is false. On API 28 and above the window may draw into the
     * short-edge display cutout and the navigation bar is hidden; on every level FLAG_FULLSCREEN
     * is added.
     */
    public void fullScreen(boolean enable) {
        if (enable) {
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the base onCreate runs.
        immersiveMode = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_video_fullscreen);
        StatusBarUtils.apply(this);
        StatusBarUtils.setLightMode(this, false);

        roomType = getIntent().getStringExtra("roomType");
        roomId = getIntent().getStringExtra("roomId");
        msgId = getIntent().getIntExtra("msgId", 0);
        msgUid = getIntent().getStringExtra("msgUid");
        videoStartAd = getIntent().getStringExtra("videoStartAd");
        videoStopAd = getIntent().getStringExtra("videoStopAd");

        // roomInfo is parsed only for a non-empty extra; otherwise it stays null and null is
        // passed to LongVideoView.
        String roomInfoString = getIntent().getStringExtra("roomInfo");
        if (!Strings.isNullOrEmpty(roomInfoString)) {
            roomInfo = new Gson().fromJson(roomInfoString, ChatsServiceBackend.GetInfoRes.class);
        }

        videoView = new LongVideoView(this, roomType, roomId, "" + msgId, roomInfo);
        videoView.setVideoListener(new LongVideoView.VideoListener() {
            @Override
            public void onStart(LongVideoView longVideoView) {
                // Fires the stop ad through showDirect on each start of the view when a stop ad id
                // exists and the limit check for position "1" passes; this path neither reads nor
                // sets adShown.
                if (!Strings.isNullOrEmpty(videoStopAd)) {
                    RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId), "msgId", "" + msgId, "msgUid", Strings.nullToEmpty(msgUid), "adPos", "1"));
                    if (!RewardHelper.isAdShowLimitReached(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), "" + msgId, "1", 1)) {
                        InterstitialAdManager.showDirect(LongVideoFullscreenActivity.this, videoStopAd);
                    }
                }
            }

            @Override
            public void onAttach(LongVideoView longVideoView) {

            }

            @Override
            public void onPause(LongVideoView longVideoView) {
                // Skips the ad if one was already shown, no stop ad is configured, or the activity
                // is finishing or destroyed.
                if (!adShown && !Strings.isNullOrEmpty(videoStopAd) && !isFinishing() && !isDestroyed()) {
                    RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId), "msgId", "" + msgId, "msgUid", Strings.nullToEmpty(msgUid), "adPos", "1"));
                    if (!RewardHelper.isAdShowLimitReached(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), "" + msgId, "1", 1)) {
                        // Here adShown is set only when the limit check passes, so a pause after a
                        // refusal can try again.
                        adShown = true;
                        InterstitialAdManager.show(LongVideoFullscreenActivity.this, "", videoStopAd);
                    }
                }
            }

            @Override
            public FeedAdLoader.FeedAdEntry createAdHolder() {
                // No feed ad holder is supplied to this view.
                return null;
            }

            @Override
            public void onAdDismissed(LongVideoView longVideoView) {
                if (!adShown && !Strings.isNullOrEmpty(videoStopAd) && !isFinishing() && !isDestroyed()) {
                    RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId), "msgId", "" + msgId, "msgUid", Strings.nullToEmpty(msgUid), "adPos", "1"));
                    // Unlike onPause, adShown is set before the limit check, so a refused attempt
                    // also stops later attempts from both paths.
                    adShown = true;
                    if (!RewardHelper.isAdShowLimitReached(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), "" + msgId, "1", 1)) {
                        InterstitialAdManager.show(LongVideoFullscreenActivity.this, "", videoStopAd);
                    }
                }
            }
        });

        // The view fills the root FrameLayout from the layout.
        videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((FrameLayout) findViewById(R.id.root)).addView(videoView);
        // Back navigation goes through sendResultAndFinish so the result extras are set before
        // finish.
        videoView.setGoBackCallback(() -> sendResultAndFinish());

        String json = getIntent().getStringExtra("info");
        FeedVideoItem info = new Gson().fromJson(json, FeedVideoItem.class);
        // The video is preloaded from offset 0, while binding starts at the "pos" extra, which
        // defaults to 0.
        VideoPreloader.getInstance(this).preload(info.video, 0);
        videoView.bindItem(info, getIntent().getIntExtra("pos", 0));
    }

    @Override
    public void onDestroy() {
        if(videoView!=null)
            videoView.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused unless the view's current state is 7; the same check guards
        // onPlayVoice and onStop.
        if (videoView.getCurState() != 7)
            videoView.pausePlayback(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayVoice(UploadBase uploadBase) {
        if (videoView.getCurState() != 7) {
            videoView.pausePlayback(true);
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sound is unmuted here and muted in onStop, so audio follows foreground visibility.
        SoundPlayer.unmute();
        if (pendingPlay) {
            videoView.play();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;

            if (!Strings.isNullOrEmpty(videoStartAd)) {
                RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId), "msgId", "" + msgId, "msgUid", Strings.nullToEmpty(msgUid), "adPos", "0"));
                // Position "0" marks the start ad. When its limit is reached, or when no start ad
                // is configured, playback begins 500 ms later instead.
                if (!RewardHelper.isAdShowLimitReached(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), "" + msgId, "0", 1)) {
                    // show the skip hint at most twice
                    int skipTips = MMKV.defaultMMKV(2, null).getInt("skiptips", 0);
                    // The count is kept in MMKV under "skiptips": 0 shows the hint and stores 1, 1
                    // shows it and stores 2, and 2 or more shows nothing.
                    if (skipTips < 2) {
                        MMKV.defaultMMKV(2, null).putInt("skiptips", skipTips + 1);
                        ToastUtils.show(this, "点右上角，可跳过广告");
                    }
                    // The first callback plays only if the activity is on top; the second sets
                    // pendingPlay and adShown so that onResume plays.
                    InterstitialAdManager.showWithCallbacks(LongVideoFullscreenActivity.this, "", videoStartAd, () -> playIfTopShowing(), () -> markAdShown());
                } else
                    videoView.postDelayed(() -> playLater(), 500);
            } else
                videoView.postDelayed(() -> playLaterNoAd(), 500);
        }
    }

    /**
     * When isTopShowing() is false nothing plays here, and playback depends on pendingPlay in
     * onResume.
     */
    private void playIfTopShowing() {
        if (isTopShowing()) {
            videoView.play();
        }
    }

    private void markAdShown() {
        pendingPlay = true;
        adShown = true;
    }

    private void playLater() {
        videoView.play();
    }

    /**
     * Has the same body as playLater; each of the two delayed branches in onStart uses its own
     * method.
     */
    private void playLaterNoAd() {
        videoView.play();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Along with muting, the video is stopped unless its state is 7.
        SoundPlayer.mute();
        if (videoView.getCurState() != 7)
            videoView.stop(true);
    }

}
