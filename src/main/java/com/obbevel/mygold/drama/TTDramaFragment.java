/*
 * Shows a scrolling list of short dramas under a header that holds a search button, a
 * watch-history strip and a row of category tabs. Loading always runs through the list adapter's
 * load-more module: loadMoreToLoading fires onLoadMore, which calls startLoad and then
 * fetchDramas. fetchDramas fetches backend metadata (GetDramasRes) when needed, then
 * populateDramas asks the drama SDK for dramas by ID batch, category or page and fills the
 * adapters. The fields needRefresh, forceReload, offset, page and the two info maps carry state
 * between these asynchronous calls. When the config value dramaHome is 1, the list is a single
 * column and the drama at the top plays inline in a detail widget that moves into its row;
 * otherwise the list is a two-column grid.
 */
package com.obbevel.mygold.drama;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

import com.bumptech.glide.Glide;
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
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Longs;
import com.google.gson.Gson;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.message.DramaUnlockMessage;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.drama.DramaFragmentV2.GridSpaceItemDecoration;
import com.tencent.mmkv.MMKV;

import app.util2.NetworkConfig;
import app.util2.AdManager;
import app.util2.Refreshable;
import app.util2.ApiCallback;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.event.SessionOptions;
import app.event.RetryPolicy;
import app.event.UserProfile;
import app.event.ResultCode;
import app.event.Record;
import app.event.LoginState;
import app.event.PageLink;
import app.event.ErrorCode;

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
import com.orhanobut.logger.Logger;

public class TTDramaFragment extends BaseFragment implements Refreshable {
    /**
     * Selected category tab. While it equals its initial string, populateDramas first pages
     * through the backend's all list and then falls back to requestAllDrama; any other value goes
     * through requestDramaByCategory. TypeItemAdapter also compares rows against it to choose the
     * highlighted layout.
     */
    public String category = "推荐";
    /**
     * Set the first time onLoadMore finds items and a guide text is configured, so the guide
     * appears at most once per fragment instance. The drama_guide key written on dismissal is not
     * read in this class.
     */
    public boolean guideShown = false;

    /**
     * Returns early while hidden, so a tab in the background cannot change the status bar of the
     * tab in front.
     */
    public void applyStatusBar() {
        if (isHidden()) {
            return;
        }

        StatusBarUtils.setLightMode(getActivity(), true);
    }

