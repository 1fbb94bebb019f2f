/*
 * Plays one drama's episodes inside a Kuaishou tube content page and adds this app's unlock, like,
 * episode-picker and ad-preload logic on top. onCreate reads the drama and starting episode from
 * the intent and wires the views, then requestTubeData fetches the tube by id and mounts the SDK
 * fragment at that episode. Episode unlocking goes through EventBus: showAdIfNeeded keeps the
 * SDK's reward callback and posts an UnlockDramaReq, and a later DramaUnlockMessage releases that
 * callback and supplies ad-preload settings. A once-a-second handler tick, started and stopped by
 * the video listener, uses those settings to load an ad shortly before an episode ends.
 */
package com.obbevel.mygold.drama;

import android.app.Activity;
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

import com.airbnb.lottie.LottieAnimationView;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsTubePage;
import com.kwad.sdk.api.tube.KSTubeChannelData;
import com.kwad.sdk.api.tube.request.KSTubeLoadListener;
import com.kwad.sdk.api.tube.request.KSTubeResult;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.message.DramaUnlockMessage;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.utils.Reporter;

import app.ad.InterstitialAdManager;
import app.ad.RewardAdManager;
import app.drama.DramaDetailLoader;
import app.drama.DramaNavigator;
import app.drama.DramaPrefs;
import app.net.RewardHelper;
import app.util2.NetworkConfig;
import app.util2.StatusBarUtils;
import app.util2.TimeUtils;
import app.util2.ToastUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KsDramaPlayerActivity extends BaseActivity {
    public DramaItem drama;
    public DramaDetailLoader tubeManager;
    public KsTubePage tubePage;
    public KsContentPage contentPage;
    public DramaListDialog dramaListDialog;
    public TextView heartsText;
    public LinearLayout backLayout;
    public FrameLayout likeLayout;
    public ImageView starImageOn;
    public ImageView starImageOff;
    public RewardMainCoverView coverView;
    public LottieAnimationView starLottie;
    /**
     * Ad preload settings copied from the latest DramaUnlockMessage and read by onTick. A
     * preloadTadv of zero or an empty preloadAd disables the preload; preloadAdType 0 selects a
     * reward ad and any other value an interstitial.
     */
    public String preloadAd;
    public int preloadTadv;
    public View playButton;
    public int preloadAdType;
    public TextView titleView;
    public TextView posView;
    public TextView descView;

    /**
     * Called through the cover view's video-home callback. A null response keeps the previous
     * unlockAll, which the episode dialog receives when it is opened.
     */
    private void applyVideoHomeInfo(ReadTimerBackend.VideoHomeInfoRes res) {
        if (res != null) {
            unlockAll = res.unlockAll;
        }
    }

    /**
     * onCreate calls this last because the listeners below use the handler, timerTask, posView and
     * descView set up before it. Without a drama or a tube page it returns silently and leaves the
     * container empty.
     */
    public final void requestTubeData() {
        if (drama == null) {
            return;
        }
        tubePage = tubeManager.getTubePage();
        if (tubePage == null)
            return;
        List<Long> ids = new LinkedList<>();
        ids.add(Long.valueOf(drama.id));
        // Requests only the one tube whose id is the drama's. An error and an empty result are
        // handled the same way: a toast, then the activity closes.
        tubePage.requestTube(ids, new KSTubeLoadListener() {
            @Override
            public void onError(int code, String msg) {
                report("onError", "requestTube", ImmutableMap.of("id", "" + ids,
                        "code", "" + code,
                        "message", "" + msg
                ));
                ToastUtils.show(KsDramaPlayerActivity.this, "加载视频失败" + msg);
                finish();
            }

            @Override
            public void onSuccess(KSTubeResult ksTubeResult) {
                if (ksTubeResult == null || ksTubeResult.tubeList == null || ksTubeResult.tubeList.isEmpty()) {
                    report("onSuccessEmpty", "requestTube", ImmutableMap.of("id", "" + ids));
                    ToastUtils.show(KsDramaPlayerActivity.this, "加载视频失败");
                    finish();
                    return;
                }
                KSTubeChannelData channelData = ksTubeResult.tubeList.get(0);
                // Sets the starting episode to currentPos, which comes from the intent's pos extra
                // and defaults to 1.
                channelData.setWatchEpisodeNum(currentPos);
                contentPage = tubePage.loadTubeContentPage(channelData);
                // commitAllowingStateLoss lets the swap go through even if this callback arrives
                // after the activity has saved its state, where a plain commit would throw.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, contentPage.getFragment()).commitAllowingStateLoss();
            }
        });
        tubePage.setPageInteractListener(new KsTubePage.InteractListener() {
            // Stores the SDK's reward callback for onMessageEvent to release, hides the overlay
            // and shows the play button so the user can ask again, then starts the unlock flow for
            // this episode through EventBus. A second call before the unlock arrives replaces the
            // stored callback.
            @Override
            public void showAdIfNeeded(Activity activity, KsContentPage.ContentItem contentItem, KsTubePage.RewardCallback rewardCallback) {
                setVideoState(false);
                playButton.setVisibility(View.VISIBLE);
                KsDramaPlayerActivity.this.rewardCallback = rewardCallback;

                ReadTimerBackend.UnlockDramaReq req = new ReadTimerBackend.UnlockDramaReq();
                req.dramaId = "" + contentItem.tubeData.getTubeId();
                req.dramaPos = "" + contentItem.tubeData.getEpisodeNumber();
                req.name = "" + contentItem.tubeData.getTubeName();
                req.image = "" + contentItem.tubeData.getCoverUrl();
                req.dramaSrc = "ks";
                req.refer = drama.scene;
                EventBus.getDefault().post(req);
            }

            @Override
            public void onTubeChannelClick(KSTubeChannelData channelData) {
            }

            // Answers true for every episode, so this side exempts no item from blocking.
            @Override
            public boolean isNeedBlock(KsContentPage.ContentItem contentItem) {
                return true;
            }
        });
        tubePage.setVideoListener(new KsContentPage.VideoListener() {
            @Override
            public void onVideoPlayError(KsContentPage.ContentItem contentItem, int i, int i1) {

            }

            @Override
            public void onVideoPlayStart(KsContentPage.ContentItem contentItem) {
                // Resets tick state for the new episode: clears pending ticks so only one chain
                // runs, zeroes the counter and re-arms the one-shot preload. The duration is
                // converted from milliseconds to whole seconds, e.g. 61500 gives 61. Exceptions
                // here are caught and ignored.
                setVideoState(true);
                try {
                    handler.removeCallbacksAndMessages(null);
                    elapsedSec = 0;
                    preloadTriggered = false;
                    videoDurationSec = (int) contentItem.videoDuration / 1000;
                    handler.postDelayed(timerTask, 1000);
                    report("view", "drama", ImmutableMap.of("data", new Gson().toJson(contentItem)));
                    // Records currentPos as this drama's saved progress.
                    if (drama != null)
                        DramaNavigator.saveProgress(drama.src, drama.id, currentPos);
                } catch (Exception e) {
                }
            }

            @Override
            public void onVideoPlayPaused(KsContentPage.ContentItem contentItem) {
                // Removing every pending message stops the tick chain, so elapsedSec stays fixed
                // while paused.
                handler.removeCallbacksAndMessages(null);
                setVideoState(false);
            }

            @Override
            public void onVideoPlayResume(KsContentPage.ContentItem contentItem) {
                handler.postDelayed(timerTask, 1000);
                setVideoState(true);
            }

            @Override
            public void onVideoPlayCompleted(KsContentPage.ContentItem contentItem) {
                report("completed", "drama", ImmutableMap.of("data", new Gson().toJson(contentItem)));
                // Items without tubeData are only reported, because the completion request needs
                // the episode number. The server's response is ignored.
                if (contentItem.tubeData == null) {
                    return;
                }
                NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).dramaVideoCompleted("ks",
                        "" + drama.id, contentItem.tubeData.getEpisodeNumber(), drama.totalOfEpisodes, drama.title, drama.type,
                        "player", drama.scene).enqueue(
                        new Callback<Void>() {
                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                            }

                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                            }
                        }
                );
            }
        });
        tubePage.setPageListener(new KsContentPage.PageListener() {
            @Override
            public void onPageEnter(KsContentPage.ContentItem contentItem) {
                if (contentItem != null && contentItem.tubeData != null) {
                    // The entered page sets currentPos, which the play button, likes, the picker
                    // dialog and saveProgress all read afterwards.
                    currentPos = contentItem.tubeData.getEpisodeNumber();
                    posView.setText("第" + currentPos + "集");

                    if (drama != null) drama.pos = currentPos;
                    // The introduction shows only on episode 1, the same rule bindDramaInfo
                    // applies.
                    if (currentPos == 1 && !TextUtils.isEmpty(drama.introduce)) {
                        descView.setVisibility(View.VISIBLE);
                        descView.setText(drama.introduce);
                    } else {
                        descView.setVisibility(View.GONE);
                    }

                    updateLikeState(DramaPrefs.isDramaLiked(drama.id + "", currentPos + ""));
                }
            }

            @Override
            public void onPageLeave(KsContentPage.ContentItem contentItem) {
                // Sends a stopplay event with the item's id under both key and src and an empty
                // rid, then flushes queued reports and uploads ad records. Any exception is caught
                // and dropped.
                try {
                    if (contentItem == null || contentItem.tubeData == null) return;
                    String src = Strings.nullToEmpty(contentItem.id);
                    String traceId = Strings.nullToEmpty(contentItem.id);
                    String referTraceId = Strings.nullToEmpty("");
                    String videoDuration = Long.toString(((long) contentItem.videoDuration) / 1000L);
                    String dramaId = contentItem.tubeData == null ? "" : "" + contentItem.tubeData.getTubeId();
                    String dramaPos = contentItem.tubeData == null ? "" : "" + contentItem.tubeData.getEpisodeNumber();

                    report("stopplay", "drama", ImmutableMap.of(
                            "key", src,
                            "src", traceId,
                            "rid", referTraceId,
                            "duration", videoDuration,
                            "dramaId", dramaId,
                            "dramaPos", dramaPos
                    ));
                    Reporter.flush();
                    RewardHelper.uploadAdRecords(KsDramaPlayerActivity.this);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPagePause(KsContentPage.ContentItem contentItem) {

            }

            @Override
            public void onPageResume(KsContentPage.ContentItem contentItem) {
            }
        });
    }

    /**
     * Per-episode tick state: set by onVideoPlayStart and advanced by onTick; preloadTriggered
     * limits the ad preload to one per episode.
     */
    public int videoDurationSec = 0;
    public int elapsedSec = 0;
    public boolean preloadTriggered = false;

    /**
     * One-based episode number now shown. It starts from the intent's pos extra and then follows
     * onPageEnter.
     */
    public int currentPos = 1;

    /**
     * Marks the episode liked locally first so the star updates at once, then plays the animation
     * and tells the backend. The response is not checked, so a failed request leaves the local
     * state liked.
     */
    public final void likeDrama() {
        DramaPrefs.setDramaLiked(drama.id + "", currentPos + "", true);
        updateLikeState(true);
        starLottie.playAnimation();
        long time = System.currentTimeMillis() / 1000;

        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).like(
                "ks", "" + drama.id, "" + currentPos,
                drama.title
        ).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }
        });
    }

    /**
     * Mirrors likeDrama without the animation: local state first, then a request whose result is
     * ignored.
     */
    public final void unlikeDrama() {
        DramaPrefs.setDramaLiked(drama.id + "", currentPos + "", false);
        updateLikeState(false);
        long time = System.currentTimeMillis() / 1000;
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).unLike(
                "ks", "" + drama.id, "" + currentPos,
                drama.title
        ).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }
        });
    }

    /**
     * Delivered on the main thread. Hides the play button, keeps the preload settings for onTick,
     * and calls the stored reward callback once, clearing it so a repeated message only refreshes
     * the settings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DramaUnlockMessage event) {
        playButton.setVisibility(View.INVISIBLE);

        preloadAd = event.preloadAd;
        preloadTadv = event.preloadTADV;
        preloadAdType = event.preloadAdType;

        if (rewardCallback != null) {
            rewardCallback.onRewardArrived();
            rewardCallback = null;
        }
    }

    /**
     * Set by showAdIfNeeded and consumed by onMessageEvent; null when no episode is waiting to be
     * unlocked.
     */
    public KsTubePage.RewardCallback rewardCallback;

    public Runnable timerTask;
    public Handler handler;

    // Runs once a second while playing; loads the next ad shortly before the episode ends.
    public final void onTick() {
        // Rescheduling first keeps the chain running every second until a pause, onStop or a new
        // episode removes it.
        handler.postDelayed(timerTask, 1000);
        elapsedSec++;


        // Fires once, when the time left reaches the lead time: with videoDurationSec 60 and
        // preloadTadv 5 the condition first holds at elapsedSec 55. A duration of 0 makes it hold
        // on the first tick.
        if (preloadTadv > 0 && !preloadTriggered && !Strings.isNullOrEmpty(preloadAd)
                && (elapsedSec + preloadTadv >= videoDurationSec)) {
            preloadTriggered = true;
            if (preloadAdType == 0) {
                RewardAdManager.preloadCode(this, preloadAd);
            } else {
                InterstitialAdManager.show(this, preloadAd);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        immersiveMode = true;
        // Emptying the bundle before super.onCreate means no earlier saved entries are restored;
        // requestTubeData mounts a fresh content fragment instead.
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
        tubeManager = new DramaDetailLoader();
        // Without a tube page there is nothing to play, so the activity closes before any view is
        // wired.
        if (tubeManager.getTubePage() == null) {
            finish();
            return;
        }
        dramaListDialog = new DramaListDialog();
        starLottie = findViewById(R.id.starLottie);
        starImageOff = findViewById(R.id.starImage1);
        starImageOn = findViewById(R.id.starImage2);
        heartsText = findViewById(R.id.hearts);
        playButton = findViewById(R.id.play);
        likeLayout = findViewById(R.id.fl_like);
        backLayout = findViewById(R.id.ll_back);
        coverView = findViewById(R.id.cover);
        coverView.setFloatButtonsBottom(125);
        // The cover view's scene comes from the from extra, or drama_player when the extra is
        // absent.
        String from = getIntent().hasExtra("from") ? getIntent().getStringExtra("from") : "drama_player";
        coverView.setScene(from);
        coverView.setVideoHomeCallback(res -> applyVideoHomeInfo(res));

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the content page exists; otherwise repeats the unlock request for
                // currentPos, built from the drama's own fields.
                if (contentPage == null) {
                    return;
                }
                ReadTimerBackend.UnlockDramaReq req = new ReadTimerBackend.UnlockDramaReq();
                req.dramaId = "" + drama.id;
                req.dramaPos = "" + currentPos;
                req.name = drama.title;
                req.image = "" + drama.coverImgUrl;
                req.dramaSrc = "ks";
                req.refer = drama.scene;
                EventBus.getDefault().post(req);
            }
        });
        dramaListDialog.setListener(new DramaListDialog.EpisodeSelectListener() {
            @Override
            public void onSelect(int pos) {
                if (tubePage != null) {
                    tubePage.playSelectPage(pos);
                }
            }
        });

        View starBox = findViewById(R.id.star_box);
        starBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tubePage == null) return;
                // The saved like state for this episode decides the toggle direction.
                boolean liked = DramaPrefs.isDramaLiked(drama.id + "", currentPos + "");
                if (liked) {
                    unlikeDrama();
                } else {
                    likeDrama();
                }
            }
        });
        findViewById(R.id.select_drama).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 0 gives the completed-with-total wording, any other status the updated-to
                // wording; bindDramaInfo builds the same text.
                String title = "《" + drama.title + "》· ";
                if (drama.status == 0) {
                    title += "已完结共" + drama.totalOfEpisodes + "集";
                } else {
                    title += "更新至" + drama.totalOfEpisodes + "集";
                }
                dramaListDialog.setData(title, currentPos, drama, unlockAll);
                dramaListDialog.show(getSupportFragmentManager(), "select_drama");
            }
        });

        // drama is null when the intent lacks it; bindDramaInfo and requestTubeData then do
        // nothing.
        drama = getIntent().getParcelableExtra("drama");
        currentPos = getIntent().getIntExtra("pos", 1);

        titleView = findViewById(R.id.drama_name);
        posView = findViewById(R.id.drama_pos);
        descView = findViewById(R.id.desc2);

        // The title and episode views stay invisible; bindDramaInfo still fills in their text.
        titleView.setVisibility(View.INVISIBLE);
        posView.setVisibility(View.INVISIBLE);
        bindDramaInfo();

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The handler and tick runnable must exist before requestTubeData, whose video listener
        // posts timerTask.
        handler = new Handler();
        timerTask = this::onTick;
        requestTubeData();
        // report sends this scene with every event.
        if (drama != null) scene = drama.scene;

    }

    /**
     * Whether every episode counts as unlocked; passed to the episode picker.
     */
    public boolean unlockAll;

    public final void bindDramaInfo() {
        if (drama == null) return;
        TextView title = findViewById(R.id.select_drama_title);
        String desc = "《" + drama.title + "》· ";
        if (drama.status == 0) {
            desc += "已完结共" + drama.totalOfEpisodes + "集";
        } else {
            desc += "更新至" + drama.totalOfEpisodes + "集";
        }
        title.setText(desc);
        titleView.setText(drama.title);
        posView.setText("第" + currentPos + "集");
        if (currentPos == 1 && !TextUtils.isEmpty(drama.introduce)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(drama.introduce);
        } else {
            descView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the tube page and clears the reference so it is destroyed only once.
        if (tubePage != null) {
            tubePage.destroy();
            tubePage = null;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            // Stops the tick chain while the activity is not visible.
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * true shows the like box and heart count, false hides them; the cover view does the animation
     * and also gets backLayout.
     */
    public void setVideoState(boolean isShow) {
        List<View> views = new ArrayList<>();
        views.add(likeLayout);
        views.add(heartsText);
        if (coverView != null) {
            coverView.animateViews(isShow, views, backLayout);
        }
    }

    /**
     * The star images follow the flag at once, but the count is refreshed only after the content
     * page exists.
     */
    public final void updateLikeState(boolean show) {
        if (show) {
            starImageOff.setVisibility(View.INVISIBLE);
            starImageOn.setVisibility(View.VISIBLE);
            starLottie.setVisibility(View.VISIBLE);
        } else {
            starImageOff.setVisibility(View.VISIBLE);
            starImageOn.setVisibility(View.INVISIBLE);
            starLottie.setVisibility(View.INVISIBLE);
        }

        if (contentPage == null) return;
        int likes = DramaPrefs.getDramaLikeCount(drama.id + "", currentPos + "");


        DecimalFormat df = new DecimalFormat();
        //创建数字格式对象，主要用来设置显示的范围
        df.setMaximumFractionDigits(1);
        //设置可显示的最大小数位数
        df.setRoundingMode(RoundingMode.DOWN);
        //超出部分直接抛弃

        if (likes > 10000) {
            heartsText.setText((df.format(likes / 10000.0)) + "w");
        } else if (likes > 1000) {
            heartsText.setText((df.format(likes / 1000.0)) + "k");
        } else {
            heartsText.setText(likes + "");
        }
    }

    @Override
    public void report(String action, String type, Map<String, String> data) {
        // Adds this screen's tag, the scene taken from the drama, the referer and the current time
        // to every event.
        Reporter.report("TTDramaPlayerActivity", scene, referer, TimeUtils.now(), action, type, data);
    }
}
