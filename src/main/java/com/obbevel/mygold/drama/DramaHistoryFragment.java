/*
 * Shows the user's watch history as a paged list and reports which rows the user actually sees.
 * loadDramas fetches pages of 15 from the backend and passes each non-empty page to a
 * DramaDetailLoader. The list that comes back either replaces or extends the adapter data,
 * depending on refreshing; load-more, login, re-show and SDK-initialised events all drive it. A
 * one-second timer runs only while the page is visible and calls reportIfReady, which reads the
 * list state recorded by the scroll listener and reports fully visible rows.
 */
package com.obbevel.mygold.drama;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.kwad.sdk.api.tube.log.KSTubeLog;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.databinding.FragmentDramaHistoryBinding;
import com.obbevel.mygold.databinding.ViewHistoryStatusBinding;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;

import app.util2.AdManager;
import app.util2.ApiCallback;
import app.util2.DialogHelper;
import app.util2.DisposableHelper;
import app.util2.DisposableHolder;
import app.util2.Logger;
import app.util2.NetworkConfig;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;
import app.util2.ViewUtils;
import app.util2.ViewVisibility;

import app.drama.DramaDetailLoader;
import app.drama.DramaNavigator;

import app.event.LoginState;
import app.event.UserProfile;

import app.text.StyledTextBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class DramaHistoryFragment extends BaseFragment implements ViewClickable, DisposableHolder {
    public FragmentDramaHistoryBinding binding;
    public QuickAdapter adapter;
    public ViewHistoryStatusBinding statusBinding;
    public Disposable timerDisposable;
    public CompositeDisposable disposables;

    /**
     * True when the next successful page should replace the list rather than be appended; it
     * starts true, is set again by re-show and login, and is cleared once a page is rendered.
     */
    public boolean refreshing = true;

    public final int pageSize = 15;

    /**
     * Start index sent to the server: 0 on refresh, otherwise advanced by pageSize before each
     * load-more request (0, 15, 30, …), and stepped back by pageSize when a load-more request
     * fails.
     */
    public int pageOffset = 0;
    /**
     * hasScrolled, scrollState and lastScrollTime gate exposure reporting: a pass runs only after
     * a scroll or a freshly rendered page, while the list is idle, and at least 1000 ms after it
     * settled.
     */
    public boolean hasScrolled;
    public int scrollState;
    public long lastScrollTime;
    // SDK 未初始化完成时记录，初始化成功后再加载
    public boolean pendingLoad;
    /**
     * Key is src joined with id; value is the last time a reporting pass saw the row fully
     * visible, used for the 30-second repeat limit.
     */
    public HashMap<String, Long> reportTimes;
    /**
     * Keys of rows fully visible in the previous reporting pass; rows still present in the next
     * pass are not reported again.
     */
    public HashMap<String, Long> visibleKeys;
    /**
     * Created in onViewCreated; it receives tube logs and also each loaded page before that page
     * is shown.
     */
    public DramaDetailLoader reporter;


    @Override
    public void onInvisible() {
        // Stops the exposure timer so no reporting happens while hidden.
        cancelTimer();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        StatusBarUtils.setLightMode(getActivity(), true);
        // Each visible period starts a new timer, and onInvisible cancels it.
        startTimer();
    }


    @Override
    public void onPageReshow() {
        super.onPageReshow();
        // Forces the next load to start again at offset 0.
        refreshing = true;
        // When not logged in and rows are present, the old list is emptied before reloading;
        // otherwise the rows stay until the new page replaces them.
        if (AppServer.hasBaseLogged() || adapter.getData().size() <= 0) {
        } else {
            adapter.setList(new ArrayList<>());
        }
        if(null != binding){
            binding.logsRecyclerView.scrollToPosition(0);
            // Posted to the list's queue, so loading runs on a later main-loop pass, after the
            // scroll request.
            binding.logsRecyclerView.post(() -> {
                loadDramas();
            });

        }
    }

    @Override
    public void onClick(View v) {
        FragmentDramaHistoryBinding dataBinding = binding;
        // binding is null between onDestroyView and the next onCreateView, so late clicks are
        // ignored.
        if (null == dataBinding) {
            return;
        }
        // Only the back text is bound for clicks (see onViewCreated); a tap reports the click and
        // closes the host activity.
        if (v == dataBinding.backText) {
            report("click", "close", null);
            if (null != getActivity()) {
                getActivity().finish();
            }
        }
    }


    /**
     * Runs once per second on the main thread via the timer from startTimer; the tick value is
     * unused.
     */
    private void onTimerTick(Long l) throws Exception {
        reportIfReady();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentDramaHistoryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that callbacks arriving after the view is gone see null and return early,
        // which onClick, updateStatusView and reportIfReady check for.
        binding = null;
        statusBinding = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(UserProfile userProfile) {
        if (pendingLoad) {
            Logger.info("xxq", "onInited: 初始化成功了");
            loadDramas();
        }
    }

    @Override
    public void onLogin(LoginState loginState) {
        super.onLogin(loginState);
        // A login restarts the list from offset 0.
        refreshing = true;
        loadDramas();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ViewUtils.fitStatusBar(binding.statusBarView);
        adapter = new QuickAdapter(null);
        // Inside MainActivityV2 the back and close controls are hidden, back is made unclickable,
        // and the list gets 50 dp of bottom padding; in any other activity the controls are shown.
        if (getActivity() instanceof MainActivityV2) {
            binding.backText.setVisibility(View.INVISIBLE);
            binding.backText.setClickable(false);
            binding.closeImage.setVisibility(View.INVISIBLE);
            ViewUtils.setBottomPadding(binding.logsRecyclerView, ScreenUtils.dp2px(50F));
        } else {
            binding.backText.setClickable(true);
            binding.backText.setVisibility(View.VISIBLE);
            binding.closeImage.setVisibility(View.VISIBLE);
        }
        binding.logsRecyclerView.setAdapter(adapter);
        binding.logsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any state change, not only a finished fling, marks the list as scrolled for the
                // next reporting pass.
                hasScrolled = true;
                scrollState = newState;
                // 滚动静止时，记录时间
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    lastScrollTime = System.currentTimeMillis();
                }
            }
        });
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        // Header and footer stay visible even while the empty view is shown.
        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);
        // Load-more does not fire automatically when the first page does not fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // By the time load-more fires, refreshing is normally false, so loadDramas advances
        // pageOffset.
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadDramas());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View iView, int position) {
                DramaItem item = adapter.getItem(position);
                if (null != item) {
                    // The tapped item is reported as Gson JSON before navigation.
                    report("onItemClick", "HistoryList", ImmutableMap.of("data", new Gson().toJson(item)));
                    openDrama(item);
                }
            }
        });
        // The status view is the adapter's empty view, so its text and image appear only while the
        // list has no rows.
        statusBinding = ViewHistoryStatusBinding.inflate(getLayoutInflater());
        adapter.setEmptyView(statusBinding.getRoot());
        reporter = new DramaDetailLoader();
        // getTubePage may return null, so the page-type log is sent only when a page exists.
        if (null != reporter.getTubePage()) {
            reporter.getTubePage().reportKSTubeLog(KSTubeLog.obtain().setTubePageType(4));
        }
        loadDramas();
        // Registers the back text with ViewClickHelper so taps reach onClick.
        viewClick(binding.backText);
    }

    public final void startTimer() {
        // Emits every second, starting one second after subscription; ticks are delivered on the
        // main thread, where onTimerTick runs.
        Disposable timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick);
        // Kept both in the field and in the composite so that cancelTimer can remove just this
        // subscription.
        addDispose(this.timerDisposable = timerDisposable);
    }

    public final void loadDramas() {
        // Hides the empty-state text and image while a request is pending; each response path
        // later restores them with updateStatusView(1).
        updateStatusView(2);
        boolean isAdSdkInited = AdManager.getInstance().isInited();
        // Without an initialised ad SDK the request is skipped, and pendingLoad lets onInited
        // retry.
        if (!isAdSdkInited) {
            pendingLoad = true;
            Logger.info("xxq", "loadMoreDramas: 还没有初始化完成");
            return;
        } else {
            pendingLoad = false;
        }
        // Example: after the first page refreshing is false, so a load-more request asks for
        // offset 15 with 15 items; a refresh resets the offset to 0.
        if (!refreshing && null != adapter) {
            pageOffset += pageSize;
        } else {
            pageOffset = 0;
        }
        Call<List<DramaItem>> call = NetworkConfig.getApiRetrofit()
                .create(ReadTimerBackend.class)
                .getDramasHistoryV4("History", pageOffset, pageSize);
        call.enqueue(new ApiCallback<List<DramaItem>>(getActivity()) {

            @Override
            public void onFailure(Call<List<DramaItem>> call, Throwable t) {
                // Rolls back a load-more offset so the next attempt repeats the same page; on
                // refresh the offset is already 0.
                if (!refreshing) {
                    pageOffset -= pageSize;
                }
                if (null != adapter) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
                updateStatusView(1);
            }

            @Override
            public void onResponse(Call<List<DramaItem>> call, Response<List<DramaItem>> response) {
                if (response.isSuccessful() && null != response.body()) {
                    List<DramaItem> dramas = response.body();
                    // A non-empty page goes through showDramas; an empty one ends load-more and,
                    // on refresh, clears the list so the empty view shows.
                    if (null != dramas && dramas.size() > 0) {
                        showDramas(dramas);
                    } else {
                        if (refreshing) {
                            adapter.setList(null);
                        }
                        adapter.getLoadMoreModule().loadMoreEnd();
                        updateStatusView(1);
                    }
                } else {
                    // On an HTTP error or a null body the offset is rolled back as on failure, but
                    // load-more is marked complete rather than failed.
                    if (!refreshing) {
                        pageOffset -= pageSize;
                    }
                    updateStatusView(1);
                    adapter.getLoadMoreModule().loadMoreComplete();
                }

            }
        });
    }

    public final void showDramas(List<DramaItem> dramas) {
        // Null or empty input clears the list and leaves refreshing mode.
        if (null == dramas || dramas.isEmpty()) {
            adapter.setList(null);
            refreshing = false;
            updateStatusView(1);
            return;
        }
        // The page is handed to reporter, and rows appear only when its callback delivers a list,
        // which onDramasLoaded renders.
        reporter.loadDramas(dramas, list -> {
            onDramasLoaded(list);
        });
    }

    private void onDramasLoaded(List<DramaItem> dramas) {
        // A refresh replaces all rows; otherwise the page is appended and the load-more footer is
        // reset for the next page.
        if (refreshing) {
            adapter.setList(dramas);
        } else {
            adapter.addData(dramas);
            adapter.getLoadMoreModule().loadMoreComplete();
        }
        // Marks the list as scrolled and idle so the next timer tick reports rows of the new page;
        // lastScrollTime is left unchanged, so the 1000 ms gate compares against the last real
        // settle time (0 before any scroll).
        hasScrolled = true;
        scrollState = RecyclerView.SCROLL_STATE_IDLE;
        refreshing = false;
        updateStatusView(1);
    }

    /**
     * Row adapter for history items using drama_history_item2; it reads reporter from the
     * enclosing fragment.
     */
    public final class QuickAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter(List<DramaItem> lateShortVideos) {
            super(R.layout.drama_history_item2, lateShortVideos);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(BaseViewHolder holder, DramaItem item) {
            // Rows from the "ks" source send a tube log with code 5 every time they are bound.
            if ("ks".equals(item.src)) {
                DramaNavigator.reportTubeLog(reporter, item, 5);
            }
            holder.setText(butterknife.R.id.title, item.title);
            // A status of 0 shows a finished label with the total episode count; any other value
            // shows an updated-to label with the same count.
            if (item.status == 0) {
                holder.setText(R.id.desc, "已完结共" + item.totalOfEpisodes + "集");
            } else {
                holder.setText(R.id.desc, "更新至" + item.totalOfEpisodes + "集");
            }
            holder.setText(R.id.lastPos, "");
            holder.setText(R.id.lastPos, "观看到第" + item.pos + "集");
            ImageView cover = holder.getView(R.id.cover);
            Glide.with(getContext()).load(item.coverImgUrl).into(cover);
        }
    }

    public final void openDrama(DramaItem drama) {
        // "ks" items send tube log code 6 before opening.
        if ("ks".equals(drama.src)) {
            DramaNavigator.reportTubeLog(reporter, drama, 6);
        }
        Context context = getContext();
        // A pos of 0 or below (DramaItem defaults to -1) opens episode 1; otherwise playback
        // resumes at pos.
        int pos = drama.pos > 0 ? drama.pos : 1;
        DramaNavigator.openDrama(context, drama, pos);
    }

    /**
     * Reports each row that is 100% visible and was not fully visible in the previous pass,
     * limited per key by a 30 s window. The gates run in order: rows exist, a scroll or new page
     * has happened, the list is idle, and at least 1000 ms have passed since it settled.
     */
    public final void reportVisibleItems() {
        if (null == adapter || null == binding) {
            return;
        }
        if (adapter.getData().size() == 0) {
            Logger.info("xxq", "reportHistoryItem: 子列表为空");
            return;
        }
        if (!hasScrolled) {
            Logger.info("xxq", "reportHistoryItem: 子列表没有滑动");
            return;
        }
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            Logger.info("xxq", "reportHistoryItem: 子列表不在空闲中");
            return;
        }
        if (System.currentTimeMillis() - lastScrollTime < 1000) {
            return;
        }
        // Cleared before the layout-manager checks, so an early return below still uses up this
        // scroll; one scroll gives at most one pass.
        hasScrolled = false;
        if(null == reportTimes){
            reportTimes = new HashMap<>();
        }
        if(null == visibleKeys){
            visibleKeys = new HashMap<>();
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.logsRecyclerView.getLayoutManager();
        if (null == layoutManager) {
            return;
        }
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        // findFirstVisibleItemPosition and findLastVisibleItemPosition return
        // RecyclerView.NO_POSITION (-1) when nothing is laid out.
        if (firstPosition < 0 || lastPosition < 0) {
            return;
        }
        HashMap<String, Long> visibleIndexes = new HashMap<>();
        for (int index = firstPosition; index <= lastPosition; index++) {
            View view = layoutManager.findViewByPosition(index);
            int heightPercent = ViewVisibility.getVisibleHeightPercent(view);
            // Only rows whose whole height is visible count; partly clipped rows are neither
            // reported nor added to visibleKeys.
            boolean canReport = heightPercent == 100;
            if (canReport) {
                DramaItem item = adapter.getItemOrNull(index);
                if (null == item) {
                    continue;

                }
                // The key joins src and id with no separator, e.g. src "ks" and id "12" give
                // "ks12".
                String key = item.src + item.id;
                long timeMillis = System.currentTimeMillis();
                visibleIndexes.put(key, timeMillis);
                // Rows already fully visible in the previous pass are treated as reported and
                // skipped.
                boolean reported = visibleKeys.containsKey(key);
                boolean timeout = false;
                if (!reported) {
                    // Trace: reported at t=0 s, scrolled away, back at t=20 s. Since 20 000 - 0 <
                    // 30 000 it is skipped, yet its time is still refreshed to 20 s below, so a
                    // report needs 30 s since the last pass that saw the row.
                    if(!reportTimes.containsKey(key) || null == reportTimes.get(key)){
                        timeout = true;
                    }else{
                        long lastTimeMillis = reportTimes.get(key);
                        int interval = 30;
                        timeout = timeMillis - lastTimeMillis >= interval * 1000L;
                    }
                    if(!timeout){
                        // 在指定时间内上报过了
                        continue;
                    }
                    // The cast holds because toMap builds a HashMap.
                    HashMap<String, String> data = (HashMap<String, String>) item.toMap();
                    // The adapter position, as text, is sent as the event name.
                    report(index + "", "itemVisible", data);
                }
            }
        }
        // visibleKeys becomes exactly this pass's fully visible keys, so rows that left the screen
        // can be reported again later.
        visibleKeys.clear();
        visibleKeys.putAll(visibleIndexes);

        if(visibleKeys.size() > 0){
            // Every key seen in this pass, reported or not, gets its timestamp refreshed.
            reportTimes.putAll(visibleKeys);
        }
    }

    /**
     * 1 shows the empty-state text and image, 2 hides them, and other values do nothing; they are
     * seen only while the adapter shows its empty view.
     */
    public final void updateStatusView(int status) {
        ViewHistoryStatusBinding sBinding = statusBinding;
        if (null == sBinding) {
            return;
        }
        if (status == 1) {
            StyledTextBuilder.Builder builder = StyledTextBuilder.newBuilder();
            builder.text("暂无观看记录").color(R.color.color_999999);
            statusBinding.status.setText(builder.build());
            statusBinding.status.setVisibility(View.VISIBLE);
            statusBinding.imgStatus.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            sBinding.status.setVisibility(View.GONE);
            statusBinding.imgStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Timer entry point: it needs a view and a layout manager, and skips the pass while
     * DialogHelper reports a dialog record for the activity.
     */
    public final void reportIfReady() {
        if (null == binding) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.logsRecyclerView.getLayoutManager();
        if (null == layoutManager) {
            return;
        }
        if (DialogHelper.hasDialogRecord(getActivity())) {
            return;
        }
        reportVisibleItems();
    }

    public final void cancelTimer() {
        // Detaches the subscription through DisposableHelper and forgets it, so the next
        // startTimer stores a fresh one.
        removeDispose(timerDisposable);
        timerDisposable = null;
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        // Created lazily so that addDispose works whenever it is first called.
        if (null == disposables) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    @Override
    public void addDispose(Disposable disposable) {
        DisposableHelper.add(this, disposable);
    }

    @Override
    public void removeDispose(Disposable disposable) {
        DisposableHelper.remove(this, disposable);
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }

}
