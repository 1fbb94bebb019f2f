/*
 * Hosts a full-screen drama episode player built on the DPSdk drama-detail widget, with like,
 * episode-list and unlock controls layered over it. onCreate binds the views, reads the drama and
 * starting episode from the intent, and calls initDramaPlayer, which builds the widget and puts
 * its fragment into the container. From then on the widget's listener callbacks drive the
 * activity: they update the title and like views, post reports, and start or stop a one-second
 * timer. Unlocking runs over EventBus: an UnlockDramaReq is posted, and a later DramaUnlockMessage
 * releases the stored SDK callback. That message also sets the ad the timer may load near the end
 * of each episode.
 */
package com.obbevel.mygold.drama;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.DPDramaDetailConfig;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDramaDetailParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDramaListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.message.DramaUnlockMessage;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.utils.Reporter;

import app.util2.NetworkConfig;
import app.util2.AdManager;
import app.util2.TimeUtils;
import app.util2.StatusBarUtils;
import app.ad.InterstitialAdManager;
import app.ad.RewardAdManager;
import app.net.RewardHelper;
import app.drama.DramaPrefs;
import app.drama.DramaNavigator;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TTDramaPlayerActivity extends BaseActivity {
    /**
     * Callback the SDK handed to showAdIfNeeded, kept until a DramaUnlockMessage arrives; it is
     * fired at most once and then cleared.
     */
    public IDPDramaListener.Callback pendingRewardCallback;

    public FrameLayout likeLayout;
    public LinearLayout backLayout;
    public RewardMainCoverView coverView;
    public ImageView starImageInactive;
    public ImageView starImageActive;
    public LottieAnimationView starLottieView;
    public TextView likeCountText;
    public TextView dramaNameText;
    public TextView dramaPosText;
    public TextView dramaDescText;
    public View playButton;
    public IDPWidget dramaWidget;
    public DramaItem dramaItem;
    /**
     * Current episode number, starting at 1 (the intent's "pos" default); it is updated from
     * page-change and drama-switch callbacks and used in the displayed episode label.
     */
    public int episodeIndex = 1;
    public DramaListDialog dramaListDialog;
    /**
     * Set only by applyUnlockStatus from the cover view's home info and passed to the episode list
     * dialog.
     */
    public boolean unlockAll;
    public Handler playbackHandler;
    public Runnable tickRunnable;
    /**
     * Length of the playing episode, parsed from the "video_duration" value in onDPVideoPlay and
     * compared against elapsedSeconds in the tick.
     */
    public int videoDuration = 0;
    /**
     * Count of one-second ticks since the current episode started playing; reset to 0 in
     * onDPVideoPlay.
     */
    public int elapsedSeconds = 0;
    /**
     * Ad id, lead value and ad type supplied by the last DramaUnlockMessage; the tick acts on them
     * only when the id is non-empty and the lead is positive.
     */
    public String preloadAdId;
    public int preloadTadv;
    public int preloadAdType;
    /**
     * Stops the near-end ad from firing more than once per episode; cleared whenever a new episode
     * starts playing.
     */
    public boolean adTriggered = false;

    /**
     * A null info leaves unlockAll at its previous value.
     */
    private void applyUnlockStatus(ReadTimerBackend.VideoHomeInfoRes info) {
        if (info != null) {
            unlockAll = info.unlockAll;
        }
    }

    /**
     * Builds the drama widget at most once: it returns if a widget already exists, if there is no
     * drama, or if AdManager is not ready. The drama id must parse as a long, or Long.parseLong
     * throws.
     */
    public final void initDramaPlayer() {
        if (dramaWidget != null || dramaItem == null)
            return;
        if (!AdManager.getInstance().isReady()) return;
        // A single listener receives every playback, page and unlock callback, and an ad listener
        // receives the SDK's ad events; both are attached to one detail config.
        DPDramaDetailConfig detailConfig = DPDramaDetailConfig.obtain("specific").freeSet(1)
                .scriptTipsTopMargin(100)
                .bottomOffset(0)
                .hideMore(true)
                .hideLeftTopTips(true, null)
                .listener(new IDPDramaListener() {

                    @Override
                    public boolean isNeedBlock(DPDrama dPDrama, int i, @Nullable Map<String, Object> map) {
                        // Answers true for every drama and episode index the SDK asks about.
                        return true;
                    }

                    @Override
                    public void showAdIfNeeded(DPDrama dPDrama, Callback callback, @Nullable Map<String, Object> map) {
                        TTDramaPlayerActivity.this.setVideoState(false);
                        playButton.setVisibility(View.VISIBLE);
                        pendingRewardCallback = callback;
                        ReadTimerBackend.UnlockDramaReq r = new ReadTimerBackend.UnlockDramaReq();
                        r.dramaId = "" + map.get("drama_id");
                        r.dramaPos = "" + map.get("index");
                        r.name = "" + map.get("title");
                        r.image = "" + map.get("cover_image");
                        r.dramaSrc = "tt";
                        // The request's refer field carries the drama's scene, matching the
                        // request the play button sends.
                        r.refer = dramaItem.scene;
                        EventBus.getDefault().post(r);
                    }

                    @Override
                    public void onDPRequestSuccess(List<Map<String, Object>> list) {

                    }

                    @Override
                    public void onDPPageChange(int index, Map<String, Object> map) {
                        // 此回调在page发生改变时触发。
                        View fv = dramaWidget.getFragment().getView();
                        if (fv != null) {
                            View titleView = fv.findViewById(R.id.ttdp_drama_detail_title);
                            if (titleView != null) {
                                titleView.setVisibility(View.INVISIBLE);
                            }
                        }
                        // The episode number comes from the widget, not the map, so the label,
                        // intro and like state follow the widget's position.
                        episodeIndex = dramaWidget.getCurrentDramaIndex();

                        dramaPosText.setText("第" + episodeIndex + "集");

                        // The intro text is shown only on episode 1 and only when it is non-empty;
                        // every other episode hides it with GONE.
                        if (episodeIndex == 1 && !TextUtils.isEmpty(dramaItem.introduce)) {
                            dramaDescText.setVisibility(View.VISIBLE);
                            dramaDescText.setText(dramaItem.introduce);
                        } else {
                            dramaDescText.setVisibility(View.GONE);
                        }

                        if (dramaItem != null)
                            updateLikeViews(DramaPrefs.isDramaLiked("" + dramaItem.id, "" + dramaWidget.getCurrentDramaIndex()));
                    }

                    @Override
                    public void onDPVideoOver(Map<String, Object> data) {
                        try {
                            // Play position is derived from percent and duration with integer
                            // math. For example percent 50 and duration 120 give 50*120/100 = 60.
                            // A missing key throws, and the catch then skips the report, the flush
                            // and the upload together.
                            String cpId = data.get("group_id").toString();
                            int duration = Integer.valueOf(data.get("duration").toString());
                            int progress = Integer.valueOf(data.get("percent").toString());
                            int position = progress * duration / 100;
                            report("stopplay", "drama", ImmutableMap.of("key",
                                    Strings.nullToEmpty(cpId),
                                    "src", Strings.nullToEmpty(cpId),
                                    "rid", Strings.nullToEmpty(""),
                                    "pos", Long.toString(position),
                                    "duration", Long.toString(duration),
                                    "dramaId", "" + data.get("drama_id"),
                                    "dramaPos", "" + data.get("index")));
                            // The report is flushed and ad records are uploaded once the episode
                            // is over.
                            Reporter.flush();
                            RewardHelper.uploadAdRecords(TTDramaPlayerActivity.this);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDPVideoCompletion(Map<String, Object> data) {
                        report("completed", "drama", convertToStringMap(data));
                        // Sends the completion to the backend with the widget's current index and
                        // the cached drama fields. The response and any failure are both ignored.
                        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).dramaVideoCompleted("tt",
                                "" + dramaItem.id,
                                dramaWidget.getCurrentDramaIndex(),
                                dramaItem.totalOfEpisodes,
                                dramaItem.title,
                                dramaItem.type,
                                "player",
                                dramaItem.scene
                        ).enqueue(new retrofit2.Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                            }
                        });

                    }

                    @Override
                    public void onDPClose() {

                    }

                    @Override
                    public void onDPRequestStart(@Nullable Map<String, Object> map) {

                    }

                    @Override
                    public void onDPRequestFail(int i, String s, @Nullable Map<String, Object> map) {

                    }

                    @Override
                    public void onDramaSwitch(@Nullable Map<String, Object> map) {
                        // Overlay controls are hidden before the drama fields are replaced.
                        setVideoState(false);
                        super.onDramaSwitch(map);
                        try {
                            // Each value is cast straight from the map, so a missing or wrongly
                            // typed entry throws. Fields already assigned before that point keep
                            // their new values, the rest keep the old ones, and the labels are
                            // refreshed either way.
                            episodeIndex = (int) map.get("index");

                            DramaItem item = dramaItem;
                            if (item != null) {
                                item.id = "" + map.get("drama_id");
                                item.status = (int) map.get("status");
                                item.title = (String) map.get("title");
                                item.type = (String) map.get("type");
                                item.introduce = (String) map.get("desc");
                                item.totalOfEpisodes = (int) map.get("total");
                                item.coverImgUrl = (String) map.get("cover_image");
                                item.scriptAuthor = (String) map.get("script_author");
                                item.scriptName = (String) map.get("script_name");
                            }
                        } catch (Exception e) {
                        }
                        refreshDramaInfo();
                    }

                    @Override
                    public void onDPVideoContinue(Map<String, Object> map) {
                        // Resumes the one-second tick after a pause. onDPVideoPause and onStop
                        // cleared every pending tick.
                        playbackHandler.postDelayed(tickRunnable, 1000);
                        setVideoState(true);
                    }

                    @Override
                    public void onDPVideoPlay(Map<String, Object> map) {
                        setVideoState(true);
                        try {
                            // Pending ticks are dropped and the counters reset, so each episode
                            // starts timing from zero and can trigger its near-end ad again.
                            playbackHandler.removeCallbacksAndMessages(null);
                            elapsedSeconds = 0;
                            adTriggered = false;
                            // If "video_duration" is missing or not an integer, the catch skips
                            // the tick, the view report and the progress save for this episode.
                            // The overlay state has already been set.
                            videoDuration = Integer.parseInt(map.get("video_duration").toString());
                            playbackHandler.postDelayed(tickRunnable, 1000);
                            report("view", "drama", convertToStringMap(map));

                            if (dramaItem != null) {
                                // Saves the last played episode for this drama so navigation can
                                // resume it later.
                                DramaNavigator.saveProgress(dramaItem.src, dramaItem.id, episodeIndex);
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onDPVideoPause(Map<String, Object> map) {
                        // Removing all callbacks stops the tick, so elapsedSeconds does not grow
                        // while paused.
                        playbackHandler.removeCallbacksAndMessages(null);
                        setVideoState(false);
                    }
                })
                .adListener(new IDPAdListener() {
                    @Override
                    public void onDPAdRequest(Map<String, Object> map) {
                        // Each ad lifecycle event is reported under the "ttad" page, with its map
                        // converted to strings.
                        report("onDPAdRequest", "ttad", convertToStringMap(map));
                    }

                    @Override
                    public void onDPAdRequestSuccess(Map<String, Object> map) {
                        report("onDPAdRequestSuccess", "ttad", convertToStringMap(map));
                    }

                    @Override
                    public void onDPAdRequestFail(int code, String desc, Map<String, Object> map) {
                        report("onDPAdRequestFail", "ttad", convertToStringMap(map));
                    }

                    @Override
                    public void onDPAdShow(Map<String, Object> map) {
                        report("onDPAdShow", "ttad", convertToStringMap(map));
                    }

                    @Override
                    public void onDPAdFillFail(Map<String, Object> map) {
                        report("onDPAdFillFail", "ttad", convertToStringMap(map));
                    }

                    @Override
                    public void onDPAdPlayStart(Map<String, Object> map) {
                        Object durationObj = map.get("total_duration");
                        int playableDuration = 0;
                        if (durationObj != null) {
                            try {
                                playableDuration = Integer.parseInt(durationObj.toString());
                            } catch (Exception e) {

                            }
                        }
                        try {
                            // Reports a "view" event keyed by the ad's ad_id. A missing ad_id
                            // throws, and the catch means no event is sent.
                            String cpId = map.get("ad_id").toString();
                            int duration = 60 * 1000;
                            int progress = 0;
                            int position = progress * duration / 100;
                            report("view", "ttad",
                                    ImmutableMap.of("key", Strings.nullToEmpty(cpId),
                                            "src", Strings.nullToEmpty(cpId),
                                            "rid", Strings.nullToEmpty(""),
                                            "pos", Long.toString(position),
                                            "duration", Long.toString(duration)));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDPAdPlayPause(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPAdPlayContinue(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPAdPlayComplete(Map<String, Object> map) {
                        report("onDPAdPlayComplete", "ttad", convertToStringMap(map));
                    }

                    @Override
                    public void onDPAdClicked(Map<String, Object> map) {
                        report("onDPAdClicked", "ttad", convertToStringMap(map));
                    }
                });

        // Opens the widget on the drama id and episodeIndex. When launched from onCreate, that is
        // the intent's "pos" value.
        DPWidgetDramaDetailParams detailParams = DPWidgetDramaDetailParams.obtain()
                .id(Long.parseLong(dramaItem.id))
                .index(episodeIndex)
                .detailConfig(detailConfig);

        dramaWidget = DPSdk.factory()
                .createDramaDetail(detailParams);

        // The fragment is attached right after the widget is created.
        showDramaFragment();
    }

    /**
     * The liked flag is stored locally under the drama id and current episode index before the
     * request is sent. The response is ignored, so the local flag is what the star and count show.
     */
    public final void likeDrama() {
        if (dramaWidget == null || dramaItem == null) return;
        // Setting the flag before updateLikeViews lets the count read from DramaPrefs include this
        // change.
        DramaPrefs.setDramaLiked("" + dramaItem.id, "" + dramaWidget.getCurrentDramaIndex(), true);
        updateLikeViews(true);
        starLottieView.playAnimation();
        // like
        long now = System.currentTimeMillis() / 1000;
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).like("tt",
                "" + dramaItem.id,
                "" + dramaWidget.getCurrentDramaIndex(), dramaItem.title).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * Mirrors likeDrama: it clears the local flag, redraws without the animation and sends an
     * unlike request whose result is ignored.
     */
    public final void unLikeDrama() {
        if (dramaWidget == null || dramaItem == null) return;
        DramaPrefs.setDramaLiked("" + dramaItem.id, "" + dramaWidget.getCurrentDramaIndex(), false);
        updateLikeViews(false);
        long now = System.currentTimeMillis() / 1000;
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).unLike("tt",
                "" + dramaItem.id,
                "" + dramaWidget.getCurrentDramaIndex(), dramaItem.title).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * Reposts itself first so it keeps ticking once a second until the handler's callbacks are
     * removed. It then counts this second and checks whether the near-end ad is due.
     */
    public final void tickPlaybackTimer() {
        playbackHandler.postDelayed(tickRunnable, 1000);
        elapsedSeconds++;
        if (preloadTadv > 0 && !adTriggered && !Strings.isNullOrEmpty(preloadAdId)) {
            // Fires once when the remaining time drops to the lead or less. For example, with
            // videoDuration 60 and preloadTadv 5, tick 55 gives 55+5 >= 60. Type 0 preloads a
            // reward ad; any other type shows an interstitial.
            if (elapsedSeconds + preloadTadv >= videoDuration) {
                adTriggered = true;
                if (preloadAdType == 0) {
                    RewardAdManager.preloadCode(this, preloadAdId);
                } else {
                    InterstitialAdManager.show(this, preloadAdId);
                }
            }
        }

    }

    public final void showDramaFragment() {
        if (dramaWidget == null) return;
        // Replaces whatever is in the container with the widget's fragment.
        // commitAllowingStateLoss avoids the exception a plain commit throws after state has been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(com.sigmob.sdk.R.id.container, dramaWidget.getFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        immersiveMode = true;
        // Clearing the bundle before super.onCreate means no saved fragment state is restored. The
        // player is always rebuilt from the intent.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ttdrama_player);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        StatusBarUtils.setLightMode(this, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Without a ready AdManager the activity closes before any view is bound. initDramaPlayer
        // checks the same condition.
        if (!AdManager.getInstance().isReady()) {
            finish();
            return;
        }

        dramaListDialog = new DramaListDialog();
        starLottieView = findViewById(R.id.starLottie);
        starImageInactive = findViewById(R.id.starImage1);
        starImageActive = findViewById(R.id.starImage2);

        likeCountText = findViewById(R.id.hearts);
        playButton = findViewById(R.id.play);
        likeLayout = findViewById(R.id.fl_like);
        backLayout = findViewById(R.id.ll_back);
        coverView = findViewById(R.id.cover);
        coverView.setFloatButtonsBottom(125);
        String from = "drama_player";
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }
        coverView.setScene(from);
        // The cover view reports home info through applyUnlockStatus, which is the only place
        // unlockAll changes.
        coverView.setVideoHomeCallback(this::applyUnlockStatus);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-sends an unlock request for the episode the widget is currently on, using the
                // cached drama fields. The result comes back as a DramaUnlockMessage.
                if (dramaWidget == null || dramaItem == null) return;
                ReadTimerBackend.UnlockDramaReq r = new ReadTimerBackend.UnlockDramaReq();
                r.dramaId = "" + dramaItem.id;
                r.dramaPos = "" + dramaWidget.getCurrentDramaIndex();
                r.name = dramaItem.title;
                r.image = "" + dramaItem.coverImgUrl;
                r.dramaSrc = "tt";
                r.refer = dramaItem.scene;
                EventBus.getDefault().post(r);
            }
        });
        dramaListDialog.setListener(new DramaListDialog.EpisodeSelectListener() {
            @Override
            public void onSelect(int position) {
                // Jumps the widget to the chosen episode. The page-change callback then updates
                // the labels and like state.
                if (dramaWidget != null) dramaWidget.setCurrentDramaIndex(position);
            }
        });

        findViewById(R.id.star_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dramaWidget == null || dramaItem == null) return;
                // The star toggles the stored liked state for the current episode.
                if (DramaPrefs.isDramaLiked("" + dramaItem.id, "" + dramaWidget.getCurrentDramaIndex())) {
                    unLikeDrama();
                } else {
                    likeDrama();
                }
            }
        });

        findViewById(R.id.select_drama).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the same subtitle as refreshDramaInfo and opens the episode list at the
                // widget's current index, with the unlockAll flag passed in.
                String sub_title = "《" + dramaItem.title + "》· ";
                if (dramaItem.status == 0) {
                    sub_title += "已完结共" + dramaItem.totalOfEpisodes + "集";
                } else {
                    sub_title += "更新至" + dramaItem.totalOfEpisodes + "集";
                }
                dramaListDialog.setData(sub_title, dramaWidget.getCurrentDramaIndex(), dramaItem, unlockAll);
                dramaListDialog.show(getSupportFragmentManager(), "select_drama");
            }
        });

        Intent intent = getIntent();
        // The drama and start episode are read after the click listeners are set, but before the
        // labels are refreshed and the player is built.
        dramaItem = intent.getParcelableExtra("drama");
        episodeIndex = intent.getIntExtra("pos", 1);
        dramaNameText = findViewById(R.id.drama_name);
        dramaPosText = findViewById(R.id.drama_pos);
        dramaDescText = findViewById(R.id.desc2);
        refreshDramaInfo();

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The handler and runnable must exist before initDramaPlayer, because the widget's play
        // callbacks post tickRunnable to this handler.
        playbackHandler = new Handler();
        tickRunnable = this::tickPlaybackTimer;
        initDramaPlayer();
        if (dramaItem != null) {
            // The drama's scene becomes the activity's scene, which report passes on to Reporter.
            scene = dramaItem.scene;
        }
    }

    /**
     * Does nothing until both the widget and the drama exist. It shows the filled star and
     * animation when liked, otherwise the empty star.
     */
    public final void updateLikeViews(boolean liked) {
        if (dramaWidget == null || dramaItem == null) return;

        if (liked) {
            starImageInactive.setVisibility(View.INVISIBLE);
            starImageActive.setVisibility(View.VISIBLE);
            starLottieView.setVisibility(View.VISIBLE);
        } else {
            starImageInactive.setVisibility(View.VISIBLE);
            starImageActive.setVisibility(View.INVISIBLE);
            starLottieView.setVisibility(View.INVISIBLE);
        }
        // Counts are cut down to one decimal, never rounded up. For example 12345 shows "1.2w" and
        // 1999 shows "1.9k". Exactly 10000 falls into the k branch as "10k", and 1000 or fewer
        // show the plain number.
        int likeCount = DramaPrefs.getDramaLikeCount("" + dramaItem.id, "" + dramaWidget.getCurrentDramaIndex());
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        df.setRoundingMode(RoundingMode.DOWN);//不进位
        if (likeCount > 10000) {
            likeCountText.setText("" + df.format(likeCount / 10000.0) + "w");
        } else if (likeCount > 1000) {
            likeCountText.setText("" + df.format(likeCount / 1000.0) + "k");
        } else {
            likeCountText.setText("" + likeCount);
        }


    }

    /**
     * Rewrites the subtitle, name, episode label and intro from dramaItem and episodeIndex; it
     * returns early if there is no drama. Status 0 uses the finished wording with the total, and
     * any other status uses the "updated to" wording. For example status 0 with 80 episodes gives
     * "《title》· 已完结共80集".
     */
    public final void refreshDramaInfo() {
        if (dramaItem == null) return;

        TextView select_drama_title = findViewById(R.id.select_drama_title);
        String sub_title = "《" + dramaItem.title + "》· ";
        if (dramaItem.status == 0) {
            sub_title += "已完结共" + dramaItem.totalOfEpisodes + "集";
        } else {
            sub_title += "更新至" + dramaItem.totalOfEpisodes + "集";
        }
        select_drama_title.setText(sub_title);
        dramaNameText.setText(dramaItem.title);
        dramaPosText.setText("第" + episodeIndex + "集");

        if (episodeIndex == 1 && !TextUtils.isEmpty(dramaItem.introduce)) {
            dramaDescText.setVisibility(View.VISIBLE);
            dramaDescText.setText(dramaItem.introduce);
        } else {
            dramaDescText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The widget is destroyed and cleared, so no later call reuses a destroyed instance.
        if (dramaWidget != null) {
            dramaWidget.destroy();
            dramaWidget = null;
        }
    }

    /**
     * Turns an SDK map into strings with toString. Null values are dropped and a null map gives an
     * empty map. For example {"index": 3, "x": null} becomes {"index": "3"}.
     */
    public static Map<String, String> convertToStringMap(Map<String, Object> stringObjectMap) {
        Map<String, String> stringMap = new HashMap<String, String>();
        if (stringObjectMap != null) {
            for (Map.Entry<String, Object> entry : stringObjectMap.entrySet()) {
                if (entry.getValue() != null) {
                    stringMap.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return stringMap;
    }

    // This method will be invoked in the main thread.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DramaUnlockMessage info) {
        // Hides the play button and stores the near-end ad settings that the tick reads. The
        // pending SDK callback is then notified that the reward arrived and cleared, so a repeated
        // message does not notify it again.
        playButton.setVisibility(View.INVISIBLE);
        preloadAdId = info.preloadAd;
        preloadTadv = info.preloadTADV;
        preloadAdType = info.preloadAdType;
        if (pendingRewardCallback != null) {
            pendingRewardCallback.onDramaRewardArrived();
            pendingRewardCallback = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the tick while the activity is not visible. Ticking starts again from the SDK's
        // continue or play callbacks.
        if (playbackHandler != null) {
            playbackHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void report(String eventType, String pageValue, Map<String, String> extraData) {
        // Tags every report with this class's simple name, the current scene and source, and the
        // current time.
        Reporter.report(TTDramaPlayerActivity.class.getSimpleName(), scene, source, TimeUtils.now(), eventType, pageValue, extraData);
    }

    /**
     * likeLayout and likeCountText are handed to the cover view's animation, together with
     * backLayout. True is passed while video plays and false on pause, unlock or drama switch.
     */
    public void setVideoState(boolean showVideoControl) {
        List<View> hideViews = new ArrayList<View>();
        hideViews.add(likeLayout);
        hideViews.add(likeCountText);
        if (coverView != null)
            coverView.animateViews(showVideoControl, hideViews, backLayout);
    }
}
