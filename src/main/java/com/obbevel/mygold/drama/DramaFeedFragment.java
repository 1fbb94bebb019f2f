/*
 * Drives a vertically paged feed of dramas, one item per screen. Pages of DramaItem are fetched
 * from ReadTimerBackend, resolved through DramaDetailLoader and handed to DramaFeedAdapter, whose
 * load-more callback requests the next page. Each time paging settles, the first visible row
 * becomes the current item and gets a player chosen by its src value, "tt", "ks" or "api", after
 * the previous player is torn down. Visibility changes pause or resume that player, fully visible
 * rows are reported with a 30-second repeat window, and a finished item schedules opening the
 * drama screen after two seconds. currentPlayer, currentContainer and pendingRunnable are shared
 * state that these paths read and replace.
 */
package com.obbevel.mygold.drama;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.DPDramaDetailConfig;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDramaDetailParams;
import com.bytedance.sdk.dp.IDPDramaListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsTubePage;
import com.kwad.sdk.api.tube.KSTubeChannelData;
import com.kwad.sdk.api.tube.request.KSTubeResult;
import com.sigmob.sdk.R;
import com.obbevel.mygold.databinding.FragmentTtDramaFeedBinding;
import com.obbevel.mygold.drama.rongliang.RlRecomendVideoItemView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.mmkv.MMKV;

import app.util2.ViewVisibility;
import app.util2.ActivityUtils;
import app.util2.NetworkConfig;
import app.util2.AdManager;
import app.util2.DialogHelper;
import app.util2.Refreshable;
import app.util2.ApiCallback;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;
import app.net.RewardHelper;
import app.drama.DramaDetailLoader;
import app.drama.DramaNavigator;
import app.drama.listener.DramaListener;
import app.event.SessionOptions;
import app.event.UserProfile;
import app.event.Tag;
import app.event.Record;
import app.event.Title;
import app.event.LoginState;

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

/**
 * ViewClickable routes the guide tap to onClick, and Refreshable exposes refresh for a full reload
 * from offset 0.
 */
public class DramaFeedFragment extends BaseFragment implements ViewClickable, Refreshable {
    public FragmentTtDramaFeedBinding binding;
    /**
     * Pages vertically, one row per screen; its onPageSettled callback is what switches the
     * current player.
     */
    public ViewPagerLayoutManager layoutManager;
    public DramaFeedAdapter adapter;
    /**
     * Created in onViewCreated; resolves raw feed items before they reach the adapter and issues
     * the ks drama requests.
     */
    public DramaDetailLoader dramaLoader;
    /**
     * Container that last received a tt or ks player fragment; updateCurrentItem empties it before
     * a non-api item is played.
     */
    public FrameLayout currentContainer;
    /**
     * Assigned only in the tt player's onDPVideoPlay; updateCurrentItem skips creating a new
     * player when the settled item has the same src and id as this one.
     */
    public DramaItem currentItem;
    /**
     * True until a load's first page is applied; while set, fetchDramaFeed starts at offset 0 and
     * results replace the list instead of being appended.
     */
    public boolean firstLoad = true;
    /**
     * Items requested per page, and the step by which offset advances.
     */
    public final int pageSize = 4;
    public boolean pendingLoad = false;

    /**
     * Delayed task that opens a finished item's drama screen; non-null means one is already
     * queued.
     */
    public Runnable pendingRunnable;
    /**
     * Index of the first item of the last requested page: 0, 4, 8 and so on.
     */
    public int offset = 0;
    /**
     * Page object for the ks source; it is destroyed and replaced for each ks item, so at most one
     * stays alive.
     */
    public KsTubePage ksTubePage;
    /**
     * Holds an IDPWidget for tt items, a KsContentPage for ks items or the row's
     * RlRecomendVideoItemView for api items; teardown and pause or resume branch on its runtime
     * type.
     */
    public Object currentPlayer;

    /**
     * Maps src plus id to the last time the item was seen fully visible, which drives the
     * 30-second repeat window.
     */
    public HashMap<String, Long> playedTimes;
    /**
     * Keys that were fully visible at the previous check, so an item that stays on screen is not
     * reported again.
     */
    public HashMap<String, Long> visibleItems;

