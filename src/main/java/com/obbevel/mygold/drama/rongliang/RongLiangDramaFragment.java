/*
 * Shows a paged drama catalogue with a header holding a horizontal category strip and a
 * watch-history strip, all filled by one backend call. onCreateView builds the adapters and starts
 * the first page through the load-more module, whose listener runs loadMore and then loadDramas.
 * Refresh, resume, unhiding and category taps reach the same request after setting freshLoad.
 * loadDramas derives the offset from freshLoad and the current list, and its callback fills types,
 * history and the drama list, replacing or appending depending on freshLoad and whether the listed
 * type still matches selectedType. Item taps open the player activity with the drama and, when
 * known, the watched episode.
 */
package com.obbevel.mygold.drama.rongliang;

import android.content.Intent;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.drama.DramaHistoryActivity;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.drama.DramaSearchActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.drama.DramaFragmentV2.GridSpaceItemDecoration;
import com.tencent.mmkv.MMKV;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.event.LoginState;
import app.event.SessionOptions;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RongLiangDramaFragment extends BaseFragment implements Refreshable {
    public View rootView;
    public View headerView;
    public LinearLayoutManager layoutManager;
    public RecyclerView historyRecycler;
    public RecyclerView dramaRecycler;
    public DramaItemAdapter dramaAdapter;
    public HistoryItemAdapter historyAdapter;
    public TypeItemAdapter typeAdapter;
    public RecyclerView typeRecycler;
    public SwipeRefreshLayout swipeLayout;
    public RewardMainCoverView coverView;
    public View guideView;
    public View historyBox;
    /**
     * When true, the next response replaces the drama list and the request uses offset 0. It is
     * set by refresh, resume, unhiding and type changes, and cleared in the loadDramas callback.
     */
    public boolean freshLoad = true;
    /**
     * Empty means no category is chosen yet; loadDramas then picks the first known type, or sends
     * the empty value when no types are known.
     */
    public String selectedType = "";
    /**
     * Limits the guide overlay to one showing per fragment instance; it is set in loadMore.
     */
    public boolean guideShown = false;
    public View loadingView;
    /**
     * Last successful response. DramaItemAdapter.convert reads its rewardPd to compute rewards for
     * items that arrive without one.
     */
    public GetRongLiangDramaModel dramaModel;
    /**
     * Sent as the page size; a page with fewer items than this marks the end of loading.
     */
    public int pageSize = 9;

    /**
     * Category chips. Selection is drawn by swapping layouts through the view type, so after
     * selectedType changes every chip must be rebound, which the click listener does with
     * notifyDataSetChanged.
     */
    public class TypeItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        // View type 1 marks the currently selected type
        @Override
        public int getItemViewType(int position) {
            if(selectedType != null && selectedType.equals(getItem(position))) {
                return 1;
            }
            else {
                return 0;
            }
        }

        /**
         * View type 1 inflates drama_type_selected and any other type inflates drama_type, so the
         * layout given to the constructor is not the one used.
         */
        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if(viewType == 0) {
                return createBaseViewHolder(parent, R.layout.drama_type);
            }
            else {
                return createBaseViewHolder(parent, R.layout.drama_type_selected);
            }
        }

        public TypeItemAdapter(@Nullable List<String> data) {
            super(R.layout.drama_type, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, String item) {
            helper.setText(R.id.text, item);
        }
    }

    /**
     * Horizontal history cards showing the title, episode count, last watched episode and cover
     * image.
     */
    public class HistoryItemAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> {


        public HistoryItemAdapter(@Nullable List<DramaItem> data) {
            super(R.layout.drama_history_item, data);

        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, DramaItem item) {
            if(item == null) {
                return;
            }
            holder.setText(R.id.title, item.title);
            holder.setText(R.id.desc, "已完结共" + item.totalOfEpisodes + "集");
            holder.setText(R.id.lastPos, "");
            holder.setText(R.id.lastPos, "观看到第" + item.pos + "集");

            ImageView cover = (ImageView) holder.getView(R.id.cover);
            Glide.with(getContext()).load(item.coverImgUrl).into(cover);
        }
    }


    /**
     * Implementing LoadMoreModule makes the base adapter create the module returned by
     * addLoadMoreModule; onCreateView wires that module to loadMore for paging.
     */
    public class DramaItemAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {
        // Type whose dramas are currently listed
        public String listType;

        public DramaItemAdapter(int layoutId, @Nullable List<DramaItem> data) {
            super(layoutId, data);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, DramaItem item) {
            holder.setText(R.id.title, item.title);
            holder.setText(R.id.desc, "已完结共" + item.totalOfEpisodes + "集");
            ImageView cover = (ImageView) holder.getView(R.id.cover);
            Glide.with(getContext()).load(item.coverImgUrl).into(cover);
            // A reward is derived only when the server sent none and the last response has a
            // positive per-episode rate. The result is written back into the item, so later binds
            // of the same item skip this block.
            if(TextUtils.isEmpty(item.reward) && dramaModel != null && dramaModel.rewardPd > 0) {
                DecimalFormat decimalFormat = new DecimalFormat();
                // The total is divided by 10000 for display. For example, 30 episodes at 500 give
                // 15000, shown as 1.5; 10 episodes at 300 give 3000, shown as 0.3; exactly 100000
                // falls into the middle branch and shows as 10.
                int reward = item.totalOfEpisodes * dramaModel.rewardPd;
                String rewardStr;
                if(reward > 100000) {
                    // Above 100000, integer division drops the fraction: 125000 shows as 12.
                    rewardStr = reward / 10000 +  "";
                }
                else if(reward > 10000) {
                    decimalFormat.setMaximumFractionDigits(1);
                    rewardStr = decimalFormat.format(reward / 10000.0);
                }
                else {
                    decimalFormat.setMaximumFractionDigits(2);
                    rewardStr = decimalFormat.format(reward / 10000.0);
                }
                item.reward = rewardStr;
                item.rewardDesc = "最多";
            }
            // Holders are recycled, so the box is hidden here and made visible again in the else
            // branch; otherwise a hidden box would carry over to an item that has a reward.
            if(TextUtils.isEmpty(item.reward)) {
                holder.setVisible(R.id.count_box, false);
            }
            else {
                // Html.fromHtml renders the reward amount in bold inside the label.
                holder.setText(R.id.count, Html.fromHtml("看完可赚<strong>" + item.reward + "</strong>元"));
                holder.setText(R.id.count_desc, item.rewardDesc);
                holder.setVisible(R.id.count_box, true);
            }
        }
    }

    private void openSearch(View view) {
        Intent intent = new Intent(getActivity(), DramaSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Records the dismissal as drama_guide=1 in the default MMKV store, opened in multi-process
     * mode, then hides the overlay.
     */
    private void dismissGuide(View view) {
        MMKV mkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        mkv.putInt("drama_guide", 1).commit();
        guideView.setVisibility(View.GONE);
    }

    private void onSwipeRefresh() {
        refresh();
    }

    /**
     * Without a base login, posts SessionOptions(false) on EventBus instead of opening the history
     * screen.
     */
    private void openHistory(View view) {
        if(!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions(false));
        }
        else {
            Intent intent = new Intent(getContext(), DramaHistoryActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public Payload createPayload() {
        return new Payload();
    }

    /**
     * Load-more listener. The request is asynchronous, so the checks after it look at items
     * already in the adapter, not the new page. The loading view is therefore hidden, and the
     * guide (HTML from the app config) shown, only once an earlier page exists.
     */
    private void loadMore() {
        loadDramas();
        if(dramaAdapter.getItemCount() > 0) {
            loadingView.setVisibility(View.GONE);
            if(!guideShown && !Strings.isNullOrEmpty(AppServer.getConfig(getActivity()).dramaGuide)) {
                guideShown = true;
                TextView textView = rootView.findViewById(R.id.tv_guide);
                textView.setText(Html.fromHtml(AppServer.getConfig(getActivity()).dramaGuide));
                guideView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests the first page directly instead of through the load-more module. It scrolls to the
     * top, shows the swipe spinner and refreshes the cover view; freshLoad forces offset 0 and
     * replacement of the list.
     */
    @Override
    public void refresh() {
        dramaRecycler.scrollToPosition(0);
        if(swipeLayout != null) {
            swipeLayout.setRefreshing(true);
        }
        coverView.refresh();
        freshLoad = true;
        loadDramas();
    }

    /**
     * Reports the click with the item as JSON, then opens the player at the episode stored in the
     * history item.
     */
    private void onHistoryItemClick(BaseQuickAdapter adapter, View view, int position) {
        DramaItem item = historyAdapter.getItemOrNull(position);
        if(item != null) {
            report("onItemClick", "HistoryList", ImmutableMap.of("data", new Gson().toJson(item)));
            Intent intent = new Intent(getContext(), RongLiangDramaPlayerActivity.class);
            intent.putExtra("drama", item);
            intent.putExtra("pos", item.pos);
            startActivity(intent);
        }
    }

    private void onDramaItemClick(BaseQuickAdapter adapter, View view, int position) {
        DramaItem item = dramaAdapter.getItemOrNull(position);
        if(item != null) {
            report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(item)));
            Intent intent = new Intent(getContext(), RongLiangDramaPlayerActivity.class);
            // Resume from the watched episode if the drama is in the history list
            if(historyAdapter != null && historyAdapter.getData().size() > 0) {
                List<DramaItem> historyItemList = historyAdapter.getData();
                // The first history entry with the same id supplies the episode; with no match, no
                // pos extra is set.
                for(int i = 0; i < historyItemList.size(); i++) {
                    DramaItem cacheItem = historyItemList.get(i);
                    if(TextUtils.equals(cacheItem.id, item.id)) {
                        intent.putExtra("pos", cacheItem.pos);
                        break;
                    }
                }
            }
            intent.putExtra("drama", item);
            startActivity(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tt_drama, container, false);
        // The header is inflated without attaching it and becomes the drama adapter's header
        // below, so the history and type strips scroll with the list.
        headerView = inflater.inflate(R.layout.fragment_tt_drama_header, container, false);
        historyBox = headerView.findViewById(R.id.history_box);
        typeRecycler = headerView.findViewById(R.id.types);


        View searchView = headerView.findViewById(R.id.search);
        // The search entry is hidden, but its click listener still points to openSearch.
        searchView.setVisibility(View.GONE);
        searchView.setOnClickListener(this::openSearch);
        coverView = rootView.findViewById(R.id.cover);
        coverView.setCanUnlock(false);
        coverView.setScene("drama_home");

        loadingView = rootView.findViewById(R.id.loading);

        guideView = rootView.findViewById(R.id.guide);
        guideView.setOnClickListener(this::dismissGuide);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this::onSwipeRefresh);

        historyRecycler = headerView.findViewById(R.id.history);
        // Both header adapters start empty and are filled from the first response in loadDramas.
        historyAdapter = new HistoryItemAdapter(null);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        historyRecycler.setAdapter(historyAdapter);

        headerView.findViewById(R.id.more).setOnClickListener(this::openHistory);


        typeAdapter = new TypeItemAdapter(null);
        typeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        typeRecycler.setAdapter(typeAdapter);

        dramaRecycler = (RecyclerView) rootView.findViewById(R.id.dramas);


        // A dramaHome value of 1 selects a one-column list with drama_item2. Any other value gives
        // a two-column grid with drama_item and a spacing decoration built from 14dp and 8dp.
        int cfg = AppServer.getConfig(getContext()).dramaHome;
        dramaAdapter = new DramaItemAdapter(cfg == 1 ? R.layout.drama_item2 : R.layout.drama_item, null);
        if(cfg == 1) {
            layoutManager = new LinearLayoutManager(getContext());
        }
        else {
            layoutManager = new GridLayoutManager(getContext(), 2);
            dramaRecycler.addItemDecoration(new GridSpaceItemDecoration(2, ScreenUtils.dp2px(getContext(), 14.0F), ScreenUtils.dp2px(getContext(), 8.0F)));
        }
        dramaRecycler.setLayoutManager(layoutManager);
        dramaRecycler.setAdapter(dramaAdapter);
        // The header and footer stay visible while the list is empty. Load-more does not fire on
        // its own when the first page does not fill the screen.
        dramaAdapter.setFooterViewAsFlow(true);
        dramaAdapter.setHeaderView(headerView);
        dramaAdapter.getLoadMoreModule().setEnableLoadMore(true);
        dramaAdapter.setFooterWithEmptyEnable(true);
        dramaAdapter.setHeaderWithEmptyEnable(true);
        dramaAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        dramaAdapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMore);

        // Tapping a different type rebinds the chips, marks a fresh load and starts loading
        // through loadMoreToLoading. Tapping the type already selected does nothing.
        typeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                String item = typeAdapter.getItem(position);
                if(!item.equals(selectedType)) {
                    report("selectType", "click", ImmutableMap.of("value", item));
                    selectedType = item;
                    adapter.notifyDataSetChanged();
                    freshLoad = true;
                    dramaAdapter.getLoadMoreModule().loadMoreToLoading();
                }
            }
        });

        // disable_area opens the player with from=drama_player_vip and no pos. addFollow sends a
        // like with value "1" and toasts on any response, including non-2xx codes; a network
        // failure shows nothing.
        dramaAdapter.addChildClickViewIds(R.id.addFollow, R.id.disable_area);
        dramaAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DramaItem clickedDramaItem = dramaAdapter.getItemOrNull(position);
                if(clickedDramaItem == null) return;
                if(view.getId() == R.id.disable_area){
                    report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(clickedDramaItem)));
                    Intent intent = new Intent(getContext(), RongLiangDramaPlayerActivity.class);
                    intent.putExtra("drama", clickedDramaItem);
                    intent.putExtra("from", "drama_player_vip");
                    startActivity(intent);
                }else if (view.getId() ==R.id.addFollow){
                    NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).like(clickedDramaItem.src,clickedDramaItem.id+"","1",clickedDramaItem.title)
                            .enqueue(new Callback<Void>() {
                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {

                                }

                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    ToastUtils.show(getActivity(),"已将本剧集加入最近观看列表");
                                }
                            });
                }

            }
        });
        historyAdapter.setOnItemClickListener((adapter, view, position) -> {
            onHistoryItemClick(adapter, view, position);
        });
        dramaAdapter.setOnItemClickListener((adapter, view, position) -> {
            onDramaItemClick(adapter, view, position);
        });
        // Starts the first page load through the load-more module, which calls loadMore.
        dramaAdapter.getLoadMoreModule().loadMoreToLoading();
        return rootView;
    }


    /**
     * Only logged-in events are forwarded to onAccountChanged; logged-out events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginState event) {
        if(event.isLoggedIn()) {
            onAccountChanged();
        }
    }

    public void onAccountChanged() {
    }

    public final void loadDramas() {
        // Before the type adapter exists, the spinner and load-more state are ended without
        // sending a request.
        if(typeAdapter == null) {
            swipeLayout.setRefreshing(false);
            dramaAdapter.getLoadMoreModule().loadMoreComplete();
            return;
        }
        // Offset stays 0 for a fresh load, otherwise it appends after the loaded items
        int offset = 0;
        // With no known types, the request sends an empty type at offset 0, and the response can
        // then supply the type list. Otherwise the first type is chosen when none is selected.
        boolean userInitType = typeAdapter.getData() == null || typeAdapter.getData().size() == 0;
        if(userInitType) {
            selectedType = "";
        }
        else {
            if(TextUtils.isEmpty(selectedType)) {
                selectedType = typeAdapter.getData().get(0);
            }
            // For a paging request with 18 items already loaded, the offset is 18 and the call
            // asks for the next 9.
            if(!freshLoad && dramaAdapter != null && dramaAdapter.getData() != null && dramaAdapter.getData().size() > 0) {
                offset = dramaAdapter.getData().size();
            }
        }
        Call<GetRongLiangDramaModel> call = NetworkConfig.getApiRetrofit()
                .create(ReadTimerBackend.class)
                .getRongliangDramas(offset, pageSize, selectedType);
        call.enqueue(new ApiCallback<GetRongLiangDramaModel>(getActivity()) {
            @Override
            public void onResponse(Call<GetRongLiangDramaModel> call, Response<GetRongLiangDramaModel> response) {
                swipeLayout.setRefreshing(false);
                if(response.isSuccessful() && response.body() != null) {
                    dramaModel = response.body();
                    // Types are replaced only when their count differs from the current list,
                    // which also resets selectedType to the first type. A new list of the same
                    // size is not applied.
                    if(dramaModel.types != null &&
                            dramaModel.types.size() > 0 &&
                            typeAdapter.getData().size() != dramaModel.types.size()) {
                        selectedType = dramaModel.types.get(0);
                        typeAdapter.setList(dramaModel.types);
                    }
                    if(dramaModel.history != null && dramaModel.history.size() > 0) {
                        historyBox.setVisibility(View.VISIBLE);
                        historyAdapter.setList(dramaModel.history);
                    }
                    else {
                        historyBox.setVisibility(View.GONE);
                    }
                    if(dramaModel.all != null && dramaModel.all.size() > 0) {
                        // Appends only when a paging request returns for the type already listed.
                        // A fresh load, or a response for a different type, replaces the list
                        // instead.
                        if(!freshLoad && TextUtils.equals(dramaAdapter.listType, selectedType)) {
                            dramaAdapter.addData(dramaModel.all);
                            // A short page, for example 5 of 9, ends paging; a full page allows
                            // another load.
                            if(dramaModel.all.size() < pageSize) {
                                dramaAdapter.getLoadMoreModule().loadMoreEnd();
                            }
                            else {
                                dramaAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                        }
                        else {
                            // freshLoad is cleared here, or below when a fresh load returns no
                            // dramas and the list is emptied.
                            freshLoad = false;
                            dramaAdapter.setList(dramaModel.all);
                            dramaAdapter.listType = selectedType;
                            dramaAdapter.getLoadMoreModule().loadMoreComplete();
                        }

                    }
                    else {
                        // An empty page clears the list only for a fresh load or a type change. In
                        // every case the module is told there is no more data.
                        if(freshLoad || !TextUtils.equals(dramaAdapter.listType, selectedType)) {
                            freshLoad = false;
                            dramaAdapter.setList(null);
                            dramaAdapter.listType = selectedType;
                        }
                        dramaAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                }
                else {
                    // An unsuccessful response leaves the data unchanged and only completes the
                    // loading state, so a later scroll can request the same offset again.
                    dramaAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<GetRongLiangDramaModel> call, Throwable t) {
                // On a network failure the module shows its failed state and the spinner stops.
                dramaAdapter.getLoadMoreModule().loadMoreFail();
                swipeLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Sets the swipe layout's top margin to 85dp when showWithdraw is true and 40dp otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReadTimerBackend.VideoHomeInfoRes res) {
        if(res != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) swipeLayout.getLayoutParams();
            if(res.showWithdraw) {
                layoutParams.topMargin = ScreenUtils.dp2px(getContext(), 85.0F);
            } else {
                layoutParams.topMargin = ScreenUtils.dp2px(getContext(), 40.0F);
            }
            swipeLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Light status-bar mode is applied only while the fragment is visible.
     */
    public void updateStatusBar() {
        if(isHidden()) return;
        StatusBarUtils.setLightMode(getActivity(), true);
    }

    /**
     * Becoming visible refreshes the cover and reloads the first page through the load-more
     * module, the same way onResume does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            updateStatusBar();
            coverView.refresh();
            freshLoad = true;
            dramaAdapter.getLoadMoreModule().loadMoreToLoading();
        }
    }

    /**
     * Ignores its arguments and only refreshes the cover view.
     */
    @Override
    public void handleData(Object o, Object any, Object any1) {
        coverView.refresh();
    }

    /**
     * When visible, reloads the first page before the base class's onResume runs.
     */
    @Override
    public void onResume() {
        if(!isHidden()){
            updateStatusBar();
            coverView.refresh();
            freshLoad = true;
            dramaAdapter.getLoadMoreModule().loadMoreToLoading();
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * After the base class handles the login, the whole screen reloads through refresh.
     */
    @Override
    public void onLogin(LoginState loginState) {
        super.onLogin(loginState);
        refresh();
    }
}
