/*
 * Plays one feed video item inside a ConstraintLayout with an IJK player, shows its metadata
 * (author, like state, comment count, plain and blurred cover), and runs a pre-roll ad before
 * playback and an end ad after it. bindItem loads an item into the views. play starts the player
 * on the URL that VideoPreloader returns, and a 500 ms updateProgress loop drives the progress and
 * seek bars and asks adManager for an end ad near the finish. Player info and completion callbacks
 * reach the view through weak-referenced listeners that post back to it. setViewState is the one
 * place that maps a state constant to the visible child views. initViews must run from a
 * constructor first, because every other method uses the views it looks up.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.squareup.picasso.Transformation;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.CommentsView;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.video.IjkVideoView;

import app.ad.FeedAdLoader;
import app.dialog.FormatUtils;
import app.event.Record;
import app.event.SessionOptions;
import app.event.Tag;
import app.event.Title;
import app.event.ValueHolder;
import app.video.VideoPreloader;
import app.util2.NetworkConfig;
import app.util2.ScreenUtils;
import app.util2.ToastUtils;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import com.orhanobut.logger.Logger;

/**
 * Acts as the FeedAdLoader callback for its own adManager, receiving onAdLoaded, onVideoProgress
 * and onVideoComplete for end-of-video ads.
 */
public class LongVideoView extends ConstraintLayout implements FeedAdLoader.FeedAdCallback {
    /**
     * Selects the inflated layout in initViews and is passed to every setViewState call; only the
     * fullscreen path shows the back button and builds a comments view.
     */
    public boolean fullScreen = false;
    /**
     * Start offset in milliseconds, set by bindItem and used once by play, which seeks to it and
     * then resets it to 0.
     */
    public int seekOnStart = 0;
    /**
     * Last state passed to setViewState; getCurState exposes it.
     */
    public int curState;
    public FeedAdLoader adManager;
    /**
     * readyAd holds the end ad taken from adManager and shown after completion; preparedAd holds
     * the pre-roll entry from VideoListener.createAdHolder. bindItem and release destroy both when
     * they have an adView.
     */
    public FeedAdLoader.FeedAdEntry readyAd;
    public FeedAdLoader.FeedAdEntry preparedAd;

    public int itemPosition = 0;
    public IjkVideoView video;
    public FeedVideoItem item = new FeedVideoItem();

    public ImageView headIcon;
    public ImageView background;
    public ImageView background2;
    public TextView hearts;
    public TextView title;
    public TextView author;
    public LottieAnimationView starLottie;
    public ImageView starImage1;
    public ImageView starImage2;
    public TextView messages;
    public ProgressBar progressBar;
    public SeekBar seekBar;
    public TextView playedTime;
    public ViewGroup adArea;
    /**
     * Pending one-second tick of the skip countdown; it is non-null only while a tick is
     * scheduled, so every path that stops the countdown removes it and sets it to null.
     */
    public Runnable adCountdownTask;
    /**
     * Seconds left before the pre-roll can be skipped, counted down by updateAdCountdown;
     * adSeconds below is the remaining ad length shown in timer_text.
     */
    public int adCountdownSeconds;
    public long adSeconds;
    /**
     * Becomes true once a pre-roll has been placed for the current item, so the next tap in
     * onClick plays the video instead of requesting another ad.
     */
    public boolean adLoaded;
    public View followButton;
    public View unFollowButton;
    public LottieAnimationView followLottie;
    /**
     * Number of completed plays of the current item; stopplay reports use it to turn the player
     * position into a cumulative watch position.
     */
    public int playCount = 0;
    /**
     * Holds the raw item URL after bindItem and the preloader URL after play; play compares it
     * with the player's current URI to decide whether to reload.
     */
    public Uri videoUri;
    public String pendingSrc = "";
    public boolean hasFavorited = false;
    /**
     * Set on the first rendered frame. Afterwards stopPlayback reports stopplay, and before that
     * the completion listener reports it instead.
     */
    public boolean hasReported = false;
    /**
     * Video pixel size read at render start; while either is 0, resizeVideoView simply fills the
     * view and hides the comments.
     */
    public int videoWidth;
    public int videoHeight;
    public CommentsView commentsView;

    /**
     * Forwards to blurBitmap; bindItem uses it from a Picasso transformation.
     */
    public static Bitmap blurWithContext(Context context, Bitmap bitmap, int radius) {
        return blurBitmap(context, bitmap, radius);
    }

