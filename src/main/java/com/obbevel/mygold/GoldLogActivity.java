/*
 * Lists the user's gold orders from GoldsServiceBackend.getOrders in pages of 20; each row shows a
 * signed amount, a creation time and a description. onCreate sends a first request whose result
 * replaces the adapter's data. After that, the adapter's load-more module requests further pages,
 * using the number of rows already loaded as the offset, and appends them. Both requests use the
 * adapter field, so it is built before either one is sent.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.GoldsServiceBackend;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ToastUtils;

import java.util.List;
import com.orhanobut.logger.Logger;
import retrofit2.Call;
import retrofit2.Response;


public class GoldLogActivity extends BaseActivity {

    public QuickAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_log);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the close click before the activity finishes.
                report("click", "close", null);
                finish();
            }
        });

        // Starts with no rows; the first request below fills it.
        adapter = new QuickAdapter(null);

        // 获取 RecyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.logs);

        // 设置 LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 设置 Adapter
        recyclerView.setAdapter(adapter);

        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset is the number of orders loaded so far and the page size is 20. For
                // example, 40 rows loaded requests offset 40.
                NetworkConfig.getApiRetrofit().create(GoldsServiceBackend.class)
                        .getOrders(adapter.getData().size(), 20)
                        .enqueue(new ApiCallback<List<GoldsServiceBackend.Order>>(GoldLogActivity.this) {
                            @Override
                            public void onResponse(@NonNull Call<List<GoldsServiceBackend.Order>> call, @NonNull Response<List<GoldsServiceBackend.Order>> response) {
                                // An HTTP error puts the footer into its failed state and also
                                // shows a toast and writes a log entry.
                                if (!response.isSuccessful()) {
                                    adapter.getLoadMoreModule().loadMoreFail();
                                    ToastUtils.show(getApplicationContext(), "网络异常：" + response.message());
                                    Logger.e("GoldsServiceBackend getAccountInfo failed1,%s", response.message());
                                    return;
                                }

                                // Only an empty or null page ends the list. A short page such as 5
                                // rows is appended and the list stays open, so the next request is
                                // the one that comes back empty.
                                if (response.body() == null || response.body().size() == 0) {
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                    return;
                                }

                                // Appends after the rows already loaded, then lets the footer
                                // trigger again.
                                adapter.addData(response.body());
                                adapter.getLoadMoreModule().loadMoreComplete();
                            }

                            @Override
                            public void onFailure(@NonNull Call<List<GoldsServiceBackend.Order>> call, @NonNull Throwable t) {
                                // Transport failures also put the footer into its failed state.
                                adapter.getLoadMoreModule().loadMoreFail();
                                ToastUtils.show(GoldLogActivity.this, "网络异常：" + t.getMessage());
                                Logger.e("GoldsServiceBackend getOrders failed2,%s", t.getMessage());
                            }
                        });
            }
        });

        // First page, sent once from onCreate, with the offset taken from the adapter before any
        // data has arrived.
        NetworkConfig.getApiRetrofit().create(GoldsServiceBackend.class)
            .getOrders(adapter.getItemCount(), 20)
            .enqueue(new ApiCallback<List<GoldsServiceBackend.Order>>(this) {
                @Override
                public void onResponse(@NonNull Call<List<GoldsServiceBackend.Order>> call, @NonNull Response<List<GoldsServiceBackend.Order>> response) {
                    // A failed first load only shows a toast and writes a log entry; the load-more
                    // footer is left unchanged.
                    if (!response.isSuccessful()) {
                        ToastUtils.show(GoldLogActivity.this, "网络异常：" + response.message());
                        Logger.e("GoldsServiceBackend getAccountInfo failed1,%s", response.message());
                        return;
                    }

                    // Replaces the adapter's data with the first page.
                    adapter.setNewData(response.body());
                }

                @Override
                public void onFailure(@NonNull Call<List<GoldsServiceBackend.Order>> call, @NonNull Throwable t) {
                    ToastUtils.show(GoldLogActivity.this, "网络异常：" + t.getMessage());
                    Logger.e("GoldsServiceBackend getOrders failed2,%s", t.getMessage());
                }
            });
    }

    /**
     * Inner, non-static adapter for order rows; LoadMoreModule gives it the footer module used in
     * onCreate.
     */
    public final class QuickAdapter extends BaseQuickAdapter<GoldsServiceBackend.Order, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter(List<GoldsServiceBackend.Order> data) {
            super(R.layout.gold_log_item, data);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, GoldsServiceBackend.Order item) {
            // "%+d" always prints a sign, so 50 shows as "+50" and -30 as "-30".
            helper.setText(R.id.amount, String.format("%+d", item.amount));
            helper.setText(R.id.date, item.createdTime);
            helper.setText(R.id.desc, item.desc);
        }
    }
}
