/*
 * Shows a paged list of money log entries fetched from the chat backend. onCreate wires the back
 * button, attaches the adapter to a vertical RecyclerView and registers a load-more listener, then
 * requests the first page of 20. The first page replaces the adapter's rows through setNewData,
 * and later pages are appended through addData. The adapter's own contents act as the paging
 * state, because each load-more request uses the number of rows already held as its offset.
 * QuickAdapter binds each log entry to a row and colors the amount and description text from the
 * entry's fields.
 */
package com.obbevel.mygold.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ToastUtils;

import java.util.List;
import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;
import retrofit2.Call;
import retrofit2.Response;


public class GoldLogActivity extends BaseActivity {
    /**
     * Both network callbacks read and update this adapter, so its row list is the single record of
     * how far paging has gone.
     */
    public QuickAdapter logAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_log);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click", "close", null);
                finish();
            }
        });

        // Passing null starts the adapter with no rows, and the first request below fills it.
        logAdapter = new QuickAdapter(null);

        RecyclerView logs = findViewById(R.id.logs);
        logs.setLayoutManager(new LinearLayoutManager(this));
        logs.setAdapter(logAdapter);

        logAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset is the count of rows already loaded, so after two full pages it is 40
                // and the server is asked for entries 40 to 59.
                Call<ChatsServiceBackend.GetMoneyLogsRes> call2 = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getMoneyLogs(logAdapter.getData().size(), 20);
                call2.enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyLogsRes>(GoldLogActivity.this) {
                    @Override
                    public void onFailure(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Throwable t) {
                        // Marking the load as failed lets the module offer another attempt instead
                        // of staying in its loading state.
                        logAdapter.getLoadMoreModule().loadMoreFail();
                        ToastUtils.show(GoldLogActivity.this, "网络异常：" + t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Response<ChatsServiceBackend.GetMoneyLogsRes> response) {
                        if (response.isSuccessful()) {
                            // A null body or an empty page means the server has nothing more to
                            // send, and loadMoreEnd stops further load-more triggers.
                            if (response.body() == null || response.body().items.size() == 0) {
                                logAdapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                logAdapter.addData(response.body().items);
                                // Completing the load re-arms the module, so scrolling to the end
                                // fires onLoadMore again.
                                logAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                        } else {
                            logAdapter.getLoadMoreModule().loadMoreFail();
                            ToastUtils.show(getApplicationContext(), "网络异常：" + response.message());
                            Logger.e("GoldsServiceBackend getAccountInfo failed1,%s", response.message());
                        }
                    }
                });
            }
        });

        // This initial request runs once, right after setup, and fetches the first page.
        Call<ChatsServiceBackend.GetMoneyLogsRes> call2 = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getMoneyLogs(logAdapter.getItemCount(), 20);
        call2.enqueue(new ApiCallback<ChatsServiceBackend.GetMoneyLogsRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Throwable t) {
                ToastUtils.show(GoldLogActivity.this, "网络异常：" + t.getMessage());
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMoneyLogsRes> call, Response<ChatsServiceBackend.GetMoneyLogsRes> response) {
                if (response.isSuccessful()) {
                    // setNewData replaces any rows the adapter holds rather than appending to
                    // them.
                    logAdapter.setNewData(response.body().items);
                } else {
                    ToastUtils.show(GoldLogActivity.this, "网络异常：" + response.message());
                    Logger.e("GoldsServiceBackend getAccountInfo failed1,%s", response.message());
                }
            }
        });
    }


    /**
     * Implementing LoadMoreModule makes the library call addLoadMoreModule, which is what
     * getLoadMoreModule in onCreate relies on.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.MoneyLog, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter(List<ChatsServiceBackend.MoneyLog> data) {
            super(R.layout.chat_money_log_item, data);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.MoneyLog item) {
            // nullToEmpty shows missing text fields as blank instead of passing null to the views.
            helper.setText(butterknife.R.id.title, Strings.nullToEmpty(item.title));
            TextView amount = (TextView) helper.getViewOrNull(R.id.amount);
            amount.setText(Strings.nullToEmpty(item.amountText));
            // Only positive amounts get the main color: an amount of 5 uses main_color, while 0 or
            // -5 uses textNormal.
            if (item.amount > 0) {
                amount.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                amount.setTextColor(getResources().getColor(R.color.textNormal));
            }
            TextView desc = (TextView) helper.getViewOrNull(R.id.desc);
            desc.setText(Strings.nullToEmpty(item.desc));
            // Entries flagged with remind show their description in the error color, and all
            // others use the secondary description color.
            if (item.remind) {
                desc.setTextColor(getResources().getColor(R.color.notification_error));
            } else {
                desc.setTextColor(getResources().getColor(R.color.desc_text2));
            }
            ((TextView) helper.getViewOrNull(butterknife.R.id.time)).setText(Strings.nullToEmpty(item.time));
        }
    }
}
