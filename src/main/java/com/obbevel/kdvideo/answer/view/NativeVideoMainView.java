/*
 * Shows a vertically paging video feed inside a pull-to-refresh layout, one full-screen row at a
 * time, and runs the reward and interstitial ads tied to it. loadFeeds fetches the list and keeps
 * at most one request in flight through feedCall. handleFeedsResponse replaces the list after
 * refreshFeeds or appends to it otherwise. When scrolling stops, the fully visible row is played
 * by playVideoView, the next row is preloaded, and more feeds load near the end of the list. An
 * answer result stores a reward ad code, which showPendingAd later uses and clears. release
 * cancels handler work, preloads and the pending request.
 */
package com.obbevel.kdvideo.answer.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.answer.model.AnswerQuestionsResultModel;
import com.obbevel.kdvideo.answer.model.AnswerVideoListModel;
import com.obbevel.kdvideo.answer.model.FeedVideoItem;
import com.obbevel.kdvideo.answer.model.GuideScrollVideoEvent;
import com.obbevel.kdvideo.answer.model.ViewVideoReportModel;
import com.obbevel.kdvideo.video.DrawVideoAdapter;
import com.obbevel.kdvideo.video.model.AnswerVideoItem;
import com.obbevel.mygold.service.AdServiceBackend;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.drama.ViewPagerLayoutManager;

import app.ad.AdController;
import app.ad.InterstitialAdManager;
import app.ad.RewardAdManager;
import app.video.VideoPreloader;
import app.net.RewardHelper;
import app.util2.ApiCallback;
import app.util2.DeviceInfo;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;
import app.util2.executor.AppExecutors;
import app.feed.AnswerFeedApi;
import app.video.answer.core.VideoPlayListener;
import app.video.answer.core.ViewVideoApi;
import app.text.StyledTextBuilder;


import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;


