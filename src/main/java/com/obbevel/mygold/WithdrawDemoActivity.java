/*
 * Lists money log entries, all fetched in one request (page 0, 100 entries) from the
 * ChatsServiceBackend Retrofit service. A BaseQuickAdapter binds the entries into a RecyclerView.
 * The adapter starts with no data and is filled when the response arrives, and the list then
 * scrolls to its last entry. The back button reports the click and finishes.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;


import java.util.List;
import com.google.common.base.Strings;
import retrofit2.Call;
import retrofit2.Response;


public class WithdrawDemoActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_demo);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("click", "close", null);
                WithdrawDemoActivity.this.finish();
            }
        });

        // The adapter starts with no data, and only loadMoneyLogs ever supplies rows.
        adapter = new QuickAdapter(null);
        logsList = findViewById(R.id.logs);
        logsList.setLayoutManager(new LinearLayoutManager(this));
        logsList.setAdapter(adapter);
        // These two flags keep the header and footer visible even while the empty view is showing.
        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);

        loadMoneyLogs();
    }

    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.MoneyLog, BaseViewHolder> {
        public QuickAdapter(List<ChatsServiceBackend.MoneyLog> data) {
            super(R.layout.withdraw_demo_item, data);
        }

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.MoneyLog item) {
            // nullToEmpty makes a missing field display as blank text rather than passing null to
            // setText.
            helper.setText(R.id.rmb, Strings.nullToEmpty(item.amountText));
            helper.setText(R.id.desc, Strings.nullToEmpty(item.title));
            helper.setText(butterknife.R.id.time, Strings.nullToEmpty(item.time));
        }
    };

    public QuickAdapter adapter;
    public RecyclerView logsList;

    public final void loadMoneyLogs() {
        int page = 0;
        int size = 100;
        // enqueue runs the request in the background, and Retrofit on Android delivers the
        // callback on the main thread, so the adapter is updated directly there.
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getMoneyLogs(page, size).enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyLogsRes>(WithdrawDemoActivity.this) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Response<ChatsServiceBackend.GetMoneyLogsRes> response) {
                // A non-2xx status or an empty body leaves the list unchanged. Since onFailure is
                // empty, a network failure also leaves the list as it was.
                if (response.isSuccessful() && response.body() != null) {
                    // setNewInstance replaces the adapter's whole data set with the response's
                    // list rather than appending to it.
                    adapter.setNewInstance(response.body().items);
                    if (response.body().items.size() > 0) {
                        // Scrolling goes to the last index. For example, 5 items scroll to
                        // position 4.
                        logsList.scrollToPosition(response.body().items.size() - 1);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Throwable t) {

            }
        });
    }
}