    /**
     * Generic lookup in rootView, so it works only after onCreateView has assigned rootView. The
     * result type is inferred from the assignment, and a wrong type fails with ClassCastException
     * at the call site.
     */
    public final <T extends View> T findViewInRoot(int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * Category tabs. A view type of 1 marks the row equal to category and 0 marks every other row.
     * Because the type depends on category, the click handler calls notifyDataSetChanged after
     * setCategory so every row is rebound with the correct layout.
     */
    public class TypeItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public TypeItemAdapter(@Nullable List<String> data) {
            super(R.layout.drama_type, data);
        }

        @Override
        public int getItemViewType(int position) {
            String item = getItem(position);
            if (category != null && category.equals(item)) {
                return 1;
            }

            return 0;
        }

        @Override
        public void convert(@NonNull BaseViewHolder vh, String item) {
            vh.setText(R.id.text, item);
        }

        /**
         * Maps the view type to a layout. Type 0 uses the same layout passed to the super
         * constructor, and type 1 uses the selected variant.
         */
        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return createBaseViewHolder(parent, R.layout.drama_type);
            } else {
                return createBaseViewHolder(parent, R.layout.drama_type_selected);
            }
        }
    }

    /**
     * Horizontal strip of recently watched dramas, with at most three IDs requested by
     * populateDramas. Status 0 selects the finished text and any other status selects the updating
     * text; both include the episode total.
     */
    public class HistoryItemAdapter extends BaseQuickAdapter<DPDrama, BaseViewHolder> {
        public HistoryItemAdapter(@Nullable List<DPDrama> data) {
            super(R.layout.drama_history_item, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder vh, DPDrama item) {
            vh.setText(R.id.title, item.title);
            if (item.status == 0) {
                vh.setText(R.id.desc, "已完结共" + item.total + "集");
            } else {
                vh.setText(R.id.desc, "更新至" + item.total + "集");
            }
            // Cleared on every bind because holders are recycled. Without this, a row with no
            // saved position would keep the episode text of the drama it showed before.
            vh.setText(R.id.lastPos,  "");
            if (historyInfoMap != null) {
                ReadTimerBackend.DramaInfo info = historyInfoMap.get(item.id);
                if (info != null) {
                    if (info.pos > 0) {
                        vh.setText(R.id.lastPos,  "观看到第" + info.pos + "集");
                    }
                }
            }

            ImageView cover = vh.getView(R.id.cover);
            Glide.with(getContext()).load(item.coverImage).into(cover);
        }
    }

    /**
     * Main list. Implementing LoadMoreModule makes BaseQuickAdapter create the load-more footer
     * and the onLoadMore callback that drives all loading. The caller picks the row layout:
     * drama_item2 for the inline player, drama_item for the grid.
     */
    public class DramaItemAdapter extends BaseQuickAdapter<DPDrama, BaseViewHolder> implements LoadMoreModule {

        public DramaItemAdapter(int layoutId, @Nullable List<DPDrama> data) {
            super(layoutId, data);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> adapter) {
            return new BaseLoadMoreModule(adapter);
        }

        /**
         * When a row attaches, the player is put into its container if the row holds the playing
         * drama. If nothing is playing yet, the first drama row to attach becomes playingDrama.
         * Rows whose layout has no container view stop at the null check.
         */
        @Override
        public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            // Adapter position 0 is the header view, so subtracting 1 gives the data index. The
            // header maps to -1 and the footer to an index past the data, and getItemOrNull
            // returns null for both.
            int pos = holder.getPosition() - 1;
            DPDrama drama = dramaAdapter.getItemOrNull(pos);
            if (drama == null) {
                return;
            }

            FrameLayout container = (FrameLayout)holder.findView(R.id.container);
            if (container == null) {
                return;
            }

            if (playingDrama != null && drama.id == playingDrama.id) {
                showDetailWidget(playingDrama, container);
            } else if (playingDrama == null) {
                playingDrama = drama;
                showDetailWidget(playingDrama, container);
            }
        }

        /**
         * Binds the text, cover and reward label. When the row holds playingDrama and is on
         * screen, binding also moves the player into it.
         */
        @Override
        public void convert(@NonNull BaseViewHolder vh, DPDrama item) {
            vh.setText(R.id.title, item.title);
            if (item.status == 0) {
                vh.setText(R.id.desc, "已完结共" + item.total + "集");
            } else {
                vh.setText(R.id.desc, "更新至" + item.total + "集");
            }
            vh.setText(R.id.desc2, item.desc);
            ImageView cover = vh.getView(R.id.cover);
            Glide.with(getContext()).load(item.coverImage).into(cover);

            if (dramaInfoMap == null) {
                vh.setVisible(R.id.count_box, false);
            } else {
                ReadTimerBackend.DramaInfo info = dramaInfoMap.get(item.id);
                // Backend text wins when the drama has an info entry with a non-empty reward or
                // reward_desc. Otherwise the label is an estimate of total episodes times
                // rewardPd, and it is hidden when no response exists or rewardPd is not positive.
                if (info == null || (Strings.isNullOrEmpty(info.reward) && Strings.isNullOrEmpty(info.reward_desc))) {
                    if (dramasRes == null || dramasRes.rewardPd <= 0) {
                        vh.setVisible(R.id.count_box, false);
                    } else {
                        DecimalFormat df = new DecimalFormat();
                        String text = "";
                        // The product is divided by 10000 for display, with precision chosen by
                        // size. For example, 80 episodes × 150 = 12000 is above 10000, so it shows
                        // "1.2" with one fraction digit. 200000 is above 100000 and shows the
                        // truncated integer "20". 5000 shows "0.5", because at most two fraction
                        // digits are kept and trailing zeros are dropped.
                        int money = item.total * dramasRes.rewardPd;
                        if (money > 100000) {
                            text = "" + (int)(money / 10000.0);
                        } else if (money > 10000) {
                            df.setMaximumFractionDigits(1);
                            text = df.format(money / 10000.0);
                        } else {
                            df.setMaximumFractionDigits(2);
                            text = df.format(money / 10000.0);
                        }
                        vh.setText(R.id.count, Html.fromHtml("看完可赚<strong>" + text + "</strong>" + "元"));
                        vh.setText(R.id.count_desc, "最多");
                        vh.setVisible(R.id.count_box, true);
                    }
                } else {
                    vh.setText(R.id.count, info.reward);
                    vh.setText(R.id.count_desc, info.reward_desc);
                    vh.setVisible(R.id.count_box, true);
                }
            }

            // This path handles rebinding, for example notifyItemChanged from updatePlayingDrama.
            // It only moves the player when the row is attached; rows that attach later are
            // handled by onViewAttachedToWindow.
            if (playingDrama != null && item.id == playingDrama.id) {
                FrameLayout container = (FrameLayout)vh.findView(R.id.container);

                if (container != null && container.isAttachedToWindow()) {
                    showDetailWidget(playingDrama, container);
                }
            }
        }
    }

    public SwipeRefreshLayout refreshLayout;
    public RewardMainCoverView coverView;
    public RecyclerView historyRecycler;
    public RecyclerView typeRecycler;

    public View rootView;
    public View headerView;
    public View loadingView;
    public View guideView;
    public View historyBox;

    public RecyclerView dramaRecycler;
    public DramaItemAdapter dramaAdapter;
    public TypeItemAdapter typeAdapter;
    public HistoryItemAdapter historyAdapter;
    public LinearLayoutManager layoutManager;

    /**
     * One FrameLayout, created once in onCreateView, that moves from row to row. Because it always
     * carries the drama_preview_player ID, the fragment transaction in showDetailWidget has a
     * single target.
     */
    public FrameLayout previewContainer;
    /**
     * At most one detail widget exists at a time. showDetailWidget destroys the old one before it
     * creates a new one.
     */
    public IDPWidget detailWidget;
    public DPDrama playingDrama;
    /**
     * Consumed by the first DramaUnlockMessage and then cleared, so a repeated message does not
     * fire it twice.
     */
    public IDPDramaListener.Callback rewardCallback;

    /**
     * Last successful backend response. A failed fetch keeps the previous value, so populateDramas
     * can go on with older data.
     */
    public ReadTimerBackend.GetDramasRes dramasRes;
    public boolean historyLoaded = false;
    /**
     * When true, the next populateDramas resets offset, page, both maps and the history flag, and
     * replaces the list instead of appending to it. It is cleared inside that call.
     */
    public boolean needRefresh = true;
    /**
     * Makes fetchDramas request new backend metadata even when an older response exists. A
     * category change sets it to false so the cached response is reused.
     */
    public boolean forceReload = true;
    public boolean paused = false;
    /**
     * Next page for the SDK paging requests. It starts at 1, is reset on refresh, and advances
     * only in a successful paging callback.
     */
    public int page = 1;
    /**
     * Index of the next entry in dramasRes.all to consider. It also advances past entries whose
     * IDs fail to parse.
     */
    public int offset = 0;
    public boolean initialized = false;
    /**
     * Keyed by the SDK drama ID parsed from the backend's string ID. It holds both history entries
     * and all entries, and supplies the reward label and the resume episode used by
     * showDetailWidget.
     */
    public Map<Long, ReadTimerBackend.DramaInfo> dramaInfoMap = new HashMap<>();
    /**
     * Holds history entries only. It feeds the last-episode label in the history strip and the pos
     * extra sent when a history item is opened.
     */
    public Map<Long, ReadTimerBackend.DramaInfo> historyInfoMap = new HashMap<>();

    /**
     * Called from onLoadMore. If AdManager is not initialised, it ends load-more, stops the
     * spinner and hides the loading view, so the screen does not stay in a loading state.
     */
    public final void fetchDramas()
    {
        if (!AdManager.getInstance().isInited()) {
            dramaAdapter.getLoadMoreModule().loadMoreEnd();
            refreshLayout.setRefreshing(false);
            hideLoading();
            return;
        }

        // Pull-to-refresh, onResume and onHiddenChanged set both flags and refetch. A tab tap sets
        // needRefresh and clears forceReload, so it reuses the cached response if there is one.
        // Plain load-more (needRefresh false) goes straight to populateDramas.
        if (needRefresh && (dramasRes == null || forceReload)) {
            NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class)
                    .getDramas("")
                    .enqueue(new ApiCallback<ReadTimerBackend.GetDramasRes>(getActivity()) {
                        @Override
                        public void onResponse(Call<ReadTimerBackend.GetDramasRes> call, Response<ReadTimerBackend.GetDramasRes> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                dramasRes = response.body();
                                // Tabs are replaced only when the response succeeds with a body.
                                typeAdapter.setList(dramasRes.types);
                            }

                            // Loading continues even after a failed fetch, using any earlier
                            // response. populateDramas only stops the loading state while there is
                            // none.
                            continueLoading();
                        }

                        @Override
                        public void onFailure(Call<ReadTimerBackend.GetDramasRes> call, Throwable t) {
                            continueLoading();
                        }
                    });
        } else {
            continueLoading();
        }
    }

    /**
     * Tries its sources in order: the history strip (once per refresh), then the backend's all
     * list in batches of up to 10 IDs for the initial category, then SDK paging with page size 6.
     * Each asynchronous callback settles the load-more state and hides the loading view.
     */
    public final void populateDramas() {
        if (dramasRes == null) {
            // The list is empty here, and loadMoreFail leaves an empty list loading.
            dramaAdapter.setList(null);
            refreshLayout.setRefreshing(false);
            finishRefresh();
            return;
        }

        // Captured now because needRefresh is cleared below, before the asynchronous callbacks
        // run. Those callbacks use this copy to choose between setList and addData.
        boolean replace = false;
        if (needRefresh) {
            historyLoaded = false;
            offset = 0;
            page = 1;
            dramaInfoMap = new HashMap<>();
            historyInfoMap = new HashMap<>();
            needRefresh = false;
            replace = true;
        }

        // Runs once per refresh cycle, because historyLoaded is reset only when needRefresh is
        // handled.
        if (dramasRes != null && !historyLoaded) {
            historyLoaded = true;
            if (dramasRes.history == null || dramasRes.history.isEmpty()) {
                historyBox.setVisibility(View.GONE);
            } else {
                List<Long> ids = new LinkedList<>();
                for (int i = 0; i < dramasRes.history.size(); i++) {
                    ReadTimerBackend.DramaInfo info = dramasRes.history.get(i);
                    // The cap is checked before parsing, so unparsable IDs do not count toward the
                    // three. For example, with history ids a, x, b, c, d where x fails to parse,
                    // the request covers a, b and c.
                    if (ids.size() >= 3) {
                        break;
                    }

                    Long id = Longs.tryParse(info.id);
                    if (id != null) {
                        dramaInfoMap.put(id, dramasRes.history.get(i));
                        historyInfoMap.put(id, dramasRes.history.get(i));
                        ids.add(id);
                    }
                }

                if (!ids.isEmpty()) {
                    // On success the strip is replaced and shown only if the SDK returned dramas.
                    // On error the failure is reported and the box keeps its current visibility.
                    DPSdk.factory().requestDrama(ids, new IDPWidgetFactory.DramaCallback() {
                        @Override
                        public void onError(int code, String msg) {
                            report("onError", "requestHistoryDrama", ImmutableMap.of("code", "" + code, "error", "" + msg));
                        }

                        @Override
                        public void onSuccess(List<? extends DPDrama> data, Map<String, Object> extraInfo) {
                            historyAdapter.setList(data);

                            if (data.isEmpty()) {
                                historyBox.setVisibility(View.GONE);
                            } else {
                                historyBox.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }

        if (dramasRes != null && dramasRes.all != null && !dramasRes.all.isEmpty() && category != null && category.equals("推荐") ) {
            // Works through all in steps of offset. With 25 entries, successive calls take entries
            // 0–9, 10–19 and 20–24. Once offset equals the size, later calls fall through to SDK
            // paging. If a batch has no parsable IDs, the call also falls through, with offset
            // already moved past those entries.
            if (offset < dramasRes.all.size()) {
                List<Long> ids = new LinkedList<>();
                for (int i = offset; i < dramasRes.all.size(); i++) {
                    ReadTimerBackend.DramaInfo info = dramasRes.all.get(i);
                    // The size check comes before offset++, so the entry that stops the loop is
                    // not consumed and starts the next batch.
                    if (ids.size() >= 10) {
                        break;
                    }

                    offset++;
                    Long id = Longs.tryParse(info.id);
                    if (id != null) {
                        dramaInfoMap.put(id, dramasRes.all.get(i));
                        ids.add(id);
                    }
                }

                if (!ids.isEmpty()) {
                    boolean finalReplace = replace;
                    DPSdk.factory().requestDrama(ids, new IDPWidgetFactory.DramaCallback() {
                        @Override
                        public void onError(int code, String msg) {
                            report("onError", "requestAllDrama", ImmutableMap.of("code", "" + code, "error", "" + msg));
                            // loadMoreComplete, unlike loadMoreEnd in the paging path, leaves
                            // load-more enabled, so a later scroll retries.
                            dramaAdapter.getLoadMoreModule().loadMoreComplete();
                            refreshLayout.setRefreshing(false);
                            finishRefresh();
                        }

                        @Override
                        public void onSuccess(List<? extends DPDrama> data, Map<String, Object> extraInfo) {
                            for (DPDrama drama : data) {
                                Logger.i("DPDramaType:" + drama.type);
                            }

                            if (finalReplace) {
                                dramaAdapter.setList(data);
                            } else {
                                dramaAdapter.addData(data);
                            }

                            dramaAdapter.getLoadMoreModule().loadMoreComplete();
                            refreshLayout.setRefreshing(false);
                            finishRefresh();
                        }
                    });
                    // Returns so that each populateDramas call issues only one list request.
                    return;
                }
            }
        }

        boolean finalReplace = replace;
        // When appending, the filter is seeded with the IDs already shown, so dramas repeated
        // across pages or already loaded from the all batches are dropped. When replacing, it only
        // removes duplicates within the new page.
        Set<Long> filter = new HashSet<>();

        IDPWidgetFactory.DramaCallback callback = new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onError(int code, String msg) {
                report("onError", "requestAllDrama", ImmutableMap.of("code", "" + code, "error", "" + msg));
                dramaAdapter.getLoadMoreModule().loadMoreEnd();
                refreshLayout.setRefreshing(false);
                finishRefresh();
            }

            @Override
            public void onSuccess(List<? extends DPDrama> data, Map<String, Object> extraInfo) {
                for (DPDrama drama : data) {
                    Logger.i("DPDramaType:" + drama.type);
                }

                // Advanced on any success, even when every item is filtered out. Only raw empty
                // data ends load-more, so a page made entirely of duplicates still allows the next
                // page to be fetched.
                page++;

                List<DPDrama> newDramas = new LinkedList<>();
                if (!finalReplace) {
                    for (DPDrama shown : dramaAdapter.getData()) {
                        filter.add(shown.id);
                    }
                }
                for (DPDrama drama : data) {
                    if (filter.contains(drama.id)) {
                        continue;
                    }

                    filter.add(drama.id);
                    newDramas.add(drama);
                }

                if (finalReplace) {
                    dramaAdapter.setList(newDramas);
                } else {
                    dramaAdapter.addData(newDramas);
                }

                if (data.isEmpty()) {
                    dramaAdapter.getLoadMoreModule().loadMoreEnd();
                    refreshLayout.setRefreshing(false);
                    finishRefresh();
                } else {
                    dramaAdapter.getLoadMoreModule().loadMoreComplete();
                    refreshLayout.setRefreshing(false);
                    finishRefresh();
                }
            }
        };

        // Any category other than the initial string uses the category request. The initial
        // category reaches requestAllDrama only after the all list is used up or yields no IDs.
        // Both requests ask for 6 items.
        if (category != null && !category.equals("推荐")) {
            DPSdk.factory().requestDramaByCategory(category, page, 6, callback);
        } else {
            DPSdk.factory().requestAllDrama(page, 6, false, callback);
        }
    }

    private void continueLoading() {
        populateDramas();
    }

    /**
     * Sets the drama's start episode from its saved pos, replaces any existing widget, builds a
     * detail widget with a listener, moves previewContainer into the given container and installs
     * the SDK fragment there. It does nothing while AdManager is uninitialised or when drama is
     * null.
     */
    public final void showDetailWidget(DPDrama drama, FrameLayout container) {
        if (!AdManager.getInstance().isInited()) {
            return;
        }

        if (drama == null) {
            return;
        }

        ReadTimerBackend.DramaInfo info = dramaInfoMap.get(drama.id);
        if (info != null) {
            if (info.pos > 0) {
                // Changes the DPDrama instance held by the adapter, so the saved episode also
                // applies to later uses of that object.
                drama.index = info.pos;
            }
        }

        if (detailWidget != null) {
            detailWidget.destroy();
            detailWidget = null;
        }

        // Always true at this point, because any previous widget was cleared just above.
        if (detailWidget == null) {
            DPDramaDetailConfig detailConfig = DPDramaDetailConfig.obtain("specific").freeSet(1).bottomOffset(0).hideLeftTopTips(true, null).listener(new IDPDramaListener() {
                @Override
                public boolean isNeedBlock(DPDrama dpDrama, int index, @Nullable Map<String, Object> eventData) {
                    // Blocks every episode except episode 1 and the index of the drama passed in.
                    // With index 5, episodes 1 and 5 pass and all others are blocked.
                    return index != dpDrama.index && index != 1;
                }

                @Override
                public void onDPPageChange(int position, Map<String, Object> extraInfo) {
                    // Reads the current detailWidget field. On each page change it hides and
                    // disables the title view inside the SDK fragment's view.
                    View view = detailWidget.getFragment().getView();
                    if (view != null) {
                        view = view.findViewById(R.id.ttdp_drama_detail_title);
                        if (view != null) {
                            view.setVisibility(View.INVISIBLE);
                            view.setEnabled(false);
                        }
                    }
                }
            });

            // Starts at the saved pos when it is positive, otherwise at episode 1.
            DPWidgetDramaDetailParams params = DPWidgetDramaDetailParams.obtain().id(drama.id).index(info != null && info.pos > 0 ? info.pos : 1).detailConfig(detailConfig);
            detailWidget = DPSdk.factory().createDramaDetail(params);
            Fragment frag = detailWidget.getFragment();
            // On either early return the new widget stays in detailWidget without being shown. The
            // next call destroys it.
            if (frag == null) {
                return;
            }

            if (container == null) {
                return;
            }

            container.removeAllViews();

            // previewContainer may still belong to a previous row's container. A view can have
            // only one parent, and addView throws IllegalStateException if it already has one.
            ViewGroup parent1 = ((ViewGroup) previewContainer.getParent());
            if (parent1 != null) {
                parent1.removeView(previewContainer);
            }

            container.addView(previewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            previewContainer.setId(R.id.drama_preview_player);

            // The fragment goes into the activity's fragment manager and is found by the
            // drama_preview_player ID. commitAllowingStateLoss does not throw when the activity
            // has already saved its state.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.drama_preview_player, frag).commitAllowingStateLoss();
        }
    }

    @Override
    public void handleData(Object msgId, Object data, Object param3) {
        // Only the cover view is refreshed; the drama list is left as it is.
        coverView.refresh();
    }

    /**
     * Also calls updatePlayingDrama, so each completed load places the player on the visible row.
     */
    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
        updatePlayingDrama();
    }

    private void finishRefresh() {
        hideLoading();
    }

    /**
     * Acts only for the inline-player home (dramaHome 1) while the view is attached, not paused
     * and not hidden. It picks the first completely visible data row and rebinds it when that
     * drama differs from playingDrama; convert then moves the player.
     */
    public final void updatePlayingDrama() {
        if (AppServer.getConfig(getContext()).dramaHome != 1) {
            return;
        }

        if (!rootView.isAttachedToWindow() || paused || isHidden()) {
            return;
        }

        // adapter positions are shifted by one for the header view
        int visible = layoutManager.findFirstCompletelyVisibleItemPosition() - 1;
        // If the header is the first fully visible item, position 0 becomes -1 and is clamped to
        // 0. If no item is completely visible, NO_POSITION (-1) becomes -2 and is also clamped to
        // 0.
        if (visible < 0) {
            visible = 0;
        }

        if (visible >= dramaAdapter.getItemCount()) {
            visible = dramaAdapter.getItemCount() - 1;
        }

        DPDrama drama = dramaAdapter.getItemOrNull(visible);
        if (drama == null) {
            return;
        }

        if (playingDrama == null || drama.id != playingDrama.id) {
            playingDrama = drama;
            // Adds 1 back to convert the data index to an adapter position behind the header.
            dramaAdapter.notifyItemChanged(visible + 1);
        }
    }

    /**
     * Inflates the views and wires the adapters and listeners. The header becomes the drama
     * adapter's header view, so the tabs and history strip scroll with the list. The first load
     * starts here only if AdManager is already initialised.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tt_drama, container, false);

        headerView = inflater.inflate(R.layout.fragment_tt_drama_header, container, false);
        historyBox = headerView.findViewById(R.id.history_box);
        typeRecycler = headerView.findViewById(R.id.types);

        previewContainer = new FrameLayout(getContext());
        previewContainer.setId(R.id.drama_preview_player);

        headerView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), DramaSearchActivity.class));
            }
        });

        coverView = findViewInRoot(R.id.cover);
        coverView.setCanUnlock(false);
        coverView.setScene("drama_home");
        loadingView = rootView.findViewById(R.id.loading);

        guideView = rootView.findViewById(R.id.guide);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the dismissal to MMKV with a synchronous commit before hiding the guide.
                MMKV.defaultMMKV(2, null).putInt("drama_guide", 1).commit();
                getGuideView().setVisibility(View.GONE);
            }
        });

        refreshLayout = findViewInRoot(R.id.swipeLayout);
        // If the ad SDK is not ready, it only starts initialisation and stops the spinner.
        // Otherwise it forces a full reload through the load-more module, which calls fetchDramas.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                coverView.refresh();
                if (!AdManager.getInstance().isInited()) {
                    AdManager.getInstance().init(Application.get());

                    refreshLayout.setRefreshing(false);
                    finishRefresh();
                } else {
                    needRefresh = true;
                    forceReload = true;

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
            public void onClick(View view) {
                // A user who is not logged in gets a SessionOptions(false) event posted on
                // EventBus instead of the history screen.
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions(false));
                } else {
                    startActivity(new Intent(getContext(), DramaHistoryActivity.class));
                }
            }
        });

        typeAdapter = new TypeItemAdapter(null);
        typeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        typeRecycler.setAdapter(typeAdapter);

        dramaRecycler = findViewInRoot(R.id.dramas);
        int dramaHome = AppServer.getConfig(getContext()).dramaHome;
        // dramaHome 1 gives a single-column list whose rows host the inline player. Any other
        // value gives a two-column grid with 14dp and 8dp spacing.
        dramaAdapter = new DramaItemAdapter(dramaHome == 1 ? R.layout.drama_item2 : R.layout.drama_item, null);
        if (dramaHome == 1) {
            layoutManager = new LinearLayoutManager(getContext());
        } else {
            layoutManager = new GridLayoutManager(getContext(), 2);

            dramaRecycler.addItemDecoration(new GridSpaceItemDecoration(2, ScreenUtils.dp2px(getContext(), 14.0F), ScreenUtils.dp2px(getContext(), 8.0F)));
        }

        dramaRecycler.setLayoutManager(layoutManager);

        dramaRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The player moves only when scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollIdle();
                }
            }
        });

        dramaRecycler.setAdapter(dramaAdapter);

        // Keeping the header and footer with an empty list keeps the tabs and history visible when
        // there are no dramas. Enabling load-more on a short page lets onLoadMore fire before the
        // list fills the screen.
        dramaAdapter.setFooterViewAsFlow(true);
        dramaAdapter.setHeaderView(headerView);
        dramaAdapter.getLoadMoreModule().setEnableLoadMore(true);
        dramaAdapter.setFooterWithEmptyEnable(true);
        dramaAdapter.setHeaderWithEmptyEnable(true);
        dramaAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        // Starts loading, then checks the item count at once, before any asynchronous result has
        // arrived. The guide is shown only when the config has non-empty dramaGuide text and the
        // guide has not been shown yet.
        dramaAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                startLoad();

                if (dramaAdapter.getItemCount() > 0) {
                    loadingView.setVisibility(View.GONE);

                    if (!isGuideShown() && !Strings.isNullOrEmpty(AppServer.getConfig(getActivity()).dramaGuide)) {
                        setGuideShown(true);

                        TextView textView = findViewInRoot(R.id.tv_guide);
                        textView.setText(Html.fromHtml(AppServer.getConfig(getActivity()).dramaGuide));
                        getGuideView().setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        typeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> b, @NonNull View view, int position) {
                String newCategory = typeAdapter.getItem(position);
                // Tapping the tab that is already selected does nothing. A new tab replaces the
                // list through needRefresh and reuses the cached backend response because
                // forceReload is false.
                if (!newCategory.equals(getCategory())) {
                    report("selectType", "click", ImmutableMap.of("value", newCategory));

                    setCategory(newCategory);
                    b.notifyDataSetChanged();

                    needRefresh = true;
                    forceReload = false;
                    dramaAdapter.getLoadMoreModule().loadMoreToLoading();
                }
            }
        });

        // Only these two child views report clicks. disable_area opens the player, and addFollow
        // sends a like request. position is used directly as a data index with no header offset.
        dramaAdapter.addChildClickViewIds(R.id.addFollow, R.id.disable_area);
        dramaAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.disable_area) {
                    DPDrama drama = dramaAdapter.getItemOrNull(position);
                    if (drama == null) {
                        return;
                    }

                    report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(drama)));
                    Intent intent = new Intent(TTDramaFragment.this.getContext(), TTDramaPlayerActivity.class);
                    intent.putExtra("drama", new DramaItem(drama));
                    startActivity(intent);
                } else if (view.getId() == R.id.addFollow) {
                    DPDrama drama = dramaAdapter.getItemOrNull(position);
                    if (drama == null) {
                        return;
                    }

                    NetworkConfig
                            .getApiRetrofit()
                            .create(ReadTimerBackend.class)
                            .like("tt", "" + drama.id, "1", drama.title)
                            .enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    // The toast appears for any HTTP response, whatever its status
                                    // code. A transport failure shows nothing.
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
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DPDrama drama = historyAdapter.getItemOrNull(position);
                if (drama == null) {
                    return;
                }

                report("onItemClick", "HistoryList", ImmutableMap.of("data", new Gson().toJson(drama)));

                Intent intent = new Intent(getContext(), TTDramaPlayerActivity.class);
                intent.putExtra("drama", new DramaItem(drama));
                // The saved episode is passed as the pos extra only when it is positive.
                if (historyInfoMap != null) {
                    ReadTimerBackend.DramaInfo info = historyInfoMap.get(drama.id);
                    if (info != null) {
                        if (info.pos > 0) {
                            intent.putExtra("pos", info.pos);
                        }
                    }
                }

                startActivity(intent);
            }
        });

        dramaAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DPDrama drama = dramaAdapter.getItemOrNull(position);
                if (drama == null) {
                    return;
                }

                report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(drama)));

                Intent intent = new Intent(getContext(), TTDramaPlayerActivity.class);
                intent.putExtra("drama", new DramaItem(drama));
                startActivity(intent);
            }
        });

        // If the ad SDK is ready but AdManager is not, initialisation is tried now and once more
        // after 2000ms. Without the initial load below, loading waits for a UserProfile event, a
        // refresh, onResume or the fragment being shown again.
        if (TTAdSdk.isInitSuccess() && !AdManager.getInstance().isInited()) {
            AdManager.getInstance().init(Application.get());
            if (!AdManager.getInstance().isInited()) {
                rootView.postDelayed(() -> {
                    AdManager.getInstance().init(Application.get());
                }, 2000);
            }
        }

        initialized = true;
        if (AdManager.getInstance().isInited()) {
            dramaAdapter.getLoadMoreModule().loadMoreToLoading();
        }
        return rootView;
    }

    private void onScrollIdle() {
        updatePlayingDrama();
    }

    private void startLoad() {
        fetchDramas();
    }


    public boolean isGuideShown() {
        return guideShown;
    }

    public void setGuideShown(boolean guideShown) {
        this.guideShown = guideShown;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public View getGuideView() {
        return guideView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public BaseFragment.Payload createPayload() {
        return new BaseFragment.Payload();
    }

    /**
     * Refreshable only refreshes the cover view; it does not reload the list.
     */
    @Override
    public void refresh() {
        coverView.refresh();
    }

    public void refreshOnLogin() {

    }

    /**
     * Each time the fragment becomes visible, it restores the status bar and forces a full reload,
     * as long as AdManager is initialised.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }

        applyStatusBar();

        coverView.refresh();
        if (AdManager.getInstance().isInited()) {
            needRefresh = true;
            forceReload = true;

            dramaAdapter.getLoadMoreModule().loadMoreToLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(ResultCode resultCode) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(UserProfile userProfile) {
        // Starts loading without checking AdManager. fetchDramas ends the load itself if
        // initialisation has not completed.
        dramaAdapter.getLoadMoreModule().loadMoreToLoading();
    }

    @Override
    public void onLogin(LoginState loginState) {
        super.onLogin(loginState);

        coverView.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseByAd(PageLink pauseByAd) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeFromAd(RetryPolicy resumeFromAd) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEggMessage(ErrorCode showEggMessage) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayMessage(Record videoPlayMessage) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginState userLogin) {
        if (userLogin.isLoggedIn()) {
            refreshOnLogin();
        }
    }

    /**
     * paused stops updatePlayingDrama from moving the player. The SDK fragment sits in the
     * activity's fragment manager, so it receives onPause directly from here.
     */
    @Override
    public void onPause() {
        paused = true;

        if (detailWidget != null) {
            Fragment fragment = detailWidget.getFragment();
            if (fragment != null) {
                fragment.onPause();
            }
        }

        super.onPause();
    }

    /**
     * Runs only while not hidden. It mirrors onPause by resuming the SDK fragment and also forces
     * a full reload, as onHiddenChanged does.
     */
    @Override
    public void onResume() {
        paused = false;
        if (!isHidden()) {
            applyStatusBar();

            coverView.refresh();
            if (AdManager.getInstance().isInited()) {
                needRefresh = true;
                forceReload = true;
                dramaAdapter.getLoadMoreModule().loadMoreToLoading();
            }

            if (detailWidget != null) {
                Fragment fragment = detailWidget.getFragment();
                if (fragment != null) {
                    fragment.onResume();
                }
            }
        }

        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DramaUnlockMessage msg) {
        if (rewardCallback != null) {
            rewardCallback.onDramaRewardArrived();
            rewardCallback = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReadTimerBackend.VideoHomeInfoRes homeInfo) {
        if (homeInfo != null) {
            // Sets the list's top margin to 85dp when showWithdraw is true and to 40dp otherwise.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
            if (homeInfo.showWithdraw) {
                params.topMargin = ScreenUtils.dp2px(getContext(), 85.0F);
            } else {
                params.topMargin = ScreenUtils.dp2px(getContext(), 40.0F);
            }

            refreshLayout.setLayoutParams(params);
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
}
