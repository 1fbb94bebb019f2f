/*
 * Builds a short-drama home screen: a header with a watch-history strip and a row of type tabs,
 * above a drama list that grows through the adapter's load-more footer and shows an estimated
 * reward on each card. Loading starts when the footer is put into its loading state, which runs
 * requestDramas; that method fetches the server's GetDramasRes when a refresh is pending and then
 * hands off to loadDramaList. loadDramaList first shows the server's "all" list in batches, then
 * pages through the drama loader for the selected type. The flags refreshPending, reloadDramas and
 * historyLoaded, the counters page and listOffset, and the two info maps keyed by (src, id) hold
 * the paging state between these calls. Resume, unhide, pull-to-refresh, type clicks and the init
 * event each set the flags and restart loading.
 */
package com.obbevel.mygold.drama;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.drama.DramaLoader;
import app.drama.DramaNavigator;
import app.event.LoginState;
import app.event.PageLink;
import app.event.Record;
import app.event.ResultCode;
import app.event.RetryPolicy;
import app.event.SessionOptions;
import app.event.ErrorCode;
import app.event.UserProfile;
import app.util2.AdManager;
import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;

import com.bytedance.sdk.dp.IDPDramaListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.kwad.sdk.api.tube.KSTubeChannelData;
import com.kwad.sdk.api.tube.log.KSTubeLog;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.message.DramaUnlockMessage;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import com.bumptech.glide.Glide;



