/*
 * Lets the user search tags and pick one, returning it to the caller. Each edit of the search
 * field calls loadTags, which requests a page of 10 tags for the field's current text. A response
 * is applied only if the field still holds that text, and scrolling to the end pages with the same
 * text. Tapping a row sets result code 1002 with the tag in the "tag" extra and closes the screen.
 */
package com.obbevel.mygold.duoduo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.UgcVideoServiceBackend;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ToastUtils;

import java.util.List;
import retrofit2.Call;
import retrofit2.Response;


public class DSelectTagActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public EditText searchText;
    public QuickAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        should_ignore_recreate = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_tag);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        searchText = findViewById(R.id.search_text);

        // Starts with no rows; the empty-word call at the end of onCreate fills the first page.
        adapter = new QuickAdapter();
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);

        adapter.setHeaderWithEmptyEnable(true);
        adapter.setFooterWithEmptyEnable(true);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before closing. peekDecorView can return null when the
                // window has no decor yet, and then the hide is skipped.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getWindow().peekDecorView();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
            }
        });

        final View clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke, so each edit sends a request. A response is applied only
                // while the field still holds the text it was requested for.
                loadTags(searchText.getText().toString(), false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) clearButton.setVisibility(View.VISIBLE);
                else clearButton.setVisibility(View.GONE);
            }
        });

        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging uses the field's current text, which is what onResponse compares against.
                loadTags(searchText.getText().toString(), true);
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A null item closes the screen without setting a result.
                UgcVideoServiceBackend.TagItem p = (UgcVideoServiceBackend.TagItem) adapter.getItem(position);
                if(p != null) {
                    Intent result = new Intent();
                    result.putExtra("tag", p.tag);
                    // The caller reads the chosen tag from the "tag" extra under result code 1002.
                    setResult(1002, result);
                }
                finish();
            }
        });

        // The first page is for the empty query; onResponse applies it only while the field is
        // still empty.
        loadTags("", false);
    }

    /**
     * Holds the field text as it was when the latest response or failure arrived.
     */
    public String lastQuery = "";

    /**
     * The offset starts at 0 for every non-paging call.
     * Otherwise it continues from the current row count. For example, with 10 tags shown for "ab",
     * a paging call with "ab" asks for offset 10 and appends that page.
     */
    public final void loadTags(final String searchWord, final boolean loadMore) {
        // Example: with 10 tags shown, a paging call asks for offset 10, while any non-paging call
        // resets to 0.
        int index = adapter.getData().size();
        if(!loadMore)
            index = 0;
        // The request always sends the field's current text.
        final String sentQuery = searchText.getText().toString();
        NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).getTags(sentQuery, index, 10).enqueue(new ApiCallback<List<UgcVideoServiceBackend.TagItem>>(this) {
            @Override
            public void onFailure(Call<List<UgcVideoServiceBackend.TagItem>> call, Throwable throwable) {
                // lastQuery is updated on failure as well.
                lastQuery = searchText.getText().toString();
                if (loadMore) adapter.getLoadMoreModule().loadMoreFail();
                ToastUtils.show(DSelectTagActivity.this, "网络异常，请稍后再试:\n" + throwable.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<List<UgcVideoServiceBackend.TagItem>> call, Response<List<UgcVideoServiceBackend.TagItem>> response) {
                // Drops responses for text that is no longer in the field. For example, typing "a"
                // then "ab" sends two requests; if the "a" reply arrives while the field shows
                // "ab", it is ignored and the "ab" reply fills the list. Failures are not filtered
                // this way.
                if (!sentQuery.equals(searchText.getText().toString())) return;
                final List<UgcVideoServiceBackend.TagItem> res = response.body();
                lastQuery = searchText.getText().toString();

                if (response.isSuccessful() && response.body() != null) {
                    if (loadMore) {
                        // Here paging stops only on an empty page. A short but non-empty page is
                        // appended, and another page may still be requested.
                        if (res == null || res.isEmpty()) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                            adapter.setEmptyView(R.layout.user_item_empty);
                        } else {
                            adapter.addData(res);
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    } else {
                        // A non-paging load replaces the rows, so results for earlier text are
                        // cleared.
                        adapter.setNewData(res);
                        if (res == null || res.isEmpty()) {
                            adapter.setEmptyView(R.layout.user_item_empty);
                        }
                    }
                } else {
                    if (loadMore) adapter.getLoadMoreModule().loadMoreFail();
                    ToastUtils.show(DSelectTagActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Single-layout adapter. Implementing LoadMoreModule supplies the module that
     * setEnableLoadMore and the paging listener rely on.
     */
    public final class QuickAdapter extends BaseQuickAdapter<UgcVideoServiceBackend.TagItem, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter() {
            super(R.layout.list_item_select_tag);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(final BaseViewHolder helper, final UgcVideoServiceBackend.TagItem item) {
            // Shows the tag name and its count in the two text views of the list_item_select_tag
            // layout.
            TextView txName = (TextView) helper.getViewOrNull(R.id.name);
            txName.setText(item.tag);

            TextView txCount = (TextView) helper.getViewOrNull(R.id.txCount);
            txCount.setText(item.count);
        }
    }
}
