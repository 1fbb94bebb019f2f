/*
 * Handles the response to a page request from requestVideoData. Both outcomes first clear the
 * view's pending call so a new fetch can start. With a body, a refresh empties the list first,
 * then only episodes whose pos is not yet loaded are appended, and AfterLoadRunnable is posted
 * with this callback's refresh and position. A missing body or a failure switches the status view
 * to empty or error, but only while no items are shown.
 */
package com.obbevel.mygold.drama.rongliang;

import android.app.Activity;

import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.utils.Reporter;

import app.util2.ApiCallback;
import app.util2.ToastUtils;
import app.util2.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import retrofit2.Call;
import retrofit2.Response;


public class VideoListCallback extends ApiCallback<RongLiangDetailListModel> {
	public final DramaDetailVideoMainView detailView;

	public final boolean refresh;
	/**
	 * One-based target episode number, or -1 when there is none.
	 */
	public final int position;

	public VideoListCallback(DramaDetailVideoMainView detailView, Activity activity, boolean refresh, int modePosition) {
		super(activity);
		this.detailView = detailView;
		this.refresh = refresh;
		this.position = modePosition;
	}

	@Override
	public void onFailure(Call<RongLiangDetailListModel> call2, Throwable t) {
		// The error state only replaces an empty list, so loaded episodes stay visible.
		if (DramaDetailVideoMainView.getItems(detailView).size() == 0) {
			detailView.showError();
		}
		DramaDetailVideoMainView.setPendingCall(detailView, null);
		// An IOException whose message is exactly Canceled ends here without a toast or log.
		if (t instanceof IOException) {
			if ("Canceled".equals(t.getMessage())) {
				return;
			}
		}
		ToastUtils.show(detailView.getContext(), "网络异常：" + t.getMessage());
		Logger.e("FeedsCallback failed,%s", t.getMessage());
	}

	@Override
	public void onResponse(Call<RongLiangDetailListModel> call2, Response<RongLiangDetailListModel> response) {
		DramaDetailVideoMainView.setPendingCall(detailView, null);
		if (response != null) {
			if (response.body() != null) {
				DramaDetailVideoMainView.setDetailListModel(detailView, response.body());
				// The content state is shown before the items are added, when the list was empty
				// on arrival.
				if (DramaDetailVideoMainView.getItems(detailView).size() == 0) {
					detailView.showContent();
				}
				// A refresh drops all loaded items, their pos set and the current index before the
				// new page is added.
				if (refresh) {
					DramaDetailVideoMainView.getItems(detailView).clear();
					DramaDetailVideoMainView.getAdapter(detailView).notifyDataSetChanged();
					DramaDetailVideoMainView.getPositionSet(detailView).clear();
					DramaDetailVideoMainView.setCurrentIndex(detailView, 0);
				}

				List<DramaItem> newItems = new ArrayList<>();
				if (DramaDetailVideoMainView.getDetailListModel(detailView).items != null && DramaDetailVideoMainView.getDetailListModel(detailView).items.size() > 0) {
					for (DramaItem vi : DramaDetailVideoMainView.getDetailListModel(detailView).items) {
						int r = vi.pos;
						// positionSet deduplicates by pos, so a pos that is already loaded, or
						// repeated within this page, is skipped.
						if (!DramaDetailVideoMainView.getPositionSet(detailView).contains(r)) {
							DramaDetailVideoMainView.getPositionSet(detailView).add(r);
							newItems.add(vi);
						}
					}
				}
				if (newItems.size() > 0) {
					// Both branches give the current data size, so the new items go at the end.
					int position = DramaDetailVideoMainView.getAdapter(detailView).getData().size() > 0 ? DramaDetailVideoMainView.getAdapter(detailView).getData().size() : 0;
					DramaDetailVideoMainView.getAdapter(detailView).addData(position, newItems);
				}
				if (DramaDetailVideoMainView.getRecyclerView(detailView) != null) {
					// Posted so the play or seek runs after the added rows are laid out.
					DramaDetailVideoMainView.getRecyclerView(detailView).post(new AfterLoadRunnable(this));
				}
			} else {
				if (DramaDetailVideoMainView.getItems(detailView).size() == 0) {
					detailView.showEmpty();
				}
				String tag = "NativeVideoMainView";
				// A response without a body is reported as an empty feed.
				Reporter.report(tag, "", 0L, 0L, "EmptyFeeds", "handleResponse", null);
			}
		} else {
			if (DramaDetailVideoMainView.getItems(detailView).size() == 0) {
				detailView.showEmpty();
			}
		}
	}
}
