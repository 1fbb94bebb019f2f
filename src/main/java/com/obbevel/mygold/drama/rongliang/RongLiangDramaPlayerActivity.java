/*
 * Plays a drama's episodes in binding.revVideo and reacts to its DramaListener callbacks.
 * Selecting or pausing an episode posts an unlock request on EventBus. A DramaUnlockMessage coming
 * back stores ad-preload settings and resumes playback at the matching position. Each started
 * episode resets a Handler tick that counts played seconds once per second and, near the episode's
 * end, preloads or shows an ad once. Likes are written to DramaPrefs first and then sent to the
 * backend. The episode-list dialog sends the chosen number back to revVideo.
 */
package com.obbevel.mygold.drama.rongliang;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.databinding.ActivityRonglaingDramaPlayerBinding;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.message.DramaUnlockMessage;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.utils.Reporter;

import app.ad.InterstitialAdManager;
import app.ad.RewardAdManager;
import app.drama.DramaNavigator;
import app.drama.DramaPrefs;
import app.drama.listener.DramaListener;
import app.net.RewardHelper;
import app.util2.Logger;
import app.util2.NetworkConfig;
import app.util2.StatusBarUtils;
import app.util2.TimeUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;



import org.greenrobot.eventbus.ThreadMode;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RongLiangDramaPlayerActivity extends BaseActivity {

    /**
     * Ad code from the last DramaUnlockMessage; tickPlayTime acts only when it is non-empty.
     */
    public String preloadAd;
    /**
     * 0 selects a rewarded-ad preload; any other value shows an interstitial.
     */
    public int preloadAdType;
    /**
     * Seconds before the episode's end at which the ad is triggered; 0 or less turns the trigger
     * off.
     */
    public int preloadTadv;

    public RongLiangDramaListDialog listDialog;
    public RewardMainCoverView coverView;

    public DramaItem drama;
    public int currentEpisode;
    /**
     * Passed to the list dialog, which hides every lock badge when it is true.
     */
    public boolean unlockAll;

    public ActivityRonglaingDramaPlayerBinding binding;
    public LottieAnimationView starLottie;
    public ImageView starImage1, starImage2;
    public TextView heartsText;
    public Handler handler;
    public Runnable tickRunnable;
    /**
     * Whole seconds of the current episode, truncated from dramaItem.duration in onDramaStarted.
     */
    public int duration = 0;

    private void onVideoHomeInfo(ReadTimerBackend.VideoHomeInfoRes res) {
        // A null response leaves unlockAll as it was.
        if (res != null) {
            this.unlockAll = res.unlockAll;
        }
    }

    private void onEpisodeSelected(int episodeNum) {
        // binding is null after onDestroy, so a late dialog selection is ignored.
        if (binding != null) {
            this.binding.revVideo.setSelectNum(episodeNum);
        }
    }

    private void onBackClicked(View v) {
        finish();
    }


    /**
     * Seconds counted by tickPlayTime since the current episode started.
     */
    public int playedSeconds = 0;

    /**
     * Builds an unlock request from the given item but takes refer from the activity's own drama.
     * dramaPos is 1-based text, so pos 4 is sent as "5". After posting, the overlay views are
     * hidden.
     */
    public final void showUnlockAd(DramaItem item) {
        Logger.info("devlog", "needShowAd: 判断是否需要显示广告 " + item.title);
        ReadTimerBackend.UnlockDramaReq req = new ReadTimerBackend.UnlockDramaReq();
        req.dramaId = item.id;
        req.dramaPos = item.pos + 1 + "";
        req.name = item.title;
        req.image = item.coverImgUrl;
        req.dramaSrc = item.src;
        req.refer = drama.scene;
        EventBus.getDefault().post(req);
        setVideoState(false);
    }


    /**
     * The local like flag and UI change at once. Both network callbacks are empty, so a failed
     * request leaves the local state liked.
     */
    public final void likeDrama() {
        DramaPrefs.setDramaLiked(drama.id + "", currentEpisode + "", true);
        updateLikeState(true);
        starLottie.playAnimation();
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).like(drama.src, drama.id + "", currentEpisode + "", drama.title).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    public final void unlikeDrama() {
        DramaPrefs.setDramaLiked(drama.id + "", currentEpisode + "", false);
        updateLikeState(false);
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).unLike(drama.src, drama.id + "", currentEpisode + "", drama.title)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
    }

    /**
     * Limits the ad trigger to once per episode; onDramaStarted resets it.
     */
    public boolean adShown = false;

    /**
     * Reposts itself before doing anything else, so ticking continues every second until the
     * handler's callbacks are removed.
     */
    public final void tickPlayTime() {
        handler.postDelayed(tickRunnable, 1000);
        this.playedSeconds++;
        if (preloadTadv > 0 && !adShown) {//有加载广告的时机
            if (!Strings.isNullOrEmpty(preloadAd)) {
                // For example, with duration 90 and preloadTadv 10, the trigger fires on the tick
                // where playedSeconds reaches 80.
                int readTime = playedSeconds + preloadTadv;
                if (readTime >= this.duration) {//快读完的时候就提前加载广告
                    adShown = true;
                    if (preloadAdType == 0) {//激励
                        RewardAdManager.preloadCode(this, preloadAd);
                    } else {//插屏
                        InterstitialAdManager.show(this, preloadAd);
                    }
                }

            }
        }
    }

    /**
     * The count comes from DramaPrefs, not from the server. DecimalFormat keeps at most one
     * decimal and rounds down: 12345 shows "1.2w", 1500 shows "1.5k", and exactly 10000 falls to
     * the "k" branch as "10k". Exactly 1000 prints "1000".
     */
    public final void updateLikeState(boolean like) {
        if (like) {
            starImage1.setVisibility(View.INVISIBLE);
            starImage2.setVisibility(View.VISIBLE);
            starLottie.setVisibility(View.VISIBLE);
        } else {
            starImage1.setVisibility(View.VISIBLE);
            starImage2.setVisibility(View.INVISIBLE);
            starLottie.setVisibility(View.INVISIBLE);
        }
        int likeCount = DramaPrefs.getDramaLikeCount(drama.id + "", currentEpisode + "");
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        df.setRoundingMode(RoundingMode.DOWN);
        if (likeCount > 10000) {
            heartsText.setText(df.format((double)likeCount/10000.0f) + "w");
        } else if (likeCount > 1000) {
            heartsText.setText(df.format((double)likeCount/1000.0f) + "k");
        } else {
            heartsText.setText(likeCount + "");
        }
    }

    /**
     * Builds the same text as the select_drama click handler in onCreate, so the two must change
     * together.
     */
    public final void updateTitle() {
        TextView currentDramaTitle = findViewById(R.id.select_drama_title);
        String textView1 = "《" + drama.title + "》" + "· ";
        currentDramaTitle.setText(textView1 + "已完结共" + drama.totalOfEpisodes + "集");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        doubleBackExit = true;
        // Clearing the bundle means super.onCreate sees no saved state.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        this.binding = ActivityRonglaingDramaPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        StatusBarUtils.setLightMode(this, false);

        listDialog = new RongLiangDramaListDialog();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        starLottie = findViewById(R.id.starLottie);
        starImage1 = findViewById(R.id.starImage1);
        starImage2 = findViewById(R.id.starImage2);
        heartsText = findViewById(R.id.hearts);

        coverView = findViewById(R.id.cover);
        coverView.setFloatButtonsBottom(125);
        String from = "drama_player";
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }

        coverView.setScene(from);
        coverView.setVideoHomeCallback(res -> onVideoHomeInfo(res));
        listDialog.setEpisodeListener(ep -> onEpisodeSelected(ep));
        // These click handlers read drama only when tapped. They are registered before the null
        // check below, but finish() ends the activity when no drama is given.
        findViewById(R.id.star_box).setOnClickListener(v -> {
            if (DramaPrefs.isDramaLiked(drama.id + "", currentEpisode + "")) {
                unlikeDrama();
            } else {
                likeDrama();
            }
        });
        findViewById(R.id.select_drama).setOnClickListener(v -> {
            String textView1 = "《" + drama.title + "》" + "· ";
            String titleStr = textView1 + "已完结共" + drama.totalOfEpisodes + "集";
            listDialog.bind(titleStr, drama, unlockAll);
            listDialog.show(getSupportFragmentManager(), "select_drama");
        });
        this.drama = this.getIntent().getParcelableExtra("drama");
        if (this.drama == null || TextUtils.isEmpty(drama.id)) {
            finish();
            return;
        }
        // Defaults to episode 1 when the intent has no "pos"; the value is copied into
        // drama.current.
        currentEpisode = getIntent().getIntExtra("pos", 1);
        drama.current = currentEpisode;
        updateLikeState(DramaPrefs.isDramaLiked(drama.id + "", currentEpisode + ""));

        findViewById(R.id.back_btn).setOnClickListener(this::onBackClicked);
        // The no-argument Handler is bound to this thread's looper, so ticks run on the main
        // thread.
        handler = new Handler();

        tickRunnable = this::tickPlayTime;
        binding.revVideo.loadDrama(drama);
        binding.revVideo.setVideoPlayListener(new DramaListener() {
            @Override
            public void onDramaSelected(DramaItem dramaItem) {
                showUnlockAd(dramaItem);
            }

            // Clears any pending tick before starting a new one, so only one tick chain runs at a
            // time.
            @Override
            public void onDramaStarted(DramaItem dramaItem) {
                // Restart the play-time counter for this episode
                handler.removeCallbacksAndMessages(null);
                playedSeconds = 0;
                adShown = false;
                // dramaItem.duration must be numeric text; for example, "95.7" becomes 95 seconds.
                float durationStr = Float.parseFloat(dramaItem.duration);
                duration = (int)durationStr;
                handler.postDelayed(tickRunnable, 1000);
                report("view", "rldrama", dramaItem.toMap());
                DramaNavigator.saveProgress(dramaItem.src, dramaItem.id, currentEpisode);
            }

            @Override
            public void onDramaPaused(DramaItem dramaItem) {
                if (dramaItem != null) {
                    // The episode shown is taken from dramaItem.pos. The like state is reloaded
                    // for that episode before the unlock request is posted.
                    currentEpisode = dramaItem.pos;
                    drama.current = currentEpisode;
                    updateLikeState(DramaPrefs.isDramaLiked(drama.id + "", dramaItem.pos + ""));
                    showUnlockAd(dramaItem);
                }
            }

            @Override
            public void onDramaFinished(DramaItem dramaItem) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                setVideoState(false);

            }

            @Override
            public void onDramaLiked(DramaItem dramaItem) {

                report("stopplay", "rldrama", dramaItem.toMap());
                // The completed call reports currentEpisode and the total episode count. Reporter
                // is flushed and ad records uploaded whether the request succeeds or fails.
                NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class)
                        .dramaVideoCompleted(drama.src, String.valueOf(drama.id), currentEpisode,drama.totalOfEpisodes, drama.title, drama.classifyId, "player", drama.scene)
                        .enqueue(new Callback<Void>() {
                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Reporter.flush();
                                RewardHelper.uploadAdRecords(RongLiangDramaPlayerActivity.this);
                            }

                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                Reporter.flush();
                                RewardHelper.uploadAdRecords(RongLiangDramaPlayerActivity.this);
                            }
                        });
            }

            @Override
            public void onDramaUnlocked(DramaItem dramaItem) {
                // Restarts ticking without resetting playedSeconds or adShown, so the count
                // continues for the same episode.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(tickRunnable, 1000);
                }
                setVideoState(true);
            }
        });
        updateTitle();
        if (this.drama != null) {
            scene = drama.scene;
        }
    }

    @Override
    public void onDestroy() {
        // binding is nulled after the players are released, and the guards in the other callbacks
        // rely on it being null from then on.
        super.onDestroy();
        binding.revVideo.releaseAllPlayers();
        binding = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DramaUnlockMessage message) {
        // Ad settings are stored even when the view is already gone; only playback needs binding.
        this.preloadAd = message.preloadAd;
        this.preloadTadv = message.preloadTADV;
        this.preloadAdType = message.preloadAdType;
        if (binding == null) {
            return;
        }
        this.binding.revVideo.playIfMatching(message.dramaPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (binding == null) {
            return;
        }
        // The overlay is hidden whenever the activity pauses.
        binding.revVideo.setCurrentPaused(false);

        setVideoState(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (binding == null) {
            return;
        }
        binding.revVideo.resumeCurrentVideo();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the play-time tick; onDramaStarted or onDramaUnlocked starts it again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (binding == null) {
            return;
        }
        binding.revVideo.setCurrentActive(false);
    }

    @Override
    public void report(String action, String classify, Map<String, String> extraData) {
        // Tagged with a fixed activity name, the scene copied from the drama in onCreate, and the
        // current time.
        Reporter.report("RLDramaPlayerActivity", scene, this.source, TimeUtils.now(), action, classify, extraData);
    }

    /**
     * Passes the like box and like count, together with back_layout, to coverView.animateViews
     * with the visibility flag. Nothing happens when coverView is null.
     */
    public void setVideoState(boolean visible) {
        List<View> closeViews = new ArrayList<>();
        closeViews.add(binding.starBox);
        closeViews.add(heartsText);
        if (coverView != null) {
            coverView.animateViews(visible, closeViews, binding.backLayout);
        }
    }
}
