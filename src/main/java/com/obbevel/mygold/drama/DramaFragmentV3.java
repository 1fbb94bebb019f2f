/*
 * Drives a drama home tab: a header with a watch-history row and type chips sits above a paged
 * drama list, shown as a single-column list when the config's dramaHome is 1 and as a two-column
 * grid otherwise. Loading is driven through the adapter's load-more module. Swipe refresh, resume
 * and unhide set needRefresh and needReload and then call loadMoreToLoading, and the load-more
 * listener calls loadData. loadData refetches the backend response only when a reload is asked
 * for, then hands off to loadDramasPage. loadDramasPage resets paging state, fills the history row
 * once, and appends the next batch. Nothing loads until AdManager reports it is inited.
 */
package com.obbevel.mygold.drama;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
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
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Longs;
import com.google.gson.Gson;
import com.kwad.sdk.api.tube.KSTubeChannelData;
import com.kwad.sdk.api.tube.log.KSTubeLog;
import com.orhanobut.logger.Logger;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.message.DramaUnlockMessage;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import app.util2.NetworkConfig;
import app.util2.AdManager;
import app.util2.Refreshable;
import app.util2.ApiCallback;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;
import app.drama.DramaLoader;
import app.drama.DramaNavigator;
import app.event.SessionOptions;
import app.event.UserProfile;
import app.event.ResultCode;
import app.event.Record;
import app.event.LoginState;
import app.event.RetryPolicy;
import app.event.ErrorCode;
import app.event.PageLink;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DramaFragmentV3 extends BaseFragment implements Refreshable {
    /**
     * Three adapters: typeAdapter for the chip row, historyAdapter for the horizontal history row,
     * and dramaAdapter for the main list, which also carries headerView as its header.
     */
    public TypeItemAdapter typeAdapter;
    public HistoryItemAdapter historyAdapter;
    public DramaItemAdapter dramaAdapter;
    /**
     * Cached backend response; it stays null until a successful response arrives. Later failures
     * keep the previous value, so paging can go on from stale data.
     */
    public ReadTimerBackend.GetDramasRes dramasRes;
    /**
     * Set once the history row has been requested for the current refresh cycle. It is cleared
     * only by the needRefresh reset in loadDramasPage.
     */
    public boolean historyLoaded = false;
    /**
     * When true, the next loadDramasPage restarts paging: page 1, allIndex 0, fresh maps, and a
     * list replace instead of an append. It then clears itself. loadData also needs it true before
     * it will refetch.
     */
    public boolean needRefresh = true;
    /**
     * Together with needRefresh, this forces a network refetch even when dramasRes is cached. A
     * type-chip click sets it false, so switching type reuses the cached response.
     */
    public boolean needReload = true;
    public SwipeRefreshLayout swipeLayout;
    public FrameLayout previewContainer;
    /**
     * The value "推荐" sends paging through the curated dramasRes.all list and then through
     * loadDramas. Any other value goes to loadCategory. After each successful fetch it is
     * overwritten with the first server type.
     */
    public String selectedType = "推荐";
    public RecyclerView typeRecycler;
    public DramaLoader dramaRepo;
    public View historyBox;
    /**
     * The drama that refreshPreview and the adapter bind callbacks treat as the current preview
     * target.
     */
    public DramaItem previewItem;
    /**
     * When non-null, its fragment is paused and resumed together with this fragment in onPause and
     * onResume.
     */
    public IDPWidget previewWidget;
    /**
     * Set from the chosen layout manager. The cast holds in both modes because GridLayoutManager
     * extends LinearLayoutManager.
     */
    public LinearLayoutManager layoutManager;
    public RecyclerView historyRecycler;
    public RecyclerView dramasRecycler;


    public RewardMainCoverView coverView;
    public View loadingView;
    public View guideView;
    /**
     * Makes sure the guide text is written at most once per fragment instance.
     */
    public boolean guideShown = false;

    /**
     * True between onPause and onResume. refreshPreview does nothing while it is set.
     */
    public boolean paused = false;
    /**
     * 1-based page number passed to loadDramas and loadCategory. It goes up by one after each
     * callback, even when every returned item is dropped as a duplicate.
     */
    public int page = 1;
    /**
     * Cursor into dramasRes.all. It counts every scanned entry, including those whose id does not
     * parse as a long, so the next chunk starts right after the last scanned entry.
     */
    public int allIndex = 0;

    public boolean inited = false;

    public View headerView;

    public View rootView;

    /**
     * Keyed by (server src, id). It holds the history entries and every parseable entry of all.
     * DramaItemAdapter reads it to show server reward text.
     */
    public Map<Pair<String, String>, ReadTimerBackend.DramaInfo> historyMap = new HashMap<>();
    /**
     * Keyed by (server src, id) and filled only from the history list. Click handlers and the
     * history row read its pos to pick the episode to open.
     */
    public Map<Pair<String, String>, ReadTimerBackend.DramaInfo> infoMap = new HashMap<>();

    public boolean firstResume = true;

    /**
     * Spreads horizontal space between grid columns and adds vertical space above rows after the
     * first. The header is treated as a special case with no offsets.
     */
    public static class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

        public int spanCount; // 列数
        public int verticalSpace; // 垂直间距 px
        public int horizontalSpace; // 水平间距 px
        public final String tag = "GridSpaceItemDecoration";

        public GridSpaceItemDecoration(int spanCount, int verticalSpace, int horizontalSpace) {
            this.spanCount = spanCount;
            this.verticalSpace = verticalSpace;
            this.horizontalSpace = horizontalSpace;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The +1 turns the header's adapter position 0 into 1, which gets zero offsets. Drama
            // cards then start at 2. A view with NO_POSITION (-1) becomes 0 and is handled as
            // column 0.
            int position = parent.getChildAdapterPosition(view) + 1;

            if (position == 1) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                return;
            }
            // With spanCount 2, even positions give column 0 and odd positions give column 1. So
            // the first card (2) is on the left and the second card (3) is on the right.
            int column = position % spanCount;
            // Example with horizontalSpace 24 px and spanCount 2: column 0 gets left 0 and right
            // 24-24/2 = 12. Column 1 gets left 24/2 = 12 and right 24-48/2 = 0. That leaves a 24
            // px gap between the two cards and none at the outer edges.
            outRect.left = column * horizontalSpace / spanCount;
            outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
            // Positions 2 and 3, the first card row, get no top offset. Position 4 and later get
            // verticalSpace. When spanCount is 2, the position > 3 test is the one that decides.
            if (position >= spanCount && position > 3) {
                outRect.top = verticalSpace;
            }
        }
    }

    /**
     * Click handler for the header search button. That button is set GONE in onCreateView.
     */
    private void openSearch(View view) {
        Intent searchIntent = new Intent(getActivity(), DramaSearchActivity.class);
        startActivity(searchIntent);
    }

    /**
     * Returns early while the fragment is hidden, so only the visible tab switches the status bar
     * to light mode.
     */
    public void showStatusBar() {
        if (isHidden()) {
            return;
        }
        StatusBarUtils.setLightMode(getActivity(), true);
    }

    /**
     * Searches only rootView. Views inside headerView are not found here, so onCreateView looks
     * them up with headerView.findViewById.
     */
    public final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }


    public void onUserChanged() {
    }

    /**
     * Posts SessionOptions(false, "1") on the default EventBus. The more button sends it when
     * there is no base login.
     */
    public final void postTabSwitch() {
        EventBus.getDefault().post(new SessionOptions(false, "1"));
    }

    /**
     * Called from the load-more listener. Without an inited AdManager it marks load-more as ended,
     * stops the spinner and hides loading, so the footer stops asking for data.
     */
    public final void loadData() {
        if (!AdManager.getInstance().isInited()) {
            dramaAdapter.getLoadMoreModule().loadMoreEnd();
            swipeLayout.setRefreshing(false);
            hideLoading();
            return;
        }
        // Refetches only when a refresh is pending and either nothing is cached or a reload was
        // requested. A type switch therefore skips the network and just restarts paging on the
        // cached response.
        if (needRefresh && (dramasRes == null || needReload)) {
            NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).getDramas("vip").enqueue(new ApiCallback<ReadTimerBackend.GetDramasRes>(getActivity()) {
                @Override
                public void onFailure(Call<ReadTimerBackend.GetDramasRes> call, Throwable throwable) {
                    // Falls back on the cached response. If none was ever loaded, loadDramasPage
                    // only ends the loading state and returns.
                    loadDramasPage();
                }

                @Override
                public void onResponse(Call<ReadTimerBackend.GetDramasRes> call, Response<ReadTimerBackend.GetDramasRes> response) {
                    // A successful body replaces the cache and resets selectedType to the first
                    // server type, so a chip chosen earlier is dropped on every full reload. If
                    // types is null or empty, selectedType keeps its value while the chips are
                    // replaced.
                    if (response.isSuccessful() && response.body() != null) {
                        dramasRes = response.body();
                        if (dramasRes.types != null && dramasRes.types.size() > 0) {
                            selectedType = dramasRes.types.get(0);
                        }
                        typeAdapter.setList(dramasRes.types);
                    }
                    // Runs even for an unsuccessful HTTP response, so paging goes on from whatever
                    // dramasRes was cached before.
                    loadDramasPage();
                }
            });
        } else {
            loadDramasPage();
        }
    }

    /**
     * Loads one batch. It may reset paging, then builds the history row once per cycle. For "推荐"
     * it takes the next chunk of dramasRes.all, and when that list runs out or yields nothing it
     * falls back to paged loadDramas or loadCategory with a page size of 6.
     */
    public final void loadDramasPage() {
        if (dramasRes == null) {
            // The list is empty here, and loadMoreEnd leaves an empty list loading.
            dramaAdapter.setList(null);
            swipeLayout.setRefreshing(false);
            hideLoading();
            return;
        }
        // Captured before needRefresh is cleared. It is copied into resetList so the async
        // callbacks know whether to replace the list or append to it.
        boolean reset = false;
        if (needRefresh) {
            historyLoaded = false;
            allIndex = 0;
            page = 1;
            historyMap = new HashMap<>();
            infoMap = new HashMap<>();
            needRefresh = false;
            reset = true;
        }
        if (dramasRes != null && !historyLoaded) {
            historyLoaded = true;
            if (dramasRes.history == null || dramasRes.history.isEmpty()) {
                historyBox.setVisibility(View.GONE);
            } else {
                List<Pair<String, Long>> ids = new LinkedList<>();
                // Walks history in order and keeps at most 3 entries whose id parses as a long.
                // Entries that do not parse are skipped and do not count. Example: ids "a", "12",
                // "34", "56", "78" yield 12, 34 and 56.
                for (int i = 0; i < dramasRes.history.size() && ids.size() < 3; ++i) {
                    String id = dramasRes.history.get(i).id;
                    Long tubeId = Longs.tryParse(id);
                    if (tubeId == null) {
                        continue;
                    }
                    ReadTimerBackend.DramaInfo info = dramasRes.history.get(i);
                    historyMap.put(Pair.create(dramasRes.history.get(i).src, id), info);
                    infoMap.put(Pair.create(dramasRes.history.get(i).src, id), info);
                    // A null or empty src is sent to the loader as "tt". The map keys above keep
                    // the raw src.
                    ids.add(Pair.create(Strings.isNullOrEmpty(info.src) ? "tt" : info.src, tubeId));
                }
                // When no history id parses, no load is made and historyBox keeps the visibility
                // it had before.
                if (!ids.isEmpty()) {
                    dramaRepo.loadDramasByIds(ids, new DramaLoader.DramaListCallback() {
                        @Override
                        public void onDramasLoaded(List<DramaItem> dramas) {
                            historyAdapter.setList(dramas);
                            if (dramas.isEmpty()) {
                                historyBox.setVisibility(View.GONE);
                            } else {
                                historyBox.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }
        if (dramasRes != null && dramasRes.all != null && !dramasRes.all.isEmpty() && selectedType != null && selectedType.equals("推荐")) {
            if (allIndex < dramasRes.all.size()) {
                List<Pair<String, Long>> ids = new LinkedList<>();
                // Takes up to 10 parseable ids starting at allIndex. Example with 25 parseable
                // entries: the calls cover 0–9, 10–19 and 20–24. The fourth call finds allIndex ==
                // 25 and drops through to loadDramas with page still 1.
                for (int i = allIndex; i < dramasRes.all.size() && ids.size() < 10; ++i) {
                    allIndex++;
                    Long tubeId = Longs.tryParse(dramasRes.all.get(i).id);
                    if (tubeId == null) {
                        continue;
                    }
                    ReadTimerBackend.DramaInfo info = dramasRes.all.get(i);
                    // Only historyMap gets these entries, so curated items have reward text but no
                    // resume position.
                    historyMap.put(Pair.create(dramasRes.all.get(i).src, dramasRes.all.get(i).id), info);
                    ids.add(Pair.create(Strings.isNullOrEmpty(info.src) ? "tt" : info.src, tubeId));
                }
                if (!ids.isEmpty()) {
                    boolean resetList = reset;
                    dramaRepo.loadDramasByIds(ids, new DramaLoader.DramaListCallback() {
                        @Override
                        public void onDramasLoaded(List<DramaItem> dramas) {
                            for (DramaItem dramaItem : dramas) {
                                Logger.d("DPDramaType:" + dramaItem.type);
                            }
                            // The first chunk after a reset replaces the list, and later chunks
                            // append to it.
                            if (resetList) {
                                dramaAdapter.setList(dramas);
                            } else {
                                dramaAdapter.addData(dramas);
                            }
                            // Completes without ending load-more, so reaching the bottom asks for
                            // the next chunk or, once all is used up, the paged loader.
                            dramaAdapter.getLoadMoreModule().loadMoreComplete();
                            swipeLayout.setRefreshing(false);
                            hideLoading();
                        }
                    });
                    // Returning here keeps the paged loader from also running for this batch.
                    return;
                }
            }
        }


        // Seen ids used to drop duplicates, both against cards already shown and within the new
        // batch.
        Set<String> ids = new HashSet<>();
        boolean resetList = reset;
        DramaLoader.DramaListCallback callback = new DramaLoader.DramaListCallback() {
            @Override
            public void onDramasLoaded(List<DramaItem> dramas) {
                for (DramaItem dramaItem : dramas) {
                    Logger.d("DPDramaType:" + dramaItem.type);
                }
                page++;
                List<DramaItem> finalDramas = new LinkedList<>();
                // On a reset the shown cards are ignored, because setList replaces them.
                if (!resetList) {
                    for (DramaItem shown : dramaAdapter.getData()) {
                        ids.add(shown.id);
                    }
                }
                // Example: shown ids {a, b} and a batch of [b, c, c] gives finalDramas [c].
                for (DramaItem drama : dramas) {
                    if (ids.contains(drama.id)) {
                        continue;
                    }
                    ids.add(drama.id);
                    finalDramas.add(drama);
                }
                if (resetList) {
                    dramaAdapter.setList(finalDramas);
                } else {
                    dramaAdapter.addData(finalDramas);
                }
                // Load-more ends only when the loader returned nothing. A batch that is entirely
                // filtered out as duplicates still completes, so the next page can be requested.
                if (dramas.isEmpty() || dramas.isEmpty()) {
                    dramaAdapter.getLoadMoreModule().loadMoreEnd();
                    swipeLayout.setRefreshing(false);
                    hideLoading();
                } else {
                    dramaAdapter.getLoadMoreModule().loadMoreComplete();
                    swipeLayout.setRefreshing(false);
                    hideLoading();
                }
            }

        };

        // Any type other than "推荐" pages through its category, six items per page.
        if (selectedType != null && !selectedType.equals("推荐")) {
            dramaRepo.loadCategory(selectedType, page, 6, callback);
        } else {
            dramaRepo.loadDramas(page, 6, callback);
        }
    }

    /**
     * Every finished load ends here, so the preview target is re-evaluated each time.
     */
    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
        refreshPreview();
    }


    /**
     * pos is the episode to start from, chosen by the caller. For "ks" items a tube log with page
     * type 3 is reported first. If no tube page is available, the method returns without opening
     * anything.
     */
    public final void openDrama(DramaItem item, int pos) {
        if ("ks".equals(item.src)) {
            if (dramaRepo.getTubePage() == null) {
                return;
            }
            dramaRepo.getTubePage().reportKSTubeLog(KSTubeLog.obtain().setTubePageType(3).setKsTubeChannelData(
                    KSTubeChannelData.obtain().setTubeId(Long.parseLong(item.id)).setTubeName(item.title)
                            .setAuthorName(item.scriptAuthor).setAuthorId(item.scriptAuthorId)));
        }
        // Passes "drama_player_vip" as the source label.
        DramaNavigator.openDramaFrom(getContext(), item, pos, "drama_player_vip");
    }

    /**
     * Acts only in single-column mode (dramaHome 1), and only while the view is attached, not
     * paused and not hidden.
     */
    public final void refreshPreview() {
        if (AppServer.getConfig(getContext()).dramaHome != 1) {
            return;
        }
        if (!rootView.isAttachedToWindow() || paused || isHidden()) {
            return;
        }
        // Subtracts 1 for the header. Example: a first fully visible adapter position of 3 gives
        // data index 2. No fully visible item returns -1, so the result is -2, which is clamped to
        // 0.
        int pos = layoutManager.findFirstCompletelyVisibleItemPosition() - 1;
        if (pos < 0) {
            pos = 0;
        }
        // getItemCount also counts the header and footer, so pos can still be past the data. In
        // that case getItemOrNull returns null and nothing changes.
        if (pos >= dramaAdapter.getItemCount()) {
            pos = dramaAdapter.getItemCount() - 1;
        }
        DramaItem item = dramaAdapter.getItemOrNull(pos);
        if (item != null && (previewItem == null || item.id != previewItem.id)) {
            previewItem = item;
            // Adds 1 back to get the adapter position, so convert runs again for the new preview
            // card.
            dramaAdapter.notifyItemChanged(pos + 1);
        }
    }


    @Override
    public void handleData(Object o, Object o1, Object o2) {
        coverView.refresh();
    }

    /**
     * Binds drama cards. It implements LoadMoreModule so the adapter library attaches the
     * BaseLoadMoreModule built below, which drives paging through loadData.
     */
    public class DramaItemAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {
        public DramaItemAdapter(int layoutResId, @Nullable List<DramaItem> data) {
            super(layoutResId, data);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, DramaItem item) {
            if ("ks".equals(item.src) && dramaRepo.getTubePage() != null) {
                dramaRepo.getTubePage().reportKSTubeLog(KSTubeLog.obtain().setTubePageType(2).setKsTubeChannelData(
                        KSTubeChannelData.obtain().setTubeId(Long.parseLong(item.id)).setTubeName(item.title)
                                .setAuthorName(item.scriptAuthor).setAuthorId(item.scriptAuthorId)));
            }
            holder.setText(R.id.title, item.title);
            // A status of 0 shows the finished text with the episode total. Any other status shows
            // the updated-to text.
            if (item.status == 0) {
                holder.setText(R.id.desc, "已完结共" + item.totalOfEpisodes + "集");
            } else {
                holder.setText(R.id.desc, "更新至" + item.totalOfEpisodes + "集");
            }
            holder.setText(R.id.desc2, item.introduce);
            ImageView imageView = holder.getView(R.id.cover);
            Glide.with(getContext()).load(item.coverImgUrl).into(imageView);
            if (historyMap == null) {
                holder.setVisible(R.id.count_box, false);
            } else {
                ReadTimerBackend.DramaInfo info = historyMap.get(Pair.create(item.src, item.id));
                // Non-empty server reward text wins. Otherwise an estimate is built from rewardPd
                // when it is positive. Otherwise the count box is hidden.
                if (info == null || (Strings.isNullOrEmpty(info.reward) && Strings.isNullOrEmpty(info.reward_desc))) {
                    if (dramasRes != null && dramasRes.rewardPd > 0) {
                        DecimalFormat df = new DecimalFormat();
                        String style;
                        // The amount is shown divided by 10000. Examples: 30 × 5000 = 150000
                        // truncates to "15". 40 × 400 = 16000 gives "1.6" with one digit. 7 × 1234
                        // = 8638 gives "0.86" with two digits. Exactly 100000 falls into the
                        // one-digit branch as "10".
                        int reward = item.totalOfEpisodes * dramasRes.rewardPd;
                        if (reward > 100000) {
                            style = "";
                            style += (int) (reward / 10000.0);
                        } else if (reward > 10000) {
                            df.setMaximumFractionDigits(1);
                            style = df.format(reward / 10000.0);//返回的是String类型的
                        } else {
                            df.setMaximumFractionDigits(2);
                            style = df.format(reward / 10000.0);//返回的是String类型的
                        }
                        // The amount is wrapped in strong tags so Html.fromHtml renders it bold.
                        holder.setText(R.id.count, Html.fromHtml("看完可赚<strong>" + style + "</strong>元"));
                        holder.setText(R.id.count_desc, "最多");
                        holder.setVisible(R.id.count_box, true);
                    } else {
                        holder.setVisible(R.id.count_box, false);
                    }
                } else {
                    holder.setText(R.id.count, info.reward);
                    holder.setText(R.id.count_desc, info.reward_desc);
                    holder.setVisible(R.id.count_box, true);
                }
            }

            // Rebinds the preview only when this card is the current preview target and its
            // container is attached.
            if (previewItem != null && item.id == previewItem.id) {
                FrameLayout previewContainer = (FrameLayout) holder.findView(com.sigmob.sdk.R.id.container);
                if (previewContainer != null && previewContainer.isAttachedToWindow()) {
                    bindPreviewView(previewItem, previewContainer);
                }
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            int pos = holder.getPosition() - 1;
            DramaItem item = dramaAdapter.getItemOrNull(pos);
            if (item != null) {
                FrameLayout previewContainer = (FrameLayout) holder.findView(com.sigmob.sdk.R.id.container);
                if (previewContainer == null) {
                    return;
                }
                if (previewItem != null && item.id == previewItem.id) {
                    bindPreviewView(previewItem, previewContainer);
                } else if (previewItem == null) {
                    previewItem = item;
                    bindPreviewView(previewItem, previewContainer);
                }

            }
        }
    }

    public final void bindPreviewView(DramaItem item, FrameLayout previewContainer) {
    }

    /**
     * The chip whose text equals selectedType gets view type 1 and the selected layout. The others
     * get type 0. A chip click calls notifyDataSetChanged so these types are computed again.
     */
    public class TypeItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public TypeItemAdapter(@Nullable List<String> data) {
            super(R.layout.drama_type, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, String item) {
            holder.setText(R.id.text, item);
        }

        @Override
        public int getItemViewType(int pos) {
            if (selectedType != null && selectedType.equals(getItem(pos))) {
                return 1;
            }
            return 0;
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return createBaseViewHolder(parent, R.layout.drama_type);
            } else {
                return createBaseViewHolder(parent, R.layout.drama_type_selected);
            }
        }
    }

    public class HistoryItemAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> {
        public HistoryItemAdapter(@Nullable List<DramaItem> data) {
            super(R.layout.drama_history_item, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, DramaItem item) {
            if ("ks".equals(item.src) && dramaRepo.getTubePage() != null) {
                dramaRepo.getTubePage().reportKSTubeLog(KSTubeLog.obtain().setTubePageType(5).setKsTubeChannelData(
                        KSTubeChannelData.obtain().setTubeId(Long.parseLong(item.id)).setTubeName(item.title)
                                .setAuthorName(item.scriptAuthor).setAuthorId(item.scriptAuthorId)));
            }
            holder.setText(R.id.title, item.title);
            if (item.status == 0) {
                holder.setText(R.id.desc, "已完结共" + item.totalOfEpisodes + "集");
            } else {
                holder.setText(R.id.desc, "更新至" + item.totalOfEpisodes + "集");
            }
            // Cleared first because holders are recycled. Otherwise a card without a saved
            // position would keep the text from its previous item.
            holder.setText(R.id.lastPos, "");
            if (infoMap != null) {
                ReadTimerBackend.DramaInfo info = infoMap.get(Pair.create(item.src, item.id));
                // Shows the resume episode only when the history entry has a pos greater than 0.
                if (info != null && info.pos > 0) {
                    holder.setText(R.id.lastPos, "观看到第" + info.pos + "集");
                }
            }
            ImageView imageView = holder.getView(R.id.cover);
            Glide.with(getContext()).load(item.coverImgUrl).into(imageView);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // The header is inflated apart from rootView and later set as the drama adapter's header,
        // so its views are looked up on headerView.
        rootView = inflater.inflate(R.layout.fragment_tt_drama_v3, container, false);
        headerView = inflater.inflate(R.layout.fragment_tt_drama_header, container, false);
        ViewUtils.fitStatusBar(rootView.findViewById(R.id.view_status_bar));
        historyBox = headerView.findViewById(R.id.history_box);
        typeRecycler = headerView.findViewById(R.id.types);
        previewContainer = new FrameLayout(getContext());
        previewContainer.setId(R.id.drama_preview_player);
        dramaRepo = new DramaLoader();
        View btnSearch = headerView.findViewById(R.id.search);
        btnSearch.setVisibility(View.GONE);
        btnSearch.setOnClickListener(this::openSearch);

        coverView = findView(R.id.cover);
        coverView.setCanUnlock(false);
        coverView.setScene("drama_home_vip");

        loadingView = rootView.findViewById(R.id.loading);

        guideView = rootView.findViewById(R.id.guide);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores drama_guide = 1 in multi-process MMKV and commits it before hiding the
                // guide.
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("drama_guide", 1).commit();
                guideView.setVisibility(View.GONE);
            }
        });

        swipeLayout = findView(R.id.swipeLayout);
        // If the ads are not inited yet, this starts init and stops the spinner without loading.
        // Otherwise it asks for a full refetch and restarts paging through the load-more listener.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                coverView.refresh();
                if (!AdManager.getInstance().isInited()) {
                    AdManager.getInstance().init(Application.get());
                    swipeLayout.setRefreshing(false);
                    hideLoading();
                    return;
                }
                needRefresh = true;
                needReload = true;
                dramaAdapter.getLoadMoreModule().loadMoreToLoading();
            }
        });


        historyRecycler = headerView.findViewById(R.id.history);
        historyAdapter = new HistoryItemAdapter(null);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        historyRecycler.setAdapter(historyAdapter);

        View btnMore = headerView.findViewById(R.id.more);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a base login this posts the tab-switch event instead of opening the
                // history screen.
                if (!AppServer.hasBaseLogged()) {
                    postTabSwitch();
                } else {
                    Intent intent = new Intent(getContext(), DramaHistoryActivity.class);
                    startActivity(intent);
                }
            }
        });


        typeAdapter = new TypeItemAdapter(null);
        typeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        typeRecycler.setAdapter(typeAdapter);
        typeRecycler.setVisibility(View.GONE);

        dramasRecycler = findView(R.id.dramas);
        RecyclerView.LayoutManager lm;
        int itemLayout = R.layout.drama_item;
        // Mode 1 uses a single-column list with drama_item2, and refreshPreview is active. Any
        // other value uses a two-column grid with 14 dp vertical and 8 dp horizontal spacing.
        int dramaHome = AppServer.getConfig(getContext()).dramaHome;
        if (dramaHome == 1) {
            itemLayout = R.layout.drama_item2;
            lm = new LinearLayoutManager(getContext());
        } else {
            GridLayoutManager gm = new GridLayoutManager(getContext(), 2);
            itemLayout = R.layout.drama_item;
            lm = gm;
            dramasRecycler.addItemDecoration(new GridSpaceItemDecoration(2, ScreenUtils.dp2px(getContext(), 14.0F), ScreenUtils.dp2px(getContext(), 8.0F)));
        }

        layoutManager = (LinearLayoutManager) lm;

        dramaAdapter = new DramaItemAdapter(itemLayout, null);
        dramasRecycler.setLayoutManager(lm);
        dramasRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The preview target is recomputed only when scrolling settles, not on every
                // scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshPreview();
                }
            }
        });

        dramasRecycler.setAdapter(dramaAdapter);
        // Keeps the header and footer visible even with no data, and allows load-more on a page
        // that is not full. An empty or short list can therefore still trigger the first load.
        dramaAdapter.setFooterViewAsFlow(true);
        dramaAdapter.setHeaderView(headerView);
        dramaAdapter.getLoadMoreModule().setEnableLoadMore(true);
        dramaAdapter.setFooterWithEmptyEnable(true);
        dramaAdapter.setHeaderWithEmptyEnable(true);
        dramaAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        dramaAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
                if (dramaAdapter.getItemCount() > 0) {
                    loadingView.setVisibility(View.GONE);
                    if (!guideShown && !Strings.isNullOrEmpty(AppServer.getConfig(getActivity()).dramaGuide)) {
                        guideShown = true;
                        ((TextView) findView(R.id.tv_guide)).setText(Html.fromHtml(AppServer.getConfig(getActivity()).dramaGuide));
                        guideView.setVisibility(View.GONE);
                    }
                }
            }
        });



        typeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                String type = typeAdapter.getItem(position);
                // Tapping the chip that is already selected does nothing. A new type keeps the
                // cached response (needReload false) and restarts paging from page 1 for that
                // type.
                if (!type.equals(selectedType)) {
                    report("selectType", "click", ImmutableMap.of("value", type));
                    selectedType = type;
                    adapter.notifyDataSetChanged();
                    needRefresh = true;
                    needReload = false;
                    dramaAdapter.getLoadMoreModule().loadMoreToLoading();
                }
            }
        });


        dramaAdapter.addChildClickViewIds(R.id.addFollow, R.id.disable_area);
        dramaAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Tapping disable_area opens the drama the same way a card click does. addFollow
                // sends a like request with "1".
                if (view.getId() == R.id.disable_area) {
                    DramaItem item = dramaAdapter.getItemOrNull(position);
                    if (item != null) {
                        report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(item)));
                        // Playback starts at episode 1 unless infoMap holds a positive pos for
                        // this (src, id).
                        int pos = 1;
                        if (infoMap != null) {
                            ReadTimerBackend.DramaInfo info = infoMap.get(Pair.create(item.src, item.id));
                            if (info != null && info.pos > 0) {
                                pos = info.pos;
                            }
                        }
                        openDrama(item, pos);
                    }
                } else if (view.getId() == R.id.addFollow) {
                    DramaItem item = dramaAdapter.getItemOrNull(position);
                    if (item != null) {
                        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).like(item.src, item.id + "", "1", item.title).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                // Retrofit calls onResponse for HTTP error codes too, so the toast
                                // also shows then. A network failure shows nothing.
                                ToastUtils.show(getActivity(), "已将本剧集加入最近观看列表");
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                            }
                        });
                    }
                }
            }
        });


        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DramaItem item = historyAdapter.getItemOrNull(position);
                if (item != null) {
                    report("onItemClick", "HistoryList", ImmutableMap.of("data", new Gson().toJson(item)));
                    int pos = 1;
                    if (infoMap != null) {
                        ReadTimerBackend.DramaInfo info = infoMap.get(Pair.create(item.src, item.id));
                        if (info != null && info.pos > 0) {
                            pos = info.pos;
                        }
                    }
                    openDrama(item, pos);
                }
            }
        });

        dramaAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DramaItem item = dramaAdapter.getItemOrNull(position);
                if (item != null) {
                    report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(item)));
                    int pos = 1;
                    if (infoMap != null) {
                        ReadTimerBackend.DramaInfo info = infoMap.get(Pair.create(item.src, item.id));
                        if (info != null && info.pos > 0) {
                            pos = info.pos;
                        }
                    }
                    openDrama(item, pos);
                }
            }
        });

        // If the ad SDK reports success but AdManager is not inited, init runs now. If it is still
        // not inited, it is tried once more after 2000 ms.
        if (TTAdSdk.isInitSuccess() && !AdManager.getInstance().isInited()) {
            AdManager.getInstance().init(Application.get());
            if (!AdManager.getInstance().isInited()) {
                rootView.postDelayed(() -> {
                    AdManager.getInstance().init(Application.get());
                }, 2000);
            }
        }
        inited = true;

        // Without an inited AdManager no load starts here. Loading waits for a later trigger such
        // as resume, unhide, swipe or a UserProfile event.
        if (AdManager.getInstance().isInited()) {
            dramaAdapter.getLoadMoreModule().loadMoreToLoading();
        }

        return rootView;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(ResultCode resultCode) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(UserProfile userProfile) {
        // Triggers load-more without setting needRefresh, so it appends the next batch unless a
        // refresh is already pending.
        dramaAdapter.getLoadMoreModule().loadMoreToLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DramaUnlockMessage msg) {
        // The stored callback runs at most once per assignment and is cleared right after, so a
        // repeated unlock message does nothing.
        if (this.rewardCallback != null) {
            this.rewardCallback.onDramaRewardArrived();
            rewardCallback = null;
        }
    }

    /**
     * One-shot callback used when a DramaUnlockMessage arrives.
     */
    public IDPDramaListener.Callback rewardCallback;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseByAd(Record record) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReadTimerBackend.VideoHomeInfoRes res) {
    }

    @Override
    public void onLogin(LoginState loginState) {
        super.onLogin(loginState);
        coverView.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginState loginState) {
        // Only logged-in states are passed on to onUserChanged.
        if (loginState.isLoggedIn()) {
            onUserChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayMessage(PageLink msg) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeFromAd(RetryPolicy msg) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEggMessage(ErrorCode message) {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, this restores the status bar and cover and, if ads are ready, does a
        // full refetch and restarts paging.
        if (!hidden) {
            showStatusBar();
            coverView.refresh();
            if (AdManager.getInstance().isInited()) {
                needRefresh = true;
                needReload = true;
                dramaAdapter.getLoadMoreModule().loadMoreToLoading();
            }
        }
    }

    @Override
    public void onPause() {
        // Setting paused stops refreshPreview, and the preview widget's fragment is paused along
        // with this one.
        paused = true;
        if (previewWidget != null && previewWidget.getFragment() != null) {
            previewWidget.getFragment().onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        // While visible, this reports a page-type-4 tube log, refreshes the status bar and cover,
        // does a full reload if ads are ready, and resumes the preview widget.
        if (!isHidden()) {
            if (dramaRepo.getTubePage() != null) {
                dramaRepo.getTubePage().reportKSTubeLog(KSTubeLog.obtain().setTubePageType(4));
            }
            showStatusBar();
            coverView.refresh();
            if (AdManager.getInstance().isInited()) {
                needRefresh = true;
                needReload = true;
                dramaAdapter.getLoadMoreModule().loadMoreToLoading();
            }
            if (previewWidget != null && previewWidget.getFragment() != null) {
                previewWidget.getFragment().onResume();
            }
        }
        super.onResume();
        if (firstResume) {
            firstResume = false;
        }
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
    public Payload createPayload() {
        return new Payload();
    }

    @Override
    public void refresh() {
        coverView.refresh();
    }
}
