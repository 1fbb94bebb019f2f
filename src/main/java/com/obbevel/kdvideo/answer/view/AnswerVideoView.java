/*
 * A full-screen feed cell that plays one video, overlays a two-option question on it, sends the
 * chosen option to the server and slides in a streak reward panel after a correct answer. bind()
 * loads a FeedVideoItem and resets the view, startAutoPlay() or a tap starts playback, the
 * prepared callback reveals the question (immediately or after a delay), and the first rendered
 * frame fades out the cover and sizes the player. The item's clickAnswerItem field is the shared
 * answer state: -1 unanswered, 100 request in flight, 1 correct, 2 wrong. It drives the button
 * states, the finger guide and the tap handling. Completion replays the video and counts loops,
 * and detaching reports the total watched position and tears everything down.
 */
package com.obbevel.kdvideo.answer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.LianduiAdapter;
import com.obbevel.kdvideo.answer.model.AnswerQuestionsResultModel;
import com.obbevel.kdvideo.answer.model.FeedVideoItem;
import com.obbevel.kdvideo.answer.model.GuideScrollVideoEvent;
import com.obbevel.mygold.video.IjkVideoView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.ResizableImageView;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.tencent.mmkv.MMKV;

import app.video.answer.core.AnswerResultEvent;
import app.video.answer.core.PlayerManager;
import app.video.answer.core.VideoPlayListener;
import app.video.answer.core.ViewVideoApi;
import app.util3.AnimatorUtils;
import app.video.VideoPreloader;
import app.event.Record;
import app.event.SessionOptions;
import app.event.Tag;
import app.event.Title;
import app.video.base.layout.VideoLayoutCalculator;
import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ScreenUtils;
import app.util2.ToastUtils;


import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Answer items route through onClick, which holds the login gate and the answer logic; the play
 * button and the view itself route through DebouncedClickListener to togglePlay and onDoubleClick,
 * bypassing onClick.
 */
public class AnswerVideoView extends ConstraintLayout implements View.OnClickListener {

    // ======================================================================
    // 视频播放器核心视图
    // ======================================================================
    /** 视频播放器 */
    public IjkVideoView videoView;

    /** 加载中指示器 */
    public View loadingView;

    /** 播放/暂停按钮 */
    public ImageView playImage;

    /** 视频封面图 */
    public ResizableImageView thumbView;

    /** 手指引导图 */
    public LoadImageView fingerGuideView;

    // ======================================================================
    // 问答区域视图
    // ======================================================================
    /** 问题文本 */
    public AppCompatTextView questionText;

    /** 问答内容布局 */
    public ConstraintLayout answerContentLayout;

    /** 第一个选项按钮 */
    public AnswerItemView answerItemFirst;

    /** 第二个选项按钮 */
    public AnswerItemView answerItemSecond;

    // ======================================================================
    // 连对奖励面板视图
    // ======================================================================
    /** 连对奖励面板布局 */
    public ConstraintLayout rewardContentLayout;

    /** 连对列表 */
    public RecyclerView rewardRecyclerView;

    /** 连对列表适配器 */
    public LianduiAdapter rewardAdapter;

    /** 奖励收益文本 */
    public TextView rewardIncomeText;

    // ======================================================================
    // 配置参数
    // ======================================================================
    /** 播放回调 */
    public VideoPlayListener playListener;

    /** 视频索引位置 */
    public int position = 0;

    /** 当前视频数据 */
    public FeedVideoItem feedItem = new FeedVideoItem();

    /** 播放循环次数 */
    public int loopCount = 0;

    /** 是否是需要登录验证的场景 */
    public boolean requireLogin;

    // ======================================================================
    // 内部状态标记
    // ======================================================================
    /** 是否已上报 */
    public boolean hasReported = false;

    /** 问答显示动画 */
    public AnimatorSet showAnswerAnimator;

    /** 手指引导动画 */
    public AnimatorSet clickGuideAnimator;

    /** 滑入动画控制 rewardContentLayout的动画 */
    public ObjectAnimator slideAnimator;

    /** 延时显示问答任务 */
    public Runnable showGuideRunnable;

    /** 点击引导延时任务 */
    public Runnable showClickGuideRunnable;

    public AnswerVideoView(Context context) {
        this(context, null);
    }