import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class NativeVideoMainView extends SmartRefreshLayout {
    public RecyclerView recyclerView;

    public AnswerVideoView currentVideoView;
    public DrawVideoAdapter adapter;
    public ViewPagerLayoutManager layoutManager;
    public Handler handler;
    /**
     * The single in-flight feed request; while it is non-null, loadFeeds does nothing. Both
     * callbacks, refreshFeeds and release clear it.
     */
    public Call feedCall;

    public String sourceUid;
    public String sourceTag;
    /**
     * Set by an answer result with adMode 2. While it is non-empty, new video rows and the played
     * row show the ad icon. showRewardAd clears it.
     */
    public String rewardAdCode;
    public String rewardScene = "";

    public String innerAdCode;

    /**
     * resumePending stays false until the first refreshFeeds, so onResumeVideo reloads the feed
     * until then. reloading is set by refreshFeeds and read by handleFeedsResponse to replace the
     * list instead of appending to it.
     */
    public boolean innerAdPending, resumePending = false, reloading = false;

    /**
     * Becomes 1 once an AnswerVideoView is played; resumeCurrentVideo only restarts playback when
     * it is 1.
     */
    public int selectItemType = 0;

    public String innerToastText = "", rewardToastText = "";

    /**
     * needLogin is still false when the constructor passes it to the adapter; setNeedLogin pushes
     * later values to the adapter.
     */
    public boolean feedsReplaced = false, needLogin;

    /**
     * currentPos is the last settled row position and is compared with the next one to find the
     * scroll direction.
     */
    public int feedCount = 0, currentPos = 0;

    /**
     * Set by the setters below: 0 by setSourceLocal, 1 by setSourceUid, 3 by setSourceWithTag, and
     * 2 by resetSource and as the default that isAnswerSource checks for.
     */
    public int videoSource = 2;
    public boolean firstLoad = true;

    /**
     * Ensures GuideScrollVideoEvent is posted at most once for this view.
     */
    public boolean guideShown;
    /**
     * 1 when the newly settled row is after the previous one and 2 when it is before;
     * requestLookVideo sends these as "up" and "down".
     */
    public int scrollDirection = 1;  //默认向上滑动

    /**
     * 上拉加载
     */
    private void onPullUp(RefreshLayout refreshLayer) {
        reportEvent("pullUp", "loadMore", null);
        loadFeeds();
        // Ends the footer animation after 2000 ms whether or not the request has finished.
        refreshLayer.finishLoadMore(2000);
    }


    /**
     * 下拉刷新
     */
    private void onPullDown(RefreshLayout refreshLayer) {
        reportEvent("pullDown", "refresh", null);
        // refreshFeeds cancels any pending load and sets reloading, so the response replaces the
        // whole list.
        refreshFeeds();

        refreshLayer.finishRefresh(2000);
    }

    /**
     * The same list instance is handed to the adapter, so every change to it must be followed by a
     * notify call on the adapter.
     */
    public ArrayList<AnswerVideoItem> items = new ArrayList<>();


    private void preloadAt(int pos) {
        preloadNext(pos);
    }

    public void setSourceWithTag(String uid, String tag) {
        videoSource = 3;
        sourceUid = uid;
        sourceTag = tag;
    }

    public void setSourceUid(String uid) {
        videoSource = 1;
        sourceUid = uid;
    }

    public void setSourceLocal(String uid) {
        videoSource = 0;
        sourceUid = uid;
    }

    public void onFeedsLoaded(List<FeedVideoItem> feeds, int feedCount) {
    }

    /**
     * Inserts at the old end of the list. toVideoItems makes exactly one row per feed, so with 10
     * rows and 5 new feeds the call is notifyItemRangeInserted(10, 5).
     */
    public final void appendFeeds(List<FeedVideoItem> feedVideoItems) {
        if (feedVideoItems == null) {
            return;
        }
        items.addAll(toVideoItems(feedVideoItems));
        feedCount += feedVideoItems.size();
        adapter.notifyItemRangeInserted(items.size() - feedVideoItems.size(), feedVideoItems.size());
    }

    /**
     * Rows whose clickAnswerItem is -1 take the given flag and all other video rows are forced
     * off. The "videoData" payload lets the adapter rebind rows partially.
     */
    public final void updateAdIcons(boolean visible) {
        if (items == null || items.size() == 0 || adapter == null) {
            return;
        }
        for (AnswerVideoItem item : items) {
            Object data = item.data;
            if (data instanceof FeedVideoItem) {
                FeedVideoItem videoItem = (FeedVideoItem) data;
                if (videoItem.clickAnswerItem == -1) {
                    videoItem.showAdIcon = visible;
                } else {
                    videoItem.showAdIcon = false;
                }
            }
        }
        adapter.notifyItemRangeChanged(0, items.size(), "videoData");
    }

    /**
     * Feeds of type "ad" become type-2 rows. All other feeds become type-1 video rows whose ad
     * icon is on only while a reward ad code is pending.
     */
    public final ArrayList<AnswerVideoItem> toVideoItems(List<FeedVideoItem> feeds) {
        ArrayList<AnswerVideoItem> list = new ArrayList<>();
        boolean showIcon = !Strings.isNullOrEmpty(rewardAdCode);

        for (FeedVideoItem video : feeds) {
            if (TextUtils.equals(video.type, "ad")) {
                AnswerVideoItem item = new AnswerVideoItem(2, video);
                list.add(item);
            } else {
                video.showAdIcon = showIcon;
                AnswerVideoItem item = new AnswerVideoItem(1, video);
                list.add(item);
            }
        }
        firstLoad = false;

        return list;
    }


    public NativeVideoMainView(Context context) {
        this(context, null);
    }

    public NativeVideoMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list, adapter and scroll listener are built here, so they exist before any setter or
        // load runs.
        initView(context);
    }


    /**
     * Clears feedCall again so that direct callers also unblock loadFeeds.
     */
    public final void handleFeedsResponse(List<FeedVideoItem> feeds) {
        this.feedCall = null;

        // A null list is reported and leaves reloading set, so the next successful response still
        // replaces the list.
        if (feeds == null) {
            Reporter.report("NativeVideoMainView", "",
                    0L, 0L, "EmptyFeeds", "handleResponse", null);
            return;
        }
        List<FeedVideoItem> feedVideos = feeds;

        if (reloading) {
            feedsReplaced = true;
            reloading = false;

            this.items.clear();
            this.items.addAll(toVideoItems(feedVideos));
            // After a replace, the count is the new row count, ad rows included.
            this.feedCount = this.items.size();
            adapter.notifyDataSetChanged();
        } else {
            appendFeeds(feedVideos);
        }
    }

    /**
     * 初始化View
     *
     * @param context context
     */
    public final void initView(Context context) {
        //设置默认的刷新头部背景色跟字体颜色
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context1, layout) -> {
            layout.setPrimaryColorsId(R.color.black, android.R.color.white);
            return new ClassicsHeader(context1);
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreator((context1, layout) -> new ClassicsFooter(context1).setTextSizeTitle(20.f));

        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setBackgroundColor(context.getResources().getColor(R.color.black));
        // -1 is MATCH_PARENT for both dimensions.
        addView(recyclerView, new ViewGroup.LayoutParams(-1, -1));
        // A shared handler; release removes only the work posted with this view as token.
        handler = AppExecutors.getHandler();

        setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

        // Vertical paging manager, so each settle lands on one full row.
        layoutManager = new ViewPagerLayoutManager(getContext(), OrientationHelper.VERTICAL);
        adapter = new DrawVideoAdapter(getContext(), NativeVideoMainView.this, items, needLogin);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        layoutManager.setInitialPrefetchItemCount(2);
        layoutManager.setItemPrefetchEnabled(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Example: currentPos is 3 and the view settles on 4, so scrollDirection becomes 1
                // and row 4 plays if it is a video. Settling on an ad row only updates the
                // position and direction.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //  跟当前位置进行比较 当前位置大于这个 就是在向上滑动
                    int completePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (completePosition >= 0 && completePosition < items.size()) {
                        if (completePosition != currentPos) {
                            if (completePosition > currentPos)
                                scrollDirection = 1;
                            else
                                scrollDirection = 2;

                            currentPos = completePosition;
                            AnswerVideoItem videoItem = items.get(currentPos);
                            if (videoItem.type == 1) {
                                playVideoView(layoutManager.findViewByPosition(currentPos), false);
                                // With 6 rows, positions 4 and 5 trigger a load (7 and 8 are
                                // greater than 6) but position 3 does not. loadFeeds ignores
                                // repeats while a request is pending.
                                if (currentPos + 3 > items.size()) //滑动到最后三个时就拉取更多
                                {
                                    reportEvent("onScrollStateChanged", "loadMore", null);
                                    loadFeeds();
                                }
                            }
                        }
                    }
                }
            }
        });

        setOnRefreshListener(this::onPullDown);
        setOnLoadMoreListener(this::onPullUp);
    }

    public boolean isAnswerSource() {
        return videoSource == 2;
    }

    /**
     * Converts the adapter position of the playing view into an index among video rows only. For
     * rows [video, ad, video] with the view at 2, the ad is skipped and the result is 1. Returns 0
     * when nothing is playing or the position is not found.
     */
    public int getCurrentVideoPos() {
        if (currentVideoView == null) {
            return 0;
        }
        int index = 0;
        int videoIndex = 0;
        for (AnswerVideoItem item : items) {
            if (currentVideoView.getPosition() == index) {
                return videoIndex;
            }

            index++;
            if (item.type == 1) {
                videoIndex++;
            }
        }
        return 0;
    }

    public int getSelectItemType() {
        return selectItemType;
    }

    public String getSourceUid() {
        return Strings.nullToEmpty(sourceUid);
    }

    public int getVideoSource() {
        return videoSource;
    }

    /**
     * Collects the feed data of video rows only, so ad rows are left out.
     */
    public List<FeedVideoItem> getVideos() {
        List<FeedVideoItem> list = new LinkedList<>();
        for (AnswerVideoItem item : items) {
            if (item.type == 1) {
                list.add((FeedVideoItem) item.data);
            }
        }
        return list;
    }

    public void release() {
        // Removes only the callbacks and messages on the shared handler that carry this view as token.
        handler.removeCallbacksAndMessages(this);
        // Cancels every preload on the shared preloader instance, not only the ones this view
        // started.
        VideoPreloader.getInstance(getContext()).cancelAll();
        if (feedCall != null) {
            feedCall.cancel();
            feedCall = null;
        }
    }

    /**
     * The hint toast is cancelled once the ad shows. The slot scene is "answer" only when
     * rewardScene equals "answer", and "viewVideo" otherwise.
     */
    public final void showRewardAd() {

        Toast toast = RewardAdManager.showHintToast((Activity) getContext(), rewardToastText);
        reportEvent("beginShowRewardAd", "show", null);

        RewardHelper.setAdInfo(null);
        RewardAdManager.showAdForSlot((Activity) getContext(), rewardAdCode, TextUtils.equals(rewardScene, "answer") ? "answer" : "viewVideo", new AdController.AdCallback() {
            @Override
            public void onShow() {
                if (toast != null) {
                    toast.cancel();
                }
            }

            @Override
            public void onComplete(boolean success) {
            }

            @Override
            public void onError(String code) {
                reportEvent("ad", "rewardAdCompleted", null);
                NativeVideoMainView.this.shipDoubleReward(code);
                rewardScene = "";
            }
        });

        // Cleared right after the ad is requested rather than in a callback, so a later
        // showPendingAd does not request it again, and updateAdIcons then hides the icon on
        // eligible rows.
        rewardAdCode = null;
        rewardToastText = "";
        updateAdIcons(false);
    }

    /**
     * The toast text is shown as HTML in a custom layout. Closing the interstitial flushes
     * Reporter.
     */
    public final void showInnerAd() {
        if (!TextUtils.isEmpty(innerToastText)) {
            com.hjq.toast.ToastUtils.setView(R.layout.view_reward_toast);
            com.hjq.toast.ToastUtils.setGravity(Gravity.CENTER);
            com.hjq.toast.ToastUtils.show(Html.fromHtml(innerToastText));
        }

        reportEvent("beginShowInnerAd", "show", null);
        InterstitialAdManager.loadAdWithCloseCallback((Activity) getContext(), "answer", innerAdCode, new Runnable() {
            @Override
            public void run() {
                Reporter.flush();
            }
        });

        // The pending state is reset right away, as in showRewardAd.
        innerAdPending = false;
        innerToastText = "";
        innerAdCode = "";
        updateAdIcons(false);
    }

    public void showPendingAd() {
        // Acts only when the playing row shows the ad icon. A pending reward ad and a pending
        // interstitial can both be shown in the same call.
        if (currentVideoView != null && currentVideoView.feedItem != null && currentVideoView.feedItem.showAdIcon) {
            if (!Strings.isNullOrEmpty(rewardAdCode) || innerAdPending) {
                if (!Strings.isNullOrEmpty(rewardAdCode)) {
                    showRewardAd();
                }
                if (innerAdPending && !TextUtils.isEmpty(innerAdCode)) {
                    showInnerAd();
                }
            }
        }
    }

    public void setCurrentVideoMuted(boolean muted) {
        if (currentVideoView != null) {
            currentVideoView.pauseVideo(muted);
        }
    }

    public void resumeCurrentVideo() {
        if (currentVideoView != null && selectItemType == 1) {
            currentVideoView.startAutoPlay();
        }
    }

    /**
     * The first resume loads the feed from scratch. refreshFeeds then sets resumePending, so later
     * resumes only restart the current video.
     */
    public void onResumeVideo() {
        if (!resumePending)
            refreshFeeds();
        else
            resumeCurrentVideo();
    }

    public void pauseCurrentVideo(boolean paused) {
        if (currentVideoView != null) {
            currentVideoView.pauseVideo(paused);
        }
    }

    /**
     * Returns early while the activity is finishing, and ignores views that are not
     * AnswerVideoView, such as ad rows.
     */
    public void playVideoView(View view, boolean useDelay) {
        if (((Activity) getContext()).isFinishing())
            return;

        if (view == null) return;
        if (view instanceof AnswerVideoView) {
            currentVideoView = (AnswerVideoView) view;
            selectItemType = 1;
            // Turns the icon on for the played row while a reward code is pending, even if
            // toVideoItems built the row before the code was set.
            if (!Strings.isNullOrEmpty(rewardAdCode)) {
                currentVideoView.feedItem.showAdIcon = true;
                currentVideoView.setVideoIconState(true);
            } else {
                currentVideoView.setVideoIconState(false);
            }
            currentVideoView.startAutoPlay();

            currentVideoView.setVideoPlayListener(new VideoPlayListener() {
                private void sendGuideEvent() {
                    if (!guideShown) {
                        guideShown = true;
                        EventBus.getDefault().post(new GuideScrollVideoEvent());
                    }
                }

                @Override
                public void onAnswerResult(FeedVideoItem feedItem, AnswerQuestionsResultModel questionsResult) {
                    // The guide event goes out 2000 ms after the first answer result and only
                    // once, because sendGuideEvent checks guideShown.
                    NativeVideoMainView.this.postDelayed(() -> sendGuideEvent(), 2000);

                    // Only adMode 2 with a non-empty adCode stores a pending reward ad, and the ad
                    // is preloaded so it is ready when showPendingAd runs.
                    if (questionsResult.adMode != -1 && !TextUtils.isEmpty(questionsResult.adCode) && questionsResult.adMode == 2) {
                        rewardAdCode = questionsResult.adCode;
                        rewardToastText = questionsResult.adNotice;
                        RewardAdManager.preloadCode((Activity) NativeVideoMainView.this.getContext(), questionsResult.adCode);
                    }
                }

                @Override
                public void onVideoViewed(FeedVideoItem feedItem) {
                    requestLookVideo(feedItem);
                }
            });
            int position = currentVideoView.getPosition();


            // The position is read before the delay, so the row that is preloaded after 1000 ms is
            // the one next to the row that was played.
            if (useDelay) {
                NativeVideoMainView.this.postDelayed(() -> NativeVideoMainView.this.preloadAt(position), 1000);
            } else {
                preloadNext(position);
            }
        }
    }

    /**
     * The loop runs only for i = 1, so only the row right after pos is preloaded, and only when
     * that row is a video; an ad row there means nothing is preloaded.
     */
    public final void preloadNext(int pos) {
        for (int i = 1; i < 2; i++) {
            int adjPos = pos + i;
            if (adjPos < items.size()) {
                AnswerVideoItem adjVideo = items.get(adjPos);
                if (adjVideo.type == 1) {
                    if (adjVideo.data instanceof FeedVideoItem) {
                        String url = ((FeedVideoItem) adjVideo.data).video;
                        VideoPreloader.getInstance(getContext()).preload(url, adjPos);
                    }
                }
            }
        }
    }

    //从头来过
    public void refreshFeeds() {
        if (feedCall != null) {
            feedCall.cancel();
            feedCall = null;
        }
        // Marks that the first load has happened and has the next response replace the list
        // instead of appending to it.
        resumePending = true;
        reloading = true;
        feedCount = 0;
        loadFeeds();
    }

    public void reportEvent(String category, String action, Map<String, String> params) {
        // getClass() gives the runtime class name, so subclasses report under their own name.
        Reporter.report(getClass().getSimpleName(), "", 0, 0, category, action, params);
    }

    public final void loadFeeds() {
        if (feedCall != null) {
            return;
        }
        Logger.d("DetailRequest tryLoadFeedFromFeeds");
        // The request sends only the device UUID and no page marker.
        feedCall = NetworkConfig.getApiRetrofit().create(AnswerFeedApi.class)
                .getFeeds(DeviceInfo.getUuid(getContext()));

        feedCall.enqueue(new ApiCallback<AnswerVideoListModel>((Activity) getContext()) {
            @Override
            public void onResponse(Call<AnswerVideoListModel> call, Response<AnswerVideoListModel> response) {
                feedCall = null;
                // A body with a null list reaches the null branch of handleFeedsResponse and is
                // reported there.
                if (response != null && response.body() != null) {
                    handleFeedsResponse(response.body().list);
                }
            }

            @Override
            public void onFailure(Call<AnswerVideoListModel> call, Throwable t) {
                feedCall = null;

                // A call cancelled by refreshFeeds or release fails with an IOException whose
                // message is "Canceled" and is dropped without a toast. Every other failure shows
                // its message.
                if (t instanceof IOException) {
                    String ageMsg = t.getMessage();
                    if ("Canceled".equals(ageMsg)) {
                        return;
                    }
                }
                ToastUtils.show(NativeVideoMainView.this.getContext(), "网络异常：" + t.getMessage());
                Logger.e("FeedsCallback failed,%s", t.getMessage());
            }
        });
    }

    public void setNeedLogin(boolean l) {
        needLogin = l;
        if (adapter == null) {
            return;
        }
        // The flag only reaches the adapter after initView has created it.
        adapter.setAutoPlayEnabled(l);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the view resumes playback only if a video was selected; any other visibility
        // pauses it.
        if (visibility == VISIBLE) {
            resumeCurrentVideo();
        } else {
            pauseCurrentVideo(false);
        }
    }

    public void resetSource() {
        videoSource = 2;
        sourceUid = null;
    }

    /**
     * Set when a new list is shown: the adapter plays the first video whose row gets attached.
     */
    public boolean pendingPlayOnAttach = true;

    /**
     * True even if the list holds only ad rows.
     */
    public boolean hasVideos() {
        return !items.isEmpty();
    }

    /**
     * Shows a kept list again (see AnswerVideoFragment.saveState) at the given position.
     */
    public void setVideos(List<FeedVideoItem> videos, Integer pos) {
        items.clear();
        if (videos != null) {
            items.addAll(toVideoItems(videos));
        }
        // Resets the count to the restored row count, ad rows included.
        feedCount = items.size();
        pendingPlayOnAttach = true;
        adapter.notifyDataSetChanged();
        // pos is an adapter position that includes ad rows. An out-of-range value, such as 5 with
        // 5 rows, keeps the list at the top.
        if (pos != null && pos >= 0 && pos < items.size()) {
            recyclerView.scrollToPosition(pos);
        }
    }

    public final void requestLookVideo(FeedVideoItem feedItem) {
        Log.i("NativeVideoMainView", "requestLookVideo: scrollDirection = " + scrollDirection);
        NetworkConfig.getApiRetrofit().create(ViewVideoApi.class).
                reportView(feedItem.vid, scrollDirection == 1 ? "up" : "down").enqueue(new ApiCallback<ViewVideoReportModel>((Activity) getContext()) {
            @Override
            public void onResponse(Call<ViewVideoReportModel> call, Response<ViewVideoReportModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().showAd) {

                    }
                }
            }

            @Override
            public void onFailure(Call<ViewVideoReportModel> call, Throwable t) {

            }
        });
    }

    public final void shipDoubleReward(final String code) {
        AdServiceBackend.ShipDoubleRewardReq req = new AdServiceBackend.ShipDoubleRewardReq();
        // The request always carries amount 1.1 and scene "answer"; code is sent as the ad field.
        req.amount = 1.1;
        req.scene = "answer";
        req.ad = code;

        NetworkConfig.getApiRetrofit().create(AdServiceBackend.class)
                .shipDoubleRewardNew(req).enqueue(new ApiCallback<AdServiceBackend.ShipDoubleRewardRes2>((Activity) getContext()) {
            @Override
            public void onResponse(Call<AdServiceBackend.ShipDoubleRewardRes2> call, Response<AdServiceBackend.ShipDoubleRewardRes2> response) {
                if (response.isSuccessful() && response.body() != null) {
                    AdServiceBackend.ShipDoubleRewardRes2 res = response.body();
                    // A successful reply with an empty amount shows nothing. A non-successful HTTP
                    // reply shows its status message instead.
                    if (!TextUtils.isEmpty(res.amount)) {
                        com.hjq.toast.ToastUtils.setView(R.layout.view_toast_doble);
                        com.hjq.toast.ToastUtils.setGravity(Gravity.CENTER);
                        com.hjq.toast.ToastUtils.show(StyledTextBuilder.newBuilder()
                                .text("获得翻倍奖励")
                                .text("+" + res.amount)
                                .color(R.color.color_FFFF22)
                                .text("元")
                                .build());
                    }
                } else {
                    ToastUtils.show(NativeVideoMainView.this.getContext(), "网络异常:" + response.message());
                }
            }

            @Override
            public void onFailure(Call<AdServiceBackend.ShipDoubleRewardRes2> call, Throwable t) {
                ToastUtils.show(NativeVideoMainView.this.getContext(), "网络异常:" + t.getMessage());
            }
        });
    }
}
