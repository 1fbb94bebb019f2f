/*
 * Shows the VIP drama feed as a paged list, with a header that holds type tabs, a history strip
 * and a search box. onViewCreated builds the views and adapters and then calls refresh, which sets
 * reloadNeeded and calls loadDramas. loadDramas waits until AdManager is initialized, works out
 * the page offset, and requests six items of the selected type. A non-empty page goes through
 * dataLoader to notifyDramas, which replaces the list when reloading or when the type changed, and
 * appends otherwise. After each update and after each scroll stops, items that are fully on screen
 * are reported once while they stay in view.
 */
package com.obbevel.mygold.drama;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.drama.DramaFragmentV2.GridSpaceItemDecoration;
import com.tencent.mmkv.MMKV;

import app.drama.DramaDetailLoader;
import app.drama.DramaNavigator;
import app.event.LoginState;
import app.event.SessionOptions;
import app.event.UserProfile;
import app.util2.AdManager;
import app.util2.ApiCallback;
import app.util2.Logger;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;
import app.util2.ViewVisibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DramaFragmentVip extends BaseFragment implements Refreshable {
    public View rootView;
    public View loadingView;
    public RewardMainCoverView coverView;
    /**
     * Holds the last successful page response and is replaced on every successful page.
     */
    private ReadTimerBackend.GetDramasResV4 homeData;
    public DramaItemAdapter dramaAdapter;
    public LinearLayoutManager layoutManager = null;
    public HistoryItemAdapter historyAdapter;
    public TypeItemAdapter typeAdapter;
    public SwipeRefreshLayout refreshLayout;
    private DramaDetailLoader dataLoader;
    /**
     * When true, the next request starts at offset 0 and the next result replaces the list instead
     * of adding to it. It is cleared in notifyDramas, or in the empty-page branch of loadDramas.
     */
    private boolean reloadNeeded = true;
    /**
     * Type label sent with each request. loadDramas clears it while no types are loaded and sets
     * it to the first type once they are.
     */
    private String selectedType = "推荐";
    public View guideView;
    public boolean guideShown = false;
    /**
     * Looked up by item id on list clicks to pick the episode to open at. An id that is not
     * present opens episode 1.
     */
    private HashMap<String, DramaItem> dramasById = new HashMap<>();

    public View headerView;
    public RecyclerView dramaList;
    public RecyclerView typeList;
    public RecyclerView historyList;
    public View historyBox;
    /**
     * Set when loadDramas returns early because AdManager is not ready. onInited only reloads
     * while this flag is set.
     */
    public boolean pendingInit;

    /**
     * src+id keys of the items that were fully visible at the last report. An item is reported
     * only when its key is not already here.
     */
    public ArrayList<String> exposedKeys;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tt_drama_v3, container, false);
        return rootView;
    }

    /**
     * onVisible and onInvisible both reapply the light status bar through loadBanner. Only
     * onVisible also refreshes the reward cover.
     */
    @Override
    public void onVisible() {
        loadBanner();
        if (coverView != null) coverView.refresh();
    }

    @Override
    public void onInvisible() {
        loadBanner();
    }

    public void loadBanner() {
        StatusBarUtils.setLightMode(getActivity(), true);
    }

    /**
     * EventBus subscriber on the main thread that retries a load that was put off while AdManager
     * was not initialized.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(UserProfile profile) {
        if (pendingInit) {
            Logger.info("xxq", "onInited: 初始化成功了");
            this.loadDramas();
        }
    }

    /**
     * After login the whole feed reloads from offset 0.
     */
    @Override
    public void onLogin(LoginState state) {
        super.onLogin(state);
        this.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReadTimerBackend.VideoHomeInfoRes e) {
    }

    private void onSearchClick(View v) {
        startActivity(new Intent(getActivity(), DramaV4SearchActivity.class));
    }

    /**
     * Stores drama_guide = 1 in the multi-process MMKV store before hiding the guide overlay.
     */
    private void onGuideClick(View v) {
        MMKV mkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        mkv.putInt("drama_guide", 1).commit();

        guideView.setVisibility(View.GONE);
    }

    /**
     * Without a base login it posts a login request instead of opening the history screen.
     */
    private void onHistoryMoreClick(View v) {
        if (!AppServer.hasBaseLogged()) {
            requestLogin();
            return;
        }
        startActivity(new Intent(getContext(), DramaHistoryActivity.class));

    }

    /**
     * The return type comes from the call site, so a mismatched view class fails with
     * ClassCastException where the result is used.
     */
    public final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ViewUtils.fitStatusBar(rootView.findViewById(R.id.view_status_bar));
        // The header is inflated without a parent because it is attached later as the adapter's
        // header view. Because of this it takes list position 0.
        headerView = LayoutInflater.from(view.getContext()).inflate(R.layout.fragment_tt_drama_header, null, false);
        historyBox = headerView.findViewById(R.id.history_box);
        historyBox.setVisibility(View.GONE);
        typeList = headerView.findViewById(R.id.types);

        typeList.setVisibility(View.GONE);

        dataLoader = new DramaDetailLoader();
        View searchBox = headerView.findViewById(R.id.search);

        searchBox.setVisibility(View.GONE);
        searchBox.setOnClickListener(this::onSearchClick);

        coverView = findView(R.id.cover);

        coverView.setCanUnlock(false);
        coverView.setScene("drama_home_vip");
        loadingView = rootView.findViewById(R.id.loading);
        guideView = rootView.findViewById(R.id.guide);
        guideView.setOnClickListener(this::onGuideClick);

        refreshLayout = findView(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this::refresh);

        historyList = headerView.findViewById(R.id.history);
        historyAdapter = new HistoryItemAdapter(null);
        historyList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        historyList.setAdapter(historyAdapter);
        headerView.findViewById(R.id.more).setOnClickListener(this::onHistoryMoreClick);

        typeAdapter = new TypeItemAdapter(null);
        typeList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        typeList.setAdapter(typeAdapter);

        dramaList = findView(R.id.dramas);

        // A dramaHome value of 1 selects a single-column list with drama_item2. Any other value
        // selects a two-column grid with 14 dp and 8 dp spacing. GridLayoutManager extends
        // LinearLayoutManager, so reportVisibleItems works for both.
        int v = AppServer.getConfig(getContext()).dramaHome;

        dramaAdapter = new DramaItemAdapter(v == 1 ? R.layout.drama_item2 : R.layout.drama_item, null, dataLoader);

        if (v == 1) {
            layoutManager = new LinearLayoutManager(getContext());
        }
        else {
            layoutManager = new GridLayoutManager(getContext(), 2);
            dramaList.addItemDecoration(new GridSpaceItemDecoration(2, ScreenUtils.dp2px(getContext(), 14.0F), ScreenUtils.dp2px(getContext(), 8.0F)));
        }

        dramaList.setLayoutManager(layoutManager);
        // Exposure is measured only when scrolling settles, so rows that pass by during a fling
        // are not reported.
        dramaList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems("scroll");
                }
            }
        });
        dramaList.setAdapter(dramaAdapter);

        // Keeping the header with an empty list keeps the tabs and history on screen. Load-more
        // fires even on a short first page, and each trigger calls onLoadMore for the next page.
        dramaAdapter.setFooterViewAsFlow(true);
        dramaAdapter.setHeaderView(headerView);
        dramaAdapter.getLoadMoreModule().setEnableLoadMore(true);
        dramaAdapter.setFooterWithEmptyEnable(true);
        dramaAdapter.setHeaderWithEmptyEnable(true);
        dramaAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        dramaAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        typeAdapter.setOnItemClickListener(this::onTypeClick);
        // Only these two child ids reach the child-click listener: disable_area opens the drama,
        // and addFollow sends a like request.
        dramaAdapter.addChildClickViewIds(R.id.addFollow, R.id.disable_area);

        dramaAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                if (view.getId() == R.id.disable_area) {
                    DramaItem item = dramaAdapter.getItemOrNull(i);
                    if (item != null) {
                        report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(item)));
                        int pos = dramasById != null && dramasById.containsKey(item.id) ? dramasById.get(item.id).pos : 1;
                        openDrama(item, pos);
                    }
                }
                else if (view.getId() == R.id.addFollow) {
                    DramaItem item = dramaAdapter.getItemOrNull(i);
                    if (item != null) {
                        // Retrofit calls onResponse for HTTP error statuses too, so the toast
                        // appears for any reply from the server. A network failure shows nothing.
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
            }
        });

        // A history item opens at its own saved episode pos. For ks items a tube log entry is
        // written with code 6. List taps use 3 and history binds use 5.
        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                DramaItem item = historyAdapter.getItemOrNull(i);
                if (item != null) {
                    report("onItemClick", "HistoryList", ImmutableMap.of("data", new Gson().toJson(item)));
                    openDrama(item, item.pos);

                    if ("ks".equals(item.src)) {
                        DramaNavigator.reportTubeLog(dataLoader, item, 6);
                    }
                }
            }
        });

        dramaAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                DramaItem item = dramaAdapter.getItemOrNull(i);
                if (item != null) {
                    report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(item)));
                    int pos = dramasById != null && dramasById.containsKey(item.id) && dramasById.get(item.id) != null ? dramasById.get(item.id).pos : 1;
                    openDrama(item, pos);
                    if ("ks".equals(item.src)) {
                        DramaNavigator.reportTubeLog(dataLoader, item, 3);
                    }
                }
            }
        });

        // AdManager is only initialized here when the TT SDK is already up. If it is still not
        // ready, a single retry runs 2000 ms later on rootView's handler.
        if (TTAdSdk.isInitSuccess() && !AdManager.getInstance().isInited()) {
            AdManager.getInstance().init(Application.get());

            if (!AdManager.getInstance().isInited()) {
                rootView.postDelayed(() -> {
                    AdManager.getInstance().init(Application.get());
                }, 2000);
            }
        }

        // If AdManager is not ready yet, this first load only sets pendingInit. The feed then
        // loads when a UserProfile event arrives.
        refresh();
    }

    /**
     * Also the swipe-to-refresh handler. It forces offset 0 and a list replacement.
     */
    @Override
    public void refresh() {
        reloadNeeded = true;

        if (coverView != null) coverView.refresh();

        loadDramas();
    }

    /**
     * Requests the next page. Once there are items, it hides the loading view and, at most once
     * per fragment, fills the guide text from config while leaving the guide view hidden.
     */
    private void onLoadMore() {
        loadDramas();
        if (dramaAdapter.getItemCount() > 0) {
            loadingView.setVisibility(View.GONE);
            if (!guideShown && !Strings.isNullOrEmpty(AppServer.getConfig(getActivity()).dramaGuide)) {
                this.guideShown = true;
                ((TextView) findView(R.id.tv_guide)).setText(Html.fromHtml(AppServer.getConfig(getActivity()).dramaGuide));
                guideView.setVisibility(View.GONE); // 不要显示了
            }
        }
    }

    /**
     * Page length sent with every request, and the step by which pageOffset moves.
     */
    public final int pageSize = 6;
    /**
     * Offset of the most recently requested page.
     */
    public int pageOffset = 0;

    public final void loadDramas() {
        if (!AdManager.getInstance().isInited()) {
            Logger.info("xxq", "loadMoreDramas: 还没有初始化完成");
            refreshLayout.setRefreshing(false);
            pendingInit = true;
            return;
        }
        pendingInit = false;

        // Saved so that a failed or unsuccessful request can restore the offset it started from.
        final int previousOffset = pageOffset;
        // Before the first response there are no types, so requests go out with an empty type at
        // offset 0.
        boolean emptyTypes = typeAdapter.getData() == null || typeAdapter.getData().size() == 0;

        if (emptyTypes) {
            selectedType = "";
            pageOffset = 0;
        }
        else {
            if (TextUtils.isEmpty(selectedType)) selectedType = typeAdapter.getData().get(0);

            // Example: a refresh gives 0, and later loads with data present give 6, then 12. A
            // non-reload call with an empty list keeps the offset it had.
            if (reloadNeeded) {
                pageOffset = 0;
            }
            else if (dramaAdapter != null && dramaAdapter.getData() != null && dramaAdapter.getData().size() > 0) {
                pageOffset += pageSize;
            }
        }

        // A rollback only happens while pageOffset still equals this request's offset. This keeps
        // a newer request's offset intact. Example: a failed request at 6 with previousOffset 0
        // resets to 0, so the next load asks for 6 again.
        final int requestOffset = pageOffset;
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).getDramasV4("vip", pageOffset, pageSize, selectedType).enqueue(new ApiCallback<ReadTimerBackend.GetDramasResV4>(getActivity()) {
            @Override
            public void onFailure(Call<ReadTimerBackend.GetDramasResV4> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                if (pageOffset == requestOffset) pageOffset = previousOffset;
                dramaAdapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            public void onResponse(Call<ReadTimerBackend.GetDramasResV4> call, Response<ReadTimerBackend.GetDramasResV4> response) {
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null) {
                    homeData = response.body();
                    dramaAdapter.setRewardRate(homeData.rewardPd);
                    // The tab list is replaced only when the number of types changes. At that
                    // point the first type becomes selected.
                    if (homeData.types != null && homeData.types.size() > 0 && typeAdapter.getData().size() != homeData.types.size()) {
                        selectedType = homeData.types.get(0);
                        typeAdapter.setList(homeData.types);
                    }

                    if (reloadNeeded) {

                    }

                    // An empty page ends paging with loadMoreEnd. On a reload to a different type
                    // it also clears the old list, so items from the old type are not left
                    // showing.
                    if (homeData.all != null && homeData.all.size() > 0) {
                        applyDramas(homeData.all);
                    }
                    else {

                        if (!TextUtils.equals(dramaAdapter.extraTag, selectedType) && reloadNeeded) {
                            reloadNeeded = false;
                            dramaAdapter.extraTag = selectedType;
                            Logger.info("xxq", "notifyDramas: setList");
                            dramaAdapter.setList(null);
                        }

                        dramaAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                }
                else {
                    // An unsuccessful status restores the offset but reports loadMoreComplete, not
                    // loadMoreFail, so paging stays enabled.
                    if (pageOffset == requestOffset) pageOffset = previousOffset;
                    dramaAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        });
    }

    private void applyDramas(List<DramaItem> list) {
        // dataLoader receives the raw page, with notifyDramas passed as the callback for the list
        // to show.
        dataLoader.loadDramas(list, this::notifyDramas);
    }

    private void scheduleExposureReport() {
        reportVisibleItems("refresh");
    }

    /**
     * Appends only when no reload is pending and the adapter's extraTag matches the selected type.
     * Otherwise it replaces the list and records the type. A null list leaves the adapter data
     * unchanged in both branches.
     */
    private void notifyDramas(List<DramaItem> list) {
        if (!reloadNeeded && TextUtils.equals(dramaAdapter.extraTag, selectedType)) {
            Logger.info("xxq", "notifyDramas: addData");
            if (list != null) {
                dramaAdapter.addData(list);
            }

            dramaAdapter.getLoadMoreModule().loadMoreComplete();
        }
        else {
            reloadNeeded = false;
            dramaAdapter.extraTag = selectedType;
            Logger.info("xxq", "notifyDramas: setList");
            if (list != null) {
                dramaAdapter.setList(list);
            }
        }
        loadingView.setVisibility(View.GONE);

        // The exposure report is delayed 1000 ms so it measures the rows after the list update.
        dramaList.postDelayed(() -> scheduleExposureReport(), 1000);
    }

    /**
     * Tapping the tab that is already selected does nothing. notifyDataSetChanged only schedules a
     * rebind, and selectedType is set before that runs, so getItemViewType moves the highlight to
     * the new tab.
     */
    private void onTypeClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
        String type = typeAdapter.getItem(i);

        if (type.equals(selectedType)) return; // 选中了。

        report("selectType", "click", ImmutableMap.of("value", type));
        baseQuickAdapter.notifyDataSetChanged();

        selectedType = type;
        reloadNeeded = true;

        loadDramas();
    }

    private void openDrama(DramaItem item, int pos) {
        DramaNavigator.openDramaFrom(getContext(), item, pos, "drama_player_vip");
    }

    public final void requestLogin() {
        EventBus.getDefault().post(new SessionOptions(false, "1"));
    }

    /**
     * getItemViewType returns 1 for the selected type and 0 for the rest, and
     * onCreateDefViewHolder maps these to the selected or the plain tab layout. Both layouts are
     * bound through the same text id.
     */
    public class TypeItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public TypeItemAdapter(@Nullable List<String> data) {
            super(R.layout.drama_type, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder baseViewHolder, String s) {
            baseViewHolder.setText(R.id.text, s);
        }

        @Override
        public int getItemViewType(int position) {
            return selectedType != null && selectedType.equals(getItem(position)) ? 1 : 0;
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0)
                return createBaseViewHolder(parent, R.layout.drama_type);
            else
                return createBaseViewHolder(parent, R.layout.drama_type_selected);
        }
    }

    /**
     * Status 0 shows the finished episode count, and any other status shows the latest episode.
     * The last-watched line is shown only when pos is above -1.
     */
    public class HistoryItemAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> {

        public HistoryItemAdapter(@Nullable List<DramaItem> data) {
            super(R.layout.drama_history_item, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder baseViewHolder, DramaItem dramaItem) {
            if ("ks".equals(dramaItem.src)) {
                // Runs on every bind, so a ks item that is rebound logs code 5 again.
                DramaNavigator.reportTubeLog(dataLoader, dramaItem, 5);
            }

            baseViewHolder.setText(R.id.title, dramaItem.title);
            if (dramaItem.status == 0) {
                baseViewHolder.setText(R.id.desc, "已完结共" + dramaItem.totalOfEpisodes + "集");
            }
            else {
                baseViewHolder.setText(R.id.desc, "更新至" + dramaItem.totalOfEpisodes + "集");
            }

            // Cleared first because view holders are reused, and a recycled row could otherwise
            // keep another item's progress text.
            baseViewHolder.setText(R.id.lastPos, "");

            if (dramaItem.pos > -1) {
                baseViewHolder.setText(R.id.lastPos, "观看到第" + (dramaItem.pos) + "集");
                baseViewHolder.setVisible(R.id.lastPos, true);
            }
            else {
                baseViewHolder.setVisible(R.id.lastPos, false);
            }

            ImageView coverImage = (ImageView) baseViewHolder.getView(R.id.cover);

            RequestManager requestManager = Glide.with(getContext());

            // Both listener methods return false, so Glide still handles the result on the target.
            // Failures are only logged with the URL.
            requestManager.load(dramaItem.coverImgUrl).listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Logger.info("xxq", "onLoadFailed: 图片加载失败 " + dramaItem.coverImgUrl);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(coverImage);
        }
    }

    /**
     * Position 0 is the header, so list position i maps to adapter item i - 1. Example: with
     * positions 0 to 3 visible and rows 1 to 3 fully shown, items 0 to 2 are checked. exposedKeys
     * is then replaced by the current keys, so an item that leaves the screen and comes back is
     * reported again.
     */
    private void reportVisibleItems(String from) {
        if (layoutManager == null) return;
        if (exposedKeys == null) exposedKeys = new ArrayList<>();

        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();

        ArrayList<String> current = new ArrayList<>();

        if (firstIndex >= 0 && lastIndex >= 0) {
            for (int i = firstIndex; i <= lastIndex; i++) {
                View view = layoutManager.findViewByPosition(i);
                if (ViewVisibility.getVisibleHeightPercent(view) == 100) { // 已经全屏
                    if (i > 0) {
                        DramaItem item = dramaAdapter.getItemOrNull(i - 1);

                        if (item != null) {
                            String key = item.src + item.id;
                            if (!exposedKeys.contains(key)) {
                                HashMap map = (HashMap) item.toMap();
                                map.put("from", from);
                                report("" + i, "itemVisible", map);
                            }

                            current.add(key);
                        }
                    }
                }
            }
        }

        exposedKeys.clear();
        exposedKeys.addAll(current);
    }
}
