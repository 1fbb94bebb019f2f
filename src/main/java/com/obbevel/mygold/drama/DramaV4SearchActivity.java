/*
 * Runs a short-drama keyword search screen: the query box or search button calls submitSearch,
 * which calls search to fetch one page of results over Retrofit, then showResults passes them
 * through the DramaDetailLoader and showList puts them into the paged adapter. Scrolling to the
 * end triggers onLoadMore, which repeats search with the same text so the offset advances by one
 * page. While the screen is resumed, a one-second timer calls reportIfVisible, which reports items
 * that have become fully visible. Following an item requires login: the item waits in pendingItem
 * until onLoginStateChanged likes it.
 */
package com.obbevel.mygold.drama;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.databinding.ActivityDramaSearchBinding;
import com.obbevel.mygold.databinding.ViewSeachStatusBinding;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;

import app.util2.ApiCallback;
import app.util2.DialogHelper;
import app.util2.DisposableHelper;
import app.util2.DisposableHolder;
import app.util2.KeyboardUtil;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;
import app.util2.ViewVisibility;
import app.drama.DramaDetailLoader;
import app.drama.DramaNavigator;
import app.event.LoginState;
import app.event.SessionOptions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.google.common.collect.ImmutableMap;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.bumptech.glide.Glide;



public class DramaV4SearchActivity extends BaseActivity implements DisposableHolder {

    public ActivityDramaSearchBinding binding;
    /**
     * Last time each item key (src followed by id) was seen fully visible, used to skip repeat
     * exposure reports within 30 seconds.
     */
    public HashMap<String, Long> exposedTimes;
    /**
     * Keys that were fully visible on the previous exposure pass, so an item that stays on screen
     * is not reported again.
     */
    public HashMap<String, Long> visibleKeys;
    /**
     * Item whose follow click arrived while logged out, held until onLoginStateChanged; likeDrama
     * clears it.
     */
    public DramaItem pendingItem;
    public Disposable timerDisposable;
    public RecyclerView recyclerView;
    public CompositeDisposable compositeDisposable;
    /**
     * Text of the latest request sent by search; submitSearch compares against it to skip
     * re-querying identical input.
     */
    public String keyword;
    public LinearLayoutManager layoutManager;
    /**
     * Tells the response path whether to replace the list (true) or append a page (false).
     */
    public boolean firstPage = true;
    public final int pageSize = 10;
    public int offset = 0;
    public DramaSearchAdapter adapter;
    /**
     * Time the list last became idle after scrolling; exposure waits one second after it. Starts
     * at 0, so the first load is never held back.
     */
    public long lastScrollTime;
    public ViewSeachStatusBinding statusBinding;
    /**
     * Set only after a successful response, so a failed first query is retried from offset 0
     * rather than treated as load-more.
     */
    public String lastQuery;
    public int scrollState;
    /**
     * Set by new data or any scroll-state change and cleared by each exposure pass, so at most one
     * pass runs per load or scroll.
     */
    public boolean resultsLoaded;
    public DramaDetailLoader processor;

    private void onPollTick(Long aLong) throws Exception {
        reportIfVisible();
    }

