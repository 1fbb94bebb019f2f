/*
 * Runs a drama home screen with a search card, a strip of category tabs, a horizontal leaderboard
 * inside the feed header, and a paged feed that loads more on scroll. loadDramas requests a page
 * by offset and type, but waits until the ad manager reports it is initialized; onInited resumes a
 * load that was put off. Each result goes through the DramaDetailLoader, and showDramas then
 * either replaces the feed or appends to it. Requests for offset 0 also reload the leaderboard.
 * While the page is visible, a one-second timer reports items that have settled on screen, at most
 * once per item every 30 seconds.
 */
package com.obbevel.mygold.drama;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.databinding.FragmentTtDramaHeaderV4Binding;
import com.obbevel.mygold.databinding.FragmentTtDramaV4Binding;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ItemDecoration.GridSpaceItemDecoration2;
import com.tencent.mmkv.MMKV;

import app.util2.ViewVisibility;
import app.util2.Logger;
import app.util2.NetworkConfig;
import app.util2.DialogHelper;
import app.util2.Refreshable;
import app.util2.DisposableHelper;
import app.util2.ApiCallback;
import app.util2.DisposableHolder;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;
import app.util2.AdManager;
import app.ResultCallback;
import app.drama.DramaDetailLoader;
import app.drama.DramaNavigator;
import app.event.ValueHolder;
import app.event.LoginState;
import app.event.UserProfile;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;


import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;


import org.greenrobot.eventbus.ThreadMode;
import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Refreshable supplies pull-to-refresh, ViewClickable routes the search card and subtitle clicks
 * to onClick, and DisposableHolder keeps the exposure timer in a CompositeDisposable that is
 * created on first use.
 */
public class DramaFragmentV4 extends BaseFragment implements Refreshable, ViewClickable, DisposableHolder {

    /**
     * Both bindings are nulled in onDestroyView, so network and timer callbacks that arrive later
     * must check them before touching views.
     */
    private FragmentTtDramaV4Binding binding;
    /**
     * The header is inflated on its own and added as the feed adapter's header view, which makes
     * it adapter position 0 of the feed list.
     */
    private FragmentTtDramaHeaderV4Binding headerBinding;
    /**
     * Passed to the feed adapter, used to prepare drama lists before they are shown, and passed to
     * reportTubeLog on clicks.
     */
    private DramaDetailLoader reporter;
    /**
     * Latest successful feed response; its commentOptions are needed by the close-button popup,
     * which does nothing until a response has arrived.
     */
    private ReadTimerBackend.GetDramasResV4 dramasRes;
    DramaLikeAdapter dramaAdapter;
    private LeaderboardAdapter leaderboardAdapter;
    /**
     * Tab names read by the navigator adapter; replaced only when the server sends a list whose
     * size differs from the current one.
     */
    private List<String> types;
    private CommonNavigatorAdapter navigatorAdapter;
    private FragmentContainerHelper indicatorHelper;
    /**
     * When true, the next page starts at offset 0 and replaces the feed instead of being appended;
     * refresh and selectType set it, and showing a page clears it.
     */
    private boolean firstPage = true;
    /**
     * Initial tab; loadDramas replaces it with the server's first type, or with an empty string
     * when no types are known.
     */
    private String currentType = "推荐";
    private boolean guideShown = false;
    /**
     * Each load-more request advances pageOffset by this amount.
     */
    private final int pageSize = 20;
    /**
     * Set when loadDramas returns early because the ad manager is not initialized; onInited only
     * retries while this is true.
     */
    boolean pendingLoad;
    /**
     * Feed layout manager chosen in onViewCreated: a single-column LinearLayoutManager or a
     * two-span GridLayoutManager; null before then, which the reporting code checks.
     */
    LinearLayoutManager layoutManager = null;
    /**
     * Row count of the horizontal leaderboard grid; compared with the server's rankStyle to decide
     * whether the layout manager must be rebuilt.
     */
    private int spanCount = 1;
    private HotDramaModel leaderboard;
    private CompositeDisposable compositeDisposable;
    private Disposable timerDisposable;

