/*
 * Hosts one feed video in a full-screen card: it inflates the card layout, binds a FeedVideoItem
 * to the views and drives an IjkVideoView through start, pause, replay and stop. bind must run
 * before playback, because it sets item, videoUri and the counters that start2, onClick and the
 * player listeners read. Player callbacks reach the view through weak-reference listener classes
 * that post work back onto the view, and on the first rendered frame onPlayerInfo fades out the
 * placeholders and sizes the video. Like, follow and unfollow update the views or the item and
 * send a backend request, showing a toast on failure. Each step goes to Reporter.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.video.IjkVideoView;

import app.video.VideoPreloader;
import app.dialog.FormatUtils;
import app.event.Record;
import app.event.Tag;
import app.event.Title;
import app.event.ValueHolder;
import app.event.SessionOptions;
import app.video.base.layout.VideoLayoutCalculator;
import app.util2.NetworkConfig;
import app.util2.ScreenUtils;
import app.util2.ToastUtils;

import butterknife.internal.DebouncingOnClickListener;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class FullScreenVideoView extends ConstraintLayout {

    /**
     * Holds the view through a WeakReference, so a player that keeps this listener does not keep a
     * detached view alive. Each info event is posted to the view so that onPlayerInfo runs on the
     * view's message queue. Returning false reports the event as not handled.
     */
    public static class InfoListener implements IMediaPlayer.OnInfoListener {
        public WeakReference<FullScreenVideoView> viewRef;

        public InfoListener(FullScreenVideoView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
            FullScreenVideoView view = this.viewRef.get();
            if (view != null) {
                view.post(() -> {
                    view.onPlayerInfo(iMediaPlayer, i, i1);
                });
            }
            return false;
        }
    };

    /**
     * The shown code calls onPlaybackFinished only from CompletionListener, and always with 0,
     * whatever the bound position is.
     */
    public abstract static class CompletionCallback {
        public abstract void onPlaybackFinished(int position);
    }

    /**
     * Runs each time a clip ends. It reports the finished play with both pos and duration set to
     * the clip duration, then raises playCount. When AppServer.isDuoduoVersion() is true it hands
     * control to the registered CompletionCallback. Otherwise the same clip loops through
     * replay(). Because playCount counts the finished loops, onDetachedFromWindow can report the
     * total time watched.
     */
    public static class CompletionListener implements IMediaPlayer.OnCompletionListener {
        public WeakReference<FullScreenVideoView> viewRef;

        public CompletionListener(FullScreenVideoView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            FullScreenVideoView view = this.viewRef.get();
            if (view != null) {
                view.post(() -> {
                    view.report("onCompletion", "video",
                            ImmutableMap.of("key", Strings.nullToEmpty(view.item.key),
                                    "src", Strings.nullToEmpty(view.item.video),
                                    "rid", Strings.nullToEmpty(view.item.rid),
                                    "pos", Long.toString(view.videoView.getDuration()),
                                    "duration", Long.toString(view.videoView.getDuration())));
                    if (view.videoView != null) {
                        view.playCount++;
                        if (AppServer.isDuoduoVersion()) {
                            view.completionListener.onPlaybackFinished(0);
                        } else {
                            view.videoView.replay();
                        }
                    }
                });
            }
        }
    };

    public Uri videoUri; // video address when start buffering.
    /**
     * The adapter position given to bind. It is returned by getPosition.
     */
    public int position = 0;
    /**
     * Starts as an empty item so that listeners fired before the first bind still find a non-null
     * item. bind replaces it and never stores null.
     */
    public FeedVideoItem item = new FeedVideoItem();
    public View loadingView;
    public ImageView playIcon;
    public TextView heartsText;
    public TextView titleText;
    public TextView authorText;
    public ImageView headIcon;
    public ResizableImageView thumbView;
    public IjkVideoView videoView;
    /**
     * Counts how many full plays have completed since the last bind or detach. CompletionListener
     * raises it, and onDetachedFromWindow uses it to work out the total position.
     */
    public int playCount = 0;
    public CompletionCallback completionListener;
    public String defaultSource = "";
    public LottieAnimationView likeAnimation;
    public ImageView likeIcon;
    public ImageView likedIcon;
    public View shareButton;
    public boolean loaded = false;
    public TextView messageCountText;
    /**
     * Makes the "view" report go out only once per bind. bind and onDetachedFromWindow clear it.
     */
    public boolean statsReported = false;
    public View streamingView;
    public LottieAnimationView followAnimation;
    public View followButton;
    public View unFollowButton;

    public FullScreenVideoView(Context context) {
        super(context);
        initViews();
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    // A single tap toggles playback after 500 ms; a second tap within that time likes the video instead.
    public static class DebouncedClickListener implements OnClickListener {
        /**
         * Set by the first tap and cleared either by the delayed handler or by a second tap. Each
         * DebouncedClickListener instance has its own flag. The play icon and the card background
         * use separate instances, so one tap on each does not count as a double tap.
         */
        public boolean clickPending = false;
        public WeakReference<FullScreenVideoView> viewRef;

        public DebouncedClickListener(FullScreenVideoView videoView) {
            this.viewRef = new WeakReference<>(videoView);
        }

        /**
         * Runs 500 ms after the first tap. If a second tap has cleared clickPending by then, the
         * toggle is skipped, so a double tap likes the video without also pausing it.
         */
        private void handleDelayedClick(FullScreenVideoView videoView, View v) {
            if (this.clickPending) {
                this.clickPending = false;
                videoView.onClick(v);
            }
        }

        @Override
        public void onClick(View v) {
            FullScreenVideoView v2 = this.viewRef.get();
            if (v2 != null) {
                if (!this.clickPending) {
                    clickPending = true;
                    v2.postDelayed(() -> handleDelayedClick(v2, v), 500);
                } else {
                    clickPending = false;
                    v2.likeOnDoubleTap(v);
                }
            }
        }
    }

    /**
     * Toggles playback. When the video is playing it pauses, shows the play icon at 0.8 alpha and
     * posts a Tag event. Otherwise it hides the icon, reloads the source when needed, starts the
     * video and posts a Title event. Both branches report the click with the video source.
     */
    public final void onClick(View view) {
        if (videoView.isPlaying()) {
            playIcon.animate().alpha(0.8f).setDuration(200).start();
            videoView.pause();
            EventBus.getDefault().post(new Tag(item.video));
            report("pause", "click", ImmutableMap.of("src", Strings.nullToEmpty(item.video)));
        } else {
            playIcon.animate().alpha(0.0f).setDuration(200).start();
            Uri uri = videoView.getUri();
            // Because && binds tighter than ||, the source is reloaded when the player holds a
            // different non-null URI, or when it is neither prepared nor preparing. For example, a
            // player whose URI is null and which is not preparing is reloaded. A player already
            // preparing videoUri is left alone.
            if (uri != null && !uri.equals(videoUri) || !(videoView.isPrepared() || videoView.isPreparing())) {
                videoView.stopPlayback();
                videoView.setVideoURI(videoUri);
            }
            videoView.start();
            EventBus.getDefault().post(new Title(item.video));
            report("start", "click", ImmutableMap.of("src", Strings.nullToEmpty(item.video)));
        }
    }

    /**
     * Needs a base login. Without one it posts SessionOptions instead. With one it posts a
     * "message" ValueHolder carrying the item key and rid.
     */
    private void onMessageClick(View view) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions());
        } else {
            EventBus.getDefault().post(new ValueHolder("message", item.key, item.rid));
        }
    }

    private void onLikeClick(View view) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions());
        } else {
            like();
        }
    }

    /**
     * The like animation view and the filled like icon both route here, so tapping either one
     * unlikes the video once the user is logged in.
     */
    private void onUnlikeClick(View view) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions());
        } else {
            unlike();
        }
    }

    private void onUnlikeIconClick(View view) {
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions());
        } else {
            unlike();
        }
    }

    /**
     * Double-tap path from DebouncedClickListener. Unlike onLikeClick, it does not check for a
     * login before calling like.
     */
    public final void likeOnDoubleTap(View view) {
        like();
    }

    /**
     * Acts only on MEDIA_INFO_VIDEO_RENDERING_START, the first drawn frame. It posts a Record
     * event with the host context's class name and the duration cast to int. The "view" report is
     * sent once, guarded by statsReported.
     */
    public final void onPlayerInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        if (i == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            EventBus.getDefault().post(new Record(
                    getContext().getClass().getName(), "video", item.video, item.video, (int) iMediaPlayer.getDuration()));
            if (!statsReported) {
                statsReported = true;
                report("view", "video",
                        ImmutableMap.of("key", Strings.nullToEmpty(item.key),
                                "src", Strings.nullToEmpty(item.video),
                                "rid", Strings.nullToEmpty(item.rid),
                                "pos", "0",
                                "duration", Long.toString(iMediaPlayer.getDuration())));
            }
            // Cancels any running fades first, such as the loading fade-in started by start2, so
            // the fade-outs below are not overridden by an animation still in progress.
            loadingView.animate().cancel();
            thumbView.animate().cancel();
            playIcon.animate().cancel();
            loadingView.animate().alpha(0).setDuration(200).start();
            thumbView.animate().alpha(0).setDuration(200).start();
            playIcon.animate().alpha(0).setDuration(200).start();
            // The player knows the video's pixel size by this point, so the layout can be
            // computed. The video view was hidden in bind and is shown only after the size is
            // applied.
            updateVideoLayout();
            videoView.setVisibility(VISIBLE);
        }
    }

    /**
     * Updates the views and the item first, then sends the request. A failed or unsuccessful
     * response only shows a toast. The icons and item.like keep their liked state.
     */
    public final void like() {
        report("onLike", "",
                ImmutableMap.of("key", Strings.nullToEmpty(item.key),
                        "url", Strings.nullToEmpty(item.video),
                        "img", Strings.nullToEmpty(item.img),
                        "rid", Strings.nullToEmpty(item.rid)));
        likeIcon.setVisibility(INVISIBLE);
        likedIcon.setVisibility(VISIBLE);
        likeAnimation.setVisibility(VISIBLE);
        likeAnimation.playAnimation();
        // Sets like to 1 only when it is 0, so any other non-zero value already on the item is
        // kept.
        if (item != null) {
            if (item.like == 0) {
                item.like = 1;
            }
        }

        // The request timestamp is in whole seconds since the epoch.
        long ts = System.currentTimeMillis() / 1000L;
        UgcVideoServiceBackend vdoSvc = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        vdoSvc.like(item.key, item.rid, ts).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                ToastUtils.show(FullScreenVideoView.this.getContext(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    ToastUtils.show(FullScreenVideoView.this.getContext(), "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Mirrors like. It shows the empty icon, hides the liked icon and the animation, and sets
     * item.like to 0 before the request. A failure is only reported by a toast.
     */
    public final void unlike() {
        report("onUnlike", "",
                ImmutableMap.of("key", Strings.nullToEmpty(item.key),
                        "url", Strings.nullToEmpty(item.video),
                        "img", Strings.nullToEmpty(item.img),
                        "rid", Strings.nullToEmpty(item.rid)));
        likeIcon.setVisibility(VISIBLE);
        likedIcon.setVisibility(INVISIBLE);
        likeAnimation.setVisibility(INVISIBLE);
        if (item != null) {
            item.like = 0;
        }

        long ts = System.currentTimeMillis() / 1000L;
        UgcVideoServiceBackend vdoSvc = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        vdoSvc.unLike(item.key, item.rid, ts).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                ToastUtils.show(FullScreenVideoView.this.getContext(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    ToastUtils.show(FullScreenVideoView.this.getContext(), "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Always pauses. The rewind flag only decides whether the play icon fades in to 0.8 alpha. The
     * playback position is not changed.
     */
    public void pause(boolean rewind) {
        videoView.pause();
        if (rewind) {
            playIcon.animate().alpha(0.8f).setDuration(200).start();
        }
    }

    /**
     * Whether the page holding this video is on screen. Leaving the screen pauses the video.
     */
    public boolean pageVisible = true;

    /**
     * Hiding the page pauses the video without showing the play icon. Showing it again does not
     * resume playback; setPlaying(true) has to be called for that.
     */
    public void setPageVisible(boolean visible) {
        pageVisible = visible;
        if (!visible) {
            pause(false);
        }
    }

    /**
     * Starts (true) or pauses (false) the video. It starts only while its page is visible.
     */
    public void setPlaying(boolean playing) {
        if (!playing) {
            pause(false);
        } else if (pageVisible) {
            start2();
        }
    }

    /**
     * Tags every event with the source name "FullScreenVideoView", an empty second field and zero
     * for both numeric fields.
     */
    public final void report(String name, String action, Map<String, String> info) {
        Reporter.report("FullScreenVideoView", "", 0, 0, name, action, info);
    }

    /**
     * Used for automatic starts. It shows the loading view at 0.8 alpha at once, with a 1 ms
     * duration, and onPlayerInfo fades it out on the first frame. It then reloads the source under
     * the same rule as onClick before starting.
     */
    public void start2() {
        loadingView.animate().alpha(0.8f).setDuration(1).start();
        report("start", "auto", ImmutableMap.of("src", Strings.nullToEmpty(item.video), "rid", Strings.nullToEmpty(item.rid)));
        Uri uri = videoView.getUri();
        if (uri != null && !uri.equals(videoUri) || !(videoView.isPrepared() || videoView.isPreparing())) {
            videoView.stopPlayback();
            videoView.setVideoURI(videoUri);
        }
        videoView.start();
    }

    /**
     * Stops the player. With rewind set it also shows the thumbnail at full alpha and the play
     * icon at 0.8, both within 1 ms, so the card looks unplayed.
     */
    public void reset(boolean rewind) {
        videoView.stopPlayback();
        if (rewind) {
            thumbView.animate().alpha(1).setDuration(1).start();
            playIcon.animate().alpha(0.8f).setDuration(1).start();
        }
    }

    /**
     * Does nothing when the item has no uid or the uid is the logged-in user's own. item.follow is
     * cleared only after a successful response. The buttons are switched by the caller before the
     * result is known.
     */
    public final void unfollow() {
        String who = this.item.uid;
        if (who == null || who.equals(AppServer.getUid())) {
            return;
        }

        long ts = System.currentTimeMillis() / 1000L;
        UgcVideoServiceBackend vdoSvc = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        vdoSvc.unFollow(this.item.uid, this.item.key, this.item.rid, ts).enqueue(new Callback<Void>() {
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

    public int getPosition() {
        return position;
    }

    /**
     * Returns "" only when item is null. Otherwise it returns item.video, which can itself be
     * null.
     */
    public String getSrc() {
        return item == null ? "" : item.video;
    }

    /**
     * Reports the total watched position as playCount * duration + current position. For example,
     * with a duration of 15000, two finished loops and a current position of 4000, pos is 34000.
     * It then clears the per-bind counters, stops the player, shows the thumbnail again and
     * cancels any preload of this video.
     */
    @Override
    public void onDetachedFromWindow() {
        report("stopplay", "video",
                ImmutableMap.of("key", Strings.nullToEmpty(item.key),
                        "src", Strings.nullToEmpty(item.video),
                        "rid", Strings.nullToEmpty(item.rid),
                        "pos", Long.toString(playCount * videoView.getDuration() + videoView.getCurrentPosition()),
                        "duration", Long.toString(videoView.getDuration())));
        this.statsReported = false;
        this.playCount = 0;
        this.videoView.stopPlayback();
        this.thumbView.setAlpha((float) 1.0);
        if (!Strings.isNullOrEmpty(this.item.video)) {
            VideoPreloader.getInstance(this.getContext()).cancel(this.item.video);
        }

        super.onDetachedFromWindow();
    }

    /**
     * Uses the same guard as unfollow: there is no request for a missing uid or for the user's own
     * uid. item.follow becomes 1 only when the response is successful.
     */
    public final void follow() {
        String who = this.item.uid;
        if (who == null || who.equals(AppServer.getUid())) {
            return;
        }

        long ts = System.currentTimeMillis() / 1000L;
        UgcVideoServiceBackend vdoSvc = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        vdoSvc.follow(this.item.uid, this.item.key, this.item.rid, ts).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                ToastUtils.show(getContext(), "网络异常，请稍候再试");
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    ToastUtils.show(getContext(), "网络异常，请稍候再试");
                } else {
                    item.follow = 1;
                }
            }
        });
    }

    /**
     * Fits the video to the container. The container and video sizes are converted to dp,
     * VideoLayoutCalculator returns a height and top and bottom margins, and these are converted
     * back to px. It returns early when there is no media player yet, or when the width is 0
     * because the view has not been laid out.
     */
    public final void updateVideoLayout() {
        int containerWidth = this.getWidth();
        int containerHeight = this.getHeight();
        if (this.videoView == null || this.videoView.getMediaPlayer() == null) {
            return;
        }

        int videoWidth = this.videoView.getMediaPlayer().getVideoWidth();
        int videoHeight = this.videoView.getMediaPlayer().getVideoHeight();
        if (containerWidth == 0) {
            return;
        }

        VideoLayoutCalculator.LayoutSize size = VideoLayoutCalculator.calculate((int) ScreenUtils.pxToDp(this.getContext(), containerWidth),
        (int) ScreenUtils.pxToDp(this.getContext(), containerHeight),
                (int) ScreenUtils.pxToDp(this.getContext(), videoWidth),
                (int) ScreenUtils.pxToDp(this.getContext(), videoHeight));

        int viewHeight = ScreenUtils.dp2px(this.getContext(), size.height);
        int topMargin = ScreenUtils.dp2px(this.getContext(), size.topMargin);
        int bottomMargin = ScreenUtils.dp2px(this.getContext(), size.bottomMargin);
        ViewGroup.LayoutParams params = this.videoView.getLayoutParams();
        // Only margin-aware layout params are changed. Any other params type leaves the video size
        // as it is.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            boolean layoutChanged = false;
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            // The height is written into the params on every call. setLayoutParams is called only
            // when the height or a margin differs.
            layoutChanged = marginParams.height != viewHeight;
            marginParams.height = viewHeight;
            if (marginParams.topMargin != topMargin || marginParams.bottomMargin != bottomMargin) {
                marginParams.topMargin = topMargin;
                marginParams.bottomMargin = bottomMargin;
                layoutChanged = true;
            }

            if (layoutChanged) {
                this.videoView.setLayoutParams(params);
            }
        }
    }

    /**
     * Resets the card for a new item. The video view is hidden until the first frame, and
     * statsReported, loaded and playCount are cleared. A null item is replaced by an empty one, so
     * every field read below may be null and is passed through nullToEmpty or checked.
     */
    public void bind(FeedVideoItem video, int i) {
        videoView.setVisibility(INVISIBLE);
        loaded = false;
        statsReported = false;
        if (video == null) {
            video = new FeedVideoItem();
        }
        if (streamingView != null) {
            if (video.live) {
                streamingView.setVisibility(VISIBLE);
            } else {
                streamingView.setVisibility(INVISIBLE);
            }
        }
        this.position = i;
        this.playCount = 0;
        this.item = video;
        this.heartsText.setText(Strings.nullToEmpty(video.stars));
        this.titleText.setText(Strings.nullToEmpty(item.title));
        this.authorText.setText("@" + Strings.nullToEmpty(item.author));

        // Hides the play icon at once. The thumbnail loads only when an image URL is present, so
        // an empty URL leaves whatever image the view already holds.
        this.playIcon.animate().alpha(0.0f).setDuration(1).start();
        if (!Strings.isNullOrEmpty(video.img)) {
            NetworkConfig.getPicasso().load(video.img).into(this.thumbView);
        }

        this.likeAnimation.cancelAnimation();
        this.likeAnimation.setVisibility(INVISIBLE);
        if (followAnimation != null) {
            followAnimation.setVisibility(INVISIBLE);
        }

        // On the user's own video both follow buttons are hidden. On any other video, follow == 0
        // shows the follow button and any other value shows the unfollow button. unFollowButton
        // and followAnimation are null-checked because the layout may not have them.
        String uid = Strings.nullToEmpty(video.uid);
        String my = AppServer.getUid();
        if (uid.equals(my)) {
            this.followButton.setVisibility(View.INVISIBLE);
            if (this.unFollowButton != null) {
                this.unFollowButton.setVisibility(INVISIBLE);
            }
        } else {
            if (video.follow == 0) {
                this.followButton.setVisibility(View.VISIBLE);
                if (this.unFollowButton != null) {
                    this.unFollowButton.setVisibility(INVISIBLE);
                }
            } else {
                this.followButton.setVisibility(INVISIBLE);
                if (this.unFollowButton != null) {
                    this.unFollowButton.setVisibility(VISIBLE);
                }
            }
        }

        if (!Strings.isNullOrEmpty(video.avatar)) {
            NetworkConfig.getPicasso().load(video.avatar).into(this.headIcon);
        } else {
            this.headIcon.setImageResource(R.drawable.profile_portrait_default);
        }

        // The count is cleared first so that a recycled card never shows the previous item's
        // number. It is shown only when positive, for example "0" stays blank. The comment field
        // must hold a decimal integer, because any other text makes Integer.valueOf throw.
        this.messageCountText.setText("");
        if (!Strings.isNullOrEmpty(video.comment)) {
            int comment = Integer.valueOf(video.comment);
            if (comment > 0) {
                this.messageCountText.setText(FormatUtils.formatCompactNumber(comment));
            }
        }

        if (video.like == 0) {
            this.likedIcon.setVisibility(View.INVISIBLE);
            this.likeIcon.setVisibility(View.VISIBLE);
        } else {
            this.likedIcon.setVisibility(View.VISIBLE);
            this.likeIcon.setVisibility(View.INVISIBLE);
        }

        // Playback uses the preloader's proxy URL for the video rather than the raw address.
        // start2 and onClick compare the player's URI against this value to decide whether to
        // reload.
        this.videoUri = Uri.parse(VideoPreloader.getInstance(this.getContext()).getProxyUrl(this.item.video));
    }

    public void setVideoCompletionListener(CompletionCallback callback) {
        this.completionListener = callback;
    }

    /**
     * Runs from every constructor. It inflates view_video into this layout, looks up the child
     * views and wires the listeners. The follow animation, streaming badge and unfollow button can
     * be missing from the layout, and the rest of the class checks them for null.
     */
    public final void initViews() {
        LayoutInflater li = LayoutInflater.from(this.getContext());
        li.inflate(R.layout.view_video, this, true);
        this.playCount = 0;
        this.videoView = findViewById(R.id.video);
        this.videoView.setAspectRatio(1);
        headIcon = findViewById(R.id.head_icon);
        this.loadingView = findViewById(R.id.loading);
        this.playIcon = findViewById(R.id.img_play);
        this.thumbView = findViewById(R.id.img_thumb);
        this.heartsText = findViewById(R.id.hearts);
        this.titleText = findViewById(butterknife.R.id.title);
        this.authorText = findViewById(R.id.author);
        this.likeAnimation = findViewById(R.id.starLottie);
        this.likeIcon = findViewById(R.id.starImage1);
        this.likedIcon = findViewById(R.id.starImage2);
        this.messageCountText = findViewById(R.id.messages);
        this.shareButton = findViewById(R.id.share);
        this.streamingView = findViewById(R.id.streaming);
        this.followAnimation = findViewById(R.id.followAni);
        this.followButton = findViewById(R.id.followBtn);
        this.unFollowButton = findViewById(R.id.unFollow);
        // For a live item, a tap on the avatar opens WebviewActivityPlus with the live URL.
        // Otherwise it posts a profile event whose kind and fields depend on
        // AppServer.isDuoduoVersion(). The author name opens the same profile target but has no
        // live branch.
        headIcon.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (item.live) {
                    report("click", "live", null);
                    Intent intent = new Intent(getContext(), WebviewActivityPlus.class);
                    intent.putExtra("url", item.liveUrl);
                    getContext().startActivity(intent);
                } else {
                    if (AppServer.isDuoduoVersion()) {
                        EventBus.getDefault().post(new ValueHolder("user_home", item.uid));
                    } else {
                        EventBus.getDefault().post(new ValueHolder("profile", item.uid, item.rid, item.key));
                    }
                }
            }
        });
        authorText.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (AppServer.isDuoduoVersion()) {
                    EventBus.getDefault().post(new ValueHolder("user_home", item.uid));
                } else {
                    EventBus.getDefault().post(new ValueHolder("profile", item.uid, item.rid, item.key));
                }
            }
        });
        // Needs a login. The buttons swap and the animation plays from frame 8 before follow()
        // sends the request, so the views change even if the request fails or is skipped.
        this.followButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    followButton.setVisibility(INVISIBLE);
                    if (followAnimation != null) {
                        followAnimation.setVisibility(VISIBLE);
                        followAnimation.setMinFrame(8);
                        followAnimation.playAnimation();
                    }

                    if (unFollowButton != null) {
                        unFollowButton.setVisibility(VISIBLE);
                    }

                    follow();
                }
            }
        });

        if (this.unFollowButton != null) {
            // Unlike the follow button, this path has no login check. The buttons swap back right
            // after unfollow() is queued.
            this.unFollowButton.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    unfollow();
                    followButton.setVisibility(VISIBLE);
                    unFollowButton.setVisibility(INVISIBLE);
                }
            });
        }

        // Each of these listeners holds the view only through a WeakReference. The play icon and
        // the card itself get separate DebouncedClickListener instances.
        this.videoView.setOnInfoListener(new InfoListener(this));
        this.videoView.setOnCompletionListener(new CompletionListener(this));
        this.playIcon.setOnClickListener(new DebouncedClickListener(this));
        this.setOnClickListener(new DebouncedClickListener(this));
        this.likeIcon.setOnClickListener(view -> onLikeClick(view));
        this.likeAnimation.setOnClickListener(view -> onUnlikeClick(view));
        this.likedIcon.setOnClickListener(view -> onUnlikeIconClick(view));
        this.findViewById(R.id.message_box).setOnClickListener(view -> onMessageClick(view));
        // The share button is always hidden, and no click handler is set for it.
        this.shareButton.setVisibility(GONE);
    }
}
