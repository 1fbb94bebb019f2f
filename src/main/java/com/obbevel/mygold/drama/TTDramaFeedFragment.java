/*
 * Shows a vertical feed of short dramas one item per screen, plays the visible drama in an
 * embedded SDK detail fragment, and inserts a Draw ad row once an ad has rendered. Loading starts
 * from the load-more listener: requestDramas asks the backend for three dramas,
 * RemoteDramasCallback and RequestDramaCallback turn them into SDK dramas, and requestAllDrama2 is
 * the fallback that pages through the SDK's own catalogue. The load paths end in onRefreshDone,
 * which hides the spinner, picks the current item and tries to load an ad. The backend page and
 * the SDK position persist in MMKV, so a later session continues from them. currentDrama,
 * detailWidget and the pending and shown ads are shared between the fragment, its adapter and the
 * callbacks.
 */
package com.obbevel.mygold.drama;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.draw.GMDrawAd;
import com.bytedance.msdk.api.v2.ad.draw.GMDrawAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.draw.GMDrawExpressAdListener;
import com.bytedance.msdk.api.v2.ad.draw.GMUnifiedDrawAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMVideoListener;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotDraw;
import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.DPDramaDetailConfig;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDramaDetailParams;
import com.bytedance.sdk.dp.IDPDramaListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.message.DramaUnlockMessage;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.drama.ViewPagerLayoutManager;
import com.tencent.mmkv.MMKV;

import app.util2.ActivityUtils;
import app.util2.NetworkConfig;
import app.util2.AdManager;
import app.util2.Refreshable;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.TimeUtils;
import app.util2.ToastUtils;
import app.ad.EcpmInfoJson;
import app.net.RewardHelper;
import app.drama.DramaNavigator;
import app.event.ErrorCode;
import app.event.LoginState;
import app.event.PageLink;
import app.event.Record;
import app.event.ResultCode;
import app.event.RetryPolicy;
import app.event.SessionOptions;
import app.event.Tag;
import app.event.Title;
import app.event.UserProfile;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;



import org.greenrobot.eventbus.ThreadMode;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.bumptech.glide.Glide;

public class TTDramaFeedFragment extends BaseFragment implements Refreshable {
    // 列表中代表Draw广告位的占位项
    public static final DPDrama AD_PLACEHOLDER = new DPDrama();
    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public DramaItemAdapter adapter;
    /**
     * Sent to the backend as isFirstLoad: 1 on the first request of this fragment, 0 afterwards.
     */
    public boolean firstLoad = true;
    public boolean pendingRefresh = false;
    /**
     * The drama whose player is bound. It is compared by id so the same item is not rebound on
     * every scroll.
     */
    public DPDrama currentDrama;
    public View loadingView;
    public View guideView;
    /**
     * Backend offset. A value of 0 means it has not been restored yet, so requestDramas reads it
     * from the MMKV key dramaFromRemotePos; RemoteDramasCallback advances it by 3 plus one per
     * returned item.
     */
    public int page = 0;
    /**
     * SDK catalogue page for requestAllDrama2. A value of 0 means it has not been restored from
     * dramaFeedNextLoad, which defaults to 1.
     */
    public int nextLoadPos = 0;
    public boolean viewCreated = false;
    /**
     * One container reused for every drama. bindDramaDetail moves it into the current item's
     * layout, and attachFragment puts the SDK fragment into it.
     */
    public FrameLayout playerContainer;
    public ViewPagerLayoutManager layoutManager;
    /**
     * The SDK player for currentDrama. At most one exists at a time, because bindDramaDetail
     * destroys the old one before creating a new one.
     */
    public IDPWidget detailWidget;
    public boolean paused;
    public RewardMainCoverView coverView;
    /**
     * Backend metadata keyed by parsed drama id. It supplies the start episode and the reward
     * text, and it is used to drop duplicates from SDK catalogue pages.
     */
    public Map<Long, ReadTimerBackend.DramaInfo> dramaInfoMap = new HashMap<>();
    public GMUnifiedDrawAd unifiedDrawAd;
    /**
     * An ad that has loaded but is not yet placed in the list. While it is non-null, loadDrawAd
     * starts no new load.
     */
    public GMDrawAd pendingDrawAd;
    /**
     * The ad placed in the placeholder row. The adapter destroys it when a newer pending ad takes
     * its place.
     */
    public GMDrawAd shownDrawAd;
    /**
     * True once pendingDrawAd has rendered. Only then may the adapter and updateCurrentItem place
     * the ad.
     */
    public boolean drawAdRendered;
    /**
     * A delayed jump to the next episode after a video ends. Any scroll state change cancels it.
     */
    public Runnable pendingPlayRunnable;

