/*
 * A vertical feed of drama episodes that plays the item the user has settled on, loads pages from
 * the backend and opens a full-screen player activity either on tap or two seconds after an
 * episode completes. onCreateView wires the pull-to-refresh, the adapter's load-more, the
 * child-click handling and a scroll listener, and requestDramas either replaces or extends the
 * list. Playback always passes through setCurrentItem. The adapter calls it when binding position
 * 0, and the scroll listener calls it when the settled item changes. The completion path, the
 * visibility callbacks and onStop share skipResume, pendingPlayRunnable and toast.
 */
package com.obbevel.mygold.drama.rongliang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.msdk.api.v2.ad.draw.GMDrawAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.drama.ViewPagerLayoutManager;
import com.tencent.mmkv.MMKV;

import app.util2.NetworkConfig;
import app.util2.TimeUtils;
import app.util2.Refreshable;
import app.util2.ApiCallback;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.net.RewardHelper;
import app.drama.listener.DramaCallbacks;
import app.drama.listener.DramaListener;
import app.event.SessionOptions;
import app.event.Tag;
import app.event.Record;
import app.event.Title;
import app.event.LoginState;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RlRecommendDramaFragment extends BaseFragment implements Refreshable {
    private View rootView;
    /**
     * Page length sent to the server; a page shorter than this ends load-more.
     */
    private int pageSize = 10;
    private RecyclerView recyclerView;
    private RlRecommendVideoAdapter videoAdapter;
    private ViewPagerLayoutManager layoutManager;
    /**
     * Adapter index of the item treated as playing; reset to 0 whenever the list is replaced.
     */
    private int currentPosition = 0;
    /**
     * 1 when the last scroll moved to a higher index, 2 otherwise; used in the
     * "scroll_1"/"scroll_2" event name.
     */
    private int scrollDirection = 1;
    /**
     * View whose player is currently driven by the fragment; every switch pauses the previous one
     * first.
     */
    private RlRecomendVideoItemView currentItemView;
    private View guideView;
    private boolean isLoading = false;
    private SwipeRefreshLayout refreshLayout;
    private long lastActionTime = 0;
    /**
     * Consumed by the next resumePlayback and also passed to stopPlayback in onStop.
     */
    private boolean skipResume;// set when an episode finished, so the next resume does not restart playback
    private GMDrawAd drawAd;//穿山甲的
    /**
     * The single scheduled auto-open of the player; null when nothing is pending, and cleared by
     * taps and page changes so it cannot fire for an item the user left.
     */
    private Runnable pendingPlayRunnable;
    /**
     * Kept so the "next episode" toast can be cancelled when the user acts before it expires.
     */
    private Toast toast;
    private RewardMainCoverView coverView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load replaces the list and runs after onCreateView has created the adapter and
        // refresh layout that the callback touches.
        requestDramas(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rl_drama_recommend, container, false);
        coverView = rootView.findViewById(R.id.cover);
        coverView.setCanUnlock(false);
        coverView.setScene("dramaFeed");
        coverView.setFloatButtonsBottom(220);
        guideView = rootView.findViewById(R.id.guide);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores 1 under drama_guide when the guide is dismissed; commit writes it before
                // the guide is hidden.
                MMKV.defaultMMKV(2, null).putInt("drama_guide", 1).commit();
                guideView.setVisibility(View.GONE);
            }
        });
        refreshLayout = rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView = rootView.findViewById(R.id.dramas);
        // The scroll listener below treats the last completely visible item in this layout as the
        // current page.
        layoutManager = new ViewPagerLayoutManager(getContext(), RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this fragment so that binding position 0 can start playback through
        // setCurrentItem.
        videoAdapter = new RlRecommendVideoAdapter(getContext(), this);
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.setFooterViewAsFlow(true);
        videoAdapter.getLoadMoreModule().setEnableLoadMore(true);
        videoAdapter.setFooterWithEmptyEnable(true);
        videoAdapter.setHeaderWithEmptyEnable(true);

        // Lets load-more trigger even when the loaded items do not fill the list.
        videoAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        videoAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> {
            loadMore();
        });
        videoAdapter.addChildClickViewIds(R.id.addFollow, R.id.button);
        videoAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DramaItem item = (DramaItem) adapter.getData().get(position);
                if (item == null) {
                    return;
                }

                if (view.getId() == R.id.button) {
                    report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(item)));
                    if (getContext() != null) {
                        Intent intent = new Intent(getContext(), RongLiangDramaPlayerActivity.class);
                        intent.putExtra("drama", item);
                        // The player receives the item's pos plus 2, the same offset openPlayer
                        // uses; for example, pos 0 is sent as 2.
                        intent.putExtra("pos", (item.pos + 2));
                        startActivity(intent);
                        // Cancels a pending auto-open so that a manual tap during the two-second
                        // countdown does not launch a second player.
                        if (pendingPlayRunnable != null) {
                            rootView.removeCallbacks(pendingPlayRunnable);
                            pendingPlayRunnable = null;
                        }
                        dismissToast();
                    }
                } else if (view.getId() == R.id.addFollow) {
                    // Without a base login, the fragment posts a SessionOptions(false) event and
                    // sends no request.
                    if (!AppServer.hasBaseLogged()) {
                        EventBus.getDefault().post(new SessionOptions(false));
                        return;
                    }

                    final ReadTimerBackend apiService = NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class);
                    // Sends pos plus 1 as a string (pos 3 becomes "4"); a success only shows a
                    // toast, and a failure is ignored.
                    apiService.like(item.src, item.id + "", (item.pos + 1) + "", item.title).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            ToastUtils.show(getActivity(), "已将本剧集加入最近观看列表");
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {

                        }
                    });
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only acts once scrolling has settled, so intermediate positions during a fling
                // are neither reported nor played.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItemPos = layoutManager.findLastCompletelyVisibleItemPosition();
                    ArrayList<DramaItem> dramaItems = (ArrayList<DramaItem>) videoAdapter.getData();
                    // Requires an index within the data and different from the current one;
                    // findLastCompletelyVisibleItemPosition returns -1 when no item is fully
                    // visible.
                    if (lastVisibleItemPos >= 0 && lastVisibleItemPos < dramaItems.size() && lastVisibleItemPos != currentPosition) {
                        if (lastVisibleItemPos > currentPosition) {
                            scrollDirection = 1;
                        } else {
                            scrollDirection = 2;
                        }
                        // The left item is reported only when currentPosition is still within the
                        // list.
                        if (currentPosition >= 0 && currentPosition < dramaItems.size()) {
                            DramaItem dramaItem = dramaItems.get(currentPosition);
                            report("scroll_" + scrollDirection, "videoId" + dramaItem.id, null);
                        }
                        currentPosition = lastVisibleItemPos;
                        // findViewByPosition can return null; setCurrentItem then only pauses the
                        // old view and keeps it as current.
                        setCurrentItem((RlRecomendVideoItemView) layoutManager.findViewByPosition(currentPosition), false, null);
                        // A page change abandons any countdown to the previous item's player.
                        if (pendingPlayRunnable != null) {
                            rootView.removeCallbacks(pendingPlayRunnable);
                            pendingPlayRunnable = null;
                        }
                        dismissToast();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Shows the toast, reports completion, notifies the backend (the result is ignored) and then
     * opens the player for the same item after 2000 ms.
     */
    private void showCompletionAndAutoPlay(final DramaItem item) {
        dismissToast();
        toast = ToastUtils.show(getActivity(), "即将播放下一集");
        report("completed", "drama", item.toMap());
        final ReadTimerBackend apiService = NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class);
        apiService.dramaVideoCompleted(item.src, item.id, item.pos, item.totalOfEpisodes, item.title, item.id, "feed", item.scene).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });

        // Only one auto-open is queued at a time; another completion within the two seconds
        // repeats the toast and reports but does not reschedule.
        if (pendingPlayRunnable == null) {
            pendingPlayRunnable = () -> {
                // Clears the field before opening so that a later completion can schedule again.
                pendingPlayRunnable = null;
                openPlayer(item);
            };
            rootView.postDelayed(pendingPlayRunnable, 2000);
        }
    }

    private void dismissToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private void openPlayer(DramaItem item) {
        // Does nothing once the fragment is detached and has no context.
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), RongLiangDramaPlayerActivity.class);
            intent.putExtra("drama", item);
            intent.putExtra("pos", (item.pos + 2));
            startActivity(intent);
            dismissToast();
        }
    }

    @Override
    public void refresh() {
        // Jumps to the top, shows the spinner, refreshes the cover and reloads in replace mode;
        // the spinner is stopped in either request callback.
        recyclerView.scrollToPosition(0);
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
        coverView.refresh();
        requestDramas(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoAdapter != null) {
            // The adapter keeps the ExoPlayer instances created for its item views, so they are
            // released with the fragment.
            videoAdapter.releasePlayers();
        }
    }

    private void loadMore() {
        requestDramas(false);
    }

    // true replaces the list from the start, false appends after the last loaded item
    private void requestDramas(boolean advertOn) {
        // When appending, the offset is the last loaded index, so with 10 items loaded the request
        // uses 9; replace mode always uses 0.
        int index = 0;
        if (!advertOn) {
            if (videoAdapter != null && videoAdapter.getData() != null && videoAdapter.getData().size() > 0) {
                index = videoAdapter.getData().size() - 1;
            }
        }

        final ReadTimerBackend apiService = NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class);
        apiService.getRongliangDramasDetail("0", index, pageSize).enqueue(new ApiCallback<RongLiangDetailListModel>(getActivity()) {
            @Override
            public void onResponse(Call<RongLiangDetailListModel> call, Response<RongLiangDetailListModel> response) {
                // The spinner stops for every response, including empty bodies.
                refreshLayout.setRefreshing(false);
                if (response == null || response.body() == null) {
                    videoAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }

                RongLiangDetailListModel result = response.body();
                if (result.items != null && result.items.size() > 0) {
                    // Copies the page-level rewardPd onto each item so that every item carries it
                    // on its own.
                    for (DramaItem item : result.items) {
                        item.rewardPd = result.rewardPd;
                    }
                }

                // An empty page ends load-more and leaves the current list untouched, even during
                // a refresh.
                if (result.items == null || result.items.size() == 0) {
                    videoAdapter.getLoadMoreModule().loadMoreEnd();
                    return;
                }

                if (advertOn) {
                    // The playing view is stopped before the data is swapped, because the list
                    // restarts at index 0.
                    if (currentItemView != null) {
                        currentItemView.stopPlayback(false);
                    }
                    videoAdapter.setList(result.items);
                    currentPosition = 0;
                    recyclerView.scrollToPosition(0);
                    videoAdapter.getLoadMoreModule().loadMoreComplete();
                } else {
                    videoAdapter.addData(result.items);
                    // For example, 7 items against a pageSize of 10 means nothing is left, so
                    // load-more ends; exactly 10 keeps it open.
                    if (result.items.size() < pageSize) {
                        videoAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        videoAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            }

            @Override
            public void onFailure(Call<RongLiangDetailListModel> call, Throwable t) {
                // Marks load-more failed and stops the spinner; the list stays as it was.
                videoAdapter.getLoadMoreModule().loadMoreFail();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Pauses the old view first, so it stops even if the switch is then abandoned. It then adopts
     * the new view, attaches the drama listener and starts playback.
     */
    public void setCurrentItem(RlRecomendVideoItemView view, boolean begin, DramaItem dramaItem) {
        if (currentItemView != null) {
            currentItemView.pausePlayback(false);
        }
        // Assumes the fragment's context is an Activity; a finishing activity gets no new
        // playback.
        if (((Activity) getContext()).isFinishing()) {
            return;
        }
        if (view == null) {
            return;
        }
        currentItemView = view;
        currentItemView.setVideoPlayListener(new DramaListener(){
            @Override
            public void onDramaStarted(DramaItem item) {
                // The duration is a decimal string in seconds, truncated toward zero; "95.7"
                // becomes 95 and is posted as 95000 ms.
                int seconds = (int) Float.parseFloat(item.duration);
                report("view", "rldrama", item.toMap());
                EventBus.getDefault().post(new Record("", "rLdramaFeed", new Gson().toJson(item), item.id, seconds * 1000));
            }

            @Override
            public void onDramaFinished(DramaItem item) {
                EventBus.getDefault().post(new Tag(item.id));
            }

            @Override
            public void onDramaLiked(DramaItem item) {
                // Reports the stop, flushes pending reports and uploads ad records before the
                // auto-open begins.
                report("stopplay", "rldrama", item.toMap());
                Reporter.flush();
                RewardHelper.uploadAdRecords(getActivity());
                // Set so that the visibility change caused by opening the player does not restart
                // feed playback.
                skipResume = true;
                showCompletionAndAutoPlay(item);
            }

            @Override
            public void onDramaUnlocked(DramaItem item) {
                EventBus.getDefault().post(new Title(item.id));
            }

            @Override
            public void onDramaSelected(DramaItem item) {
            }

            @Override
            public void onDramaPaused(DramaItem item) {
                // Forwards the pause to DramaCallbacks along with this listener.
                DramaCallbacks.dispatchDramaEvent(this, item);
            }
        });

        currentItemView.startPlayback(false);
    }

    @Override
    public void onInvisible() {
        pausePlayback();
    }

    private void pausePlayback() {
        if (currentItemView != null) {
            currentItemView.pausePlayback(false);
        }
        // The ad is paused only while its express view is attached to a window.
        if (drawAd != null && drawAd.getExpressView() != null && drawAd.getExpressView().isAttachedToWindow()) {
            drawAd.onPause();
        }
    }

    @Override
    public void onVisible() {
        resumePlayback();
    }

    private void resumePlayback() {
        // The flag is consumed once: the first resume after a completion skips status bar, cover,
        // playback and the feed event, and later resumes behave normally.
        if (skipResume) {
            skipResume = false;
        } else {
            applyStatusBar();
            coverView.refresh();
            if (currentItemView != null) {
                currentItemView.startPlayback(false);
            }
            if (drawAd != null && drawAd.getExpressView() != null && drawAd.getExpressView().isAttachedToWindow()) {
                drawAd.resume();
            }
            postFeedEvent();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (currentItemView != null) {
            // Passes skipResume, which tells stopPlayback whether the stop followed a completion.
            currentItemView.stopPlayback(skipResume);
        }
    }

    @Override
    public void onLogin(LoginState loginState) {
        super.onLogin(loginState);
        coverView.refresh();
    }

    public void applyStatusBar() {
        // A hidden fragment leaves the status bar to whichever screen is shown.
        if (isHidden()) {
            return;
        }

        StatusBarUtils.setLightMode(getActivity(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginState loginState) {
        // Only logged-in events post the feed record.
        if (loginState.isLoggedIn()) {
            postFeedEvent();
        }
    }

    public void postFeedEvent() {
        // Posts a dramaFeed record with 60 * 1000 = 60000 ms and empty ids.
        EventBus.getDefault().post(new Record("", "dramaFeed", "", "", 60 * 1000));
    }

    @Override
    public void report(String eventName, String eventType, Map<String, String> map) {
        // Every event is tagged with this class name and spans from the BaseFragment startTime to
        // now.
        Reporter.report("RlRecommendDramaFragment", "", startTime, TimeUtils.now(), eventName, eventType, map);
    }
}
