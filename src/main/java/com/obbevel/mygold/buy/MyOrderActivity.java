/*
 * Lists the user's orders. onCreate sets up the list with an empty adapter that shows the
 * empty-order layout. Each onResume fetches orders from BuyServiceBackend.orders() through
 * Retrofit and, when the list has items, replaces the adapter data. An unsuccessful response or a
 * network failure shows a toast instead.
 */
package com.obbevel.mygold.buy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.databinding.ActivityMyOrderBinding;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;
import app.util2.ViewUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements ViewClickable {

    public ActivityMyOrderBinding binding;
    public OrderAdapter adapter;
    /**
     * Replaced with the response body on each successful load.
     */
    public ArrayList<BuyServiceBackend.PayStatus> orders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivityMyOrderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ViewUtils.fitStatusBar(binding.titleBar);
        viewClick(binding.titleBar.getViewById(R.id.back));

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data so the empty view shows until a load fills the list.
        this.adapter = new OrderAdapter(null);
        binding.recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.order_item_empty);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches every time the screen returns to the front, so orders paid elsewhere appear.
        this.loadData();
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back view is bound for clicks, so only it can close the screen.
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    public final void loadData() {
        NetworkConfig.getApiRetrofit().create(BuyServiceBackend.class).orders().enqueue(new ApiCallback<ArrayList<BuyServiceBackend.PayStatus>>(this) {
            @Override
            public void onResponse(Call<ArrayList<BuyServiceBackend.PayStatus>> call, Response<ArrayList<BuyServiceBackend.PayStatus>> response) {
                if (!response.isSuccessful()) {
                    ToastUtils.show(MyOrderActivity.this, "网络繁忙，请稍后重试");
                } else {
                    MyOrderActivity.this.orders = response.body();
                    // An empty response leaves the adapter's previous rows in place, so an empty
                    // list does not clear rows that were already shown.
                    if (MyOrderActivity.this.orders.size() > 0) {
                        MyOrderActivity.this.adapter.setNewInstance(MyOrderActivity.this.orders);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<BuyServiceBackend.PayStatus>> call, Throwable t) {
                ToastUtils.show(MyOrderActivity.this, "网络繁忙，请稍后重试");
            }
        });
    }

    /**
     * Binds each PayStatus to order_item: description, price, trade number, time and pay status.
     * Each view is null-checked, so a layout without one of these ids just skips that field.
     */
    public class OrderAdapter extends BaseQuickAdapter<BuyServiceBackend.PayStatus, BaseViewHolder> {

        public OrderAdapter(@Nullable List<BuyServiceBackend.PayStatus> data) {
            super(R.layout.order_item, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, BuyServiceBackend.PayStatus model) {
            TextView title = holder.getView(R.id.title);
            if (title != null)
                title.setText(model.desc);
            TextView amount = holder.getView(R.id.amount);
            if (amount != null)
                amount.setText(model.prices);
            TextView tv_order_id = holder.getView(R.id.tv_order_id);
            if (tv_order_id != null)
                tv_order_id.setText(model.out_trade_no);
            TextView time = holder.getView(R.id.time);
            if (time != null)
                time.setText(model.time);
            TextView tv_pay_status = holder.getView(R.id.tv_pay_status);
            if (tv_pay_status != null)
                tv_pay_status.setText(model.pay_status);
        }
    }

}