    /**
     * Blurs in place: the input bitmap is both the RenderScript source and the copy target, so the
     * caller gets back the same object with its pixels replaced.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        // 模糊结果直接写回传入的 bitmap
        Bitmap outBitmap = bitmap;

        // A RenderScript context is created on every call and destroyed before returning, so each
        // blur pays the full setup cost.
        RenderScript rs = RenderScript.create(context);
        // 创建一个和输入尺寸相同的 Allocation
        Allocation allocationIn = Allocation.createFromBitmap(rs, bitmap);
        // 创建一个和输出尺寸相同的 Allocation
        Allocation allocationOut = Allocation.createTyped(rs, allocationIn.getType());

        // 必须要创建 ScriptIntrinsicBlur 对象, 即模糊操作
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurScript.setInput(allocationIn);
        blurScript.setRadius(radius); // 设置模糊半径0~25
        // The pass reads allocationIn and writes allocationOut, so the source pixels stay intact
        // until the copy back into the bitmap.
        blurScript.forEach(allocationOut);

        // 此时模糊生效的效果已经在 Allocation 里了,把它拷贝到 bitmap 中
        allocationOut.copyTo(outBitmap);

        rs.destroy();
        return outBitmap;
    }

    /**
     * Like, comment, favourite and message taps all share this gate: without a base login they
     * post SessionOptions on the EventBus and do nothing else.
     */
    private void onLikeClicked(View v) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions());
            return;
        } else {
            reportLike();
        }

    }

    private void onCommentClicked(View v) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions());
        } else {
            onNoopAction();
        }
    }

    public final void onNoopAction() {
    }


    private void onFavoriteClicked(View v) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions());
        } else {
            onNoopAction();
        }
    }

    /**
     * For a logged-in user, posts a "message" ValueHolder carrying the item key and rid for an
     * EventBus subscriber to act on.
     */
    private void onMessageBoxClicked(View v) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions());
        } else {
            EventBus.getDefault().post(new ValueHolder("message", item.key, item.rid));
        }
    }

    private void onMessageBoxTapped(View v) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions());
        } else {
            EventBus.getDefault().post(new ValueHolder("message", item.key, item.rid));
        }
    }

    /**
     * Runs the runnable supplied through setGoBackCallback, if any.
     */
    private void onBackClicked(View v) {
        if (goBackCallback != null) {
            goBackCallback.run();
        }
    }


    /**
     * Target of the zero-delay post from onMeasure, so the video is resized after the measure pass
     * instead of during it.
     */
    private void resizeLater(int width, int height) {
        resizeVideoView(width, height);
    }

    /**
     * Skip handler for the pre-roll: it empties the ad area and cancels the countdown so no later
     * tick re-enters STATE_AD_ENDED. Then play switches to BUFFERING or PLAYING, and both states
     * hide ad_area and close_box.
     */
    private void onCloseAdClicked(View v) {
        adArea.removeAllViews();
        if (adCountdownTask != null) {
            removeCallbacks(adCountdownTask);
            adCountdownTask = null;
        }
        play();
    }


    /**
     * Holds the view only weakly, so the player's listener reference does not keep a detached view
     * alive; if the view has been collected, the callback is dropped.
     */
    public static class InfoListener implements IMediaPlayer.OnInfoListener {
        public WeakReference<LongVideoView> viewRef;

        public InfoListener(LongVideoView view) {
            viewRef = new WeakReference<LongVideoView>(view);
        }

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
            LongVideoView view = viewRef.get();
            if (view != null) {
                // Posting defers the handling to the view's message queue, so the views are
                // touched on the thread that owns them.
                view.post(() -> {
                    LongVideoView.dispatchInfo(view, iMediaPlayer, i, i1);
                });
            }
            // Returns false, reporting the info as not handled.
            return false;
        }
    }

    /**
     * Static forwarders used by the nested listener classes to reach instance methods.
     */
    public static void dispatchInfo(LongVideoView view, IMediaPlayer iMediaPlayer, int i, int i1) {
        view.handlePlayerInfo(iMediaPlayer, i, i1);
    }

    public static void dispatchClick(LongVideoView view, View v) {
        view.onVideoViewClicked(v);
    }

    /**
     * Reached only through ClickDelegate's second tap within 500 ms, so a double tap counts as a
     * like.
     */
    public final void onVideoViewClicked(View v) {
        reportLike();
    }


    /**
     * Completion handler: it reports the finish, stops progress tracking, counts the loop, then
     * shows an end ad if one is available or the stopped (replay) controls otherwise.
     */
    public static class CompletionListener implements IMediaPlayer.OnCompletionListener {
        public WeakReference<LongVideoView> viewRef;

        public CompletionListener(LongVideoView view) {
            viewRef = new WeakReference<LongVideoView>(view);
        }

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            LongVideoView view = viewRef.get();

            if (view != null) {
                view.post(() -> {
                    // At completion the reported position equals the duration, because playback
                    // reached the end.
                    LongVideoView.reportEventFromListener(view, "onCompletion", "video", ImmutableMap.of("key", Strings.nullToEmpty(view.item.key), "src", Strings.nullToEmpty(view.item.video), "rid", Strings.nullToEmpty(view.item.rid), "pos", Long.toString(LongVideoView.getVideoView(view).getDuration()), "duration", Long.toString(LongVideoView.getVideoView(view).getDuration())));

                    // Despite its name this calls stopPlayback(false). That posts Tag, stops
                    // polling and the countdown, calls onAdDismissed, and reports stopplay if a
                    // frame was rendered, all without changing the visible state.
                    LongVideoView.setFullScreenFlag(view, false);

                    // stopPlayback reports stopplay only when hasReported is true, and this branch
                    // only when it is false, so each completion sends exactly one stopplay.
                    // Example: playCount 1, duration 60000 and position 60000 give pos 120000.
                    if (!view.hasReported) {
                        LongVideoView.reportEventFromListener(view, "stopplay", "video",
                                ImmutableMap.of("key", Strings.nullToEmpty(view.item.key), "src", Strings.nullToEmpty(view.item.video),
                                        "rid", Strings.nullToEmpty(view.item.rid), "pos",
                                        Long.toString(LongVideoView.getPlayCount(view) * LongVideoView.getVideoView(view).getDuration() + LongVideoView.getVideoView(view).getCurrentPosition()),
                                        "duration",
                                        Long.toString(LongVideoView.getVideoView(view).getDuration())));
                    }

                    if (LongVideoView.getVideoView(view) != null) {
                        // Incremented after the reports, so the stopplay position above counts
                        // only the loops finished before this one.
                        LongVideoView.incrementPlayCount(view);


                        // If no end ad arrived through onAdLoaded, this tries to take one from the
                        // loader's cache now.
                        if (LongVideoView.getPreAd(view) != null && LongVideoView.getAdHolder(view) == null) {
                            LongVideoView.setAdHolder(view, LongVideoView.getPreAd(view).takeAd());
                        }

                        // With an ad, the end ad fills adArea under the skip-ready overlay, and
                        // adSeconds takes the ad's video duration for the timer text.
                        if (LongVideoView.getAdHolder(view) != null) {
                            view.setViewState(STATE_AD_ENDED, LongVideoView.isFullScreen(view));
                            LongVideoView.getAdArea(view).removeAllViews();
                            LongVideoView.setAdSeconds(view, LongVideoView.getAdHolder(view).videoDuration);
                            LongVideoView.getAdArea(view).addView(LongVideoView.getAdHolder(view).adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        } else {
                            view.setViewState(STATE_STOPPED, LongVideoView.isFullScreen(view));
                        }

                        // Closing the end ad returns to STOPPED in fullscreen or IDLE in the list,
                        // then tells the host through onAttach.
                        view.findViewById(R.id.close_box).setOnClickListener(v -> {
                            if (LongVideoView.isFullScreen(view)) {
                                view.setViewState(LongVideoView.STATE_STOPPED, LongVideoView.isFullScreen(view));
                            } else {
                                view.setViewState(LongVideoView.STATE_IDLE, LongVideoView.isFullScreen(view));
                            }

                            if (LongVideoView.getVideoListener(view) != null) {
                                LongVideoView.getVideoListener(view).onAttach(view);
                            }
                        });
                        // Made visible after setViewState, which hides ad_area in STOPPED.
                        // onAdLoaded inserts a late-arriving ad only while adArea is visible.
                        LongVideoView.getAdArea(view).setVisibility(View.VISIBLE);
                    }
                });
            }

        }
    }

    /**
     * These static helpers each read or write a single field or call a single method for the
     * nested listener classes.
     */
    public static void reportEventFromListener(LongVideoView view, String event, String action, Map<String, String> args) {
        view.reportEvent(event, action, args);
    }

    public static IjkVideoView getVideoView(LongVideoView view) {
        return view.video;
    }


    public static int getPlayCount(LongVideoView view) {
        return view.playCount;
    }

    public static void setFullScreenFlag(LongVideoView view, boolean value){
        view.stopPlayback(value);
    }

    /**
     * Post-increment: returns the count before it is raised.
     */
    public static int incrementPlayCount(LongVideoView view) {
        return view.playCount++;
    }

    public static FeedAdLoader getPreAd(LongVideoView view) {
        return view.adManager;
    }


    public static FeedAdLoader.FeedAdEntry getAdHolder(LongVideoView view) {
        return view.readyAd;
    }

    public static FeedAdLoader.FeedAdEntry setAdHolder(LongVideoView view, FeedAdLoader.FeedAdEntry value) {
        view.readyAd = value;
        return view.readyAd;
    }

    public static boolean isFullScreen(LongVideoView view) {
        return view.fullScreen;
    }

    public static long setAdSeconds(LongVideoView view, long value) {
        view.adSeconds = value;
        return view.adSeconds;
    }

    public static VideoListener getVideoListener(LongVideoView view) {
        return view.videoListener;
    }

    public static ViewGroup getAdArea(LongVideoView view) {
        return view.adArea;
    }

    /**
     * Follows the item's author unless the uid is missing or equals the logged-in uid. The click
     * handler has already switched the buttons, so these callbacks only record the result in
     * item.follow or show a network-error toast.
     */
    public final void followAuthor() {
        String uid = item.uid;
        // 不要关注自己
        if (uid == null || uid.equals(AppServer.getUid())) {
            return;
        }
        // The request timestamp is Unix time in whole seconds.
        long time = System.currentTimeMillis() / 1000L;
        UgcVideoServiceBackend api = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        api.follow(item.uid, item.key, item.rid, time).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                ToastUtils.show(getContext(), "网络异常，请稍候再试");
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    ToastUtils.show(getContext(), "网络异常，请稍候再试");
                } else {
                    // Recording follow = 1 on the item makes a later bindItem with this same item
                    // show the unfollow button.
                    item.follow = 1;
                }
            }
        });
    }

    /**
     * Mirror of followAuthor, using the unFollow endpoint and setting follow to 0 on success.
     */
    public final void unFollowAuthor() {
        String uid = item.uid;
        // 不要关注自己
        if (uid == null || uid.equals(AppServer.getUid())) {
            return;
        }
        long time = System.currentTimeMillis() / 1000L;
        UgcVideoServiceBackend api = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        api.unFollow(item.uid, item.key, item.rid, time).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                ToastUtils.show(getContext(), "网络异常，请稍候再试");
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    ToastUtils.show(getContext(), "网络异常，请稍候再试");
                } else {
                    item.follow = 0;
                }
            }
        });
    }


    /**
     * Rebinds this view to a new item. It first discards ads and any countdown tied to the
     * previous item, then resets the per-item flags and counters, then fills every view from the
     * item. position becomes the start offset that play seeks to.
     */
    public void bindItem(FeedVideoItem feedVideoItem, int position) {
        // Ads are per item, so held entries are destroyed here rather than carried into the next
        // video.
        if (this.preparedAd != null && this.preparedAd.adView != null) {
            preparedAd.feedAd.destroy();
            preparedAd = null;
        }

        if (this.readyAd != null && this.readyAd.adView != null) {
            readyAd.feedAd.destroy();
            readyAd = null;
        }

        // Cancels a running skip countdown so its tick cannot change the state of the newly bound
        // item.
        if (adCountdownTask != null) {
            removeCallbacks(adCountdownTask);
            adCountdownTask = null;



        }
        adLoaded = false;
        adCountdownSeconds = 0;
        seekOnStart = position;
        hasFavorited = false;
        hasReported = false;

        // A null item is replaced by an empty one, so the rest of the method and later handlers
        // can read its fields without null checks.
        if (feedVideoItem == null) {
            feedVideoItem = new FeedVideoItem();
        }

        // The video stays invisible until handlePlayerInfo sees the first rendered frame, so a
        // recycled view does not show the previous video's last frame.
        video.setVisibility(INVISIBLE);
        this.playCount = 0;
        this.item = feedVideoItem;
        hearts.setText(Strings.nullToEmpty(feedVideoItem.stars));
        title.setText(Strings.nullToEmpty(this.item.title));
        author.setText(Strings.nullToEmpty(this.item.author));
        // Both backgrounds are cleared first, so a stale cover does not show while Picasso loads
        // or when the new item has no image.
        background.setImageBitmap(null);
        background2.setImageBitmap(null);

        if (!Strings.isNullOrEmpty(feedVideoItem.img)) {
            NetworkConfig.getPicasso().load(feedVideoItem.img).into(background);

            // Effectively final copy, so the anonymous Transformation can capture it; the
            // parameter itself is reassigned above.
            FeedVideoItem finalFeedVideoItem = feedVideoItem;
            NetworkConfig.getPicasso().load(feedVideoItem.img).transform(new Transformation() {
                @Override
                public String key() {
                    // Picasso caches transformed results under this key, so keying on the MD5 of
                    // the image URL keeps the blurred copy separate from the plain one loaded into
                    // background.
                    return AppServer.md5(finalFeedVideoItem.img);
                }

                @Override
                public Bitmap transform(Bitmap input) {
                    // Radius 20 stays within the 0 to 25 range that blurBitmap passes to
                    // ScriptIntrinsicBlur.
                    return blurWithContext(getContext(), input, 20);
                }
            }).into(background2);

        }

        starLottie.cancelAnimation();
        starLottie.setVisibility(INVISIBLE);
        if (followLottie != null) {
            followLottie.setVisibility(INVISIBLE);
        }

        // Hides both follow buttons on the viewer's own video. Otherwise follow == 0 shows the
        // follow button and any other value shows unfollow, when that button exists in the layout.
        if (Strings.nullToEmpty(feedVideoItem.uid).equals(AppServer.getUid())) {
            followButton.setVisibility(INVISIBLE);
            if (unFollowButton != null) {
                unFollowButton.setVisibility(INVISIBLE);
            }
        } else {
            if (feedVideoItem.follow == 0) {
                followButton.setVisibility(VISIBLE);
                if (unFollowButton != null) {
                    unFollowButton.setVisibility(INVISIBLE);
                }
            } else {
                followButton.setVisibility(INVISIBLE);
                if (unFollowButton != null) {
                    unFollowButton.setVisibility(VISIBLE);
                }
            }
        }

        // Progress and seek bars share a 0 to 1000 scale that updateProgress fills; both are
        // zeroed, along with buffer progress, for the new item.
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        adArea.removeAllViews();

        // A missing or non-numeric duration string leaves seconds at 0, which setDurationText
        // shows as a blank, transparent label.
        int seconds = 0;
        try {
            seconds = Integer.valueOf(feedVideoItem.duration);
        } catch (Exception e) {
        }
        setDurationText(seconds);


        if (!Strings.isNullOrEmpty(feedVideoItem.avatar)) {
            NetworkConfig.getPicasso().load(feedVideoItem.avatar).into(headIcon);
        } else {
            headIcon.setImageResource(R.drawable.profile_portrait_default);

        }

        // The count appears in compact form only when it is positive; zero or an empty string
        // leaves the label blank.
        messages.setText("");
        if (!Strings.isNullOrEmpty(feedVideoItem.comment)) {
            int comments = Integer.valueOf(feedVideoItem.comment);
            if (comments > 0) {
                messages.setText(FormatUtils.formatCompactNumber(comments));
            }
        }

        // like == 0 shows the plain star (starImage1); any other value shows the liked star
        // (starImage2).
        if (feedVideoItem.like == 0) {
            starImage2.setVisibility(INVISIBLE);
            starImage1.setVisibility(VISIBLE);
        } else {
            starImage2.setVisibility(VISIBLE);
            starImage1.setVisibility(INVISIBLE);
        }

        // Stores the raw URL; play later replaces it with the preloader URL before starting.
        if (!Strings.isNullOrEmpty(this.item.video)) {
            videoUri = Uri.parse(this.item.video);
        }

    }

    /**
     * Tears down for good: ads are destroyed, the player is stopped and the listener is dropped
     * before stop(false) runs, so that final stop does not call onAdDismissed.
     */
    public void release() {
        if (this.preparedAd != null && this.preparedAd.adView != null) {
            preparedAd.feedAd.destroy();
            preparedAd = null;
        }

        if (this.readyAd != null && this.readyAd.adView != null) {
            readyAd.feedAd.destroy();
            readyAd = null;
        }

        if (video != null) {
            video.stopPlayback();
        }
        videoListener = null;

        stopProgressPolling();
        stop(false);
    }

    /**
     * Inflates the layout and caches child views, creates the end-ad loader when configured, wires
     * every click and player listener, and starts in STATE_IDLE. Constructors call it once.
     */
    public final void initViews() {
        adLoaded = false;

        // The fullscreen layout carries the comments view, which receives the room fields the
        // five-argument constructor stores before calling this.
        if (this.fullScreen) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_long_video_fullscreen, this, true);
            commentsView = (CommentsView) findViewById(R.id.commentsView);
            commentsView.setRoomInfo(commentKey, commentId, commentSource, infoRes);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.list_item_long_video, this, true);
        }


        // The end-ad loader exists only when the config has an ad unit; every later use checks
        // adManager for null.
        String ad_unit = AppServer.getConfig(getContext()).ttEndAd;
        if (!Strings.isNullOrEmpty(ad_unit)) {
            adManager = new FeedAdLoader(getContext(), this, ad_unit, R.layout.view_long_video_pre_ad);
        }

        this.playCount = 0;
        video = (IjkVideoView) findViewById(R.id.video);
        // 5 * 1024 * 1024 is 5,242,880 bytes.
        video.setMaxBufferSize(5 * 1024 * 1024);
        video.setAspectRatio(1);


        headIcon = (ImageView) findViewById(R.id.head_icon);
        background = (ImageView) findViewById(R.id.background);
        background2 = (ImageView) findViewById(R.id.background2);
        hearts = (TextView) findViewById(R.id.hearts);
        title = (TextView) findViewById(butterknife.R.id.title);
        author = (TextView) findViewById(R.id.author);
        starLottie = (LottieAnimationView) findViewById(R.id.starLottie);
        starImage1 = (ImageView) findViewById(R.id.starImage1);
        starImage2 = (ImageView) findViewById(R.id.starImage2);
        messages = (TextView) findViewById(R.id.messages);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        seekBar = (SeekBar) findViewById(R.id.seek);
        playedTime = (TextView) findViewById(R.id.played_time);
        adArea = (ViewGroup) findViewById(R.id.ad_area);

        // Runs five seconds after controls appear. showProgressControls switches back to
        // STATE_PLAYING, which hides the controls again, but only while the video is still
        // playing.
        hideControlsTask = () -> {
            showProgressControls();
        };

        followButton = (View) findViewById(R.id.followBtn);
        unFollowButton = (View) findViewById(R.id.unFollow);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags seek; programmatic setProgress from updateProgress also fires
                // this callback, and that must not seek.
                if (b) {
                    // Maps the 0 to 1000 bar value to milliseconds. For example 500 on a 200000 ms
                    // video seeks to 100000. The long cast keeps i * duration from overflowing int
                    // for videos longer than about 35 minutes.
                    int value = (int) ((long) i * LongVideoView.getVideoView(LongVideoView.this).getDuration() / 1000);
                    LongVideoView.getVideoView(LongVideoView.this).seekTo(value);
                    // Each drag restarts the five-second timer that hides the controls.
                    removeCallbacks(LongVideoView.getHideControlsTask(LongVideoView.this));
                    postDelayed(LongVideoView.getHideControlsTask(LongVideoView.this), 5 * 1000L);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Avatar and author name both post a "profile" ValueHolder with uid, rid and key; the
        // debouncing listener drops rapid repeat taps.
        headIcon.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                EventBus.getDefault().post(new ValueHolder("profile", item.uid, item.rid, item.key));
            }
        });

        author.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                EventBus.getDefault().post(new ValueHolder("profile", item.uid, item.rid, item.key));
            }
        });


        // Pause, play and replay buttons map straight onto pausePlayback and play.
        findViewById(R.id.img_pause).setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                pausePlayback(true);
            }
        });

        findViewById(R.id.play_btn).setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                play();
            }
        });


        findViewById(R.id.img_replay).setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                play();
            }
        });


        // Logged-out users get the SessionOptions event instead. Otherwise the buttons and
        // animation switch at once, starting the Lottie animation from frame 8, before
        // followAuthor sends the request.
        followButton.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {

                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                    return;
                }

                LongVideoView.getFollowButton(LongVideoView.this).setVisibility(INVISIBLE);
                if (getFollowLottie(LongVideoView.this) != null) {
                    LongVideoView.getFollowLottie(LongVideoView.this).setVisibility(VISIBLE);
                    LongVideoView.getFollowLottie(LongVideoView.this).setMinFrame(8);
                    LongVideoView.getFollowLottie(LongVideoView.this).playAnimation();
                }

                if (getUnFollowButton(LongVideoView.this) != null) {
                    getUnFollowButton(LongVideoView.this).setVisibility(VISIBLE);
                }

                LongVideoView.callFollowAuthor(LongVideoView.this);
            }
        });


        // Only some layouts have an unfollow button, so its listener is wired only when it was
        // found.
        if (unFollowButton != null) {
            unFollowButton.setOnClickListener(new DebouncingOnClickListener() {

                @Override
                public void doClick(View v) {
                    LongVideoView.callUnFollowAuthor(LongVideoView.this);
                    LongVideoView.getFollowButton(LongVideoView.this).setVisibility(VISIBLE);
                    LongVideoView.getUnFollowButton(LongVideoView.this).setVisibility(INVISIBLE);
                }
            });
        }


        // The weak-referencing listeners let the player report rendering start and completion
        // without holding this view strongly.
        video.setOnInfoListener(new InfoListener(this));
        video.setOnCompletionListener(new CompletionListener(this));

        // Taps on the video area, and on the comments background in fullscreen, go through
        // ClickDelegate, which tells single taps from double taps.
        findViewById(R.id.video_area).setOnClickListener(new ClickDelegate(this));
        if (commentsView != null) {
            commentsView.setOnBackgroundClickListener(new ClickDelegate(this));
        }

        // Star images and Lottie route to the login-gated handlers above.
        starImage1.setOnClickListener(v -> onLikeClicked(v));
        starLottie.setOnClickListener(v -> onCommentClicked(v));
        starImage2.setOnClickListener(v -> onFavoriteClicked(v));
        findViewById(R.id.message_box).setOnClickListener(v -> onMessageBoxClicked(v));
        findViewById(R.id.message_box).setOnClickListener(v -> onMessageBoxTapped(v));
        findViewById(R.id.back_btn).setOnClickListener(v -> onBackClicked(v));

        // Starts in IDLE so the title, seek box and play button show before any playback.
        setViewState(STATE_IDLE, fullScreen);
    }

    public static Runnable getHideControlsTask(LongVideoView view) {
        return view.hideControlsTask;
    }

    public static View getFollowButton(LongVideoView view) {
        return view.followButton;
    }

    public static View getUnFollowButton(LongVideoView view) {
        return view.unFollowButton;
    }

    public static LottieAnimationView getFollowLottie(LongVideoView view) {
        return view.followLottie;
    }

    public static void callFollowAuthor(LongVideoView view) {
        view.followAuthor();
    }

    public static void callUnFollowAuthor(LongVideoView view) {
        view.unFollowAuthor();
    }


    public boolean isVideoPlaying() {
        return video.isPlaying();
    }

    /**
     * Reports an onLike event with the item's key, URL, image and rid; in fullscreen it also adds
     * a like through the comments view.
     */
    public final void reportLike() {
        reportEvent("onLike", "", ImmutableMap.of("key", Strings.nullToEmpty(item.key),
                "url", Strings.nullToEmpty(item.video), "img", Strings.nullToEmpty(item.img), "rid", Strings.nullToEmpty(item.rid)));


        // if this view has attached comment info, add a reaction
        if (commentsView != null) {
            commentsView.likePost();
        }
    }

    public boolean isReported() {
        return hasReported;
    }

    /**
     * Accepts a loaded end ad only while the view is attached, only from its own loader, and only
     * if no end ad is already held.
     */
    @Override
    public void onAdLoaded(FeedAdLoader manager) {
        if (!isAttachedToWindow()) {
            return;
        }

        if (manager != adManager || readyAd != null) {
            return;
        }

        readyAd = adManager.takeAd();
        // The ad is shown immediately only if the ad area is already visible after completion;
        // otherwise it waits in readyAd for the completion listener.
        if (adArea.getVisibility() == VISIBLE && readyAd != null) {
            adArea.removeAllViews();
            adArea.addView(readyAd.adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setViewState(STATE_AD_ENDED, fullScreen);
        }
    }

    /**
     * Integer division truncates: a 15000 ms ad at position 4200 leaves 10800 ms, so the timer
     * reads "10s | "; at zero or below the timer text is empty.
     */
    @Override
    public void onVideoProgress(FeedAdLoader manager, long position, long duration) {
        // 广告剩余秒数
        adSeconds = (duration - position) / 1000L;
        ((TextView) findViewById(R.id.timer_text)).setText(adSeconds > 0L ? adSeconds + "s | " : "");
    }

    /**
     * Acts only on MEDIA_INFO_VIDEO_RENDERING_START. On the first drawn frame it switches to
     * PLAYING, records the duration and video size, reveals the video and resizes it to the
     * measured view.
     */
    public final void handlePlayerInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        if (i == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            EventBus.getDefault().post(new Record(item.video, (int) iMediaPlayer.getDuration()));

            setViewState(STATE_PLAYING, fullScreen);
            // From here on stopPlayback reports stopplay for this item; bindItem clears the flag.
            if (!hasReported) {
                hasReported = true;
            }

            reportEvent("view", "video",
                    ImmutableMap.of("key", Strings.nullToEmpty(item.key), "src", Strings.nullToEmpty(item.video),
                            "rid", Strings.nullToEmpty(item.rid), "pos", "0", "duration", Long.toString(iMediaPlayer.getDuration())));

            // The player duration is in milliseconds; the integer division gives whole seconds for
            // the label.
            setDurationText((int) iMediaPlayer.getDuration() / 1000);
            video.setVisibility(VISIBLE);

            videoWidth = (int) iMediaPlayer.getVideoWidth();
            videoHeight = (int) iMediaPlayer.getVideoHeight();
            resizeVideoView(getWidth(), getHeight());

        }
    }

    /**
     * Every analytics event goes through Reporter under the "LongVideoView" source with fixed
     * empty and zero extra arguments.
     */
    public final void reportEvent(String event, String action, Map<String, String> args) {
        Reporter.report("LongVideoView", "", 0, 0, event, action, args);
    }

    /**
     * One tick of the skip countdown: while seconds remain it decrements and reschedules itself.
     * Example with preAdDown 3: ticks at 1 s and 2 s leave 2 and 1 and update the label, and the
     * tick at 3 s reaches 0 and switches to AD_ENDED with the close box wired to onCloseAdClicked.
     */
    public final void updateAdCountdown() {
        if (adCountdownSeconds > 0 && adCountdownTask != null) {
            adCountdownSeconds--;
            postDelayed(adCountdownTask, 1000L);
        }
        if (adCountdownSeconds <= 0) {
            setViewState(STATE_AD_ENDED, fullScreen);
            findViewById(R.id.close_box).setOnClickListener(v -> {
                onCloseAdClicked(v);
            });
        } else {
            TextView textView = (TextView) findViewById(R.id.close_text);
            String timer = adSeconds > 0 ? adSeconds + "s | " : "";
            ((TextView) findViewById(R.id.timer_text)).setText(timer);
            textView.setText(adCountdownSeconds + "秒后可跳过");
        }
    }

    /**
     * Target of hideControlsTask; a paused or stopped video keeps its controls.
     */
    private void showProgressControls() {
        if (isVideoPlaying()) {
            setViewState(STATE_PLAYING, fullScreen);
        }
    }

    /**
     * Pauses the player, optionally shows the paused controls, posts Tag with the video URL and
     * tells the host through onPause.
     */
    public void pausePlayback(boolean setState) {
        video.pause();

        if (setState) {
            setViewState(STATE_PAUSED, fullScreen);
        }

        EventBus.getDefault().post(new Tag(item.video));
        if (videoListener != null) {
            videoListener.onPause(this);
        }
    }

    /**
     * Ends tracking of the current playback without touching the player itself (stop does that).
     * It stops polling and the countdown, optionally resets to IDLE with empty bars, tells the
     * host through onAdDismissed, and reports stopplay once a frame has rendered.
     */
    public final void stopPlayback(boolean setState) {
        EventBus.getDefault().post(new Tag(item.video));
        stopProgressPolling();
        if (setState) {
            setViewState(STATE_IDLE, fullScreen);
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }

        Strings.isNullOrEmpty(item.video);

        if (videoListener != null) {
            videoListener.onAdDismissed(this);
        }

        // The reported position adds all finished loops to the current position, for example
        // playCount 2, duration 30000 and position 12000 give 72000.
        if (hasReported) {
            reportEvent("stopplay", "video", ImmutableMap.of("key", Strings.nullToEmpty(item.key),
                    "src", Strings.nullToEmpty(item.video), "rid", Strings.nullToEmpty(item.rid),
                    "pos", Long.toString(playCount * video.getDuration() + video.getCurrentPosition()),
                    "duration", Long.toString(video.getDuration())));
        }
    }

    /**
     * Only clears the flag: an already posted updateProgress still runs once, sees the flag false
     * and does not reschedule. The skip countdown is cancelled here too.
     */
    public final void stopProgressPolling() {
        progressPolling = false;
        if (adCountdownTask != null) {
            removeCallbacks(adCountdownTask);
            adCountdownTask = null;
        }
    }

    /**
     * The first progress update comes 500 ms after start; updateProgress then reschedules itself
     * while progressPolling stays true.
     */
    public final void startProgressPolling() {
        progressPolling = true;
        postDelayed(() -> {
            updateProgress();
        }, 500L);
    }


    /**
     * One polling step: it converts the position to a 0 to 1000 progress value, formats the played
     * time, shows buffering and asks for an end ad near the finish, then reschedules itself. Until
     * the player knows its duration it only reschedules.
     */
    public final void updateProgress() {
        int duration = video.getDuration();
        if (duration <= 0) {
            if (progressPolling) {
                postDelayed(() -> {
                    updateProgress();
                }, 500L);
            }
            return;
        }
        // Example: position 30000 of 120000 ms gives 250.
        int progress = duration == 0 ? 0 : (int) (1000L * video.getCurrentPosition() / duration);
        progressBar.setProgress(progress);
        seekBar.setProgress(progress);

        // Hours appear only when nonzero: 3725 seconds reads "01:02:05", 125 reads "02:05".
        int seconds = video.getCurrentPosition() / 1000;
        String display = "";
        if (seconds / 3600 > 0) {
            display += String.format("%02d:", seconds / 3600);
        }
        display += String.format("%02d:", seconds % 3600 / 60);
        display += String.format("%02d", seconds % 60);
        playedTime.setText(display);

        // Buffer percentage runs 0 to 100; multiplying by 10 puts it on the bars' 0 to 1000 scale.
        int buffered = video.getBufferPercentage() * 10;
        progressBar.setSecondaryProgress(buffered);
        seekBar.setSecondaryProgress(buffered);

        if (adManager != null) {
            // In the last ten seconds, with no end ad held and none cached, it requests one. For
            // example at 111000 of 120000 ms, 121000 exceeds the duration.
            if (duration != 0 && video.getCurrentPosition() + 10 * 1000 > duration && readyAd == null) {
                if (!adManager.hasCachedAds()) {
                    adManager.loadAd(getContext(), fullScreen);
                }
            }
        }

        if (progressPolling) {
            postDelayed(() -> {
                updateProgress();
            }, 500L);
        }
    }

    /**
     * Restarts the skip countdown from the configured preAdDown seconds, with the first tick after
     * one second; a previous countdown is cancelled first so two chains never run together.
     */
    public final void startAdCountdown() {
        if (adCountdownTask != null) {
            removeCallbacks(adCountdownTask);
            adCountdownTask = null;
        }

        int adDown =  AppServer.getConfig(getContext()).preAdDown;
        adCountdownSeconds =adDown;
        // The runnable is stored as it is posted, so stopProgressPolling, bindItem and
        // onCloseAdClicked can remove it.
        postDelayed(adCountdownTask = () -> {
            updateAdCountdown();
        }, 1 * 1000L);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /** 单击播放/暂停，500ms 内的第二次点击算作双击点赞 */
    public static class ClickDelegate implements View.OnClickListener {
        /**
         * pending is true between a first tap and its 500 ms deadline.
         */
        public WeakReference<LongVideoView> viewRef;
        public boolean pending = false;

        public ClickDelegate(LongVideoView view) {
            viewRef = new WeakReference<LongVideoView>(view);
        }

        private void handleDelayedClick(LongVideoView view, View v) {
            if (pending) {
                pending = false;
                LongVideoView.performClick(view, v);
            }
        }

        /**
         * Example: taps at 0 ms and 300 ms give one like through dispatchClick, and the delayed
         * check at 500 ms finds pending false and does nothing. A lone tap at 0 ms becomes onClick
         * at 500 ms.
         */
        @Override
        public void onClick(View v) {
            LongVideoView view = viewRef.get();
            if (view != null) {
                if (!pending) {
                    pending = true;
                    view.postDelayed(() -> {
                        handleDelayedClick(view, v);
                    }, 500L);
                } else {
                    pending = false;
                    LongVideoView.dispatchClick(view, v);
                }
            }
        }
    }

    /**
     * Single-tap entry point from ClickDelegate.
     */
    public static void performClick(LongVideoView view, View v) {
        view.onClick(v);
    }

    /**
     * Single tap: while playing it only shows the controls and reports "pause". While not playing,
     * the first tap on an item may start a pre-roll instead of the video.
     */
    public final void onClick(View v) {

        if (video.isPlaying()) {
            setViewState(STATE_CONTROLS_SHOWN, fullScreen);
            reportEvent("pause", "click", ImmutableMap.of("src", Strings.nullToEmpty(item.video)));

        } else {
            // Asks the host for a pre-roll once per item. If one is returned, it fills the ad
            // area, warms the preloader cache for the video from offset 0 and enters AD_STARTED,
            // whose countdown leads to the skip button. If none is returned, playback starts at
            // once.
            if (!adLoaded) {
                if (videoListener != null) {

                    FeedAdLoader.FeedAdEntry preparedAd = videoListener.createAdHolder();
                    this.preparedAd = preparedAd;

                    if (preparedAd != null) {
                        this.adLoaded = true;
                        this.adSeconds = preparedAd.videoDuration;
                        adArea.addView(preparedAd.adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        String uri = item.video;
                        if (!Strings.isNullOrEmpty(uri)) {
                            VideoPreloader.getInstance(getContext()).preload(item.video, 0);
                        }
                        setViewState(STATE_AD_STARTED, fullScreen);

                        if (videoListener != null) {
                            videoListener.onStart(this);
                        }
                        return;
                    }
                }
            }

            play();
            reportEvent("start", "click", ImmutableMap.of("src", Strings.nullToEmpty(item.video)));

        }
    }


    /**
     * Detaching stops the player and resets to IDLE; playCount restarts so a reattached view
     * reports positions from zero.
     */
    @Override
    public void onDetachedFromWindow() {
        playCount = 0;
        stop(true);
        super.onDetachedFromWindow();
    }

    /**
     * Clamps the measured size to the screen for the current orientation. In portrait on a 1080 x
     * 2340 screen, a 1200 x 2500 measure becomes 1080 x 2340. The clamped size is used only for
     * the deferred video resize, while super.onMeasure still gets the original specs.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = ViewGroup.getDefaultSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec);
        int height = ViewGroup.getDefaultSize(MeasureSpec.getSize(heightMeasureSpec), heightMeasureSpec);


        Configuration cfg = getResources().getConfiguration();
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int screenHeight = ScreenUtils.getScreenHeight(getContext());
        switch (cfg.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                if (height > Math.max(screenWidth, screenHeight)) {
                    height = Math.max(screenWidth, screenHeight);
                }
                if (width > Math.min(screenWidth, screenHeight)) {
                    width = Math.min(screenWidth, screenHeight);
                }
            }
            break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (width > Math.max(screenWidth, screenHeight)) {
                    width = Math.max(screenWidth, screenHeight);
                }
                if (height > Math.min(screenWidth, screenHeight)) {
                    height = Math.min(screenWidth, screenHeight);
                }
                break;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int finalWidth = width;
        int finalHeight = height;
        if (width != 0 && height != 0) {
            // The resize changes child layout params and may request layout, so it is posted to
            // run after this measure pass; zero sizes are skipped.
            postDelayed(() -> {
                resizeLater(finalWidth, finalHeight);
            }, 0L);
        }
    }


    /**
     * Both arguments are pixel sizes, not measure specs. A view taller than wide with a known
     * video size shows the comments and fits the video to the height they leave. A wider view, or
     * an unknown video size, fills the whole view and hides the comments.
     */
    public void resizeVideoView(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("resizeVideoView " + widthMeasureSpec + "," + heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            if (heightMeasureSpec > widthMeasureSpec) {
                if (video.getAspectRatio() != 1) {
                    video.setAspectRatio(1);
                }
                if (commentsView.getVisibility() != VISIBLE) {
                    commentsView.setVisibility(VISIBLE);
                }

                int width = video.getLayoutParams().width;
                int height = video.getLayoutParams().height;

                // The video gets the height the comments view reports, and the width follows the
                // video's aspect ratio. For example a 1920 x 1080 video in 600 px is 1066 px wide,
                // limited to the view width.
                int videoAreaHeight = commentsView.computeContentHeight(widthMeasureSpec, heightMeasureSpec);
                int videoAreaWidth = videoWidth * videoAreaHeight / videoHeight;

                if (videoAreaWidth > widthMeasureSpec) {
                    videoAreaWidth = widthMeasureSpec;
                }

                // Layout is requested only when the size really changes. Each measure posts
                // another resize, so an unconditional requestLayout would keep measuring.
                if (width != videoAreaWidth || height != videoAreaHeight) {
                    video.getLayoutParams().height = videoAreaHeight;
                    video.getLayoutParams().width = videoAreaWidth;
                    video.requestLayout();
                }
            } else {
                if (video.getAspectRatio() != 0) {
                    video.setAspectRatio(0);
                }
                video.getLayoutParams().height = heightMeasureSpec;
                video.getLayoutParams().width = widthMeasureSpec;
                commentsView.setVisibility(GONE);
            }
        } else {
            video.getLayoutParams().height = heightMeasureSpec;
            video.getLayoutParams().width = widthMeasureSpec;
            commentsView.setVisibility(GONE);
        }
    }

    /**
     * Records the state and rebuilds visibility from scratch: the state adds the child ids that
     * should show, every other id in VIEW_LIST is hidden, then the chosen ones are shown. The ad
     * states also set the skip texts.
     */
    public void setViewState(int state, boolean full_screen) {
        curState = state;
        Set<Integer> onview_list = new HashSet<>();

        int[] VIEW_LIST = new int[]{
                butterknife.R.id.title, R.id.play_btn, R.id.img_play, R.id.img_pause, R.id.img_replay,
                R.id.duration1, R.id.seek_box, R.id.played_time, R.id.seek, R.id.duration2, R.id.progress,
                R.id.video, R.id.loading, R.id.close_box, R.id.ad_area, R.id.background
        };

        if (state == STATE_IDLE) {
            onview_list.add(butterknife.R.id.title);
            onview_list.add(R.id.video);
            onview_list.add(R.id.seek_box);
            onview_list.add(R.id.played_time);
            onview_list.add(R.id.duration2);
            onview_list.add(R.id.seek);
            onview_list.add(R.id.play_btn);
            onview_list.add(R.id.img_play);

        } else if (state == STATE_PLAYING) {
            onview_list.add(R.id.progress);
            onview_list.add(R.id.video);
        } else if (state == STATE_CONTROLS_SHOWN) {
            onview_list.add(butterknife.R.id.title);
            onview_list.add(R.id.video);
            onview_list.add(R.id.seek_box);
            onview_list.add(R.id.played_time);
            onview_list.add(R.id.duration2);
            onview_list.add(R.id.seek);
            onview_list.add(R.id.play_btn);
            onview_list.add(R.id.img_pause);
            if (full_screen) {
                onview_list.add(R.id.back_btn);
            }
            // Showing controls restarts the five-second timer that returns to the plain PLAYING
            // view.
            removeCallbacks(hideControlsTask);
            postDelayed(hideControlsTask, 5 * 1000L);
        } else if (state == STATE_PAUSED) {
            onview_list.add(butterknife.R.id.title);
            onview_list.add(R.id.video);
            onview_list.add(R.id.seek_box);
            onview_list.add(R.id.played_time);
            onview_list.add(R.id.duration2);
            onview_list.add(R.id.seek);
            onview_list.add(R.id.play_btn);
            onview_list.add(R.id.img_play);
            if (full_screen) {
                onview_list.add(R.id.back_btn);
            }
        } else if (state == STATE_STOPPED) {
            onview_list.add(butterknife.R.id.title);
            onview_list.add(R.id.video);
            onview_list.add(R.id.seek_box);
            onview_list.add(R.id.played_time);
            onview_list.add(R.id.duration2);
            onview_list.add(R.id.seek);
            onview_list.add(R.id.play_btn);
            onview_list.add(R.id.img_replay);
            if (full_screen) {
                onview_list.add(R.id.back_btn);
            }
        } else if (state == STATE_BUFFERING) {
            onview_list.add(R.id.background);
            onview_list.add(R.id.loading);
        } else if (state == STATE_AD_STARTED) {
                onview_list.add(R.id.ad_area);
                onview_list.add(R.id.close_box);
                findViewById(R.id.close_btn).setVisibility(GONE);
                TextView textView = (TextView) findViewById(R.id.close_text);
                int adDown =  AppServer.getConfig(getContext()).preAdDown;
                String timer = adSeconds > 0 ? adSeconds + "s | " : "";
                ((TextView) findViewById(R.id.timer_text)).setText(timer);
                textView.setText(adDown + "秒后可跳过");
                findViewById(R.id.close_box).setOnClickListener(v -> {

                });

                startAdCountdown();
        } else if (state == STATE_AD_ENDED) {

            onview_list.add(R.id.ad_area);
            onview_list.add(R.id.close_box);

                TextView textView = (TextView) findViewById(R.id.close_text);

                String timer = adSeconds > 0 ? adSeconds + "s | " : "";
                ((TextView) findViewById(R.id.timer_text)).setText(timer);
                textView.setText("跳过广告");
                findViewById(R.id.close_btn).setVisibility(VISIBLE);
        }

        for (int i = 0; i < VIEW_LIST.length; i++) {
            int view_id = VIEW_LIST[i];
            if (!onview_list.contains(view_id)) {
                View view = findViewById(view_id);

                // The video becomes INVISIBLE rather than GONE so it keeps its place in the
                // layout; the other views collapse.
                view.setVisibility(view_id == R.id.video ? INVISIBLE : GONE);
            }
        }

        for (int i = 0; i < VIEW_LIST.length; i++) {
            int view_id = VIEW_LIST[i];
            if (onview_list.contains(view_id)) {
                View view = findViewById(view_id);
                view.setVisibility(VISIBLE);
            }
        }
    }


    public int getVideoPosition() {
        return video != null ? video.getCurrentPosition() : 0;
    }

    /**
     * State values for setViewState; each one selects a different set of visible children.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_CONTROLS_SHOWN = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_BUFFERING = 5;
    private static final int STATE_AD_STARTED = 6;
    private static final int STATE_AD_ENDED = 7;
    /**
     * Keeps the updateProgress chain alive; cleared by stopProgressPolling.
     */
    public boolean progressPolling;
    public Runnable hideControlsTask;

    public Runnable goBackCallback;

    public int getItemPosition() {
        return this.itemPosition;
    }

    /**
     * Stops the player itself, then the tracking and reporting in stopPlayback.
     */
    public void stop(boolean setState) {
        video.stopPlayback();
        stopPlayback(setState);
    }

    public void setFullScreen(boolean value) {
        fullScreen = true;
    }

    /**
     * Starts or resumes playback. It reports "start", routes the item through the VideoPreloader
     * URL, reloads the player only when its URI differs or it is neither playable nor prepared,
     * applies any pending start offset, starts playing, posts Title, notifies the host and begins
     * progress polling.
     */
    public void play() {
        reportEvent("start", "auto", ImmutableMap.of("src", Strings.nullToEmpty(item.video),
                "rid", Strings.nullToEmpty(item.rid)));

        if (!Strings.isNullOrEmpty(item.video)) {
            videoUri = Uri.parse(VideoPreloader.getInstance(getContext()).getProxyUrl(item.video));
        }

        // An unprepared player shows the loading state until handlePlayerInfo sees the first frame
        // and switches to PLAYING.
        if (!video.isPlaying() && !video.isPrepared()) {
            setViewState(STATE_BUFFERING, fullScreen);
        } else {
            setViewState(STATE_PLAYING, fullScreen);
        }

        Uri uri = video.getUri();
        if ((uri != null && !uri.equals(videoUri))
                || (!video.isPlayable() && !video.isPrepared())) {
            video.stopPlayback();
            video.setVideoURI(videoUri);
        }
        // The offset applies only to the first play after bindItem, because it is reset to 0 here.
        if (seekOnStart != 0) {
            video.seekTo(seekOnStart);
            seekOnStart = 0;
        }
        video.start();

        EventBus.getDefault().post(new Title(item.video));
        if (videoListener != null) {
            videoListener.onStart(this);
        }

        startProgressPolling();
    }

    @Override
    public void onVideoComplete(FeedAdLoader manager) {

    }

    public int getCurState() {
        return curState;
    }


    /**
     * Formats whole seconds as in updateProgress and writes the result to both duration labels.
     * Zero gives an empty string and alpha 0, so the labels disappear but keep their layout space.
     */
    public final void setDurationText(int seconds) {
        String time = "";
        if (seconds != 0) {
            if (seconds / 3600 > 0) {
                time += String.format("%02d:", seconds / 3600);
            }
            time += String.format("%02d:", seconds % 3600 / 60);
            time += String.format("%02d", seconds % 60);
        }
        ((TextView) findViewById(R.id.duration1)).setText(time);
        if (Strings.isNullOrEmpty(time)) {
            ((TextView) findViewById(R.id.duration1)).setAlpha(0);
        } else {
            ((TextView) findViewById(R.id.duration1)).setAlpha(1);
        }

        ((TextView) findViewById(R.id.duration2)).setText(time);
        if (Strings.isNullOrEmpty(time)) {
            ((TextView) findViewById(R.id.duration2)).setAlpha(0);
        } else {
            ((TextView) findViewById(R.id.duration2)).setAlpha(1);
        }
    }


    /**
     * Returns "" only when item itself is null; an item without a video URL yields null.
     */
    public String getSrc() {
        return item == null ? "" : item.video;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setOnFullScreenListener(FullScreenListener listener) {
        fullScreenListener = listener;
    }

    public void setGoBackCallback(Runnable callback) {
        this.goBackCallback = callback;
    }

    public VideoListener videoListener;
    public FullScreenListener fullScreenListener;

    public String commentKey;
    public String commentId;
    public String commentSource;
    public ChatsServiceBackend.GetInfoRes infoRes;

    /**
     * LongVideoView构造函数，写了单独的构造函数
     */
    public LongVideoView(Context context, String key, String id, String source, ChatsServiceBackend.GetInfoRes getInfoRes) {
        super(context);
        // fullScreen and the comment-room fields must be set before initViews, which uses them to
        // inflate the fullscreen layout and configure its comments view.
        fullScreen = true;
        commentKey = key;
        commentId = id;
        commentSource = source;
        infoRes = getInfoRes;
        initViews();
    }


    /**
     * The XML constructors reach initViews with fullScreen still false, so they build the
     * list-item layout without comments.
     */
    public LongVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LongVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Host hooks: onPause from pausePlayback, onAttach when the end ad is closed, onStart from
     * play and from a pre-roll start, onAdDismissed from stopPlayback, and createAdHolder when
     * onClick wants a pre-roll.
     */
    public interface VideoListener {
        void onPause(LongVideoView videoView);

        void onAttach(LongVideoView videoView);

        void onStart(LongVideoView videoView);

        void onAdDismissed(LongVideoView videoView);

        FeedAdLoader.FeedAdEntry createAdHolder();
    }

    /**
     * Declares no methods; setOnFullScreenListener only stores an instance.
     */
    public interface FullScreenListener {

    }
}
