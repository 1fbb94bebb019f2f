/*
 * Lists search words fetched from the task backend in a two-column grid, alongside the reward,
 * description and progress, and opens SearchTaskWebActivity for a tapped word. reloadTasks fills
 * the header views and the adapter from a single response. It runs with the loading flag on
 * creation and on a title tap, and without it on every resume, so the progress refreshes after
 * returning from a web task. The tapped word's url, note, word and interval pass to the web screen
 * as intent extras.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.SearchTaskServiceBackend;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ToastUtils;

import java.util.List;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;
import retrofit2.Call;
import retrofit2.Response;


public class SearchTasksActivity extends BaseActivity {

	public RecyclerView wordList;
	public QuickAdapter wordAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_tasks);

		findViewById(R.id.money_income_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report("click", "close",null);
				finish();
			}
		});
		findViewById(R.id.world_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report("click", "reload",null);
				reloadTasks(true);
			}
		});
		wordAdapter = new QuickAdapter(null);
		wordList = findViewById(R.id.logs);
		wordList.setLayoutManager(new GridLayoutManager(this, 2));
		wordList.setAdapter(wordAdapter);
		wordAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				SearchTaskServiceBackend.SearchWord data = (SearchTaskServiceBackend.SearchWord) adapter.getItem(position);
				// Nulls become empty strings because ImmutableMap rejects null values.
				report("OnItemClick", "",ImmutableMap.of("word", Strings.nullToEmpty(data.word),"url",Strings.nullToEmpty(data.url)));
				Intent intent = new Intent(SearchTasksActivity.this,SearchTaskWebActivity.class);
				intent.putExtra("url",data.url);
				intent.putExtra("note",data.note);
				intent.putExtra("word",data.word);
				intent.putExtra("interval",data.interval);
				startActivity(intent);
			}
		});
		// onResume follows onCreate, so a first launch loads twice: once with the loading flag and
		// once without.
		reloadTasks(true);
	}

	public final void reloadTasks(boolean showLoading) {
		// The loading flag is sent to getTaskInfo as 1 or 0.
		NetworkConfig.getApiRetrofit().create(SearchTaskServiceBackend.class).getTaskInfo(showLoading?1:0).enqueue(new ApiCallback<SearchTaskServiceBackend.TaskInfo>(this){
			@Override
			public void onResponse(Call<SearchTaskServiceBackend.TaskInfo> call, Response<SearchTaskServiceBackend.TaskInfo> rsp) {
				if (rsp.isSuccessful() && rsp.body() != null) {
					SearchTaskServiceBackend.TaskInfo data = rsp.body();
					((TextView) SearchTasksActivity.this.findViewById(R.id.coin_note)).setText(data.reward);
					((TextView) SearchTasksActivity.this.findViewById(R.id.desc)).setText(Html.fromHtml(Strings.nullToEmpty(data.desc)));
					((ProgressBar) SearchTasksActivity.this.findViewById(R.id.progress)).setProgress(data.progress);
					((TextView) SearchTasksActivity.this.findViewById(R.id.progress_text)).setText(Html.fromHtml(Strings.nullToEmpty(data.progressText)));
					// An empty or missing list keeps the previous items instead of clearing the
					// grid.
					if(data.words != null && !data.words.isEmpty()) {
						wordAdapter.setNewData(data.words);
					}
				} else {
					ToastUtils.show(SearchTasksActivity.this.getApplicationContext(), "网络异常：" + rsp.message());
					Logger.e("SearchTasksActivity loadData failed1,%s",rsp.message());
				}
				// Runs after both branches, so the grid is hidden whenever the adapter holds no
				// items; onFailure leaves the visibility unchanged.
				wordList.setVisibility(wordAdapter.getItemCount()>0?View.VISIBLE:View.INVISIBLE);
			}

			@Override
			public void onFailure(Call<SearchTaskServiceBackend.TaskInfo> call, Throwable t) {
				ToastUtils.show(SearchTasksActivity.this, "网络异常：" + t.getMessage());
				Logger.e("SearchTasksActivity loadData failed2,%s",t.getMessage());
			}
		});
	}



	@Override
	public void onResume() {
		super.onResume();
		reloadTasks(false);
	}

	public final class QuickAdapter extends BaseQuickAdapter<SearchTaskServiceBackend.SearchWord, BaseViewHolder> {

		public QuickAdapter(List<SearchTaskServiceBackend.SearchWord> data) {
			super(R.layout.item_search_word, data);
		}

		@Override
		public void convert(BaseViewHolder helper, SearchTaskServiceBackend.SearchWord item) {
			// Both branches set the marker visibility and the text color, since a recycled row may
			// still carry the other state; flag 1 shows the marker and uses the main color.
			if(item.flag==1){
				helper.setVisible(R.id.flag,true);
				helper.setTextColor(R.id.text,getResources().getColor(R.color.main_color));
			}else{
				helper.setGone(R.id.flag,true);
				helper.setTextColor(R.id.text,getResources().getColor(R.color.textNormal));
			}
			helper.setText(R.id.text, item.word);
		}
	}
}
