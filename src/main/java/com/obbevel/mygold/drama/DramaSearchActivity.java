/*
 * Runs a drama search screen: a tap on the search button stores the keyword, sets refreshing and
 * puts the adapter's load-more module into loading. The load-more listener then calls
 * searchIfReady, which calls requestDramas. requestDramas asks DPSdk for one page of six results,
 * and its callback either replaces or appends the list and advances page. The fields refreshing,
 * page and keyword are shared between these calls, so refreshing must be set before loading is
 * triggered. Tapping a row opens TTDramaPlayerActivity, and tapping its addFollow view posts a
 * like to ReadTimerBackend.
 */
package com.obbevel.mygold.drama;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.ReadTimerBackend;

import app.util2.NetworkConfig;
import app.util2.AdManager;
import app.util2.ToastUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.bumptech.glide.Glide;


public class DramaSearchActivity extends BaseActivity {
    /**
     * When true, the next request replaces the list and restarts at page 1. It starts true, is set
     * again by each search tap and is cleared by requestDramas before the request is sent.
     */
    public boolean refreshing = true;
    /**
     * One-based page number passed to searchDrama. It goes up by one after each successful
     * response, so after pages 1 and 2 have loaded the next load-more asks for page 3.
     */
    public int page = 1;
    public int offset = 0;
    /**
     * Stays null until the first non-empty search, and is changed only by the search button.
     */
    public String keyword;
    public DramaItemAdapter dramaAdapter;

    /**
     * With no keyword, or with the ad manager not ready, no request is made and the loading state
     * is ended (an empty list is reset, as loadMoreFail leaves it loading), so a later search can
     * switch it to loading again.
     * This happens at creation, when keyword is still null.
     */
    public final void searchIfReady() {
        if (Strings.isNullOrEmpty(keyword) || !AdManager.getInstance().isReady()) {
            if (dramaAdapter.getData().isEmpty()) dramaAdapter.setList(null);
            else dramaAdapter.getLoadMoreModule().loadMoreFail();
            return;
        }
        requestDramas();
    }

    /**
     * Fetches one page of up to 6 results for the current keyword and page, then updates the
     * adapter and the load-more state in the callback.
     */
    public final void requestDramas() {
        // Copied into a local so the asynchronous callback still knows whether to replace or
        // append after the field has been cleared below.
        boolean refresh = this.refreshing;
        // a new search starts again from the first page
        if (refresh) {
            this.offset = 0;
            this.page = 1;
            this.refreshing = false;
        }

        IDPWidgetFactory.DramaCallback dramaCallback = new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onSuccess(List<? extends DPDrama> list, Map<String, Object> map) {
                for (DPDrama dPDrama : list) {
                    Logger.i("DPDramaType:" + dPDrama.type);
                }
                // Incremented even when the page comes back empty.
                DramaSearchActivity.this.page++;
                // Copies into a plain list because the callback supplies List<? extends DPDrama>
                // while setList and addData take the adapter's element type.
                List arrayList = new LinkedList();

                for (DPDrama data : list) {
                    arrayList.add(data);
                }
                // A refresh discards the results of the previous keyword; otherwise the new page
                // is appended to the end.
                if (refresh) DramaSearchActivity.this.dramaAdapter.setList(arrayList);
                else DramaSearchActivity.this.dramaAdapter.addData(arrayList);

                // An empty page marks the end, so scrolling to the bottom stops firing load-more.
                // A non-empty page lets it fire again for the next page.
                if (list.isEmpty()) {
                    DramaSearchActivity.this.dramaAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    DramaSearchActivity.this.dramaAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }

            @Override
            public void onError(int i, String str) {
                // Reports the SDK error code and message. loadMoreEnd then stops automatic loading
                // until the next search calls loadMoreToLoading.
                DramaSearchActivity.this.report("onError", "requestAllDrama", ImmutableMap.of("code", "" + i, "error", "" + str));
                DramaSearchActivity.this.dramaAdapter.getLoadMoreModule().loadMoreEnd();
            }
        };

        DPSdk.factory().searchDrama(keyword, true, page, 6, dramaCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drama_search);

        EditText searchInput = findViewById(R.id.searchTextView);
        findViewById(R.id.search_go_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, and the previous keyword and list stay as they are.
                if (searchInput.getText().length() > 0) {
                    DramaSearchActivity.this.keyword = searchInput.getText().toString();
                    report("search", "click", ImmutableMap.of("value", keyword));
                    // Must come before loadMoreToLoading so that requestDramas resets page to 1
                    // and replaces the list.
                    refreshing = true;
                    // switching to loading state triggers the load-more listener, which runs the search
                    dramaAdapter.getLoadMoreModule().loadMoreToLoading();
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("close", "click", null);
                DramaSearchActivity.this.finish();
            }
        });

