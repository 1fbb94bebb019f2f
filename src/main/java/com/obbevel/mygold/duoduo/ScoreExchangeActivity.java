/*
 * Shows a searchable, paged list of goods and lets a logged-in user exchange one of them.
 * fetchGoods asks the goods endpoint for ten items at a time. A fresh search starts at offset zero
 * and replaces the adapter's data, while load-more starts at the current row count and appends. A
 * search is started by the keyboard's search action or the search button. The load-more listener
 * reuses lastQueryName, so later pages stay on the submitted search. Tapping a row's button stores
 * the good's id in selectedGoodId and opens a confirm dialog; confirming posts the exchange and
 * shows a toast with the result.
 */
package com.obbevel.mygold.duoduo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;


import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;

import java.util.List;
import com.google.common.base.Strings;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.kongzue.dialog.v3.CustomDialog;

public class ScoreExchangeActivity extends BaseActivity {

    public RecyclerView recyclerView;

    /**
     * Created in onCreate before the first request; fetchGoods reads its row count and load-more
     * module, so it must exist before any call.
     */
    public QuickAdapter adapter;
    /**
     * Id of the good whose dialog was opened last; the confirm button reads this field when
     * pressed, not a value captured when the dialog opened.
     */
    public int selectedGoodId = 0;

    /** Name used by the last fresh search; load-more pages continue with this name. */
    private String lastQueryName = "";