    private void showList(List<DramaItem> dramas) {
        // On the first page the list is replaced, which also clears any empty view; later pages
        // are appended and the load-more footer is released.
        if (firstPage) {
            adapter.setList(dramas);
        } else {
            adapter.addData(dramas);
            adapter.getLoadMoreModule().loadMoreComplete();
        }
        resultsLoaded = true;
        // Forces an idle state so the next timer tick can run an exposure pass on the new rows
        // without waiting for a scroll.
        scrollState = RecyclerView.SCROLL_STATE_IDLE;
        firstPage = false;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (binding == null) return false;

        boolean handled = false;
        // Only the keyboard's search action is consumed; other actions return false and keep their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            report("search", "click", ImmutableMap.of("value", binding.searchInput.getText().toString(), "from", "keyboardSearch"));
            submitSearch();
            handled = true;
        }
        return handled;
    }

    private void onSearchClick(View v) {
        if (binding == null) return;

        report("search", "click", ImmutableMap.of("value", binding.searchInput.getText().toString(), "from", "search_go_btn"));
        submitSearch();
    }

    private void onBackClick(View v) {
        report("close", "click", null);
        finish();
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.addFollow) {
            DramaItem drama = this.adapter.getItem(position);
            // Logged-out users get a login request through the event bus instead of a like; the
            // click is replayed after login.
            if (AppServer.hasBaseLogged() == false) {
                pendingItem = drama;
                EventBus.getDefault().post(new SessionOptions());
            } else {
                likeDrama(drama);
            }

        }
    }

    private void onLoadMore() {
        search("loadMore");
    }

    private void onItemClick2(BaseQuickAdapter adapter, View view, int position) {
        DramaItem drama = this.adapter.getItem(position);
        if (drama != null) {
            String data = new Gson().toJson(drama);
            report("onItemClick", "HistoryList", ImmutableMap.of("data", data));
            DramaNavigator.openDrama(this, drama, 1);
            // Items from source "ks" also send a tube log on open; convert sends one with a
            // different code when the row is bound.
            if (TextUtils.equals(drama.src, "ks")) {
                DramaNavigator.reportTubeLog(processor, drama, 3);
            }
        }
    }

    /**
     * Builds one paged request. Same text as the last successful query means load-more: with
     * pageSize 10, offsets go 0, 10, 20. New text resets to offset 0 and replaces the list.
     */
    public final void search(String from) {
        if (binding == null) return;

        String keyword = "";
        if (binding.searchInput.getText().length() > 0) {
            keyword = binding.searchInput.getText().toString();
            report("search", "click", ImmutableMap.of("value", keyword, "from", from));
        }

        // Empty input sends nothing and leaves paging state alone.
        if (TextUtils.isEmpty(keyword)) return;

        this.keyword = keyword;

        if (TextUtils.equals(lastQuery, keyword)) {
            offset += pageSize;
            firstPage = false;
        } else {
            firstPage = true;
            offset = 0;
        }
        setStatusText(1);

        // Query and offset are captured here so the callback can tell whether a later request has
        // already moved the shared offset.
        String query = keyword;
        int requestOffset = offset;
        ReadTimerBackend backend = NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class);
        Call<List<DramaItem>> call2 = backend.searchDramaV4(offset, pageSize, this.keyword);
        ApiCallback<List<DramaItem>> callback = new ApiCallback<List<DramaItem>>(this) {
            @Override
            public void onFailure(Call<List<DramaItem>> call, Throwable t) {
                setStatusText(2);
                // Roll back only if no newer request changed offset and this was not the first
                // page, so retrying load-more asks for the same page again: a failure at offset 20
                // returns it to 10.
                if (offset == requestOffset && requestOffset > 0) {
                    offset -= pageSize;
                }
                if (adapter != null) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
                ToastUtils.show(DramaV4SearchActivity.this, "网络错误，请检查网络");
            }

            @Override
            public void onResponse(Call<List<DramaItem>> call, Response<List<DramaItem>> response) {
                // Status text is set to "not found" either way; it only appears when the adapter
                // is empty and shows its empty view.
                setStatusText(2);
                if (response.isSuccessful() && response.body() != null) {
                    List<DramaItem> dramas = response.body();
                    if (dramas != null && dramas.size() > 0) {
                        showResults(dramas);
                    } else {
                        // An empty answer clears the list only for a new query; for load-more it
                        // keeps the rows and marks the end so no more pages are requested.
                        if (firstPage) {
                            adapter.setList(null);
                        }
                        adapter.getLoadMoreModule().loadMoreEnd();
                    }
                    lastQuery = query;
                } else {
                    if (offset == requestOffset && requestOffset > 0) {
                        offset -= pageSize;
                    }
                    adapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        };
        call2.enqueue(callback);
    }

    public final void likeDrama(DramaItem item) {
        if (item != null) {
            ReadTimerBackend backend = NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class);
            // Sends source, id as text, the stored watch progress for that item and its title.
            Call<Void> call = backend.like(item.src, "" + item.id, DramaNavigator.getProgress(item.src, item.id) + "", item.title);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // The toast shows for any HTTP response, including error codes; network
                    // failures are silently ignored.
                    ToastUtils.show(DramaV4SearchActivity.this, "已将本剧集加入最近观看列表");
                }
            });
        }

        // Runs even when item is null, so a pending follow is always dropped after one attempt.
        pendingItem = null;
    }

    public class DramaSearchAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {
        public DramaSearchAdapter(@Nullable List<DramaItem> data) {
            super(R.layout.drama_search_item, data);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, DramaItem item) {
            holder.setText(butterknife.R.id.title, item.title);
            // Status 0 shows the completed label with the episode total; any other status shows
            // "updated to" that count.
            if (item.status == 0) {
                holder.setText(R.id.desc, "已完结共" + item.totalOfEpisodes + "集");
            } else {
                holder.setText(R.id.desc, "更新至" + item.totalOfEpisodes + "集");
            }
            holder.setText(R.id.desc2, item.introduce);

            ImageView imageView = holder.getView(R.id.cover);
            // 以 Activity 加载的同一封面作为缩略图
            Glide.with(getContext()).load(item.coverImgUrl)
                    .thumbnail(Glide.with(DramaV4SearchActivity.this).load(item.coverImgUrl))
                    .into(imageView);
            if (TextUtils.equals(item.src, "ks")) {
                DramaNavigator.reportTubeLog(processor, item, 2);
            }
        }
    }

    public final void submitSearch() {
        if (binding == null) return;

        // Re-querying unchanged text is skipped because search would treat it as load-more and
        // skip ahead a page.
        if (binding.searchInput.getText() == null) return;

        String input = binding.searchInput.getText().toString();
        if (input.length() > 0) {
            if (!TextUtils.equals(input, keyword)) {
                search("afterTextChanged");
            }
            KeyboardUtil.hideKeyboard(binding.searchInput);
        } else {
            // Empty input resets the empty view to the prompt and clears earlier results.
            ToastUtils.show(DramaV4SearchActivity.this, "请输入关键字搜索");
            setStatusText(0);
            adapter.setList(null);
        }
    }

    /**
     * The first tick fires one second after subscribing and each tick runs on the main thread,
     * where the layout manager is read.
     */
    public final void startPolling() {
        //每秒检查一次可见条目的曝光
        addDispose(timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> onPollTick(aLong)));
    }

    @Override
    public void finish() {
        super.finish();
        // The status view is used only as a window token source to close the keyboard;
        // statusBinding is null after onDestroy.
        if (statusBinding != null) {
            KeyboardUtil.hideKeyboard(statusBinding.status);
        }
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        // Created lazily on first request, so the holder works even if no disposable was added
        // earlier.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    public final void showResults(List<DramaItem> dramas) {
        // An empty or null page clears the list and marks later calls as load-more without going
        // through the loader.
        if (dramas == null || dramas.isEmpty()) {
            adapter.setList(null);
            firstPage = false;
            return;
        }

        // The loader's callback, not this method, feeds showList, so list updates and firstPage
        // changes happen when the loader calls back.
        processor.loadDramas(dramas, (items) -> {
            showList(items);
        });
    }

    class InnerScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any state change, not only settling, allows one new exposure pass once the list is
            // idle again.
            resultsLoaded = true;
            scrollState = newState;
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                lastScrollTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Reports each row that is fully visible, was not fully visible on the previous pass and was
     * not seen within 30 seconds. Example: an item seen at second 0 that scrolls off and returns
     * at second 20 is skipped; returning at second 40 it is reported again.
     */
    public final void reportVisibleItems() {
        if (adapter == null) return;
        if (adapter.getData().size() == 0) return;

        if (!resultsLoaded) return;
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) return;
        if (System.currentTimeMillis() - lastScrollTime < 1000) return;
        // Cleared before the visibility checks, so even a pass that reports nothing uses up the
        // trigger.
        resultsLoaded = false;

        if (exposedTimes == null) {
            exposedTimes = new HashMap<>();
        }

        if (visibleKeys == null) {
            visibleKeys = new HashMap<>();
        }

        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        //无有效数据
        if (first < 0 || last < 0) return;

        // Rebuilt on every pass so items that left the screen drop out of visibleKeys and count as
        // new when they come back.
        HashMap<String, Long> newMap = new HashMap<>();
        for (int i = first; i <= last; i++) {
            View child = layoutManager.findViewByPosition(i);
            int percent = ViewVisibility.getVisibleHeightPercent(child);
            if (percent == 100) {
                DramaItem item = adapter.getItemOrNull(i);
                if (item != null) {
                    String key = item.src + item.id;
                    long now = System.currentTimeMillis();
                    newMap.put(key, now);
                    //过滤持续可见的条目和30秒内的重复曝光
                    if (visibleKeys.containsKey(key) == false && (exposedTimes.containsKey(key) == false || exposedTimes.get(key) == null || (now - exposedTimes.get(key) >= 30000))) {
                        HashMap item2 = (HashMap) item.toMap();
                        // The adapter position is sent as the report's first argument, with the
                        // item's fields as data.
                        report(i + "", "itemVisible", item2);
                    }
                }
            }
        }

        // Replaced only after the loop, so every check in this pass compares against the previous
        // pass.
        visibleKeys.clear();
        visibleKeys.putAll(newMap);

        if (visibleKeys.size() > 0) {
            // Stores the time each item was last seen fully visible, not the time it was last
            // reported.
            exposedTimes.putAll(visibleKeys);
        }
    }

    /**
     * Values other than 0, 1 and 2 leave the status text empty.
     */
    public final void setStatusText(int status) {
        if (statusBinding != null) {
            String text = new String();
            if (status == 0) {
                text = "请输入关键字搜索短剧";
            } else if (status == 1) {
                text = "正在搜索中...";
            } else if (status == 2) {
                text = "没有找到你搜索的短剧";
            }
            statusBinding.status.setText(text);
        }
    }

    public final void reportIfVisible() {
        if (binding != null && layoutManager != null) {
            // No exposure is reported while the helper has a dialog recorded for this screen.
            if (DialogHelper.hasDialogRecord(this)) return;

            reportVisibleItems();
        }
    }

    public final void stopPolling() {
        // Called from onStop; onResume starts a new timer each time the screen returns.
        removeDispose(timerDisposable);
        timerDisposable = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDramaSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        binding.searchInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        findViewById(com.kwad.sdk.R.id.search_go_btn).setOnClickListener(v -> onSearchClick(v));

        findViewById(R.id.back).setOnClickListener(v -> onBackClick(v));

        adapter = new DramaSearchAdapter(null);

        statusBinding = ViewSeachStatusBinding.inflate(getLayoutInflater());

        // The status view doubles as the empty view, so setStatusText changes what an empty list
        // shows.
        adapter.setEmptyView(statusBinding.getRoot());

        adapter.addChildClickViewIds(R.id.addFollow);

        adapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));

        recyclerView = findViewById(R.id.darams);

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new InnerScrollListener());

        adapter.getLoadMoreModule().setEnableLoadMore(true);

        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);
        // Load-more is allowed to fire even when one page does not fill the screen, so short
        // result lists still request the next page.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> onLoadMore());

        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick2(adapter, view, position));

        processor = new DramaDetailLoader();

        setStatusText(0);

        // Focus and the soft keyboard are requested 500 ms later; the binding check covers the
        // screen being destroyed before the delay ends.
        binding.searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (binding != null) {
                    binding.searchInput.setFocusable(true);
                    binding.searchInput.setFocusableInTouchMode(true);
                    binding.searchInput.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(binding.searchInput, 1);
                }
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bindings are nulled here, which is why the click, search and status methods all check
        // for null before using them.
        binding = null;
        statusBinding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        startPolling();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPolling();
    }

    @Override
    public void onLoginStateChanged(LoginState loginState) {
        // Only a follow stashed while logged out is replayed; likeDrama then clears it.
        DramaItem item = pendingItem;
        if (item != null) {
            likeDrama(item);
        }
    }

    @Override
    public void addDispose(Disposable d) {
        DisposableHelper.add(this, d);
    }

    @Override
    public void removeDispose(Disposable d) {
        DisposableHelper.remove(this, d);
    }

    public void unDispose() {
        DisposableHelper.clear(this);
    }
}