    public String drawAdCode;
    /**
     * Minimum seconds between Draw ad loads, taken from the backend. A value of 0 or less means
     * 30.
     */
    public int adIntervalSec;
    /**
     * Per-episode reward from the backend. The adapter multiplies it by the episode total and
     * divides by 10000 to get the amount shown.
     */
    public int rewardPerEpisode;
    public boolean drawAdLoading = false;
    /**
     * elapsedRealtime at which the last ad load started. loadDrawAd adds the interval to it to
     * gate the next load.
     */
    public long lastDrawAdLoadTime = 0L;

    /**
     * Invoked once and then cleared when a DramaUnlockMessage arrives.
     */
    public IDPDramaListener.Callback unlockCallback;

    /**
     * Puts the SDK detail fragment into playerContainer only while the activity is alive and the
     * container is in the window, so the replace targets a view in the hierarchy.
     * commitAllowingStateLoss lets this run after state has been saved.
     */
    private void attachFragment(Fragment fragment) {
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }
        if (playerContainer == null || !playerContainer.isAttachedToWindow()) {
            return;
        }
        getChildFragmentManager().beginTransaction().replace(playerContainer.getId(), fragment).commitAllowingStateLoss();
    }

    /**
     * Applies setLightMode(false) to the status bar, only while the fragment is not hidden.
     */
    public void updateStatusBar() {
        if (isHidden()) {
            return;
        }
        StatusBarUtils.setLightMode(getActivity(), false);
    }

    /**
     * Generic lookup in rootView. It is valid only after onCreateView has set rootView.
     */
    public final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Load-more entry point. Without an initialized AdManager it ends load-more and finishes the
     * refresh, and nothing loads until loadMoreToLoading is called again. Otherwise it restores
     * the page on the first call and asks the backend for three dramas, always with reset false.
     */
    public final void requestDramas() {
        if (!AdManager.getInstance().isInited()) {
            adapter.getLoadMoreModule().loadMoreEnd();
            refreshLayout.setRefreshing(false);
            onRefreshDone();
            return;
        }
        // A stored value of 0 leaves page at 0, so the read repeats on the next call.
        if (page == 0) {
            page = MMKV.defaultMMKV(2, null).getInt("dramaFromRemotePos", 0);
        }
        int isFirstLoad = firstLoad ? 1 : 0;
        firstLoad = false;
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).getDramasV2(page, 3, isFirstLoad).enqueue(new RemoteDramasCallback(this, getActivity(), false));
    }

    /**
     * Fallback that pages through the SDK's own catalogue, two dramas per page, starting at
     * nextLoadPos. Results are filtered against dramaInfoMap and then replace or extend the list
     * depending on reset.
     */
    public final void requestAllDrama2(boolean reset) {
        IDPWidgetFactory.DramaCallback callback = new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onError(int i, String s) {
                report("onError", "requestAllDrama", ImmutableMap.of("code", i + "", "error", s + ""));
                // Errors end load-more, so no further page is requested until load-more is
                // restarted.
                adapter.getLoadMoreModule().loadMoreEnd();
                refreshLayout.setRefreshing(false);
                onRefreshDone();
            }

            @Override
            public void onSuccess(List<? extends DPDrama> list, Map<String, Object> map) {
                for (DPDrama drama : list) {
                    Logger.i("DPDramaType:" + drama.type);
                }

                // The position just used is saved before it is incremented, so a later session
                // loads that same page again rather than the next one.
                MMKV.defaultMMKV(2, null).putInt("dramaFeedNextLoad", nextLoadPos).commit();
                nextLoadPos += 1;

                // 过滤掉已从服务器请求到的剧集
                List<DPDrama> serverDramas = new LinkedList<>();
                // Dramas already known from the backend are skipped so a title is not listed
                // twice; e.g. a page with ids 5 and 7, where 7 is in dramaInfoMap, adds only 5.
                for (DPDrama drama : list) {
                    if (dramaInfoMap.get(drama.id) != null) {
                        continue;
                    }
                    serverDramas.add(drama);
                }
                if (reset) {
                    adapter.setList(serverDramas);
                } else {
                    adapter.addData(serverDramas);
                }
                // The check uses the unfiltered list, so a page whose dramas were all filtered out
                // still keeps load-more open. An empty page means the catalogue is exhausted: the
                // stored position goes back to 1 for the next session and load-more ends.
                if (list.isEmpty()) {
                    MMKV.defaultMMKV(2, null).putInt("dramaFeedNextLoad", 1).commit();
                    adapter.getLoadMoreModule().loadMoreEnd();
                    refreshLayout.setRefreshing(false);
                    onRefreshDone();
                } else {
                    adapter.getLoadMoreModule().loadMoreComplete();
                    refreshLayout.setRefreshing(false);
                    onRefreshDone();
                }
            }
        };
        // A value of 0 means the position has not been restored in this fragment yet.
        if (nextLoadPos == 0) {
            nextLoadPos = MMKV.defaultMMKV(2, null).getInt("dramaFeedNextLoad", 1);
        }
        DPSdk.factory().requestAllDrama(nextLoadPos, 2, false, callback);
    }

    /**
     * Shared tail of the load paths. It hides the first-load spinner, rebinds the visible item
     * only if it changed, then tries to load a Draw ad.
     */
    public final void onRefreshDone() {
        loadingView.setVisibility(View.GONE);
        updateCurrentItem(false);
        loadDrawAd();
    }

    @Override
    public void onInvisible() {
        pauseFeed();
    }

    @Override
    public void onVisible() {
        resumeFeed();
    }

    /**
     * Posts a Record event for the dramaFeed scene with a 60000 ms duration. resumeFeed posts the
     * same event.
     */
    public void startFeedTimer() {
        EventBus.getDefault().post(new Record("", "dramaFeed", "", "", 60 * 1000));
    }

    /**
     * Removes the SDK detail fragment instead of only pausing it. resumeFeed later recreates it
     * through updateCurrentItem(true). The shown ad is paused only when a detail widget exists and
     * the ad's view is attached.
     */
    public final void pauseFeed() {
        paused = true;
        if (detailWidget != null) {
            Fragment detailFragment = detailWidget.getFragment();
            if (detailFragment != null) {
                detailFragment.onPause();
                getChildFragmentManager().beginTransaction().remove(detailFragment).commitAllowingStateLoss();
            }
            if (shownDrawAd != null && shownDrawAd.getExpressView() != null && shownDrawAd.getExpressView().isAttachedToWindow()) {
                shownDrawAd.onPause();
            }
        }
    }

    /**
     * Builds a fresh SDK detail player for newDrama and moves the shared playerContainer into
     * detailLayout. The fragment is attached in a posted task, after the container has been added
     * to the layout. Playback starts at the backend pos when it is above 0, otherwise at episode
     * 1.
     */
    public final void bindDramaDetail(DPDrama newDrama, FrameLayout detailLayout) {
        if (!AdManager.getInstance().isInited()) {
            return;
        }
        if (newDrama == null) {
            return;
        }
        ReadTimerBackend.DramaInfo newDramaInfo = dramaInfoMap.get(newDrama.id);
        // The backend position overrides the drama's index, so the lock rule and the episode label
        // both use it.
        if (newDramaInfo != null && newDramaInfo.pos > 0) {
            newDrama.index = newDramaInfo.pos;
        }
        // 创建新剧前要先销毁上一个剧
        if (detailWidget != null) {
            detailWidget.destroy();
            detailWidget = null;
        }
        // This is always true here, because any old widget was just destroyed and cleared.
        if (detailWidget == null) {
            DPDramaDetailConfig detailConfig = DPDramaDetailConfig.obtain("specific")
                    .freeSet(1)
                    .bottomOffset(0)
                    .hideLeftTopTips(true, null)
                    .listener(new IDPDramaListener() {
                        // Only the starting episode and episode 1 play without a lock; e.g. with
                        // index 4, positions 1 and 4 are free and 2, 3 and 5 are blocked.
                        @Override
                        public boolean isNeedBlock(DPDrama shownDrama, int pos, Map<String, Object> map) {
                            // 第一集免费
                            return pos != newDrama.index && pos != 1;
                        }

                        // On each page change, hides and disables the SDK's own title view, found
                        // by its resource id inside the SDK fragment's view.
                        @Override
                        public void onDPPageChange(int position, Map<String, Object> extraInfo) {
                            Fragment bindFragment = detailWidget.getFragment();
                            View bindView = bindFragment.getView();
                            if (bindView != null) {
                                bindView = bindView.findViewById(R.id.ttdp_drama_detail_title);
                                if (bindView != null) {
                                    bindView.setVisibility(View.INVISIBLE);
                                    bindView.setEnabled(false);
                                }
                            }
                        }

                        // When an episode ends, reports the completion to the backend and ignores
                        // the result. Unless a jump is already queued, it opens the next episode
                        // in a separate screen two seconds later; a scroll in between cancels the
                        // jump.
                        @Override
                        public void onDPVideoCompletion(Map<String, Object> videoInfo) {
                            super.onDPVideoCompletion(videoInfo);
                            ToastUtils.show(getActivity(), "即将播放下一集");
                            report("completed", "drama", toStringMap(videoInfo));
                            NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).dramaVideoCompleted("tt", newDrama.id + "", newDrama.index, newDrama.total, newDrama.title, newDrama.type, "feed", "").enqueue(new retrofit2.Callback<Void>() {
                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                }

                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                }
                            });
                            if (pendingPlayRunnable == null) {
                                pendingPlayRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cleared first, so a later completion can queue a new
                                        // jump.
                                        pendingPlayRunnable = null;
                                        if (getContext() == null) {
                                            return;
                                        }
                                        DramaItem item = new DramaItem(newDrama);
                                        // newDrama.index is not changed by playback here, so the
                                        // target is the bound starting episode plus one.
                                        DramaNavigator.openDrama(getContext(), item, newDrama.index + 1);
                                    }
                                };
                                rootView.postDelayed(pendingPlayRunnable, 2000);
                            }
                        }

                        // Posts a Title event with the video's group id. onDPVideoPause posts a
                        // Tag event with the same id, and the ad's resume and pause listeners post
                        // the same pair with drawAd.
                        @Override
                        public void onDPVideoContinue(Map<String, Object> videoInfo) {
                            String id = videoInfo.get("group_id").toString();
                            EventBus.getDefault().post(new Title("" + id));
                        }

                        // Reports where playback stopped. pos is duration times percent over 100;
                        // e.g. duration 120 and percent 50 give 60. If any field is missing or not
                        // numeric, an exception is thrown and the whole report, flush and upload
                        // are skipped.
                        @Override
                        public void onDPVideoOver(Map<String, Object> videoInfo) {
                            try {
                                String id = videoInfo.get("group_id").toString();
                                int duration = Integer.valueOf(videoInfo.get("duration").toString());
                                int percent = Integer.valueOf(videoInfo.get("percent").toString());
                                int pos = duration * percent / 100;
                                report("stopplay", "drama", ImmutableMap.of("key", Strings.nullToEmpty(id),
                                        "src", Strings.nullToEmpty(id),
                                        "rid", Strings.nullToEmpty(""),
                                        "pos", Long.toString(pos),
                                        "duration", Long.toString(duration),
                                        "dramaId", videoInfo.get("drama_id") + "",
                                        "dramaPos", videoInfo.get("index") + ""));
                                Reporter.flush();
                                RewardHelper.uploadAdRecords(getActivity());
                            } catch (Exception e) {
                                // ignore
                            }
                        }

                        @Override
                        public void onDPVideoPause(Map<String, Object> videoInfo) {
                            String id = videoInfo.get("group_id").toString();
                            EventBus.getDefault().post(new Tag("" + id));
                        }

                        // Posts a Record event with the video length in milliseconds. A missing or
                        // unparsable video_duration leaves 0, so the Record carries 0 ms.
                        @Override
                        public void onDPVideoPlay(Map<String, Object> videoInfo) {
                            super.onDPVideoPlay(videoInfo);
                            int videoDuration = 0;
                            try {
                                videoDuration = Integer.parseInt(videoInfo.get("video_duration").toString());
                            } catch (Exception e) {
                                // ignore
                            }
                            String id = videoInfo.get("group_id").toString();
                            EventBus.getDefault().post(new Record("", "dramaFeed", new Gson().toJson(videoInfo), "" + id, videoDuration * 1000));
                            try {
                                report("view", "drama", toStringMap(videoInfo));
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    });
            // The start episode is the backend pos when above 0, otherwise 1, matching the index
            // set above.
            DPWidgetDramaDetailParams detailParams = DPWidgetDramaDetailParams.obtain()
                    .id(newDrama.id)
                    .index(newDramaInfo != null && newDramaInfo.pos > 0 ? newDramaInfo.pos : 1)
                    .detailConfig(detailConfig);

            detailWidget = DPSdk.factory().createDramaDetail(detailParams);
            Fragment fragment = detailWidget.getFragment();
            // Without a fragment or a target layout, the method returns before touching any views.
            if (fragment == null) {
                return;
            }
            if (detailLayout == null) {
                return;
            }
            // Clears the item's layout and detaches playerContainer from the previous item before
            // adding it here, because a view can have only one parent.
            detailLayout.removeAllViews();
            ViewGroup parent = (ViewGroup) playerContainer.getParent();
            if (parent != null) {
                parent.removeView(playerContainer);
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            detailLayout.addView(playerContainer, lp);
            // Reassigns the id set in onCreateView. attachFragment uses this id as the
            // transaction's container.
            playerContainer.setId(R.id.drama_preview_player2);
            detailLayout.post(() -> {
                attachFragment(fragment);
            });
        }
    }

    /**
     * Undoes pauseFeed. It clears paused, reapplies the status bar and refreshes the cover. When a
     * widget existed, it forces a rebind of the visible drama so the removed detail fragment is
     * created again.
     */
    public final void resumeFeed() {
        paused = false;
        updateStatusBar();
        coverView.refresh();
        if (detailWidget != null) {
            updateCurrentItem(true);
        }
        if (shownDrawAd != null && shownDrawAd.getExpressView() != null && shownDrawAd.getExpressView().isAttachedToWindow()) {
            shownDrawAd.resume();
        }
        EventBus.getDefault().post(new Record("", "dramaFeed", "", "", 60 * 1000));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayMessage(Record message) {
    }

    /**
     * After login, posts the feed Record event again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginState login) {
        if (login.isLoggedIn()) {
            startFeedTimer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseByAd(PageLink message) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeFromAd(RetryPolicy message) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(ResultCode message) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEggMessage(ErrorCode reward) {
    }

    /**
     * Puts load-more back into loading, which calls requestDramas. This restarts loading after
     * requestDramas ended load-more because AdManager was not initialized.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(UserProfile event) {
        adapter.getLoadMoreModule().loadMoreToLoading();
    }

    @Override
    public void onLogin(LoginState state) {
        super.onLogin(state);
        coverView.refresh();
    }

    /**
     * Builds the views and wires the adapter with its load-more and click listeners. It then tries
     * to initialize AdManager, and starts the first load only when AdManager is ready.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tt_drama_feed, container, false);
        // playerContainer is created in code rather than inflated, so bindDramaDetail can move it
        // between item layouts.
        playerContainer = new FrameLayout(getContext());
        playerContainer.setId(R.id.drama_preview_player2);
        coverView = (RewardMainCoverView) findView(R.id.cover);
        coverView.setCanUnlock(false);
        coverView.setScene("dramaFeed");
        coverView.setFloatButtonsBottom(220);
        loadingView = rootView.findViewById(R.id.loading);
        guideView = rootView.findViewById(R.id.guide);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMKV.defaultMMKV(2, null).putInt("drama_guide", 1).commit();
                guideView.setVisibility(View.GONE);
            }
        });

        refreshLayout = findView(R.id.swipeLayout);
        // Pull-to-refresh fetches nothing. It refreshes the cover, stops the spinner and rebinds
        // the visible item through onRefreshDone.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                coverView.refresh();
                refreshLayout.setRefreshing(false);
                onRefreshDone();
            }
        });
        recyclerView = findView(R.id.dramas);
        adapter = new DramaItemAdapter(null);
        new GridLayoutManager(getContext(), 2);
        layoutManager = new ViewPagerLayoutManager(getContext(), RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (pendingPlayRunnable != null) {
                    rootView.removeCallbacks(pendingPlayRunnable);
                    pendingPlayRunnable = null;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateCurrentItem(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setFooterViewAsFlow(true);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);
        // Load-more fires even when the list does not fill a page, so an empty list goes straight
        // to requestDramas.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestDramas();
            }
        });
        adapter.addChildClickViewIds(R.id.addFollow, R.id.button);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter2, @NonNull View view, int position) {
                // The button opens the drama at episode 2 in a separate screen. Missing rows and
                // placeholder rows are ignored.
                if (view.getId() == R.id.button) {
                    DPDrama drama = adapter.getItemOrNull(position);
                    if (drama == null) {
                        return;
                    }
                    if (drama == AD_PLACEHOLDER) {
                        return;
                    }
                    report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(drama)));
                    if (getContext() == null) {
                        return;
                    }
                    DramaItem item = new DramaItem(drama);
                    DramaNavigator.openDrama(getContext(), item, 2);
                } else if (view.getId() == R.id.addFollow) {
                    // Following requires a base login. Without one, a SessionOptions event is
                    // posted instead.
                    if (!AppServer.hasBaseLogged()) {
                        EventBus.getDefault().post(new SessionOptions(false));
                        return;
                    }
                    DPDrama drama = adapter.getItemOrNull(position);
                    if (drama == null) {
                        return;
                    }
                    if (drama == AD_PLACEHOLDER) {
                        return;
                    }
                    // The toast shows on any HTTP response, including error codes, since Retrofit
                    // calls onResponse for those as well.
                    NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).like("tt", drama.id + "", "1", drama.title).enqueue(new Callback<Void>() {
                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            ToastUtils.show(getActivity(), "已将本剧集加入最近观看列表");
                        }
                    });

                }
            }
        });
        // If the ad SDK is up but AdManager is not, init is tried now and once more after 2 s.
        // Only the result of the first try decides whether loading starts in this method.
        if (TTAdSdk.isInitSuccess() && !AdManager.getInstance().isInited()) {
            AdManager.getInstance().init(Application.get());
            if (!AdManager.getInstance().isInited()) {
                rootView.postDelayed(() -> {
                    AdManager.getInstance().init(Application.get());
                }, 2000);
            }
        }
        viewCreated = true;
        if (AdManager.getInstance().isInited()) {
            adapter.getLoadMoreModule().loadMoreToLoading();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards hide and show to the SDK detail fragment.
        if (detailWidget != null && detailWidget.getFragment() != null) {
            detailWidget.getFragment().onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts at most one Draw ad load, and only if the mediation config has loaded, the backend
     * sent an ad code, no loaded ad is waiting, and the interval has passed. For example, with
     * adIntervalSec 0 and a load started at 100000 ms, the next load may start at 130000 ms. A
     * successful load renders the ad, and rendering inserts AD_PLACEHOLDER after the visible item.
     */
    public final void loadDrawAd() {
        if (!GMMediationAdSdk.configLoadSuccess()) {
            return;
        }
        if (Strings.isNullOrEmpty(drawAdCode)) {
            return;
        }
        String currentAdCode = drawAdCode;
        int adIntervalSeconds = 30;
        if (adIntervalSec > 0) {
            adIntervalSeconds = adIntervalSec;
        }
        if (pendingDrawAd != null) {
            return;
        }
        // The interval counts from when the last load started, not from when it finished.
        if (SystemClock.elapsedRealtime() < (lastDrawAdLoadTime + adIntervalSeconds * 1000L)) {
            return;
        }
        drawAdLoading = true;
        lastDrawAdLoadTime = SystemClock.elapsedRealtime();
        unifiedDrawAd = new GMUnifiedDrawAd(getActivity(), currentAdCode);
        unifiedDrawAd.loadAd(
                new GMAdSlotDraw.Builder()
                        .setImageAdSize(ScreenUtils.pxToDp(getContext(), ScreenUtils.getScreenWidth(getContext())), ScreenUtils.pxToDp(getContext(), ScreenUtils.getScreenHeight(getContext())) - 95)
                        .setAdCount(1)
                        .setBidNotify(true)
                        .setMuted(false)
                        .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                        .build(),
                new GMDrawAdLoadCallback() {
                    @Override
                    public void onAdLoadSuccess(List<GMDrawAd> list) {
                        // An empty result leaves nothing pending, so another load may start once
                        // the interval has passed.
                        if (list.size() == 0) {
                            return;
                        }
                        pendingDrawAd = list.get(0);
                        drawAdRendered = false;
                        // The listeners hold the ad weakly and return early once it has been
                        // collected.
                        WeakReference<GMDrawAd> reference = new WeakReference<>(pendingDrawAd);
                        drawAdLoading = false;
                        pendingDrawAd.setDrawAdListener(new GMDrawExpressAdListener() {
                            // Inserts the placeholder right after the first visible item, unless
                            // it is already there or is itself the visible item; e.g. with item 3
                            // first visible, the placeholder goes to position 4.
                            @Override
                            public void onRenderSuccess(float width, float height) {
                                int firstPos = layoutManager.findFirstVisibleItemPosition();
                                drawAdRendered = true;
                                DPDrama drama = adapter.getItemOrNull(firstPos + 1);
                                if (drama != AD_PLACEHOLDER && AD_PLACEHOLDER != adapter.getItemOrNull(firstPos)) {
                                    adapter.addData(firstPos + 1, AD_PLACEHOLDER);
                                }
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                // Clearing pendingDrawAd lets a later loadDrawAd call try again
                                // once the interval has passed.
                                pendingDrawAd = null;
                            }

                            @Override
                            public void onAdShow() {
                                RewardHelper.setAdInfo(null);
                                GMDrawAd ad = reference.get();
                                if (ad == null) {
                                    return;
                                }
                                RewardHelper.recordAdShown(EcpmInfoJson.buildEcpmJson(ad.getShowEcpm(), "Draw", currentAdCode));
                                report("onAdImpressed", "Draw", ImmutableMap.of("info", EcpmInfoJson.buildEcpmJson(ad.getShowEcpm(), "Draw", currentAdCode)));
                            }

                            @Override
                            public void onAdClick() {
                                GMDrawAd ad = reference.get();
                                if (ad == null) {
                                    return;
                                }
                                report("onAdClick", "Draw", ImmutableMap.of("info", EcpmInfoJson.buildEcpmJson(ad.getShowEcpm(), "Draw", currentAdCode)));
                            }
                        });
                        pendingDrawAd.setVideoListener(new GMVideoListener() {
                            @Override
                            public void onVideoStart() {
                                EventBus.getDefault().post(new Record("", "dramaFeed", "", "drawAd", 60 * 1000));
                                GMDrawAd ad = reference.get();
                                if (ad == null) {
                                    return;
                                }
                                RewardHelper.recordAdShown(EcpmInfoJson.buildEcpmJson(ad.getShowEcpm(), "Draw", currentAdCode));
                                report("onVideoStart", "Draw", ImmutableMap.of("info", EcpmInfoJson.buildEcpmJson(ad.getShowEcpm(), "Draw", currentAdCode)));
                            }

                            @Override
                            public void onVideoPause() {
                                EventBus.getDefault().post(new Tag("drawAd"));
                            }

                            @Override
                            public void onVideoResume() {
                                EventBus.getDefault().post(new Title("drawAd"));
                            }

                            // When the ad video ends, the feed moves to the item after the first
                            // fully visible one, and ad records are uploaded.
                            @Override
                            public void onVideoCompleted() {
                                layoutManager.scrollToPosition(layoutManager.findFirstCompletelyVisibleItemPosition() + 1);
                                RewardHelper.uploadAdRecords(getActivity());
                            }

                            @Override
                            public void onProgressUpdate(long l, long l1) {

                            }

                            @Override
                            public void onVideoError(@NonNull AdError adError) {

                            }
                        });

                        pendingDrawAd.render();
                        report("onAdLoadSuccess", "tryLoadDrawAd", ImmutableMap.of("info", EcpmInfoJson.buildEcpmJson(pendingDrawAd.getBestEcpm(), "Draw", currentAdCode)));
                    }

                    @Override
                    public void onAdLoadFail(AdError adError) {
                        report("onAdLoadFail", "tryLoadDrawAd", ImmutableMap.of("error", Strings.nullToEmpty(adError.toString())));
                    }
                }
        );
    }

    /**
     * Chooses which drama is current. While a rendered ad waits, it only makes sure a placeholder
     * follows the visible item, then returns without rebinding any drama. Otherwise, if the view
     * is attached, the feed is not paused and the fragment is visible, it takes the first visible
     * item. It skips ad rows and, unless forceBind is set, an unchanged id. It then stores the
     * drama and calls notifyItemChanged so convert binds the player.
     */
    public final void updateCurrentItem(boolean forceBind) {
        if (pendingDrawAd != null && drawAdRendered) {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            DPDrama drama = adapter.getItemOrNull(firstPos + 1);
            if (drama != AD_PLACEHOLDER && AD_PLACEHOLDER != adapter.getItemOrNull(firstPos)) {
                adapter.addData(firstPos + 1, AD_PLACEHOLDER);
            }
            return;
        }
        if (!rootView.isAttachedToWindow()) {
            return;
        }
        if (paused) {
            return;
        }
        if (isHidden()) {
            return;
        }
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        if (firstPos < 0) {
            return;
        }
        // An out-of-range position is clamped to the item count, where getItemOrNull returns null
        // and the method stops.
        if (firstPos >= adapter.getItemCount()) {
            firstPos = adapter.getItemCount();
        }
        DPDrama drama = adapter.getItemOrNull(firstPos);
        if (drama == AD_PLACEHOLDER || drama == null) {
            return;
        }
        // The comparison is by id, so the same drama reloaded as a new object is not rebound.
        if (!forceBind && currentDrama != null) {
            if (drama.id == currentDrama.id) {
                return;
            }
        }
        currentDrama = drama;
        adapter.notifyItemChanged(firstPos);
    }

    @Override
    public BaseFragment.Payload createPayload() {
        return new BaseFragment.Payload();
    }

    /**
     * Refreshable hook. It refreshes the cover and, when the fragment is shown, forces a rebind of
     * the visible drama.
     */
    @Override
    public void refresh() {
        coverView.refresh();
        if (!isHidden()) {
            updateCurrentItem(true);
        }
    }

    @Override
    public void handleData(Object rewardResult, Object adResult, Object configResult) {
        coverView.refresh();
    }

    /**
     * Delivers an unlock result at most once to the waiting SDK callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DramaUnlockMessage message) {
        if (unlockCallback != null) {
            unlockCallback.onDramaRewardArrived();
            unlockCallback = null;
        }
    }

    /**
     * Every report from this screen carries the TTDramaFeedFragment tag and the fragment's
     * startTime.
     */
    @Override
    public void report(String action, String category, Map<String, String> data) {
        Reporter.report("TTDramaFeedFragment", "", startTime, TimeUtils.now(), action, category, data);
    }

    /**
     * Adapter with two view types. AD_PLACEHOLDER rows use drama_draw_ad and host the Draw ad
     * view. All other rows use drama_item3 and show the drama's text, cover and reward, plus the
     * embedded player for the current drama.
     */
    public class DramaItemAdapter extends BaseQuickAdapter<DPDrama, BaseViewHolder> implements LoadMoreModule {
        public DramaItemAdapter(@Nullable List<DPDrama> data) {
            super(R.layout.drama_item3, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, DPDrama item) {
            // The placeholder row hosts the newest ad. A rendered pending ad becomes shownDrawAd
            // and the previous ad is destroyed; otherwise the existing shown ad's view is taken
            // from its old parent and moved into this row.
            if (item == AD_PLACEHOLDER) {
                FrameLayout adContainer = (FrameLayout) helper.findView(R.id.ad_container);
                if (pendingDrawAd != null && drawAdRendered) {
                    adContainer.removeAllViews();
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    adContainer.addView(pendingDrawAd.getExpressView(), layoutParams);
                    if (shownDrawAd != null) {
                        shownDrawAd.destroy();
                        shownDrawAd = null;
                    }
                    shownDrawAd = pendingDrawAd;
                    pendingDrawAd = null;
                } else if (shownDrawAd != null) {
                    View view = shownDrawAd.getExpressView();
                    ViewGroup parent = ((ViewGroup) view.getParent());
                    if (parent != null) {
                        parent.removeView(view);
                    }
                    adContainer.removeAllViews();
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    adContainer.addView(view, layoutParams);
                }
                return;
            }
            helper.setText(R.id.title, item.title);
            helper.setText(R.id.drama_pos, "第" + item.index + "集");
            // Status 0 is shown as finished with the total episode count. Any other status is
            // shown as updated up to that total.
            if (item.status == 0) {
                helper.setText(R.id.desc, "已完结共" + item.total + "集");
            } else {
                helper.setText(R.id.desc, "更新至" + item.total + "集");
            }
            helper.setText(R.id.desc2, item.desc);
            // 加载封面图片
            ImageView cover = (ImageView) helper.getView(R.id.cover);
            Glide.with(getContext()).load(item.coverImage)
                    .into(cover);
            if (dramaInfoMap == null) {
                helper.setVisible(R.id.count_box, false);
            } else {
                ReadTimerBackend.DramaInfo dramaInfo = dramaInfoMap.get(item.id);
                // Server reward text wins. Otherwise a maximum is computed when both fields fail
                // Strings.isNullOrEmpty or the info is missing. && binds before ||.
                if (dramaInfo == null || Strings.isNullOrEmpty(dramaInfo.reward) && Strings.isNullOrEmpty(dramaInfo.reward_desc)) {
                    if (rewardPerEpisode > 0) {
                        DecimalFormat df = new DecimalFormat();
                        String reward = "";
                        // The product of rewardPerEpisode and total is shown divided by 10000: as
                        // a whole number above 100000, with one decimal above 10000, and with two
                        // decimals otherwise. For example, 50 per episode and 80 episodes give
                        // 4000, shown as 0.4.
                        int yuan = rewardPerEpisode * item.total;
                        if (yuan > 100000) {
                            reward = (int) (yuan / 10000.0) + "";
                        } else if (yuan > 10000) {
                            df.setMaximumFractionDigits(1);
                            reward = df.format(yuan / 10000.0);
                        } else {
                            df.setMaximumFractionDigits(2);
                            reward = df.format(yuan / 10000.0);
                        }
                        helper.setText(R.id.count, Html.fromHtml("看完本剧可赚<strong>" + reward + "</strong>元"));
                        helper.setText(R.id.count_desc, "最多");
                        helper.setVisible(R.id.count_box, true);
                    } else {
                        helper.setVisible(R.id.count_box, false);
                    }
                } else {
                    helper.setText(R.id.count, dramaInfo.reward);
                    helper.setText(R.id.count_desc, dramaInfo.reward_desc);
                    helper.setVisible(R.id.count_box, true);
                }
            }
            FrameLayout detailLayout = (FrameLayout) helper.findView(com.sigmob.sdk.R.id.container);
            // Only rows already in the window bind the player. A row bound while offscreen is
            // handled later by onViewAttachedToWindow.
            if (!detailLayout.isAttachedToWindow()) {
                return;
            }
            // Only the current drama's row gets the player. When no drama is current yet, the
            // first row bound here becomes current.
            if (currentDrama != null && item.id == currentDrama.id) {
                bindDramaDetail(currentDrama, detailLayout);
                helper.setText(R.id.drama_pos, "第" + currentDrama.index + "集");
            } else if (currentDrama == null) {
                currentDrama = item;
                // Here the index is forced to 1, while onViewAttachedToWindow keeps the drama's
                // own index.
                currentDrama.index = 1;
                bindDramaDetail(currentDrama, detailLayout);
                helper.setText(R.id.drama_pos, "第" + currentDrama.index + "集");
            }
        }

        /**
         * Placeholder rows get type 1 and all others get 0. onCreateDefViewHolder maps these types
         * to the ad and drama layouts.
         */
        @Override
        public int getDefItemViewType(int position) {
            if (AD_PLACEHOLDER == getItem(position)) {
                return 1;
            }
            return 0;
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return createBaseViewHolder(parent, R.layout.drama_draw_ad);
            }
            return createBaseViewHolder(parent, R.layout.drama_item3);
        }

        /**
         * Repeats convert's binding once the row is actually in the window, because convert skips
         * rows that are not attached.
         */
        @Override
        public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            int pos = holder.getPosition();
            DPDrama drama = adapter.getItemOrNull(pos);
            FrameLayout detailLayout = (FrameLayout) holder.findView(com.sigmob.sdk.R.id.container);
            if (drama == null || drama == AD_PLACEHOLDER) {
                return;
            }
            if (currentDrama != null && drama.id == currentDrama.id) {
                bindDramaDetail(currentDrama, detailLayout);
                holder.setText(R.id.drama_pos, "第" + currentDrama.index + "集");
            } else if (currentDrama == null) {
                currentDrama = drama;
                bindDramaDetail(currentDrama, detailLayout);
                holder.setText(R.id.drama_pos, "第" + currentDrama.index + "集");
            }
        }


        /**
         * Supplies the module that getLoadMoreModule returns, which the fragment uses to drive
         * paging.
         */
        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }
}