        // Starts with no data; rows arrive only through requestDramas.
        dramaAdapter = new DramaItemAdapter(null);

        // Without registering this id, the child click listener below would not receive taps on
        // the addFollow view.
        dramaAdapter.addChildClickViewIds(R.id.addFollow);
        dramaAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                if (view.getId() == R.id.addFollow) {
                    DPDrama data = dramaAdapter.getItem(i);
                    if (data != null) {
                        // Builds the Retrofit service on each tap and sends the drama id and
                        // title. The toast appears on any HTTP response, whatever its status, and
                        // nothing is shown on failure.
                        ReadTimerBackend readTimerBackend = NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class);
                        readTimerBackend.like("tt", "" + data.id, "1", data.title).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                ToastUtils.show(DramaSearchActivity.this, "已将本剧集加入最近观看列表");
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable th) {
                            }
                        });
                    }
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.darams);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(dramaAdapter);
        // Load-more is enabled even when the list does not fill the screen, so an empty list can
        // still enter the loading state that runs a search.
        dramaAdapter.getLoadMoreModule().setEnableLoadMore(true);
        dramaAdapter.setFooterWithEmptyEnable(true);
        dramaAdapter.setHeaderWithEmptyEnable(true);
        dramaAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        dramaAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            public void onLoadMore() {
                // Every load-more trigger, from scrolling or from the search button, goes through
                // the keyword and ad-manager check.
                searchIfReady();
            }
        });

        dramaAdapter.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                DPDrama data = dramaAdapter.getItem(i);
                if (data != null) {
                    // Logs the whole tapped drama as JSON before opening the player with it
                    // wrapped in a DramaItem under the "drama" extra.
                    DramaSearchActivity.this.report("onItemClick", "HistoryList", ImmutableMap.of("data", new Gson().toJson(data)));
                    Intent intent = new Intent(DramaSearchActivity.this, TTDramaPlayerActivity.class);
                    intent.putExtra("drama", new DramaItem(data));
                    DramaSearchActivity.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * Implements LoadMoreModule so that the base adapter creates the BaseLoadMoreModule returned
     * below, which getLoadMoreModule relies on.
     */
    public class DramaItemAdapter extends BaseQuickAdapter<DPDrama, BaseViewHolder> implements LoadMoreModule {
        public DramaItemAdapter(@Nullable List<DPDrama> data) {
            super(R.layout.drama_search_item, data);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder viewHolder, DPDrama data) {
            viewHolder.setText(R.id.title, data.title);
            // Status 0 shows the finished text with the total episode count, for example total 40
            // gives "已完结共40集". Any other status shows "更新至40集" instead.
            if (data.status == 0) {
                viewHolder.setText(R.id.desc, "已完结共" + data.total + "集");
            } else {
                viewHolder.setText(R.id.desc, "更新至" + data.total + "集");
            }
            viewHolder.setText(R.id.desc2, data.desc);
            ImageView imageView = (ImageView) viewHolder.getView(R.id.cover);
            // Loads the cover URL asynchronously into the row's image view, using the adapter's
            // context.
            Glide.with(getContext()).load(data.coverImage).into(imageView);
        }
    }
}