import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Longs;
import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DramaFragmentV2 extends BaseFragment implements Refreshable {
    /**
     * Sets grid gaps so that each column shares the horizontal spacing equally, while the
     * adapter's header at adapter position 0 gets no offset at all.
     */
    public static class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final String tag = "GridSpaceItemDecoration";

        public int spanCount;
        public int topSpacing;
        public int spacing;

        public GridSpaceItemDecoration(int spanCount, int topSpacing, int spacing) {
            this.spanCount = spanCount;
            this.topSpacing = topSpacing;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The position is shifted to count from 1, so the header is 1 and the first drama is
            // 2.
            int position = parent.getChildAdapterPosition(view) + 1;
            int columnCount = spanCount;
            if (position == 1) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                return;
            }

            // Worked example with spanCount 2 and spacing 8: position 2 gives column 0, left 0 and
            // right 8 - 8/2 = 4; position 3 gives column 1, left 4 and right 8 - 16/2 = 0, so the
            // gap between the two cards is 4 + 4 = 8.
            int column = position % columnCount;
            int spacing = this.spacing;
            outRect.left = column * spacing / columnCount;

            outRect.right = spacing - (column + 1) * spacing / columnCount;
            // With two columns, positions 2 and 3 (the first row of dramas) fail the check and get
            // no top gap; every later row, from position 4 on, gets topSpacing.
            if (position >= columnCount && position > 3) {
                outRect.top = topSpacing;
            }
        }
    }

    /**
     * Holds the last successful getDramas response, with its types, history, all list and
     * per-episode reward rate; it stays null until the first successful call.
     */
    public ReadTimerBackend.GetDramasRes dramasRes;
    public RewardMainCoverView coverView;
    /**
     * Typed as LinearLayoutManager because GridLayoutManager extends it, so updatePreviewItem can
     * read the first visible position in both list and grid modes.
     */
    public LinearLayoutManager layoutManager;

    /**
     * Binds the horizontal history strip; each card shows the saved episode position from
     * historyDramaInfos.
     */
    public class HistoryItemAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> {
        public HistoryItemAdapter(@Nullable List<DramaItem> list) {
            super(R.layout.drama_history_item, list);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, DramaItem item) {
            // Items from the "ks" source report a view log with page type 5 when the loader
            // exposes a tube page; a non-numeric id would make parseLong throw here.
            if ("ks".equals(item.src) && tubeService.getTubePage() != null) {
                tubeService.getTubePage().reportKSTubeLog(KSTubeLog.obtain()
                        .setTubePageType(5)
                        .setKsTubeChannelData(KSTubeChannelData.obtain()
                                .setTubeId(Long.parseLong(item.id))
                                .setTubeName(item.title)
                                .setAuthorName(item.scriptAuthor)
                                .setAuthorId(item.scriptAuthorId))
                );
            }
            holder.setText(R.id.title, item.title);
            // A status of 0 picks the finished label with the episode total; any other status
            // picks the "updated to" label.
            if (item.status == 0) {
                holder.setText(R.id.desc, "已完结共" + item.totalOfEpisodes + "集");
            } else {
                holder.setText(R.id.desc, "更新至" + item.totalOfEpisodes + "集");
            }

            // The position text is cleared first because holders are reused, so a stale "watched
            // to episode N" from another item cannot stay on the card.
            holder.setText(R.id.lastPos, "");
            if (historyDramaInfos != null) {
                ReadTimerBackend.DramaInfo x = historyDramaInfos.get(Pair.create(item.src, item.id));
                if (x != null) {
                    // A saved position of 0 or less is treated as not started and leaves the text
                    // blank.
                    if (x.pos > 0) {
                        holder.setText(R.id.lastPos, ("观看到第" + x.pos + "集"));
                    }
                }

            }

            ImageView v = holder.getView(R.id.cover);
            Glide.with(getContext()).load(item.coverImgUrl).into(v);
        }
    }

    /**
     * Shows the type tabs, using a separate layout for the tab equal to selectedType, so changing
     * the selection needs a full rebind.
     */
    public class TypeItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public TypeItemAdapter(@Nullable List<String> list) {
            super(R.layout.drama_type, list);
        }

        @Override
        public int getItemViewType(int position) {
            // Returns view type 1 for the selected tab; onCreateDefViewHolder maps 1 to the
            // selected layout and 0 to the normal one.
            if (selectedType != null && selectedType.equals(getItem(position))) {
                return 1;
            }
            return 0;
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return createBaseViewHolder(parent, R.layout.drama_type);
            }
            return createBaseViewHolder(parent, R.layout.drama_type_selected);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, String item) {
            holder.setText(R.id.text, item);
        }
    }

    /**
     * Binds the main drama cards and drives the load-more footer; in list mode it also picks the
     * item for the preview player.
     */
    public class DramaItemAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {
        public DramaItemAdapter(int layoutResId, @Nullable List<DramaItem> data) {
            super(layoutResId, data);
        }

        @Override
        public @NonNull
        BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, DramaItem item) {
            // Same "ks" view log as the history strip, but with page type 2 for the main list.
            if ("ks".equals(item.src) && tubeService.getTubePage() != null) {
                tubeService.getTubePage().reportKSTubeLog(KSTubeLog.obtain()
                        .setTubePageType(2)
                        .setKsTubeChannelData(KSTubeChannelData.obtain()
                                .setTubeId(Long.parseLong(item.id))
                                .setTubeName(item.title)
                                .setAuthorName(item.scriptAuthor)
                                .setAuthorId(item.scriptAuthorId))
                );
            }

            holder.setText(R.id.title, item.title);
            if (item.status == 0) {
                holder.setText(R.id.desc, "已完结共" + item.totalOfEpisodes + "集");
            } else {
                holder.setText(R.id.desc, "更新至" + item.totalOfEpisodes + "集");
            }

            holder.setText(R.id.desc2, item.introduce);

            ImageView v = holder.getView(R.id.cover);
            Glide.with(getContext()).load(item.coverImgUrl).into(v);

            // The reward box uses the server-sent reward text from allDramaInfos when either field
            // is non-empty; otherwise it uses an estimate from rewardPd; otherwise it is hidden.
            if (allDramaInfos == null) {
                holder.setVisible(R.id.count_box, false);
            } else {
                ReadTimerBackend.DramaInfo x = allDramaInfos.get(Pair.create(item.src, item.id));
                if (x != null && (!Strings.isNullOrEmpty(x.reward) || !Strings.isNullOrEmpty(x.reward_desc))) {
                    holder.setText(R.id.count, x.reward);
                    holder.setText(R.id.count_desc, x.reward_desc);
                    holder.setVisible(R.id.count_box, true);
                } else if (dramasRes != null && dramasRes.rewardPd > 0) {
                    DecimalFormat format = new DecimalFormat();
                    String reward = "";
                    // The estimate is the per-episode rate times the episode count, shown in units
                    // of 10000. Examples: 50 × 80 = 4000 falls in the last branch and shows "0.4";
                    // 300 × 100 = 30000 shows "3" with at most one decimal; 2000 × 100 = 200000 is
                    // above 100000 and is truncated to the whole number 20.
                    int val = dramasRes.rewardPd * item.totalOfEpisodes;
                    if (val > 100000) {
                        reward = "" + (int)(val / 10000.0);
                    } else if (val > 10000) {
                        format.setMaximumFractionDigits(1);
                        reward = format.format(val / 10000.0);
                    } else {
                        format.setMaximumFractionDigits(2);
                        reward = format.format(val / 10000.0);
                    }

                    holder.setText(R.id.count, Html.fromHtml("看完可赚<strong>" + reward + "</strong>元"));
                    holder.setText(R.id.count_desc, "最多");
                    holder.setVisible(R.id.count_box, true);
                } else {
                    holder.setVisible(R.id.count_box, false);
                }
            }

            // Rebinding the current preview item reattaches the player, but only when the card's
            // container is already on screen.
            if (previewItem != null && TextUtils.equals(item.id, previewItem.id)) {
                FrameLayout container = holder.findView(R.id.container);
                if (container != null && container.isAttachedToWindow()) {
                    bindPreviewPlayer(previewItem, container);
                }
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // The holder's raw adapter position includes the header, so 1 is subtracted to get the
            // data index.
            int pos = holder.getPosition() - 1;
            DramaItem item = dramaAdapter.getItemOrNull(pos);
            if (item != null) {
                FrameLayout container = holder.findView(R.id.container);
                if (container == null) {
                    return;
                }
                if (previewItem != null && TextUtils.equals(item.id, previewItem.id)) {
                    bindPreviewPlayer(previewItem, container);
                } else if (previewItem == null) {
                    previewItem = item;
                    bindPreviewPlayer(previewItem, container);
                }
            }
        }
    }

    /**
     * Set once the history for the current dramasRes has been handled; it is cleared on every
     * reset so that history is rebuilt.
     */
    public boolean historyLoaded = false;
    /**
     * Set to true when the next load must start over; it is true at start so the first load
     * fetches getDramas and resets paging. loadDramaList clears it after it resets.
     */
    public boolean refreshPending = true;
    /**
     * When false, a pending refresh reuses the cached dramasRes instead of fetching it again; type
     * clicks use this to reload only the list.
     */
    public boolean reloadDramas = true;
    public FrameLayout previewContainer;
    public DramaItem previewItem;

    public View rootView;
    public View headerView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView dramaRecycler, historyRecycler, typesView;
    public HistoryItemAdapter historyAdapter;
    public DramaItemAdapter dramaAdapter;
    public TypeItemAdapter typeAdapter;
    public DramaLoader tubeService;
    public View historyBox;
    public View loadingView;
    /**
     * Holds the default "recommended" type: with this value the server's all list is shown first,
     * and any other value is loaded as a category. A successful getDramas replaces it with the
     * first type from the server.
     */
    public String selectedType = "推荐";
    public boolean guideShown = false;
    public View guideView;
    public boolean paused = false;
    /**
     * The next page for the loader's paged calls; it is reset to 1 on refresh and increased in
     * each paged callback.
     */
    public int page = 1;
    /**
     * The index into dramasRes.all where the next batch starts; it counts every scanned entry,
     * including entries skipped for a non-numeric id.
     */
    public int listOffset = 0;
    public boolean initialized = false;
    /**
     * Server drama info keyed by the (src, id) pair; it is read when binding reward text and
     * replaced with new maps on each reset.
     */
    public Map<Pair<String, String>, ReadTimerBackend.DramaInfo> allDramaInfos = new HashMap<>();
    public Map<Pair<String, String>, ReadTimerBackend.DramaInfo> historyDramaInfos = new HashMap<>();

    public void applyStatusBar() {
        // A hidden fragment leaves the status bar alone, so it cannot override the style of the
        // page that is showing.
        if (isHidden()) {
            return;
        }

        StatusBarUtils.setLightMode(getActivity(), true);
    }

    /**
     * 获取控件
     */
    public final <T extends View> T findRootView(int id) {
        return (T) rootView.findViewById(id);
    }

    public final void requestDramas() {
        // Before the ad manager is initialized nothing can be loaded, so the footer is ended and
        // the spinners stopped; a later init event, resume or refresh starts loading again.
        if (!AdManager.getInstance().isInited()) {
            dramaAdapter.getLoadMoreModule().loadMoreEnd();
            refreshLayout.setRefreshing(false);
            hideLoadingAndUpdatePreview();
            return;
        }
        // The server list is fetched only on a pending refresh, and only when there is no cached
        // response or a full reload was asked for; load-more pages and type changes go straight to
        // loadDramaList.
        if (refreshPending && (dramasRes == null || reloadDramas)) {
            NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).getDramas("").enqueue(new ApiCallback<ReadTimerBackend.GetDramasRes>(getActivity()) {
                @Override
                public void onFailure(Call<ReadTimerBackend.GetDramasRes> call, Throwable t) {
                    // Still continues on failure. loadDramaList only ends the loading state if no
                    // dramasRes was ever loaded, and otherwise keeps using the old one.
                    loadDramaList();
                }

                @Override
                public void onResponse(Call<ReadTimerBackend.GetDramasRes> call, Response<ReadTimerBackend.GetDramasRes> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            dramasRes = response.body();
                            if (dramasRes.types != null) {
                                if (dramasRes.types.size() > 0) {
                                    // Each successful fetch resets the selection to the first
                                    // server type and rebuilds the tabs.
                                    selectedType = dramasRes.types.get(0);
                                }
                            }
                            typeAdapter.setList(dramasRes.types);
                        }
                    }
                    loadDramaList();
                }
            });
        } else {
            loadDramaList();
        }
    }

    public final void loadDramaList() {
        if (dramasRes == null) {
            // The list is empty here, and loadMoreEnd leaves an empty list loading.
            dramaAdapter.setList(null);
            refreshLayout.setRefreshing(false);
            hideLoadingAndUpdatePreview();
            return;
        }
        boolean reset = false;
        // A reset clears paging and both info maps, so the next batch replaces the list instead of
        // adding to it.
        if (refreshPending) {
            reset = true;
            historyLoaded = false;
            listOffset = 0;
            page = 1;
            allDramaInfos = new HashMap<>();
            historyDramaInfos = new HashMap<>();
            refreshPending = false;
        }

        if (dramasRes != null && !historyLoaded) {
            historyLoaded = true;
            if (dramasRes.history != null && !dramasRes.history.isEmpty()) {
                List<Pair<String, Long>> dramaIds = new LinkedList<>();
                // At most 3 history entries with numeric ids are sent; entries with other ids are
                // skipped and do not count toward the 3. An empty src becomes "tt" in the request
                // pair, but the map keys use the src as received.
                for (int i = 0; i < dramasRes.history.size() && dramaIds.size() < 3; i++) {
                    String did = dramasRes.history.get(i).id;
                    Long id = Longs.tryParse(did);
                    if (id != null) {
                        ReadTimerBackend.DramaInfo d = dramasRes.history.get(i);
                        allDramaInfos.put(Pair.create(dramasRes.history.get(i).src, did), d);
                        historyDramaInfos.put(Pair.create(dramasRes.history.get(i).src, did), d);
                        dramaIds.add(Pair.create(Strings.isNullOrEmpty(d.src) ? "tt" : d.src, id));
                    }
                }
                if (!dramaIds.isEmpty()) {
                    tubeService.loadDramasByIds(dramaIds, new DramaLoader.DramaListCallback() {
                        @Override
                        public void onDramasLoaded(List<DramaItem> dramaList) {
                            historyAdapter.setList(dramaList);
                            // The history box is shown only when the loader returns at least one
                            // drama, so ids it cannot resolve leave the box hidden.
                            if (dramaList.isEmpty()) {
                                historyBox.setVisibility(View.GONE);
                            } else {
                                historyBox.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            } else {
                historyBox.setVisibility(View.GONE);
            }
        }

        // While the recommended type is selected and dramasRes.all still has unread entries, the
        // list is filled from it before any paged loading.
        if (dramasRes != null && dramasRes.all != null && !dramasRes.all.isEmpty() && selectedType != null && selectedType.equals("推荐") && listOffset < dramasRes.all.size()) {
            List<Pair<String, Long>> dramaIds = new LinkedList<>();
            // Each batch collects up to 10 numeric ids. Example: with listOffset 0 and a
            // non-numeric id at index 3, indices 0 to 10 are scanned and listOffset ends at 11.
            for (int i = listOffset; i < dramasRes.all.size() && dramaIds.size() < 10; i++) {
                listOffset++;

                Long id = Longs.tryParse(dramasRes.all.get(i).id);
                if (id != null) {
                    ReadTimerBackend.DramaInfo d = dramasRes.all.get(i);
                    allDramaInfos.put(Pair.create(dramasRes.all.get(i).src, dramasRes.all.get(i).id), dramasRes.all.get(i));
                    dramaIds.add(Pair.create(Strings.isNullOrEmpty(d.src) ? "tt" : d.src, id));
                }
            }

            if (!dramaIds.isEmpty()) {
                // reset is assigned more than once, so it is copied to an effectively final local
                // that the callback can capture; the callback runs after this method returns.
                boolean replace = reset;
                tubeService.loadDramasByIds(dramaIds, new DramaLoader.DramaListCallback() {
                    @Override
                    public void onDramasLoaded(List<DramaItem> dramaList) {
                        for (DramaItem item : dramaList) {
                            Logger.i("DPDramaType:" + item.type);
                        }
                        if (replace) {
                            dramaAdapter.setList(dramaList);
                        } else {
                            dramaAdapter.addData(dramaList);
                        }

                        dramaAdapter.getLoadMoreModule().loadMoreComplete();
                        refreshLayout.setRefreshing(false);
                        hideLoadingAndUpdatePreview();
                    }
                });

                // Returning here keeps this batch from also starting a paged load; when the batch
                // has no usable ids, control falls through to the paged path.
                return;
            }
        }

        // The id set belongs to this call and is filled inside the callback. On a reset it starts
        // empty, so only duplicates within the returned page are dropped.
        Set<String> ids = new HashSet<>();
        boolean finalReset = reset;
        DramaLoader.DramaListCallback callback = new DramaLoader.DramaListCallback() {
            @Override
            public void onDramasLoaded(List<DramaItem> dramaList) {
                for (DramaItem item : dramaList) {
                    Logger.i("DPDramaType:" + item.type);
                }
                // The page counter moves forward even when every returned item is a duplicate, so
                // the next load asks for the following page.
                page++;

                List<DramaItem> final_list = new LinkedList<>();
                if (!finalReset) {
                    for (DramaItem shown : dramaAdapter.getData()) {
                        ids.add(shown.id);
                    }
                }
                for (DramaItem item : dramaList) {
                    if (ids.contains(item.id)) {
                        continue;
                    }

                    ids.add(item.id);
                    final_list.add(item);
                }

                if (finalReset) {
                    dramaAdapter.setList(final_list);
                } else {
                    dramaAdapter.addData(final_list);
                }
                // Only an empty page from the loader ends load-more; a page whose items were all
                // dropped as duplicates still completes normally, so the next scroll asks again.
                if (dramaList.isEmpty()) {
                    dramaAdapter.getLoadMoreModule().loadMoreEnd();
                    refreshLayout.setRefreshing(false);
                    hideLoadingAndUpdatePreview();
                } else {
                    dramaAdapter.getLoadMoreModule().loadMoreComplete();
                    refreshLayout.setRefreshing(false);
                    hideLoadingAndUpdatePreview();
                }
            }
        };

        // Both paged calls ask for 6 items per page.
        if (selectedType != null && !selectedType.equals("推荐")) {
            tubeService.loadCategory(selectedType, page, 6, callback);
        } else {
            tubeService.loadDramas(page, 6, callback);
        }
    }

    public final void hideLoadingAndUpdatePreview() {
        // Every path that finishes loading comes through here, so the list-mode preview choice is
        // checked again once the data has changed.
        loadingView.setVisibility(View.GONE);

        updatePreviewItem();
    }

    public final void openDrama(DramaItem item, int episodeIndex) {
        // A "ks" drama is opened only when a tube page is available, so that its open is logged
        // with page type 3; drama ids of other sources open without a log.
        if ("ks".equals(item.src)) {
            if (tubeService.getTubePage() == null) {
                return;
            }
            tubeService.getTubePage().reportKSTubeLog(KSTubeLog.obtain()
                    .setTubePageType(3)
                    .setKsTubeChannelData(KSTubeChannelData.obtain()
                            .setTubeId(Long.parseLong(item.id))
                            .setTubeName(item.title)
                            .setAuthorName(item.scriptAuthor)
                            .setAuthorId(item.scriptAuthorId))
            );
        }
        DramaNavigator.openDrama(getContext(), item, episodeIndex);
    }

    public final void bindPreviewPlayer(DramaItem item, FrameLayout adLayout) {
    }
    public IDPDramaListener.Callback rewardCallback;
    public IDPWidget dramaWidget;

    @Override
    public void onResume() {
        // paused is read by updatePreviewItem, so the preview does not change while the fragment
        // is in the background.
        paused = false;
        if (!isHidden()) {
            if (tubeService.getTubePage() != null) {
                tubeService.getTubePage().reportKSTubeLog(KSTubeLog.obtain().setTubePageType(4));
            }
            applyStatusBar();
            coverView.refresh();
            // When visible and initialized, each resume forces a full refresh from the server,
            // through the footer's loading state and requestDramas.
            if (AdManager.getInstance().isInited()) {
                refreshPending = true;
                reloadDramas = true;
                dramaAdapter.getLoadMoreModule().loadMoreToLoading();
            }
            // The hosted drama widget's fragment is not added through this fragment's manager, so
            // its resume and pause are forwarded by hand.
            if (dramaWidget != null) {
                Fragment fragment = dramaWidget.getFragment();
                if (fragment != null) {
                    fragment.onResume();
                }
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        paused = true;

        if (dramaWidget != null) {
            Fragment fragment = dramaWidget.getFragment();
            if (fragment != null) {
                fragment.onPause();
            }
        }
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEggMessage(ErrorCode message) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayMessage(Record message) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public BaseFragment.Payload createPayload() {
        return new BaseFragment.Payload();
    }

    @Override
    public void refresh() {
        coverView.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DramaUnlockMessage message) {
        // The callback is cleared after use, so a repeated unlock message cannot report the same
        // reward twice.
        if (rewardCallback != null) {
            rewardCallback.onDramaRewardArrived();
            rewardCallback = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReadTimerBackend.VideoHomeInfoRes res) {
        if (res != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
            // The list's top margin leaves room for the header row above it, 85dp when withdraw is
            // shown and 40dp otherwise.
            if (res.showWithdraw) {
                lp.topMargin = ScreenUtils.dp2px(getContext(), 85.0F);
            } else {
                lp.topMargin = ScreenUtils.dp2px(getContext(), 40.0F);
            }
            refreshLayout.setLayoutParams(lp);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tt_drama, container, false);
        headerView = inflater.inflate(R.layout.fragment_tt_drama_header, container, false);
        historyBox = headerView.findViewById(R.id.history_box);
        typesView = headerView.findViewById(R.id.types);
        previewContainer = new FrameLayout(getContext());
        previewContainer.setId(R.id.drama_preview_player);
        // The loader must exist before any adapter binds, because convert and openDrama read its
        // tube page.
        tubeService = new DramaLoader();
        headerView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DramaSearchActivity.class));
            }
        });

        coverView = findRootView(R.id.cover);
        coverView.setCanUnlock(false);
        coverView.setScene("drama_home");

        loadingView = rootView.findViewById(R.id.loading);
        guideView = rootView.findViewById(R.id.guide);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the guide stores the "drama_guide" flag in multi-process MMKV;
                // guideShown itself stays in memory.
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("drama_guide", 1).commit();
                guideView.setVisibility(View.GONE);
            }
        });

        refreshLayout = findRootView(R.id.swipeLayout);
        // 设置下拉刷新监听器
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                coverView.refresh();
                // A pull before ad init starts the init and stops the spinner without loading;
                // once ready, the pull forces a full refresh.
                if (!AdManager.getInstance().isInited()) {
                    AdManager.getInstance().init(Application.get());
                    refreshLayout.setRefreshing(false);
                    hideLoadingAndUpdatePreview();
                } else {
                    refreshPending = true;
                    reloadDramas = true;
                    dramaAdapter.getLoadMoreModule().loadMoreToLoading();
                }
            }
        });

        historyRecycler = headerView.findViewById(R.id.history);
        historyAdapter = new HistoryItemAdapter(null);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        historyRecycler.setAdapter(historyAdapter);
        headerView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions(false));
                } else {
                    startActivity(new Intent(getContext(), DramaHistoryActivity.class));
                }
            }
        });

        typeAdapter = new TypeItemAdapter(null);
        typesView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        typesView.setAdapter(typeAdapter);

        dramaRecycler = findRootView(R.id.dramas);

        // Config value 1 selects the single-column layout with the preview player; any other value
        // uses a 2-column grid with 14dp row gaps and 8dp column gaps.
        int dramaHome = AppServer.getConfig(getContext()).dramaHome;
        int viewType = R.layout.drama_item;
        if (dramaHome == 1) {
            viewType = R.layout.drama_item2;
        }
        dramaAdapter = new DramaItemAdapter(viewType, null);

        if (dramaHome == 1) {
            layoutManager = new LinearLayoutManager(getContext());
        } else {
            layoutManager = new GridLayoutManager(getContext(), 2);
            dramaRecycler.addItemDecoration(new GridSpaceItemDecoration(2, ScreenUtils.dp2px(getContext(), 14.0F), ScreenUtils.dp2px(getContext(), 8.0F)));
        }
        dramaRecycler.setLayoutManager(layoutManager);
        dramaRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The preview is chosen again only when scrolling stops, not on each scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updatePreviewItem();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        dramaRecycler.setAdapter(dramaAdapter);

        dramaAdapter.setFooterViewAsFlow(true);

        dramaAdapter.setHeaderView(headerView);
        dramaAdapter.getLoadMoreModule().setEnableLoadMore(true);
        // Header and footer stay visible while the list is empty, so the history and tabs show
        // before any drama arrives.
        dramaAdapter.setFooterWithEmptyEnable(true);
        dramaAdapter.setHeaderWithEmptyEnable(true);
        dramaAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        dramaAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After requesting data, the loading view is hidden and the guide is shown once
                // per fragment instance when the config has guide text. getItemCount includes the
                // header, so this check does not need dramas to have arrived yet.
                requestDramas();
                if (dramaAdapter.getItemCount() > 0) {
                    loadingView.setVisibility(View.GONE);
                    if (!guideShown && !Strings.isNullOrEmpty(AppServer.getConfig(getActivity()).dramaGuide)) {
                        guideShown = true;
                        ((TextView) findRootView(R.id.tv_guide)).setText(Html.fromHtml(AppServer.getConfig(getActivity()).dramaGuide));
                        guideView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        typeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                String d = typeAdapter.getItem(i);
                // Clicking the selected tab again does nothing. A new tab resets paging but keeps
                // the cached server response, because reloadDramas is false.
                if (!d.equals(selectedType)) {
                    report("selectType", "click", ImmutableMap.of("value", d));
                    selectedType = d;
                    baseQuickAdapter.notifyDataSetChanged();
                    refreshPending = true;
                    reloadDramas = false;
                    dramaAdapter.getLoadMoreModule().loadMoreToLoading();
                }
            }
        });

        dramaAdapter.addChildClickViewIds(R.id.addFollow, R.id.disable_area);
        dramaAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                if (view.getId() == R.id.disable_area) {
                    DramaItem item = dramaAdapter.getItemOrNull(position);
                    if (item != null) {
                        report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(item)));
                        // Episodes start at 1, or at the saved history position when it is above
                        // 0; the same rule is used for list and history clicks.
                        int episodeIndex = 1;
                        if (historyDramaInfos != null) {
                            ReadTimerBackend.DramaInfo x = historyDramaInfos.get(Pair.create(item.src, item.id));
                            if (x != null && x.pos > 0) {
                                episodeIndex = x.pos;
                            }
                        }
                        openDrama(item, episodeIndex);
                    }
                } else if (view.getId() == R.id.addFollow) {
                    DramaItem item = dramaAdapter.getItemOrNull(position);
                    if (item == null) {
                        return;
                    }
                    // Sends the like request with the value "1"; the toast is shown whenever a
                    // response arrives, and failures show nothing.
                    NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).like(item.src, "" + item.id, "1", item.title).enqueue(new Callback<Void>() {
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

        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                DramaItem item = historyAdapter.getItemOrNull(i);
                if (item != null) {
                    report("onItemClick", "HistoryList", ImmutableMap.of("data", new Gson().toJson(item)));
                    int episodeIndex = 1;
                    if (historyDramaInfos != null) {
                        ReadTimerBackend.DramaInfo x = historyDramaInfos.get(Pair.create(item.src, item.id));
                        if (x != null && x.pos > 0) {
                            episodeIndex = x.pos;
                        }
                    }
                    openDrama(item, episodeIndex);
                }
            }
        });

        dramaAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                DramaItem item = dramaAdapter.getItemOrNull(i);
                if (item != null) {
                    report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(item)));
                    int episodeIndex = 1;
                    if (historyDramaInfos != null) {
                        ReadTimerBackend.DramaInfo x = historyDramaInfos.get(Pair.create(item.src, item.id));
                        if (x != null && x.pos > 0) {
                            episodeIndex = x.pos;
                        }
                    }
                    openDrama(item, episodeIndex);
                }
            }
        });

        // If the ad SDK is up but the manager did not initialize, one more init is tried after 2
        // seconds.
        if (TTAdSdk.isInitSuccess() && !AdManager.getInstance().isInited()) {
            AdManager.getInstance().init(Application.get());

            if (!AdManager.getInstance().isInited()) {
                rootView.postDelayed(() -> AdManager.getInstance().init(Application.get()), 2000L);
            }
        }

        initialized = true;
        // The first load starts here only if init has already finished; otherwise the UserProfile
        // event handler starts it.
        if (AdManager.getInstance().isInited()) {
            dramaAdapter.getLoadMoreModule().loadMoreToLoading();
        }
        return rootView;
    }

    public final void updatePreviewItem() {
        // The preview only exists in the single-column mode, so grid mode returns at once.
        if (AppServer.getConfig(getContext()).dramaHome != 1) {
            return;
        }
        if (rootView.isAttachedToWindow() && !paused && !isHidden()) {
            // One is subtracted for the header. When no item is fully visible the call returns -1,
            // and the offset is clamped to 0.
            int offset = layoutManager.findFirstCompletelyVisibleItemPosition() - 1;
            if (offset < 0) {
                offset = 0;
            }
            // The upper clamp uses the adapter count, which includes the header and footer, so
            // getItemOrNull can still return null and leave the preview unchanged.
            if (offset >= dramaAdapter.getItemCount()) {
                offset = dramaAdapter.getItemCount() - 1;
            }

            DramaItem item = dramaAdapter.getItemOrNull(offset);
            if (item != null && (previewItem == null || !TextUtils.equals(item.id, previewItem.id))) {
                previewItem = item;
                // Adding the header back gives the adapter position; rebinding it runs convert,
                // which attaches the player to the new preview card.
                dramaAdapter.notifyItemChanged(offset + 1);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again restores the status bar and reloads everything, just as onResume
        // does.
        if (!hidden) {
            applyStatusBar();
            coverView.refresh();
            if (AdManager.getInstance().isInited()) {
                refreshPending = true;
                reloadDramas = true;
                dramaAdapter.getLoadMoreModule().loadMoreToLoading();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginState message) {
        // Only a change to logged in calls onAccountChanged; logouts are ignored here.
        if (message.isLoggedIn()) {
            onAccountChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseByAd(PageLink message) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeFromAd(RetryPolicy message) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(UserProfile event) {
        // This event marks the point where loading can begin, so the footer is put into loading,
        // which calls requestDramas.
        dramaAdapter.getLoadMoreModule().loadMoreToLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(ResultCode event) {
    }

    @Override
    public void handleData(Object data, Object data2, Object data3) {
        coverView.refresh();
    }

    @Override
    public void onLogin(LoginState newState) {
        super.onLogin(newState);
        coverView.refresh();
    }

    public void onAccountChanged() {
    }
}