    /**
     * Exposure bookkeeping keyed by item src plus id: the *Times maps keep the last time each key
     * was seen, and the *Now maps keep the keys seen at the previous check; a key is reported only
     * when it is newly visible and was not seen in the last 30 seconds.
     */
    private HashMap<String, Long> leaderboardVisibleTimes;
    private HashMap<String, Long> leaderboardVisibleNow;
    private HashMap<String, Long> headerVisibleTimes;
    private HashMap<String, Long> headerVisibleNow;

    /**
     * Any scroll state change sets the pending flag, and reaching idle stamps the time, so one
     * feed check runs after the list has rested for a second.
     */
    private boolean feedReportPending = true;
    private int feedScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private long feedScrollTime;

    private boolean headerReportPending = true;
    private int headerScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private long headerScrollTime;

    /**
     * Offset of the most recently requested page; restored to its previous value when that request
     * fails.
     */
    private int pageOffset = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentTtDramaV4Binding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        headerBinding = null;
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Null parent because the adapter attaches this root as its header later in this method.
        headerBinding = FragmentTtDramaHeaderV4Binding.inflate(LayoutInflater.from(view.getContext()), null, false);
        reporter = new DramaDetailLoader();
        // Both views route their clicks to onClick through ViewClickHelper.
        viewClick(binding.searchCardView, headerBinding.leaderboardSubtitleText);
        initLeaderboard();
        // Automatic loading is off; refresh and onPageShow call coverView.refresh explicitly.
        binding.coverView.setAutoLoad(false);
        binding.coverView.setScene("drama_home");
        binding.guideLayout.setOnClickListener(this::onGuideClick);
        binding.swipeLayout.setOnRefreshListener(this::refresh);
        types = new ArrayList<>();