    public AnswerVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so all child views and listeners exist before bind() or any
        // player callback can run.
        initViews();
    }

    public final void initViews() {
        // Passing this as the root attaches the inflated children directly to this
        // ConstraintLayout, which is why findViewById on the returned view finds them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_video_answer, this);
        loopCount = 0;

        videoView = view.findViewById(R.id.video);
        videoView.setAspectRatio(1);

        loadingView = view.findViewById(R.id.loading);
        playImage = view.findViewById(R.id.img_play);
        thumbView = view.findViewById(R.id.img_thumb);

        questionText = view.findViewById(R.id.tv_question);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(questionText,
                TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // Uniform auto-size shrinks long questions in 1 dip steps from 15 down to 9 dip so they
        // fit the text view's bounds.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(questionText, 9, 15, 1,
                TypedValue.COMPLEX_UNIT_DIP);

        answerContentLayout = view.findViewById(R.id.item_cl_answer_content);
        answerItemFirst = view.findViewById(R.id.answer_item_1);
        answerItemSecond = view.findViewById(R.id.answer_item_2);
        // Butter Knife's DebouncingOnClickListener drops repeated taps arriving before the next
        // frame, which limits duplicate answer submissions from fast double taps.
        answerItemFirst.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                AnswerVideoView.this.onClick(v);
            }
        });
        answerItemSecond.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                AnswerVideoView.this.onClick(v);
            }
        });
        fingerGuideView = view.findViewById(R.id.img_finger_click_guide);

        // 设置播放器监听器
        videoView.setOnInfoListener(this::onVideoInfo);
        // Info and completion callbacks are re-posted through post(), so their work runs later on
        // this view's message queue rather than inside the player callback.
        videoView.setOnCompletionListener(this::onPlayerCompletion);
        videoView.setOnPreparedListener(this::onPlayerPrepared);

        // 使用防抖点击监听器
        playImage.setOnClickListener(new DebouncedClickListener(this));
        // The play button and the whole view each get their own listener instance, so a tap on one
        // never pairs with a tap on the other as a double click.
        this.setOnClickListener(new DebouncedClickListener(this));

        rewardRecyclerView = view.findViewById(R.id.rcv_ld);
        rewardContentLayout = view.findViewById(R.id.cl_ld_content);
        rewardIncomeText = view.findViewById(R.id.tv_ld_income);
        // Horizontal list that shows the consecutive-correct count as digits via
        // rewardAdapter.setDigits in submitAnswer.
        rewardRecyclerView
                .setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,
                        false));
        rewardAdapter = new LianduiAdapter();
        rewardRecyclerView.setAdapter(rewardAdapter);
    }

    // ==================== 播放器回调处理 ====================

    private boolean onVideoInfo(IMediaPlayer iMediaPlayer, int what, int arg2) {
        post(() -> onInfoDelayed(iMediaPlayer, what, arg2));
        return false;
    }


    private void onInfoDelayed(IMediaPlayer iMediaPlayer, int what, int arg2) {
        // Only MEDIA_INFO_VIDEO_RENDERING_START is acted on; every other info code is ignored.
        handleRenderInfo(iMediaPlayer, what, arg2);
    }

    private void onPlayerCompletion(IMediaPlayer mp) {
        post(this::onVideoCompleted);
    }

    private void onPlayerPrepared(IMediaPlayer mp) {
        if (playListener != null) {
            playListener.onVideoViewed(feedItem);
        }
        // Unlike the view event, the prepared event puts the total duration in the "pos" slot.
        reportEvent("onPrepared", "video" + feedItem.vid,
                ImmutableMap.of("key", Strings.nullToEmpty(feedItem.key), "src",
                        Strings.nullToEmpty(feedItem.video), "rid", Strings.nullToEmpty(feedItem.rid),
                                "pos",
                        Long.toString(videoView.getDuration()) /* duration */
                ));
        // Despite its name, restoreThumb starts the question reveal, so the question timing is
        // measured from when the player is prepared.
        restoreThumb();
    }

    /**
     * 双击事件处理
     */
    public final void onDoubleClick(View view) {
    }

    /**
     * 单击事件处理
     */
    public final void togglePlay(View view) {
        // Pausing leaves the play icon at 0.8 alpha; resuming fades it out. The two branches post
        // Tag and Title events respectively.
        if (videoView.isPlaying()) {
            playImage.animate().alpha(0.8f).setDuration(200).start();
            videoView.pause();
            EventBus.getDefault().post(new Tag(feedItem.video));
            reportEvent("pause", "click", ImmutableMap.of("src", Strings.nullToEmpty(feedItem.video)));
        } else {
            playImage.animate().alpha(0.0f).setDuration(200).start();
            Uri uri = videoView.getUri();
            Uri requestUri = Uri
                    .parse(VideoPreloader.getInstance(this.getContext()).getProxyUrl(feedItem.video));
            // Because && binds tighter than ||, the source is reloaded when the current URI
            // differs from the proxy URL, or when the player is neither in a playback state nor
            // preparing. With a null URI and an idle player it reloads; with a null URI while
            // preparing it only calls start().
            if (uri != null && !uri.equals(requestUri)
                    || !videoView.isInPlaybackState() && !videoView.isPreparing()) {
                videoView.stopPlayback();
                videoView.setVideoURI(requestUri);
            }
            videoView.start();
            EventBus.getDefault().post(new Title(feedItem.video));
            reportEvent("start", "click", ImmutableMap.of("src", Strings.nullToEmpty(feedItem.video)));
        }
    }

    // ==================== 公共方法 ====================

    public final void handleRenderInfo(IMediaPlayer iMediaPlayer, int what, int arg2) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // Posted on every rendering start, with the hosting context's class name and the
                // duration truncated to int.
                EventBus.getDefault().post(new Record(getContext().getClass().getName(), "video",
                        feedItem.video, feedItem.video, (int) iMediaPlayer.getDuration()));
                // hasReported is cleared only by bind() and onDetachedFromWindow(), so the view
                // event is sent once per binding even if rendering start arrives again.
                if (hasReported == false) {
                    hasReported = true;
                    reportEvent(
                            "view", "video", ImmutableMap
                                    .of(
                                            "key", Strings.nullToEmpty(feedItem.key), "src",
                                            Strings.nullToEmpty(feedItem.video), "rid",
                                            Strings.nullToEmpty(feedItem.rid), "pos", "0" /*
                                                                                    * view
                                                                                    * position
                                                                                    */
                                            , "duration",
                                            Long.toString(iMediaPlayer.getDuration()) /* duration */
                                    ));
                }

                // Pending animations are cancelled first so an earlier fade-in, such as
                // startAutoPlay's loading fade, cannot overwrite these fade-outs.
                loadingView.animate().cancel();
                thumbView.animate().cancel();
                playImage.animate().cancel();
                loadingView.animate().alpha(0.0f).setDuration(200).start();
                thumbView.animate().alpha(0.0f).setDuration(200).start();
                playImage.animate().alpha(0.0f).setDuration(200).start();
                // The size is fixed before the view becomes visible; bind() left videoView
                // INVISIBLE until this first frame.
                adjustVideoLayout();
                videoView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 暂停视频
     */
    public void pauseVideo(boolean isUserPause) {
        videoView.pause();

        // 暂停时显示播放按钮图标
        if (isUserPause) {
            // Only a user-initiated pause shows the play icon; a programmatic pause keeps it
            // hidden.
            playImage.animate().alpha(0.8f).setDuration(20).start();
        }
    }

    /**
     * 停止播放，可选恢复封面和播放按钮图标
     */
    public void stopVideo(boolean isUserPause) {
        videoView.stopPlayback();


        if (isUserPause) {
            // The 1 ms durations make the cover and icon reappear practically at once so the
            // stopped surface is hidden.
            thumbView.animate().alpha(1.0f).setDuration(1).start();
            playImage.animate().alpha(0.8f).setDuration(1).start();
        }
    }

    public final void reportEvent(String name, String label, Map<String, String> values) {
        // Every event is tagged with the fixed source name "FullScreenVideoView"; callers pass
        // null values for events without parameters.
        Reporter.report("FullScreenVideoView", "", 0, 0, name, label, values);
    }

    // ==================== 视频布局适配 ====================

    /**
     * 适配视频尺寸到容器
     */
    public final void adjustVideoLayout() {
        // Works in dp: the container and video pixel sizes are converted to dp,
        // VideoLayoutCalculator returns a height and margins, and these are converted back to
        // pixels. Nothing happens without a media player.
        int containerWidth = getWidth();
        int containerHeight = getHeight();
        if (videoView != null && videoView.getMediaPlayer() != null) {
            int videoWidth = videoView.getMediaPlayer().getVideoWidth();
            int videoHeight = videoView.getMediaPlayer().getVideoHeight();

            // Width is 0 before the first layout pass; the calculation is then skipped and runs
            // again only at the next rendering start.
            if (containerWidth != 0) {
                VideoLayoutCalculator.LayoutSize layoutSize =
                        VideoLayoutCalculator.calculate(
                                (int) ScreenUtils.pxToDp(getContext(), containerWidth),
                                (int) ScreenUtils.pxToDp(getContext(), containerHeight),
                                (int) ScreenUtils.pxToDp(getContext(), videoWidth),
                                (int) ScreenUtils.pxToDp(getContext(), videoHeight));
                int height = ScreenUtils.dp2px(getContext(),
                        layoutSize.height);

                int topMargin = ScreenUtils.dp2px(getContext(),
                        layoutSize.topMargin);

                int bottomMargin = ScreenUtils.dp2px(getContext(),
                        layoutSize.bottomMargin);
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams =
                            (ViewGroup.MarginLayoutParams) layoutParams;
                    // The comparison must happen before the assignment below overwrites the
                    // height.
                    boolean heightChanged = marginLayoutParams.height != height;
                    marginLayoutParams.height = height;
                    // 判断是否需要重新设置LayoutParams
                    if (heightChanged || marginLayoutParams.topMargin != topMargin
                            || marginLayoutParams.bottomMargin != bottomMargin) {
                        marginLayoutParams.topMargin = topMargin;
                        marginLayoutParams.bottomMargin = bottomMargin;
                        // setLayoutParams requests a new layout, so it is called only when the
                        // height or a margin actually changed.
                        videoView.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    // ==================== 点击引导管理 ====================

    /**
     * 尝试显示点击引导，用户答对过后不再显示
     */
    public final void tryShowClickGuide() {
        // 检查开关是否开启
        if (!AppServer.getConfig(getContext()).needShowClickGuide) {
            return;
        }
        // 用户答对过则不再显示
        MMKV defaultMmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        // submitAnswer writes this flag on the first correct answer. Multi-process mode lets every
        // process read the same value, and the false default shows the guide to new users.
        boolean hasAnswerSuccess = defaultMmkv.decodeBool("key_has_answer_success", false);

        if (hasAnswerSuccess) {
            return;
        }

        scheduleClickGuide();
    }

    /**
     * 安排显示点击引导（带延迟）
     */
    public final void scheduleClickGuide() {
        // The guide needs the item's showFinger flag and an unanswered question. The value 100
        // (request in flight), 1 and 2 all return early, as does an already visible finger.
        if (feedItem == null || !feedItem.showFinger) {
            return;
        }

        if (!(feedItem.clickAnswerItem == -1)) {
            return;
        }

        if (fingerGuideView.getVisibility() == VISIBLE) {
            return;
        }

        LayoutParams layoutParams =
                (LayoutParams) fingerGuideView.getLayoutParams();
        // The finger is aligned to the same option that setVideoIconState marks: guideIdx 1 to
        // answerItemSecond, 2 to answerItemFirst. Any other value keeps the previous constraint.
        if (feedItem.guideIdx == 1) {
            layoutParams.topToTop = answerItemSecond.getId();
        } else if (feedItem.guideIdx == 2) {
            layoutParams.topToTop = answerItemFirst.getId();
        }
        fingerGuideView.setLayoutParams(layoutParams);

        // 延迟1秒显示引导
        showClickGuideRunnable = () -> showClickGuide();
        // The runnable is stored so hideClickGuide can cancel it if the user answers or the view
        // detaches within the second.
        postDelayed(showClickGuideRunnable, 1000);
    }

    /**
     * 显示手指点击引导动画（脉冲缩放效果）
     */
    private void showClickGuide() {
        // Ends any running pulse first so only one animator drives the finger.
        hideClickGuide();

        // 执行脉冲动画
        clickGuideAnimator =
                AnimatorUtils.pulse(fingerGuideView, 1.05f, 0.95f,
                        400);
        clickGuideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fingerGuideView.setVisibility(VISIBLE);
                reportEvent("showClickGuide", "show", null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fingerGuideView.setVisibility(GONE);
            }
        });
        clickGuideAnimator.start();
    }

    /**
     * 隐藏手指点击引导动画
     */
    public final void hideClickGuide() {
        removeCallbacks(showClickGuideRunnable);
        fingerGuideView.setVisibility(GONE);
        if (clickGuideAnimator != null) {
            // end() fires the end listener, which also sets the finger GONE. Nulling the field
            // lets the next showClickGuide build a new set.
            clickGuideAnimator.end();
            clickGuideAnimator = null;
        }
    }

    // ==================== 视频状态管理 ====================

    /**
     * 恢复问答内容显示
     */
    public final void restoreThumb() {
        if (feedItem == null) {
            return;
        }
        // delayShowAnswer is a delay in milliseconds. For example, 3000 reveals the question 3 s
        // after prepare with the slide animation, while 0 shows it at once without animation.
        int countDown = feedItem.delayShowAnswer;
        if (countDown == 0) {
            // 立即显示问答内容
            answerContentLayout.setVisibility(VISIBLE);
            tryShowClickGuide();
            return;
        }
        // 延迟显示问答内容
        showGuideRunnable = () -> showAnswerContent();
        // Stored so bind() can cancel the reveal when this view is rebound to another item before
        // it fires.
        postDelayed(showGuideRunnable, countDown);
    }

    /**
     * 显示问答内容区域（带动画）
     */
    private void showAnswerContent() {
        // 动画未定义则创建动画
        if (showAnswerAnimator == null) {
            // Built once and reused. The slide starts 60 dp below the translationY captured at
            // creation; for example, at 3x density it runs from 180 px to 0 if the layout rests at
            // 0.
            ObjectAnimator fadeIn =
                    AnimatorUtils.alphaAnimator(answerContentLayout,
                            350, 0.0f, 1.0f);
            float finalY = answerContentLayout.getTranslationY();
            float startY = finalY + ScreenUtils.dp2px(60);
            ObjectAnimator slideUp =
                    AnimatorUtils.translateY(answerContentLayout,
                            350, startY, finalY);

            showAnswerAnimator = new AnimatorSet();
            showAnswerAnimator.playTogether(fadeIn, slideUp);
            showAnswerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    answerContentLayout.setVisibility(VISIBLE);
                    // Alpha is forced to 0 at start so the layout, just made visible, does not
                    // flash at full opacity before the fade's first frame.
                    answerContentLayout.setAlpha(0.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The finger guide is only considered once the question is fully shown.
                    tryShowClickGuide();
                }
            });
        }
        showAnswerAnimator.start();
        // Cleared so a later bind() does not try to remove a task that has already run.
        showGuideRunnable = null;
    }

    /**
     * 视频播放完成处理 - 循环播放逻辑
     */
    private void onVideoCompleted() {
        // Completion reports the duration in both the pos and duration slots.
        reportEvent("onCompletion", "video",
                ImmutableMap.of("key", Strings.nullToEmpty(feedItem.key), "src",
                        Strings.nullToEmpty(feedItem.video), "rid", Strings.nullToEmpty(feedItem.rid),
                        "pos", Long.toString(videoView.getDuration()),
                        "duration", Long.toString(videoView.getDuration())));
        if (videoView != null) {
            // Each completion counts one full loop before replaying. onDetachedFromWindow uses
            // loopCount to compute the total watch position.
            ++loopCount;
            videoView.replay();
        }
        onVideoEnd();
    }

    /**
     * 视频播放结束后的处理
     */
    public final void onVideoEnd() {
        scheduleClickGuide();
        // Any answered or in-flight state (not -1) posts GuideScrollVideoEvent at each loop end.
        // While still unanswered, scheduleClickGuide may show the finger again.
        if (feedItem.clickAnswerItem != -1) {
            EventBus.getDefault().post(new GuideScrollVideoEvent());
        }
    }

    public final void showRewardPanel() {
        // Slides in from the right: it starts one panel width plus 15 dp beyond its current
        // translation and ends at that translation in 180 ms. For example, a 300 px panel at 3x
        // density starts at +345 px.
        slideAnimator = ObjectAnimator.ofFloat(rewardContentLayout,
                View.TRANSLATION_X.getName(),
                rewardContentLayout.getTranslationX() + rewardContentLayout.getWidth()
                        + ScreenUtils.dp2px(15f),
                rewardContentLayout.getTranslationX());
        slideAnimator.setDuration(180);

        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel was left INVISIBLE by bind(), so it becomes visible only when the
                // slide begins.
                rewardContentLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                slideAnimator = null;
            }
        });

        slideAnimator.start();
    }

    public int getPosition() {
        return position;
    }

    public String getSrc() {
        // Returns "" only when feedItem is null; a null video string on a non-null item is
        // returned as is.
        return feedItem == null ? "" : feedItem.video;
    }

    public void startAutoPlay() {
        // Shows the loading indicator at once and leaves the play icon untouched. The reload rule
        // below is the same as in togglePlay.
        loadingView.animate().alpha(0.8f).setDuration(1).start();
        reportEvent("start", "auto", ImmutableMap
                .of("src", Strings.nullToEmpty(feedItem.video), "rid", Strings.nullToEmpty(feedItem.rid)));
        Uri uri = videoView.getUri();
        Uri requestUri = Uri
                .parse(VideoPreloader.getInstance(this.getContext()).getProxyUrl(feedItem.video));
        if (uri != null && !uri.equals(requestUri)
                || !videoView.isInPlaybackState() && !videoView.isPreparing()) {
            videoView.stopPlayback();
            videoView.setVideoURI(requestUri);
        }
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        // Only the answer items reach this method, so the login gate blocks answering but not
        // playback. Blocked taps post SessionOptions(false) and are dropped.
        if (requireLogin && !AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions(false));
            return;
        }
        switch (v.getId()) {
            // Option ids are crossed: answer_item_1 (answerItemFirst) submits 2 and answer_item_2
            // (answerItemSecond) submits 1. This matches bind(), which puts options[0] on the
            // second item and options[1] on the first.
            case R.id.answer_item_1:
                reportEvent("answer_item_down", "click" + feedItem.guideIdx, null);
                hideClickGuide();
                if (feedItem.clickAnswerItem == -1) {
                    // Setting 100 before the request makes a second tap show the slow-network
                    // toast instead of sending a duplicate request; the callback resets the value.
                    feedItem.clickAnswerItem = 100;
                    submitAnswer(v, 2);
                } else if (feedItem.clickAnswerItem == 1 || feedItem.clickAnswerItem == 2) {
                    ToastUtils.show(getContext(), "本题答过了，滑动下一个视频继续吧",
                            0);
                } else if (feedItem.clickAnswerItem == 100) {
                    ToastUtils.show(getContext(), "网络慢，请稍后");
                }
                break;
            case R.id.answer_item_2:
                reportEvent("answer_item_up", "click" + feedItem.guideIdx, null);
                hideClickGuide();
                if (feedItem.clickAnswerItem == -1) {
                    feedItem.clickAnswerItem = 100;
                    submitAnswer(v, 1);
                } else if (feedItem.clickAnswerItem == 1 || feedItem.clickAnswerItem == 2) {
                    ToastUtils.show(getContext(), "本题答过了，滑动下一个视频继续吧",
                            0);
                } else if (feedItem.clickAnswerItem == 100) {
                    ToastUtils.show(getContext(), "网络慢，请稍后");
                }

                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The reported pos is the total time watched across loops. For example, a 15000 ms video
        // after 2 loops at 4000 ms gives 34000.
        reportEvent("stopplay", "video",
                ImmutableMap.of("key", Strings.nullToEmpty(feedItem.key), "src",
                        Strings.nullToEmpty(feedItem.video), "rid", Strings.nullToEmpty(feedItem.rid),
                        "pos",
                        Long.toString(
                                loopCount * videoView.getDuration()
                                        + videoView.getCurrentPosition()),
                        "duration", Long.toString(videoView.getDuration())));
        // Counters are reset here so a reattached view starts a fresh view report and loop count.
        hasReported = false;
        loopCount = 0;
        videoView.stopPlayback();
        // Restores the cover so the view shows the thumbnail, not a stopped surface, when it is
        // reused.
        thumbView.setAlpha(1.0f);
        if (!Strings.isNullOrEmpty(feedItem.video)) {
            // Cancels any preload still running for this URL, since the cell is leaving the
            // screen.
            VideoPreloader.getInstance(getContext())
                    .cancel(feedItem.video);
        }
        hideClickGuide();
        rewardContentLayout.setVisibility(GONE);
        super.onDetachedFromWindow();
    }

    /**
     * 提交答案到服务器
     *
     * @param v 被点击的按钮
     * @param guideIdx 答案序号（1或2）
     */
    public final void submitAnswer(View v, int guideIdx) {
        if (feedItem == null) {
            return;
        }

        Reporter.markUserAction();
        // The item is captured now, so the callback updates the item that was answered even if the
        // view has been rebound to another item meanwhile.
        final FeedVideoItem answeredItem = feedItem;

        NetworkConfig
                .getApiRetrofit().create(ViewVideoApi.class)
                .answerQuestion(guideIdx, feedItem.vid)
                .enqueue(new ApiCallback<AnswerQuestionsResultModel>(
                        (Activity) getContext()) {
                    @Override
                    public void onResponse(
                            Call<AnswerQuestionsResultModel> call,
                            Response<AnswerQuestionsResultModel> resp) {
                        AnswerQuestionsResultModel data = resp.body();
                        FeedVideoItem item = answeredItem;
                        // The state is reset before any check, so a null body or a login error
                        // leaves the question answerable again.
                        item.clickAnswerItem = -1;
                        if (data == null) {
                            return;
                        }
                        // Error code 2 is handled as a login requirement: it reports answerLogin,
                        // shows the server message if any and posts SessionOptions, without
                        // recording an answer.
                        if (data.error == 2) {
                            reportEvent("answerLogin", "answer", null);
                            item.clickAnswerItem = -1;
                            if (!TextUtils.isEmpty(data.message)) {
                                ToastUtils.show(AnswerVideoView.this.getContext(), data.message);
                            }
                            EventBus.getDefault().post(new SessionOptions());
                            return;
                        }
                        if (item != null) {
                            // Stores the same 1/2 encoding that bind() uses to restore button
                            // states when this item is shown again.
                            item.clickAnswerItem = data.success ? 1 : 2;
                            if (data.success) {
                                reportEvent("answerSuccess", "answer", null);
                                PlayerManager.getInstance().onAnswerSuccess();
                                // 标记用户已答对，后续不再显示点击引导
                                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                                        .encode("key_has_answer_success", true);
                            } else {
                                reportEvent("answerFail", "answer", null);
                                PlayerManager.getInstance().onAnswerFail();
                            }

                            // The tapped button is restyled only if this view still shows the
                            // answered item.
                            if (item == feedItem) {
                                ((AnswerItemView) v).setState(data.success ? 1 : 2);
                            }
                            if (data.success) {
                                // The panel appears only for a positive streak and for the item
                                // still on screen. The percent sign is appended outside
                                // String.format, so increment 20 gives "收益 +20%".
                                if (data.consecutiveNumber > 0 && item == feedItem) {
                                    rewardAdapter.setDigits(data.consecutiveNumber);
                                    rewardIncomeText
                                            .setText(String.format("收益 +%d", data.increment) + "%");
                                    rewardContentLayout.post(() -> showRewardPanel());
                                }
                                // The result event is posted on every correct answer, even when
                                // the item is no longer on screen.
                                EventBus.getDefault().post(new AnswerResultEvent(
                                        data));
                            }
                            // This ad report is sent for every response without the login error,
                            // whether right or wrong.
                            reportEvent("answerCompleteShowAd",
                                    "" + data.adMode,
                                    ImmutableMap.of("adId",
                                            Strings.nullToEmpty(data.adCode)));

                            if (playListener != null) {
                                playListener.onAnswerResult(item, data);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AnswerQuestionsResultModel> call, Throwable t) {
                        // A network failure silently makes the question answerable again, with no
                        // toast.
                        answeredItem.clickAnswerItem = -1;
                    }
                });
    }


    public void bind(FeedVideoItem data, int pos, boolean needLogin) {
        // Cancels the previous item's pending question reveal so it cannot show over this item.
        if (showGuideRunnable != null) {
            removeCallbacks(showGuideRunnable);
            showGuideRunnable = null;
        }

        requireLogin = needLogin;
        // The player stays hidden until handleRenderInfo sees the first rendered frame.
        videoView.setVisibility(INVISIBLE);
        hasReported = false;
        if (data == null) {
            // A null item is replaced by an empty one, so later code can read feedItem fields
            // without null checks.
            data = new FeedVideoItem();
        }
        this.position = pos;
        loopCount = 0;
        this.feedItem = data;

        playImage.animate().alpha(0.0f).setDuration(1).start();

        // The cover is reset and reloaded only when the item has an image URL.
        if (!Strings.isNullOrEmpty(data.img)) {
            thumbView.setAlpha(1.0f);
            NetworkConfig.getPicasso().load(data.img).into(thumbView);
        }
        int guideIdx = feedItem.guideIdx;
        int clickTag = data.clickAnswerItem;


        // Button states are rebuilt from the stored answer. -1 clears both and hides the question
        // until restoreThumb reveals it. 1 marks the guideIdx option, 2 marks the other one, e.g.
        // guideIdx 1 with 2 sets answerItemFirst to 2. The value 100 matches no branch and leaves
        // states and visibility unchanged.
        if (clickTag == -1) {
            // 未点击 重置状态
            answerItemFirst.setState(0);
            answerItemSecond.setState(0);
            answerContentLayout.setVisibility(INVISIBLE);
        } else if (clickTag == 1) {
            // 答对
            if (guideIdx == 1) {
                answerItemSecond.setState(1);
                answerItemFirst.setState(0);
            } else {
                answerItemSecond.setState(0);
                answerItemFirst.setState(1);
            }

        } else if (clickTag == 2) {
            // 答错
            if (guideIdx == 1) {
                answerItemSecond.setState(0);
                answerItemFirst.setState(2);
            } else {
                answerItemSecond.setState(2);
                answerItemFirst.setState(0);
            }
        }
        fingerGuideView.setVisibility(GONE);
        if (!TextUtils.isEmpty(data.question)) {
            if (TextUtils.equals("essw", "dev")) {
                questionText.setText(Html.fromHtml(data.question) + " " + data.guideIdx);
            } else {
                questionText.setText(Html.fromHtml(data.question));
            }
        }
        // Options are applied only when there are exactly two; otherwise both buttons keep their
        // previous text.
        if (data.options != null && data.options.size() == 2) {
            answerItemSecond.setText(data.options.get(0));
            answerItemFirst.setText(data.options.get(1));
        }
        // Hidden until a correct answer with a streak triggers showRewardPanel.
        rewardContentLayout.setVisibility(View.INVISIBLE);
        // Must follow the feedItem assignment, because setVideoIconState reads guideIdx from the
        // field.
        setVideoIconState(feedItem.showAdIcon);
    }

    /**
     * 给答案按钮添加视频标签
     *
     * @param isVisible true 为显示 视频标签，false 为隐藏
     */
    public void setVideoIconState(boolean isVisible) {
        // 先隐藏，再按配置显示
        answerItemSecond.setAdVideoVisibility(View.GONE);
        // Both tags are cleared first, so a rebound view never keeps a tag from the previous item;
        // a guideIdx other than 1 or 2 shows none.
        answerItemFirst.setAdVideoVisibility(View.GONE);

        if (isVisible) {
            if (feedItem.guideIdx == 1) {
                answerItemSecond.setAdVideoVisibility(View.VISIBLE);
            } else if (feedItem.guideIdx == 2) {
                answerItemFirst.setAdVideoVisibility(View.VISIBLE);
            }
        }
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        this.playListener = listener;
    }


    /**
     * 防抖点击监听器，兼容单击和双击
     */
    public static class DebouncedClickListener implements OnClickListener {
        /**
         * Two taps within this 50 ms window count as a double click; a lone tap is dispatched as a
         * single click after the window.
         */
        private static final int CHECK_DELAY = 50; // 检查延迟（毫秒）

        /**
         * The listener holds only a weak reference, so it does not keep a detached view alive;
         * clicks after collection are ignored.
         */
        public WeakReference<AnswerVideoView> ownerRef;
        public boolean clickPending = false;

        public DebouncedClickListener(AnswerVideoView owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onClick(View v) {
            AnswerVideoView owner = ownerRef.get();
            if (owner == null) {
                return;
            }

            // The first tap arms the flag and schedules dispatch. A second tap inside the window
            // disarms it and fires the double click, so the scheduled dispatch then finds the flag
            // false and does nothing. For example, taps at 0 and 30 ms give one double click,
            // while taps at 0 and 80 ms toggle playback twice.
            if (!clickPending) {
                clickPending = true;
                owner.postDelayed(() -> dispatchSingleClick(owner, v), CHECK_DELAY);
            } else {
                clickPending = false;
                callDoubleClick(owner, v);
            }
        }

        private void dispatchSingleClick(AnswerVideoView owner, View view) {
            if (clickPending) {
                clickPending = false;
                callSingleClick(owner, view);
            }
        }
    }


    public static void callSingleClick(AnswerVideoView view, View v) {
        // Static bridges let the static listener class reach the view's single-click and
        // double-click handlers.
        view.togglePlay(v);
    }

    public static void callDoubleClick(AnswerVideoView view, View v) {
        view.onDoubleClick(v);
    }
}