    @Override
    public void onLogin(LoginState event) {
        super.onLogin(event);
        // A login change reloads the feed from the first page.
        refresh();
    }

    @Override
    public void refresh() {
        // Resets paging so the response replaces the list; the spinner and float buttons are
        // touched only while the view exists, but the fetch runs regardless.
        firstLoad = true;
        if (binding != null) {
            binding.floatButtons.reset();
            binding.swipeRefreshLayout.setRefreshing(true);
        }
        fetchDramaFeed();
    }

    private void applyLoadedItems(List<DramaItem> items) {
        // On a first load the list is replaced and scrolled to the top. The player and visibility
        // checks are posted so they run after the RecyclerView has laid out the new rows, when
        // findFirstVisibleItemPosition can return them.
        if (firstLoad) {
            if (binding != null) {
                binding.recyclerView.scrollToPosition(0);
                adapter.setList(items);
                binding.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        DramaFeedFragment.this.updateCurrentItem();
                        DramaFeedFragment.this.checkItemVisibility();
                    }
                });
            }
        } else {
            // Later pages are appended and the load-more footer is released, so the next scroll to
            // the end can request again.
            adapter.addData(items);
            adapter.getLoadMoreModule().loadMoreComplete();
        }
        // Cleared on both branches, so the next fetchDramaFeed advances the offset.
        firstLoad = false;
    }

    public final void fetchDramaFeed() {
        // Loading waits until the ad manager is initialized. pendingLoad marks the deferred
        // request, and onInited retries it. The refresh indicator is cleared only while the view
        // exists.
        if (!AdManager.getInstance().isInited()) {
            if (binding != null) binding.swipeRefreshLayout.setRefreshing(false);
            pendingLoad = true;
            return;
        }
        pendingLoad = false;
        // Example: the first load requests offset 0, and each load-more then adds pageSize,
        // requesting 4, then 8. A missing adapter also restarts from 0.
        if (firstLoad || adapter == null) {
            offset = 0;
        } else {
            offset += pageSize;
        }
        ReadTimerBackend server = NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class);
        server.getDramaFeedList(offset, pageSize).enqueue(
          new ApiCallback<DramaFeedModel>(getActivity()) {
                @Override
                public void onFailure(Call<DramaFeedModel> call, Throwable t) {
                    if (binding != null) binding.swipeRefreshLayout.setRefreshing(false);
                    // A failed load-more rolls the offset back one page, floored at 0, so a retry
                    // asks for the same page: from 8 it returns to 4, and the next fetch requests
                    // 8 again.
                    if (!firstLoad) offset = Math.max(0, offset - pageSize);
                    if (adapter != null) adapter.getLoadMoreModule().loadMoreFail();
                }

                @Override
                public void onResponse(Call<DramaFeedModel> call, Response<DramaFeedModel> response) {
                    if (binding != null) {
                        binding.swipeRefreshLayout.setRefreshing(false);
                        binding.loadingView.setVisibility(View.GONE);
                    }
                    // The reward rate from each successful body is pushed to the adapter before
                    // the items are handled.
                    if (response.isSuccessful() && response.body() != null && adapter != null) {
                        DramaFeedModel data = response.body();
                        adapter.setRewardRate(data.rewardPd);
                        List<DramaItem> list = data.items;
                        if (list != null && list.size() > 0) {
                            applyDramaList(list);
                        } else {
                            // An empty first page clears the list; an empty page at any point ends
                            // load-more, so no further requests follow.
                            if (firstLoad) {
                                adapter.setList(null);
                            }
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    } else {
                        // An unsuccessful HTTP status or an empty body gets the same offset
                        // rollback as a network failure, but the footer is completed rather than
                        // marked failed.
                        if (!firstLoad) offset = Math.max(0, offset - pageSize);
                        if (adapter != null) adapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding lives between onCreateView and onDestroyView; most methods check it for null
        // because callbacks can arrive after the view is gone.
        binding = FragmentTtDramaFeedBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewClick(binding.guideView);
        binding.floatButtons.setExpanded(false);
        binding.floatButtons.setScene("dramaFeed");
        binding.floatButtons.setFloatButtonsBottom(220);
        binding.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh hides the spinner at once and reloads from the first page.
                if (binding != null) {
                    firstLoad = true;
                    binding.floatButtons.reset();
                    binding.swipeRefreshLayout.setRefreshing(false);
                    fetchDramaFeed();
                }
            }
        });
        adapter = new DramaFeedAdapter();
        layoutManager = new ViewPagerLayoutManager(getContext(), LinearLayoutManager.VERTICAL);
        layoutManager.setListener(new ViewPagerLayoutManager.PageChangeListener() {
            @Override
            public void onPageSettled(int position, boolean isNext) {
                // A settled swipe cancels any open queued by handleItemCompleted before it
                // switches to the newly visible item.
                if (pendingRunnable != null) {
                    binding.recyclerView.removeCallbacks(pendingRunnable);
                    pendingRunnable = null;
                }
                DramaFeedFragment.this.updateCurrentItem();
                DramaFeedFragment.this.checkItemVisibility();
            }

            @Override
            public void onPageDetach(boolean isNextDirection, int position) {
            }

            @Override
            public void onPageSelected() {
            }
        });
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        dramaLoader = new DramaDetailLoader();
        adapter.setFooterViewAsFlow(true);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);
        // Load-more fires even when the first page does not fill the screen, so a short first page
        // still triggers the next request.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchDramaFeed();
            }
        });

        // Only these two child views inside a row deliver clicks to the listener below.
        adapter.addChildClickViewIds(com.obbevel.jinmiao.R.id.addFollow, com.obbevel.jinmiao.R.id.button);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // getItemOrNull yields null for a stale position, which both branches check.
                DramaItem item = DramaFeedFragment.this.adapter.getItemOrNull(position);
                if (view.getId() == com.obbevel.jinmiao.R.id.button) {
                    if (item != null) {
                        // The tapped item is reported as JSON before the drama screen opens;
                        // opening is skipped when the fragment has no context.
                        report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(item)));
                        if (getContext() != null) openDramaActivity(item);
                    }
                } else if (view.getId() == com.obbevel.jinmiao.R.id.addFollow) {
                    // Without a base login the tap posts a SessionOptions event and does nothing
                    // else.
                    if (!AppServer.hasBaseLogged()) {
                        EventBus.getDefault().post(new SessionOptions(false));
                        return;
                    }
                    if (item != null) {
                        ReadTimerBackend server = NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class);
                        // Any HTTP response, including an error status, shows a toast saying the
                        // drama was added to the recently watched list; a network failure shows
                        // nothing.
                        server.like(item.src, "" + item.id, "1", item.title).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                ToastUtils.show(DramaFeedFragment.this.getActivity(), "已将本剧集加入最近观看列表");

                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                            }
                        });
                    }
                }
            }
        });

        // The first fetch runs here; if ads are not yet initialized it is deferred until onInited.
        fetchDramaFeed();
    }

    @Override
    public void onVisible() {
        reactivatePlayer();
    }

    @Override
    public void onInvisible() {
        deactivateCurrentPlayer();
    }

    public final void updateCurrentItem() {
        // Takes the first visible row as the current item; before any layout the position is
        // negative and nothing changes.
        if (layoutManager == null) return;
        int pos = layoutManager.findFirstVisibleItemPosition();
        if (pos < 0) return;
        pos = (pos >= adapter.getItemCount()) ? adapter.getItemCount() : pos;
        DramaItem item = adapter.getItemOrNull(pos);
        if (item == null) return;
        // An item with the same src and id as the current one means there is nothing to switch.
        if (currentItem != null && TextUtils.equals(item.src, currentItem.src) && TextUtils.equals(item.id, currentItem.id)) {
            return;
        }

        // The previous player is torn down by type: a tt widget's fragment is removed and the
        // widget destroyed, a ks page's fragment is removed, and an api view is only paused
        // because it belongs to its own row.
        if (currentPlayer != null) {
            if (currentPlayer instanceof IDPWidget) {
                IDPWidget widget = (IDPWidget) currentPlayer;
                removeChildFragment(widget.getFragment());
                widget.destroy();
            } else if (currentPlayer instanceof KsContentPage) {
                KsContentPage page = (KsContentPage) currentPlayer;
                removeChildFragment(page.getFragment());
            } else if (currentPlayer instanceof RlRecomendVideoItemView) {
                    ((RlRecomendVideoItemView) currentPlayer).pausePlayback(false);
            }
        }

        // The old container is emptied unless the new item is api, whose player is a view inside
        // its own row rather than a fragment placed in a container.
        if (currentContainer != null && !TextUtils.equals("api", item.src)) {
            currentContainer.removeAllViews();
        }
        playItemAtPosition(pos, item);
    }

    public final void reportVisibleItems() {
        if (adapter == null) return;
        if (adapter.getData().size() == 0) return;
        if (playedTimes == null) {
            playedTimes = new HashMap<>();
        }
        if (visibleItems == null) {
            visibleItems = new HashMap<>();
        }
        // Only rows at 100 percent visible height count; partly visible neighbours at the paging
        // edges are ignored.
        int minPos = layoutManager.findFirstVisibleItemPosition();
        int maxPos = layoutManager.findLastVisibleItemPosition();
        if (minPos >= 0 && maxPos >= 0) {
            HashMap<String, Long> currentVisibles = new HashMap<>();
            for (int i = minPos; i <= maxPos; i++) {
                View item = layoutManager.findViewByPosition(i);
                int percent = ViewVisibility.getVisibleHeightPercent(item);
                if (percent == 100) {
                    DramaItem video = adapter.getItemOrNull(i);
                    if (video == null) continue;
                    // The key is src concatenated with id: for example, tt and 123 give tt123.
                    String key = video.src + video.id;
                    long now = System.currentTimeMillis();
                    currentVisibles.put(key, now);
                    if (!visibleItems.containsKey(key)) {
                        // 上一次不在可见列表中，且从未曝光或距上次曝光已满30秒时才上报
                        if (!playedTimes.containsKey(key) ||
                                (playedTimes.get(key) == null || now - playedTimes.get(key) >= 30 * 1000)) {
                            // The item's map is reported with the row index as the first argument.
                            HashMap media = (HashMap) video.toMap();
                            report("" + i, "itemVisible", media);
                        }
                    }
                }
            }
            // The previous set is replaced by the current one, and every fully visible key gets
            // the current time in playedTimes, so the 30-second window runs from the last check
            // that saw the item. Example: seen at 0s, scrolled away and back at 20s, it is not
            // reported; back at 45s, it is.
            visibleItems.clear();
            visibleItems.putAll(currentVisibles);
            if (visibleItems.size() > 0) {
                playedTimes.putAll(visibleItems);
            }
        }
    }

    public final void reactivatePlayer() {
        if (binding == null) return;
        // Coming back on screen resets the status bar mode and float buttons before playback
        // resumes.
        StatusBarUtils.setLightMode(getActivity(), false);
        binding.floatButtons.reset();
        setPlayerActive(true);
    }

    public final void deactivateCurrentPlayer() {
        setPlayerActive(false);
    }

    public final void setPlayerActive(boolean active) {
        if (currentPlayer == null) {
            return;
        }
        // tt playback is paused and resumed by hiding and showing its child fragment, ks pages get
        // no action here, and api views start or pause directly.
        if (currentPlayer instanceof IDPWidget) {
            IDPWidget widget = (IDPWidget) currentPlayer;
            Fragment fragment = widget.getFragment();
            if (active) {
                showChildFragment(fragment);
            } else {
                hideChildFragment(fragment);
            }
        } else if (currentPlayer instanceof KsContentPage) {
        } else if (currentPlayer instanceof RlRecomendVideoItemView) {
            RlRecomendVideoItemView video = (RlRecomendVideoItemView) currentPlayer;
            if (active)
                video.startPlayback(false);
            else
                video.pausePlayback(false);
        }
    }

    public final void applyDramaList(List<DramaItem> list) {
        if (list == null || list.isEmpty() || adapter == null) {
            adapter.setList(null);
            firstLoad = false;
            return;
        }
        // Non-empty lists go through dramaLoader, and applyLoadedItems receives the resolved items
        // in its callback.
        dramaLoader.loadDramas(list, items -> applyLoadedItems(items));
    }

    public final void playItemAtPosition(int pos, DramaItem item) {
        if (item == null) return;
        // A switch on a String throws NullPointerException when src is null; an src other than the
        // three cases plays nothing.
        switch (item.src) {
            case "tt": {
                // tt and ks rows host a fragment in their container view, while api rows provide
                // their own video view.
                FrameLayout container = (FrameLayout) adapter.getViewByPosition(pos, R.id.container);
                attachTtPlayer(container, item);
                break;
            }
            case "ks": {
                FrameLayout container = (FrameLayout) adapter.getViewByPosition(pos, R.id.container);
                attachKsPlayer(container, item);
                break;
            }
            case "api": {
                RlRecomendVideoItemView container = (RlRecomendVideoItemView) adapter.getViewByPosition(pos, com.obbevel.jinmiao.R.id.video_view);
                attachApiPlayer(container, item);
                break;
            }
        }
    }

    public final void checkItemVisibility() {
        // Visibility reports are suppressed while the activity has a dialog record.
        if (binding == null || layoutManager == null) return;
        if (DialogHelper.hasDialogRecord(getActivity())) return;
        reportVisibleItems();
    }

    public final void attachApiPlayer(RlRecomendVideoItemView container, DramaItem item) {
        // The row's own view becomes the current player, and the listener below maps its callbacks
        // to reports and events.
        currentPlayer = container;
        ((RlRecomendVideoItemView) currentPlayer).setVideoPlayListener(new DramaListener() {
            @Override
            public void onDramaSelected(DramaItem item1) {
            }

            @Override
            public void onDramaPaused(DramaItem item1) {
            }

            @Override
            public void onDramaStarted(DramaItem item1) {
                // duration is parsed as a float and truncated, so 12.7 becomes 12, then multiplied
                // by 1000 for the Record event.
                int duration = (int) Float.parseFloat(item1.duration);
                report("view", "drama", item1.toMap());
                EventBus.getDefault().post(new Record("", "rLdramaFeed", new Gson().toJson(item1), item1.id, duration * 1000));
            }

            @Override
            public void onDramaFinished(DramaItem item1) {
                // This callback posts a Tag event and reports a pause.
                EventBus.getDefault().post(new Tag(item1.id));
                report("pause", "drama", item1.toMap());
            }

            @Override
            public void onDramaLiked(DramaItem item1) {
                // This callback reports completion, flushes queued reports, uploads ad records and
                // then runs the completion handling that schedules the next open.
                if (item1 != null) {
                    report("complete", "drama", item1.toMap());
                }
                Reporter.flush();
                RewardHelper.uploadAdRecords(getActivity());
                handleItemCompleted(item1);
            }

            @Override
            public void onDramaUnlocked(DramaItem item1) {
                // Unlocking posts a Title event and reports a resume.
                EventBus.getDefault().post(new Title(item1.id));
                report("resume", "drama", item1.toMap());
            }
        });
        ((RlRecomendVideoItemView) currentPlayer).startPlayback(false);
    }

    public final void attachKsPlayer(FrameLayout container, DramaItem item) {
        if (dramaLoader == null) return;
        if (item == null) return;
        final DramaItem dramaItem = item;
        List<Long> ids = new ArrayList<>();
        // item.id must parse as a long; the request carries only this one id.
        ids.add(Long.valueOf(item.id));

        // Any previous page object is destroyed first, leaving at most one ks page alive.
        if (ksTubePage != null) {
            ksTubePage.destroy();
            ksTubePage = null;
        }

        // The result arrives through the callback; a null page means no request is pending, so no
        // listener is set.
        ksTubePage = dramaLoader.requestKsDramas(ids, result -> attachKsTubeContent(container, result));

        if (ksTubePage == null) {
            return;
        }
        ksTubePage.setVideoListener(new KsContentPage.VideoListener() {

            @Override
            public void onVideoPlayCompleted(KsContentPage.ContentItem contentItem) {
                if (dramaItem != null) {
                    report("completed", "drama", dramaItem.toMap());
                }
                // Completion handling runs only when the finished content carries tube data,
                // though the report is sent either way.
                KSTubeChannelData item = contentItem.tubeData;
                if (item == null) return;
                handleItemCompleted(dramaItem);
            }

            @Override
            public void onVideoPlayError(KsContentPage.ContentItem contentItem, int i, int i1) {
                if (dramaItem != null) {
                    report("error", "drama", dramaItem.toMap());
                }
            }

            @Override
            public void onVideoPlayPaused(KsContentPage.ContentItem contentItem) {
                if (dramaItem != null) {
                    report("pause", "drama", dramaItem.toMap());
                }
            }

            @Override
            public void onVideoPlayResume(KsContentPage.ContentItem contentItem) {
                if (dramaItem != null) {
                    report("resume", "drama", dramaItem.toMap());
                }
            }

            @Override
            public void onVideoPlayStart(KsContentPage.ContentItem contentItem) {
                if (dramaItem != null) {
                    report("view", "drama", dramaItem.toMap());
                }
            }
        });
    }

    private void attachKsTubeContent(@NonNull FrameLayout container, KSTubeResult result) {
        if (ksTubePage == null) return;
        // Only the first result is used; it starts from episode 1 with setAddSubEnable turned off.
        if (result == null || result.tubeList.size() <= 0 || result.tubeList.get(0) == null) return;
        KSTubeChannelData item = result.tubeList.get(0);
        item.setWatchEpisodeNum(1);
        KsContentPage page = ksTubePage.loadTubeContentPage(item);
        page.setAddSubEnable(false);
        final Fragment fragment = page.getFragment();
        if (fragment == null) return;
        if (container == null) return;
        container.removeAllViews();
        // The fragment is added on a later frame, but currentPlayer and currentContainer are
        // updated at once, so teardown finds this page even before it is attached.
        container.post(new Runnable() {
            @Override
            public void run() {
                attachPageFragment(container, fragment);
            }
        });
        currentPlayer = page;
        currentContainer = container;
    }

    private void attachPageFragment(@NonNull FrameLayout container, Fragment fragment) {
        // Adds the fragment only if the activity is alive and the container is still attached to a
        // window; otherwise the attach is dropped without retry.
        if (ActivityUtils.isAlive(getActivity()) && container != null) {
            if (container.isAttachedToWindow()) {
                addChildFragment(fragment, container.getId());
            }
        }
    }

    private void attachWidgetFragment(@NonNull FrameLayout container, Fragment fragment) {
        // Same guard as attachPageFragment, applied to tt widget fragments.
        if (ActivityUtils.isAlive(getActivity()) && container != null) {
            if (container.isAttachedToWindow()) {
                addChildFragment(fragment, container.getId());
            }
        }
    }

    public final void openDramaActivity(DramaItem item) {
        // Opens the drama screen for the item with a fixed argument of 2.
        DramaNavigator.openDrama(
                getContext(),
                item,
                2);
    }

    public final void attachTtPlayer(FrameLayout container, DramaItem item) {
        final DramaItem dramaItem = item;
        DPDramaDetailConfig detailConfig = DPDramaDetailConfig.obtain("specific");
        detailConfig.freeSet(1);
        detailConfig.bottomOffset(0);
        detailConfig.hideLeftTopTips(true, null);
        detailConfig.listener(new IDPDramaListener() {
            // 只放行当前集和第一集
            @Override
            public boolean isNeedBlock(DPDrama drama, int index, @Nullable Map<String, Object> extraInfo) {
                // Example: with drama.index 5, index 3 is blocked while 1 and 5 play.
                return index != drama.index && index != 1;
            }

            @Override
            public void onDPVideoPlay(Map<String, Object> map) {
                super.onDPVideoPlay(map);
                // Playback start marks this item as current and posts a Record whose duration is
                // video_duration times 1000, or 0 when the value is missing or not an integer.
                currentItem = dramaItem;
                Object durationValue = map.get("video_duration");
                int duration = 0;
                if (durationValue != null) {
                    try {
                        duration = Integer.parseInt(durationValue.toString());
                    } catch (Exception ex) {
                    }
                }
                Object id = map.get("group_id");
                EventBus.getDefault().post(new Record("", "dramaFeed", new Gson().toJson(map), id.toString(), duration * 1000));
                try {
                    if (dramaItem != null) {
                        report("view", "drama", dramaItem.toMap());
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onDPVideoOver(Map<String, Object> map) {
                try {
                    String groupid = map.get("group_id").toString();
                    int duration = Integer.valueOf(map.get("duration").toString());
                    int percent = Integer.valueOf(map.get("percent").toString());
                    // The playback position is the watched percent of duration with integer
                    // division: percent 40 of duration 90 gives 36, and percent 33 of 10 gives 3.
                    // Any missing or non-numeric field aborts the report without notice.
                    int pos = percent * duration / 100;
                    report("stopplay", "drama", ImmutableMap.of("key", Strings.nullToEmpty(groupid),
                            "src", Strings.nullToEmpty(groupid),
                            "rid", Strings.nullToEmpty(""),
                            "pos", Long.toString(pos),
                            "duration", Long.toString(duration),
                            "dramaId", "" + map.get("drama_id"),
                            "dramaPos", "" + map.get("index")
                    ));

                    // Reports are flushed and ad records uploaded after each stop.
                    Reporter.flush();
                    RewardHelper.uploadAdRecords(getActivity());
                } catch (Exception ex) {
                }
            }

            @Override
            public void onDPPageChange(int position, Map<String, Object> map) {
            }

            @Override
            public void onDPVideoCompletion(Map<String, Object> map) {
                super.onDPVideoCompletion(map);
                if (dramaItem != null) {
                    report("completed", "drama", dramaItem.toMap());
                }
                handleItemCompleted(dramaItem);
                // After completion the tt fragment is hidden while the delayed open is pending.
                deactivateCurrentPlayer();
            }

            @Override
            public void onDPVideoPause(Map<String, Object> map) {
                Object id = map.get("group_id");
                if (dramaItem != null) {
                    report("pause", "drama", dramaItem.toMap());
                }
                // Pause and continue post Tag and Title events keyed by the group id from the map.
                EventBus.getDefault().post(new Tag(id.toString()));
            }

            @Override
            public void onDPVideoContinue(Map<String, Object> map) {
                Object id = map.get("group_id");
                if (dramaItem != null) {
                    report("resume", "drama", dramaItem.toMap());
                }
                EventBus.getDefault().post(new Title(id.toString()));
            }
        });
        DPWidgetDramaDetailParams data = DPWidgetDramaDetailParams.obtain();
        // The detail widget is built for item.id, which must be numeric, and starts at episode 1.
        data.id(Long.parseLong(item.id));
        data.index(1);
        data.detailConfig(detailConfig);
        IDPWidget widget = DPSdk.factory().createDramaDetail(data);
        final Fragment fragment = widget.getFragment();
        if (fragment == null) return;
        if (container == null) return;
        container.removeAllViews();
        container.post(new Runnable() {
            @Override
            public void run() {
                attachWidgetFragment(container, fragment);
            }
        });
        currentPlayer = widget;
        currentContainer = container;
    }

    public final void handleItemCompleted(DramaItem item) {
        // Shows a next-episode toast and reports completion with the item's episode and scene
        // fields; the server's answer is ignored.
        ToastUtils.show(getActivity(), "即将播放下一集");
        ReadTimerBackend server = NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class);
        server.dramaVideoCompleted(item.src, "" + item.id, item.pos, item.totalOfEpisodes, item.title, item.type, "feed", item.scene).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });

        // While pendingRunnable is non-null, later completions schedule nothing. onPageSettled and
        // onDestroyView clear it.
        if (pendingRunnable != null) return;
        pendingRunnable = () -> {
            pendingRunnable = null;
            openItem(item);
        };
        if (binding != null) {
            // The open fires after 2000 ms unless a page swipe or view destruction removes it
            // first.
            binding.recyclerView.postDelayed(pendingRunnable, 2000);
        }
    }

    private void openItem(DramaItem item) {
        openDramaActivity(item);
    }

    @Override
    public void onClick(View view) {
        if (binding == null) return;
        if (view == binding.guideView) {
            // Dismissing the guide stores drama_guide as 1 with a synchronous commit and hides the
            // guide.
            MMKV.defaultMMKV(2, null).putInt("drama_guide", 1).commit();
            binding.guideView.setVisibility(View.GONE);
        }
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queued open must be removed while the RecyclerView is still reachable, so this runs
        // before binding is cleared.
        if (binding != null && pendingRunnable != null) {
            binding.recyclerView.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Players held by the adapter are released only when the fragment itself is destroyed, not
        // with its view.
        if (adapter != null) adapter.releasePlayers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(UserProfile profile) {
        // Delivered on the main thread; every UserProfile event checks the flag, so a later event
        // still triggers a fetch that is still deferred.
        if (pendingLoad) {
            fetchDramaFeed();
        }
    }
}
