/*
 * Shows a paged list of order records from GoldsServiceBackend, with a header of name, balance and
 * note taken from the same response. onCreate builds an empty QuickAdapter, hooks its load-more
 * module to fetchOrders(true), then calls fetchOrders(false) for the first page. fetchOrders uses
 * the number of rows already loaded as the offset, asks for 20 rows, and either replaces or
 * appends them. On load-more it also reports complete, end or fail to the module. The list view is
 * hidden while the adapter holds no rows.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.GoldsServiceBackend;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;

import java.util.List;
import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;
import retrofit2.Call;
import retrofit2.Response;

public class ImmediatelyWithdrawActivity extends BaseActivity {
    /**
     * Read in the network callback after every response to toggle visibility, so it must be
     * assigned before the first fetch.
     */
    public RecyclerView logs;
    /**
     * Shared by onCreate, the load-more listener and both fetch callbacks; its data size is the
     * paging offset.
     */
    public QuickAdapter adapter;

    /**
     * Implementing LoadMoreModule makes BaseQuickAdapter build the module returned by
     * getLoadMoreModule through addLoadMoreModule.
     */
    public final class QuickAdapter extends BaseQuickAdapter<GoldsServiceBackend.Order, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter(List<GoldsServiceBackend.Order> orders) {
            super(R.layout.immediately_withdraw_log_item, orders);
        }
        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
        @Override
        public void convert(BaseViewHolder viewHolder, GoldsServiceBackend.Order order) {
            // Any minus sign anywhere in the text picks the first colour: "-5.00" gets main_color,
            // while "5.00", "+5.00" or a null amount get the second colour.
            if (order.amountText != null && order.amountText.contains("-")) {
                viewHolder.setTextColor(R.id.amount, getResources().getColor(R.color.main_color));
            } else {
                viewHolder.setTextColor(R.id.amount, getResources().getColor(R.color.color_ffd9ab00));
            }
            // Only the amount is null-guarded here; date and desc go to the view as they are.
            viewHolder.setText(R.id.amount, Strings.nullToEmpty(order.amountText));
            viewHolder.setText(R.id.date, order.createdTime);
            viewHolder.setText(R.id.desc, order.desc);
        }
    }

    /**
     * With more=true the offset is the current row count, so with 40 rows loaded the call asks for
     * rows 40 to 59; with more=false it asks from 0 and the result replaces the list.
     */
    public final void fetchOrders(boolean more) {
        NetworkConfig.getApiRetrofit().create(GoldsServiceBackend.class).getOrdersV2(more ? adapter.getData().size() : 0, 20, "xianwan").enqueue(new ApiCallback<GoldsServiceBackend.GetOrdersV2Res>(this) {
            @Override
            public void onFailure(Call<GoldsServiceBackend.GetOrdersV2Res> call, Throwable t) {
                // The load-more module must be told of the failure, otherwise it stays in its
                // loading state; a first-page failure only shows the toast.
                if (more) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
                ToastUtils.show(ImmediatelyWithdrawActivity.this, "网络异常：" + t.getMessage());
                Logger.e("GoldsServiceBackend getOrders failed2,%s", t.getMessage());
            }
            @Override
            public void onResponse(Call<GoldsServiceBackend.GetOrdersV2Res> call, Response<GoldsServiceBackend.GetOrdersV2Res> res) {
                // The header views are refreshed on every successful page, including load-more
                // pages.
                if (res.isSuccessful() && res.body() != null) {
                    GoldsServiceBackend.GetOrdersV2Res body = res.body();
                    ((TextView)findViewById(R.id.name)).setText(Strings.nullToEmpty(body.name));
                    ((TextView)findViewById(R.id.balance)).setText(body.balance);
                    ((TextView)findViewById(R.id.note)).setText(body.note);
                    List<GoldsServiceBackend.Order> orders = body.orders;
                        // An empty or missing page ends paging only during load-more; on a first
                        // load the adapter keeps whatever rows it already had.
                        if (null == orders || orders.isEmpty()) {
                        if (more) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    } else {
                        if (more) {
                            adapter.addData(orders);
                        } else {
                            // A first-page fetch discards any earlier rows instead of merging
                            // them.
                            adapter.setNewData(orders);
                        }
                        if (more) {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                } else {
                    if (more) {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                    ToastUtils.show(getApplicationContext(), "网络异常：" + res.message());
                    Logger.e("GoldsServiceBackend getAccountInfo failed1,%s", res.message());
                }
                // Runs after both success and HTTP failure. INVISIBLE rather than GONE keeps the
                // list's space in the layout.
                logs.setVisibility(adapter.getItemCount() <= 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_immediately_withdraw_log);
        findViewById(R.id.money_income_back).setOnClickListener((v)->{
            report("click", "close", null);
            finish();
        });
        // Starts with no rows; the first page arrives from the fetchOrders(false) call at the end
        // of onCreate.
        adapter = new QuickAdapter(null);
        logs = findViewById(R.id.logs);
        logs.setLayoutManager(new LinearLayoutManager(this));
        logs.setAdapter(adapter);
        // Set before the first fetch so scrolling to the end of any page can request the next one.
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> {
            ImmediatelyWithdrawActivity.this.fetchOrders(true);
        });
        fetchOrders(false);
    }
}
