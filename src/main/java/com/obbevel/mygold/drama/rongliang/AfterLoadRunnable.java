/*
 * Runs after a page of episodes is added to the list. On a refresh with no target it plays the
 * first item. With a target episode number it seeks to that number minus one.
 */
package com.obbevel.mygold.drama.rongliang;

public class AfterLoadRunnable implements Runnable {
	public final VideoListCallback callback;

	public AfterLoadRunnable(VideoListCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (callback.refresh && callback.position == -1 && !DramaDetailVideoMainView.getItems(callback.detailView).isEmpty()) {
			DramaDetailVideoMainView.dispatchPlayItem(callback.detailView, DramaDetailVideoMainView.getItems(callback.detailView).get(0));
		}
		if (callback.position != -1) {
			DramaDetailVideoMainView.dispatchSeekTo(callback.detailView, callback.position - 1);
		}
	}
}