    public final void fetchGoods(String name, boolean loadMore) {
        // Only a fresh request overwrites lastQueryName, so later pages repeat the submitted
        // search even if the text box has changed since.
        if (!loadMore) {
            lastQueryName = name;
        }
        ChatsServiceBackend backend = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        // Offset is the number of rows already shown and the page size is 10. With two full pages
        // loaded, load-more asks for offset 20 and count 10, while a fresh search always asks from
        // 0.
        backend.getGoods(name, loadMore ? adapter.getData().size() : 0, 10).enqueue(new ApiCallback<List<ChatsServiceBackend.Good>>(this) {
            @Override
            public void onResponse(Call<List<ChatsServiceBackend.Good>> call, Response<List<ChatsServiceBackend.Good>> response) {
                List<ChatsServiceBackend.Good> data = response.body();
                // A non-success status or a missing body goes to the error branch, the same as a
                // transport failure.
                if (response.isSuccessful() && data != null) {
                    if (!loadMore) {
                        // setNewData replaces the list, so a new search drops the previous
                        // search's rows; an empty result then shows the empty layout.
                        adapter.setNewData(data);
                        if (data.isEmpty()) {
                            adapter.setEmptyView(R.layout.user_item_empty);
                        }
                    } else if (data.isEmpty() || data.size() < 10) {
                        // Less than a full page: nothing more to load
                        adapter.addData(data);
                        // Example: a reply of 7 rows after 20 shown gives 27 rows, and loadMoreEnd
                        // stops further onLoadMore calls for this search.
                        adapter.getLoadMoreModule().loadMoreEnd();
                        adapter.setEmptyView(R.layout.user_item_empty);
                    } else {
                        adapter.addData(data);
                        // A full page of 10 means more may follow, so the module goes back to
                        // ready and can request the next page.
                        adapter.getLoadMoreModule().loadMoreComplete();
                    }
                } else {
                    // Only load-more has a footer state to mark as failed; a failed fresh search
                    // just shows the toast and keeps the old rows.
                    if (loadMore) {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                    ToastUtils.show(ScoreExchangeActivity.this, "网络异常，请稍后再试");
                }
            }

            @Override
            public void onFailure(Call<List<ChatsServiceBackend.Good>> call, Throwable t) {
                if (loadMore) {
                    adapter.getLoadMoreModule().loadMoreFail();
                }
                // Transport failures add the exception's localized message to the toast text.
                ToastUtils.show(ScoreExchangeActivity.this, "网络异常，请稍后再试:\n" + t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class's onCreate already sees it as true.
        useTransparentStatus = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_exchange);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        EditText searchText = findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    requestGoods(ScoreExchangeActivity.this, searchText.getText().toString(), false);
                }
                // Returns true for every editor action, so the event counts as handled even when
                // it is not a search.
                return true;
            }
        });

        adapter = new QuickAdapter();
        // Registering the button id is what routes taps on it to ExchangeClickListener.
        adapter.addChildClickViewIds(R.id.button);
        adapter.getLoadMoreModule().setEnableLoadMore(true);

        recyclerView.setAdapter(adapter);

        adapter.setFooterViewAsFlow(true);
        adapter.setHeaderWithEmptyEnable(true);

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGoods(ScoreExchangeActivity.this, searchText.getText().toString(), false);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(v -> {
            report("back", "ButtonClick", null);
            finish();
        });
        View clearBtn = findViewById(R.id.clear);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only empties the box; the list keeps the last search's rows until
                // another search is sent.
                searchText.setText("");
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box holds at least one character.
                int len = s.length();
                if (len > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }
            }
        });

        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page is requested with the name of the last fresh search, not the
                // unsubmitted text in the box.
                requestGoods(ScoreExchangeActivity.this, lastQueryName, true);
            }
        });

        adapter.setOnItemChildClickListener(new ExchangeClickListener());

        // The first load is a fresh search with an empty name, which also sets lastQueryName to
        // empty.
        requestGoods(this, "", false);
    }

    /**
     * Static wrapper that just calls fetchGoods on the given activity.
     */
    public static void requestGoods(ScoreExchangeActivity activity, String name, boolean loadMore) {
        activity.fetchGoods(name, loadMore);
    }

    public static QuickAdapter getAdapter(ScoreExchangeActivity activity) {
        return activity.adapter;
    }

    /**
     * Rows use list_item_good; implementing LoadMoreModule with addLoadMoreModule gives
     * getLoadMoreModule() a module to return.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Good, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter() {
            super(R.layout.list_item_good);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(BaseViewHolder holder, ChatsServiceBackend.Good item) {
            ImageView imageView = (ImageView) holder.getViewOrNull(com.kwad.sdk.R.id.image);
            // No icon URL: clear the image
            if (Strings.isNullOrEmpty(item.icon)) {
                // Recycled rows keep their last image, so clearing it here stops an earlier item's
                // icon from showing.
                imageView.setImageDrawable(null);
            } else {
                NetworkConfig.getPicasso()
                        .load(item.icon)
                        .into(imageView);
            }

            // Title, description, count and date are copied straight into four text views without
            // formatting.
            TextView name = (TextView) holder.getViewOrNull(R.id.name);
            name.setText(item.title);

            TextView desc = (TextView) holder.getViewOrNull(R.id.desc);
            desc.setText(item.desc);

            TextView counts = (TextView) holder.getViewOrNull(R.id.counts);
            counts.setText(item.counts);

            TextView date = (TextView) holder.getViewOrNull(R.id.date);
            date.setText(item.date);
        }
    }

    /**
     * Handles child-view clicks in rows; any view other than the exchange button is ignored.
     */
    public class ExchangeClickListener implements OnItemChildClickListener {

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            ChatsServiceBackend.Good good = (ChatsServiceBackend.Good) adapter.getItem(position);
            if (view.getId() != R.id.button) {
                return;
            }
            // A user without a base login is sent to WeChat login instead of the dialog, and
            // selectedGoodId stays unchanged.
            if (!AppServer.hasBaseLogged()) {
                loginWithWechat();
                return;
            }
            selectedGoodId = good.id;
            CustomDialog.show(ScoreExchangeActivity.this, R.layout.dialog_score_exchange, new CustomDialog.OnBindView() {
                @Override
                public void onBind(CustomDialog dialog, View v) {
                    v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.doDismiss();
                        }
                    });
                    v.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before the request is sent, so the result only
                            // appears as a toast.
                            dialog.doDismiss();
                            ChatsServiceBackend backend = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
                            backend.scoreExchange(selectedGoodId).enqueue(new Callback<ChatsServiceBackend.BaseRes>() {
                                @Override
                                public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                                    if (response.isSuccessful() && response.body() != null) {
                                        // Error 0 counts as success; every other code gets the
                                        // same failure toast, whatever the server's reason.
                                        if (response.body().error == 0) {
                                            ToastUtils.show(ScoreExchangeActivity.this, "兑换成功，已存入您的钱包");
                                        } else {
                                            ToastUtils.show(ScoreExchangeActivity.this, "活跃度不足");
                                        }
                                    } else {
                                        ToastUtils.show(ScoreExchangeActivity.this, "网络异常，请稍候再试");
                                    }
                                }

                                @Override
                                public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                                    ToastUtils.show(ScoreExchangeActivity.this, "网络异常，请稍候再试");
                                }
                            });
                        }
                    });
                }
            }).show();
        }
    }
}