        //初始化类型导航
        CommonNavigator navigator = new CommonNavigator(getContext());
        // Builds one scaling title per type, reading the types list each time the navigator asks.
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return types == null ? 0 : types.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                //自定义title
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(types.get(index));
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setSelectedColor(Color.BLACK);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(getContext(), R.color.color_959592));
                int pad = ScreenUtils.dp2px(context, 10);
                // The first title gets only right padding and the last only left padding, so the
                // strip has no extra outer padding; with a single type only the first branch
                // applies.
                if (index == 0) {
                    simplePagerTitleView.setPadding(0, 0, pad, 0);
                } else if (index == (types.size() - 1)) {
                    simplePagerTitleView.setPadding(pad, 0, 0, 0);
                }
                // The indicator moves on every click, but selectType reloads only when the tapped
                // type differs from currentType.
                simplePagerTitleView.setOnClickListener(v -> {
                    indicatorHelper.handlePageSelected(index);
                    selectType(index);
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator view is supplied, so only the title colors and scaling mark the
                // selected tab.
                return null;
            }
        };
        navigator.setAdapter(navigatorAdapter);
        binding.typesIndicator.setNavigator(navigator);
        indicatorHelper = new FragmentContainerHelper();
        indicatorHelper.attachMagicIndicator(binding.typesIndicator);

        // A config value of 1 gives a one-column list; any other value gives a two-column grid
        // with item animations turned off. The adapter receives the same value so its items can
        // match.
        int dramaHomeV4 = AppServer.getConfig(getContext()).dramaHomeV4;
        dramaAdapter = new DramaLikeAdapter(reporter, dramaHomeV4);
        if (dramaHomeV4 == 1) {
            layoutManager = new LinearLayoutManager(getContext());
        } else {
            layoutManager = new GridLayoutManager(getContext(), 2);
            binding.dramasRecyclerView.setItemAnimator(null);
        }
        binding.dramasRecyclerView.setLayoutManager(layoutManager);
        // Feeds the pending flag and idle timestamp that reportFeedVisibleItems checks before
        // reporting.
        binding.dramasRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                feedReportPending = true;
                feedScrollState = newState;
                if (feedScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    feedScrollTime = System.currentTimeMillis();
                }
            }
        });
        // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0); any
        // collapse gives a negative offset and disables it.
        binding.appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> onAppBarOffsetChanged(appBarLayout, verticalOffset));
        binding.dramasRecyclerView.setAdapter(dramaAdapter);
        // Header and footer stay visible even with no data, so the leaderboard header remains on
        // screen when a type returns no dramas.
        dramaAdapter.setFooterViewAsFlow(true);
        dramaAdapter.setHeaderView(headerBinding.getRoot());
        dramaAdapter.getLoadMoreModule().setEnableLoadMore(true);
        dramaAdapter.setFooterWithEmptyEnable(true);
        dramaAdapter.setHeaderWithEmptyEnable(true);
        // Load more may fire even when the first page does not fill the screen.
        dramaAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        dramaAdapter.getLoadMoreModule().setOnLoadMoreListener(this::onLoadMore);
        // The close button is handled by onLeaderboardChildClick; other taps go to
        // onFeedItemClick.
        dramaAdapter.addChildClickViewIds(R.id.tv_item_close_2);
        dramaAdapter.setOnItemChildClickListener((adapter, view1, position) -> onLeaderboardChildClick(adapter, view1, position));
        dramaAdapter.setOnItemClickListener((adapter, view1, position) -> onFeedItemClick(adapter, view1, position));

        //initConfig 没有走过 再走一次
        if (TTAdSdk.isInitSuccess() && !AdManager.getInstance().isInitialized()) {
            AdManager.getInstance().initConfig(Application.get());
            //延迟2秒再次initConfig
            if (!AdManager.getInstance().isInitialized()) {
                binding.getRoot().postDelayed(() -> AdManager.getInstance().initConfig(Application.get()), 2000);
            }
        }

        // The first load runs here; the guide shows only when this instance has not shown it yet
        // and the config supplies guide text, which is rendered as HTML.
        refresh();
        if (!guideShown && !Strings.isNullOrEmpty(AppServer.getConfig(getActivity()).dramaGuide)) {
            guideShown = true;
            binding.guideText.setText(Html.fromHtml(AppServer.getConfig(getActivity()).dramaGuide));
            binding.guideLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks can still arrive after onDestroyView has nulled the binding.
        if (binding == null) {
            return;
        }
        if (view == binding.searchCardView) {
            report("search", "click", null);
            startActivity(new Intent(getActivity(), DramaV4SearchActivity.class));
        } else if (view == headerBinding.leaderboardSubtitleText) {
            // The subtitle does nothing until a leaderboard has loaded; the action is then
            // reported and posted on EventBus as a ValueHolder.
            if (leaderboard != null) {
                Map<String, String> extra = new HashMap<>();
                extra.put("rankSubTitle", leaderboard.rankSubTitle);
                extra.put("rankSubAction", leaderboard.rankSubAction);
                report("more", "click", extra);
                EventBus.getDefault().post(new ValueHolder(leaderboard.rankSubAction));
            }
        }
    }

    private void onGuideClick(View view) {
        // Stores the dismissal in multi-process MMKV under "drama_guide" and commits it before
        // hiding the overlay.
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("drama_guide", 1).commit();
        binding.guideLayout.setVisibility(View.GONE);
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (binding != null) {
            binding.swipeLayout.setEnabled(verticalOffset >= 0);
        }
    }

    private void onLoadMore() {
        // firstPage is false by this point, so loadDramas advances the offset by one page.
        loadDramas();
    }

    private void onLeaderboardChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The popup is anchored on the sibling tv_item_close view in the same parent, and it needs
        // commentOptions from the last feed response; without either, the click is ignored.
        DramaItem item = dramaAdapter.getItemOrNull(position);
        if (view.getId() == R.id.tv_item_close_2) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent == null || parent.findViewById(R.id.tv_item_close) == null) {
                return;
            }
            View view2 = parent.findViewById(R.id.tv_item_close);
            if (view2 == null) {
                return;
            }
            if (dramasRes == null || dramasRes.commentOptions == null) {
                return;
            }
            DialogHelper.showLikePopup(getContext(), view2, dramasRes.commentOptions, item, new ResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    // Removes the row at the position captured when the close button was clicked.
                    dramaAdapter.removeAt(position);
                }
            });
        }
    }

    private void onLeaderboardItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Leaderboard items open at their own pos value, and items whose src is "ks" are also
        // logged through reportTubeLog with code 3.
        DramaItem item = leaderboardAdapter.getItemOrNull(position);
        if (item != null) {
            report("onItemClick", "LeaderboardList", ImmutableMap.of("data", new Gson().toJson(item)));
            openItem(item, item.pos);
            if ("ks".equals(item.src)) {
                DramaNavigator.reportTubeLog(reporter, item, 3);
            }
        }
    }

    private void onFeedItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Filler items added for grid padding are not clickable; feed items always open at
        // position 1.
        DramaItem item = dramaAdapter.getItemOrNull(position);
        if (item != null && !item.itemFilling) {
            report("onItemClick", "DramaList", ImmutableMap.of("data", new Gson().toJson(item)));
            openItem(item, 1);
            if ("ks".equals(item.src)) {
                DramaNavigator.reportTubeLog(reporter, item, 3);
            }
        }
    }

    private void onTimerTick(Long aLong) throws Exception {
        // Runs on the main thread each second while the page is visible.
        reportVisibleItems();
    }

    private void updateListTitle() {
        if (headerBinding == null) return;
        // The title is hidden when no leaderboard has loaded or its listTitle is empty; otherwise
        // it is rendered as HTML.
        String s = leaderboard != null ? leaderboard.listTitle : "";
        if (TextUtils.isEmpty(s)) {
            headerBinding.titleText.setVisibility(View.GONE);
        } else {
            headerBinding.titleText.setVisibility(View.VISIBLE);
            headerBinding.titleText.setText(Html.fromHtml(s));
        }
    }

    private void openItem(DramaItem data, int pos) {
        DramaNavigator.openDrama(getContext(), data, pos);
    }

    private void setupLayoutManager(int spanCount) {
        // GridLayoutManager extends LinearLayoutManager, so the cast succeeds and sets a
        // horizontal grid whose span count is the number of rows; reportHeaderVisibleItems relies
        // on the same cast.
        RecyclerView.LayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        headerBinding.leaderboardRecyclerView.setLayoutManager(manager);
        this.spanCount = spanCount;
    }

    /**
     * Replaces the feed when firstPage is set or the adapter's imageTag differs from currentType
     * (the type changed); otherwise it appends. Example in grid mode: 20 real items plus a filler
     * at index 20; the filler is removed (last becomes 19), 20 new items give (20+20)%2 = 0, so no
     * new filler is added, and positions 20 and 19 are refreshed.
     */
    private void showDramas(List<DramaItem> dramas) {
        if (binding == null || dramaAdapter == null) return;
        // imageTag records which type the shown list belongs to, so a late page from another type
        // replaces the list instead of being appended.
        if (firstPage || !TextUtils.equals(dramaAdapter.imageTag, currentType)) {
            binding.dramasRecyclerView.scrollToPosition(0);
            firstPage = false;
            dramaAdapter.imageTag = currentType;
            if (dramas != null) {
                setList(dramas);
                dramaAdapter.setList(dramas);
                // A new list makes the next timer tick eligible for a full exposure check once it
                // has rested a second.
                feedReportPending = true;
                feedScrollTime = System.currentTimeMillis();
            }
        } else {
            if (dramas != null) {
                int last = dramaAdapter.getData().size() - 1;
                if (layoutManager instanceof GridLayoutManager && last >= 0) {
                    DramaItem lastItem = dramaAdapter.getItem(last);
                    if (lastItem != null && lastItem.itemFilling) {
                        dramaAdapter.removeAt(last);
                        last -= 1;
                    }
                    // Parity is counted after the old filler is gone, so the combined list stays
                    // even and the last grid row is always full.
                    int rest = (dramas.size() + dramaAdapter.getData().size()) % 2;
                    if (rest != 0) {
                        DramaItem filling = new DramaItem();
                        filling.itemFilling = true;
                        dramas.add(filling);
                    }
                }
                dramaAdapter.addData(dramas);
                dramaAdapter.notifyItemChanged(last + 1);
                if (layoutManager instanceof GridLayoutManager && last + 1 >= 1) {
                    dramaAdapter.notifyItemChanged(last + 1 - 1);
                }
            }
            // Only the append path ends the load-more spinner; the replace path comes from refresh
            // or a type change.
            dramaAdapter.getLoadMoreModule().loadMoreComplete();
        }
        if (binding != null) {
            binding.loadingView.setVisibility(View.GONE);
        }
    }

    // 网格布局时补一个占位项，使数量为偶数
    private List<DramaItem> setList(List<DramaItem> dramas) {
        // Pads the given list in place and returns that same list; for example, 7 items become 8
        // in grid mode, while the one-column list is left unchanged.
        if (dramas == null) return dramas;
        int size = dramas.size();
        if (layoutManager instanceof GridLayoutManager) {
            if (size % 2 != 0) {
                DramaItem filling = new DramaItem();
                filling.itemFilling = true;
                dramas.add(filling);
            }
        }
        return dramas;
    }

    private void renderDramas(List<DramaItem> dramas) {
        // The loader calls back with the list to show, which then goes to showDramas.
        reporter.loadDramas(dramas, dramas1 -> showDramas(dramas1));
    }

    private void selectType(int index) {
        String type = types.get(index);
        // Re-tapping the current tab or an empty name does nothing; a new type resets paging so
        // its first page replaces the feed.
        if (!TextUtils.isEmpty(type) && !type.equals(currentType)) {
            report("selectType", "click", ImmutableMap.of("value", type));
            currentType = type;
            firstPage = true;
            loadDramas();
        }
    }

    private void disposeTimer() {
        // Removes the timer from the composite so it stops, and clears the field so a later
        // startTimer begins fresh.
        removeDispose(timerDisposable);
        timerDisposable = null;
    }

    private void startTimer() {
        // Ticks every second after a one-second delay and delivers on the main thread, where the
        // reporting code reads view positions.
        timerDisposable = Observable.interval(1L, 1L, TimeUnit.SECONDS).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> onTimerTick(aLong));
        addDispose(timerDisposable);
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        // Created on first use, so addDispose and removeDispose work before anything else touches
        // it.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    @Override
    public void refresh() {
        // Restarts paging from offset 0 and shows the spinner; loadDramas hides it again, or stops
        // it straight away if it has to wait for the ad manager.
        firstPage = true;
        if (binding != null) {
            binding.coverView.refresh();
            binding.swipeLayout.setRefreshing(true);
        }
        loadDramas();
    }

    @Override
    public void onPageShow() {
        setLightStatusBar();
        if (binding != null) {
            binding.coverView.refresh();
        }
        // Each time the page is shown, the leaderboard is reloaded for the current tab.
        loadLeaderboard(currentType);
    }

    @Override
    public void onInvisible() {
        // Exposure checks run only while the page is visible.
        disposeTimer();
        Logger.info("DramaLog", "onInvisible: 页面不可见");
    }

    @Override
    public void onVisible() {
        startTimer();
    }

    @Override
    public void onPageReshow() {
        setLightStatusBar();
    }

    @Override
    public void onLogin(LoginState loginState) {
        super.onLogin(loginState);
        if (loginState.isLoggedIn()) {
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(UserProfile userProfile) {
        if (pendingLoad) {
            Logger.info("DramaLog", "onInited: 初始化成功了");
            loadDramas();
        }
    }

    private void loadDramas() {
        // Offsets are not advanced while waiting, so the load that is put off requests the same
        // page later.
        if (!AdManager.getInstance().isInitialized()) {
            Logger.info("DramaLog", "loadMoreDramas: 还没有初始化完成");
            if (binding != null) {
                binding.swipeLayout.setRefreshing(false);
            }
            pendingLoad = true;
            return;
        }
        pendingLoad = false;
        // Kept so a failed request can restore the offset it advanced from.
        final int previousOffset = pageOffset;

        // Offsets: with no types, type "" and offset 0; on the first page, 0; otherwise +20 when
        // the feed already has data. Example: 0, then 20 and 40 on successive load-mores.
        if (types == null || types.size() == 0) {
            currentType = "";
            pageOffset = 0;
        } else {
            if (TextUtils.isEmpty(currentType)) {
                currentType = types.get(0);
            }
            if (firstPage) {
                pageOffset = 0;
            } else {
                if (dramaAdapter != null && dramaAdapter.getData() != null && dramaAdapter.getData().size() > 0) {
                    //已有数据时加载下一页
                    pageOffset += pageSize;
                }
            }
        }

        int offset = pageOffset;
        // The request is asynchronous; offset and previousOffset are captured as finals so the
        // callbacks can compare against the current pageOffset.
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).getDramasV4("", offset, pageSize, currentType).enqueue(new ApiCallback<ReadTimerBackend.GetDramasResV4>(getActivity()) {
            @Override
            public void onResponse(Call<ReadTimerBackend.GetDramasResV4> call, Response<ReadTimerBackend.GetDramasResV4> response) {
                // The view was destroyed while the request was in flight.
                if (headerBinding == null) return;
                if (binding == null) return;
                binding.swipeLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null) {
                    dramasRes = response.body();
                    if (!TextUtils.isEmpty(dramasRes.searchPlaceHold)) {
                        binding.searchText.setHint(dramasRes.searchPlaceHold);
                    }
                    dramaAdapter.configure(dramasRes.rewardPd, dramasRes.commentOptions);
                    // Tabs are replaced only when the count differs; the first server type becomes
                    // current and the indicator jumps to it without animation. A list of the same
                    // size but with different names is not applied.
                    if (dramasRes.types != null && dramasRes.types.size() > 0 && types.size() != dramasRes.types.size()) {
                        currentType = dramasRes.types.get(0);
                        types.clear();
                        types.addAll(dramasRes.types);
                        navigatorAdapter.notifyDataSetChanged();
                        indicatorHelper.handlePageSelected(0, false);
                    }
                    // An empty page ends load-more; if it is the first page of a newly selected
                    // type, the old type's items are cleared first.
                    if (dramasRes.all != null && dramasRes.all.size() > 0) {
                        renderDramas(dramasRes.all);
                    } else {
                        //类型切换后没有数据时清空列表
                        if (!TextUtils.equals(dramaAdapter.imageTag, currentType) && firstPage) {
                            firstPage = false;
                            dramaAdapter.imageTag = currentType;
                            Logger.info("DramaLog", "notifyDramas: setList");
                            dramaAdapter.setList(null);
                        }
                        dramaAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                } else {
                    // Rolls back only if no newer request has moved pageOffset in the meantime.
                    if (pageOffset == offset) {
                        pageOffset = previousOffset;
                    }
                    dramaAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<ReadTimerBackend.GetDramasResV4> call, Throwable t) {
                if (binding != null) {
                    binding.swipeLayout.setRefreshing(false);
                }
                if (pageOffset == offset) {
                    pageOffset = previousOffset;
                }
                // Marks load-more as failed so it can be triggered again for the same offset.
                dramaAdapter.getLoadMoreModule().loadMoreFail();
            }
        });
        // Any first-page request also reloads the leaderboard for the type chosen above, without
        // waiting for the feed response.
        if (offset == 0) {
            loadLeaderboard(currentType);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReadTimerBackend.VideoHomeInfoRes data) {
        if (data != null && binding != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) binding.swipeLayout.getLayoutParams();
            if (data.showWithdraw) {
                lp.topMargin = ScreenUtils.dp2px(getContext(), 90);
            } else {
                lp.topMargin = StatusBarUtils.getStatusBarHeight(Application.get()) + ScreenUtils.dp2px(10);
            }
            binding.swipeLayout.setLayoutParams(lp);
        }
    }

    public void loadLeaderboard(String type) {
        // A failed response clears leaderboard, which hides the list title, while onFailure leaves
        // the previous leaderboard in place.
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).getDramaLeaderboard(type).enqueue(new ApiCallback<HotDramaModel>((Activity) getContext()) {
            @Override
            public void onResponse(Call<HotDramaModel> call, Response<HotDramaModel> response) {
                if (headerBinding == null) return;

                if (response.isSuccessful() && response.body() != null) {
                    leaderboard = response.body();
                    if (!TextUtils.isEmpty(leaderboard.rankTitle)) {
                        headerBinding.leaderboardTitleText.setText(leaderboard.rankTitle);
                        headerBinding.leaderboardTitleText.setVisibility(View.VISIBLE);
                    } else {
                        headerBinding.leaderboardTitleText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(leaderboard.rankSubTitle)) {
                        // A subtitle without a title makes the title INVISIBLE rather than GONE,
                        // so it still takes its space in the layout.
                        if (TextUtils.isEmpty(leaderboard.rankTitle)) {
                            headerBinding.leaderboardTitleText.setVisibility(View.INVISIBLE);
                        }
                        headerBinding.leaderboardSubtitleText.setText(leaderboard.rankSubTitle);
                        headerBinding.leaderboardSubtitleText.setVisibility(View.VISIBLE);
                    } else {
                        headerBinding.leaderboardSubtitleText.setVisibility(View.GONE);
                    }
                    // rankStyle is used as the row count; the layout manager is rebuilt only when
                    // it changes.
                    if (spanCount != leaderboard.rankStyle) {
                        setupLayoutManager(leaderboard.rankStyle);
                    }
                    if (leaderboard.list != null && leaderboard.list.size() > 0) {
                        // Like the feed, the list passes through the loader before display; an
                        // empty list hides the whole card.
                        reporter.loadDramas(leaderboard.list, list -> showLeaderboardList(list));
                    } else {
                        headerBinding.leaderboardCardLayout.setVisibility(View.GONE);
                    }
                } else {
                    leaderboard = null;
                }
                updateListTitle();
            }

            private void showLeaderboardList(List<DramaItem> list) {
                // The adapter is created in initLeaderboard, and the header may already be gone
                // when the loader calls back.
                if (headerBinding == null || leaderboardAdapter == null) {
                    return;
                }
                if (list != null && list.size() > 0) {
                    headerBinding.leaderboardCardLayout.setVisibility(View.VISIBLE);
                    leaderboardAdapter.setList(list);
                } else {
                    headerBinding.leaderboardCardLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<HotDramaModel> call, Throwable t) {

            }
        });
    }

    private void initLeaderboard() {
        // Items are spaced 20dp apart with no edge spacing, and a transparent 100x30dp footer view
        // is added after the horizontal items.
        leaderboardAdapter = new LeaderboardAdapter();
        leaderboardAdapter.setOnItemClickListener((adapter, view, position) -> onLeaderboardItemClick(adapter, view, position));
        setupLayoutManager(spanCount);
        int space = ScreenUtils.dp2px(20);
        GridSpaceItemDecoration2 spaceItemDecoration = new GridSpaceItemDecoration2(space, false);
        spaceItemDecoration.setEdgeSpacing(0, 0);

        headerBinding.leaderboardRecyclerView.addItemDecoration(spaceItemDecoration);
        headerBinding.leaderboardRecyclerView.setAdapter(leaderboardAdapter);
        FrameLayout view = new FrameLayout(getContext());
        int w = ScreenUtils.dp2px(getContext(), 100);
        int h = ScreenUtils.dp2px(getContext(), 30);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        view.setLayoutParams(params);
        view.setBackgroundColor(getContext().getResources().getColor(R.color.trans));
        leaderboardAdapter.addFooterView(view, 0, 0);

        // Same pending-flag and idle-time scheme as the feed, driving reportHeaderVisibleItems.
        headerBinding.leaderboardRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                headerReportPending = true;
                headerScrollState = newState;
                if (headerScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    headerScrollTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Runs once per settled scroll: the feed must be idle for at least 1000 ms since its last
     * scroll, and the pending flag is then cleared until the next scroll.
     */
    private void reportFeedVisibleItems() {
        if (layoutManager == null) return;
        if (!feedReportPending) return;
        if (feedScrollState != RecyclerView.SCROLL_STATE_IDLE) return;
        if (System.currentTimeMillis() - feedScrollTime < 1000) return;
        feedReportPending = false;

        if (leaderboardVisibleTimes == null) {
            leaderboardVisibleTimes = new HashMap<>();
        }
        if (leaderboardVisibleNow == null) {
            leaderboardVisibleNow = new HashMap<>();
        }

        LinearLayoutManager manager = layoutManager;
        int startPos = manager.findFirstVisibleItemPosition();
        int endPos = manager.findLastVisibleItemPosition();

        if (startPos < 0 || endPos < 0) return;

        HashMap<String, Long> tmp = new HashMap<>();
        for (int i = startPos; i <= endPos; i++) {
            //按照完全可见才记录，位置0是头部，数据下标减一
            int y = ViewVisibility.getVisibleHeightPercent(manager.findViewByPosition(i));
            // Only rows that are 100% visible count, and "title" items are skipped; the report
            // label is the adapter position, so data index 0 is labeled "1".
            if (y == 100 && i > 0) {
                DramaItem item = dramaAdapter.getItemOrNull(i - 1);
                if (item != null && !TextUtils.equals(item.src, "title")) {
                    String key = item.src + item.id;
                    long curTime = System.currentTimeMillis();
                    tmp.put(key, curTime);
                    if (!leaderboardVisibleNow.containsKey(key)) {
                        // Example: seen at 0s and reported; still on screen at the next check, so
                        // not reported; gone and back at 20s is within 30s, so not reported; back
                        // at 35s, reported again.
                        if (!leaderboardVisibleTimes.containsKey(key) || leaderboardVisibleTimes.get(key) == null || curTime - leaderboardVisibleTimes.get(key) >= 30 * 1000) {
                            report("" + i, "itemVisible", item.toMap());
                        }
                    }
                }
            }
        }
        // Now is replaced by this check's keys, and their times go into the history used for the
        // 30-second rule.
        leaderboardVisibleNow.clear();
        leaderboardVisibleNow.putAll(tmp);
        if (leaderboardVisibleNow.size() > 0) {
            leaderboardVisibleTimes.putAll(leaderboardVisibleNow);
        }
    }

    private void reportHeaderVisibleItems() {
        // Runs only while the leaderboard card is shown, has data, and the feed's first visible
        // position is 0 (the header is on screen).
        if (headerBinding != null && headerBinding.leaderboardCardLayout.getVisibility() != View.VISIBLE) return;
        if (headerBinding == null || headerBinding.leaderboardRecyclerView.getLayoutManager() == null || leaderboardAdapter.getData().size() == 0) return;
        if (layoutManager.findFirstVisibleItemPosition() != 0) return;
        if (!headerReportPending) return;
        if (headerScrollState != RecyclerView.SCROLL_STATE_IDLE) return;
        // Waits for the horizontal list to rest a second, like the feed check.
        if (System.currentTimeMillis() - headerScrollTime < 1000) return;
        headerReportPending = false;

        if (headerVisibleTimes == null) {
            headerVisibleTimes = new HashMap<>();
        }
        if (headerVisibleNow == null) {
            headerVisibleNow = new HashMap<>();
        }

        LinearLayoutManager manager = (LinearLayoutManager) headerBinding.leaderboardRecyclerView.getLayoutManager();
        int startPos = manager.findFirstVisibleItemPosition();
        int endPos = manager.findLastVisibleItemPosition();

        if (startPos < 0 || endPos < 0) return;

        HashMap<String, Long> tmp = new HashMap<>();
        for (int i = startPos; i <= endPos; i++) {
            int x = ViewVisibility.getVisibleWidthPercent(manager.findViewByPosition(i));
            // An item counts when at least half its width is visible; leaderboard positions map
            // straight to data indexes because the footer comes after them.
            if (x >= 50) {
                DramaItem item = leaderboardAdapter.getItemOrNull(i);
                if (item != null) {
                    String key = item.src + item.id;
                    long curTime = System.currentTimeMillis();
                    tmp.put(key, curTime);
                    if (!headerVisibleNow.containsKey(key) && ((!headerVisibleTimes.containsKey(key) || headerVisibleTimes.get(key) == null || curTime - headerVisibleTimes.get(key) >= 30 * 1000))) {
                        report("" + i, "itemVisible", item.toMap());
                    }
                }
            }
        }
        headerVisibleNow.clear();
        headerVisibleNow.putAll(tmp);
        if (headerVisibleNow.size() > 0) {
            headerVisibleTimes.putAll(headerVisibleNow);
        }
    }

    private void reportVisibleItems() {
        // Returning before either check leaves both pending flags set, so the reports run once a
        // recorded dialog or the guide overlay is gone.
        if (binding != null && layoutManager != null) {
            if (DialogHelper.hasDialogRecord(getActivity())) return;
            if (binding.guideLayout.getVisibility() == View.VISIBLE) return;
            reportFeedVisibleItems();
            reportHeaderVisibleItems();
        }
    }

    public void setLightStatusBar() {
        // Called when the page is shown or shown again, switching the status bar to light mode.
        StatusBarUtils.setLightMode(getActivity(), true);
    }

    @Override
    public void addDispose(Disposable disposable) {
        // Both methods go through DisposableHelper, which works with this holder's composite.
        DisposableHelper.add(this, disposable);
    }

    @Override
    public void removeDispose(Disposable disposable) {
        DisposableHelper.remove(this, disposable);
    }

    @Override
    public void viewClick(View... views) {
        // Binds each view's click to onClick.
        ViewClickHelper.bind(this, views);
    }
}
