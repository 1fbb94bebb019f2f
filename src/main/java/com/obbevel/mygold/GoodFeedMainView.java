/*
 * A status view that loads on its first onResume. Its refresh marks the feed loaded and goes from
 * the loading state straight to the empty state. The other lifecycle calls only set or clear
 * active, and onDestroy also drops the child views.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.util.AttributeSet;

import com.obbevel.mygold.utils.MultipleStatusView;

/**
 * The goods feed of the shopping tab. Its host forwards the page lifecycle; the feed loads when
 * first resumed and on refresh(). No goods source is configured in this app, so a load ends in the
 * empty notice.
 */
public class GoodFeedMainView extends MultipleStatusView {
    /**
     * Set by the first refresh, so later resumes do not reload; an explicit refresh() still runs
     * each time.
     */
    private boolean loaded = false;
    private boolean active = false;

    public GoodFeedMainView(Context context) {
        this(context, null);
    }

    public GoodFeedMainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodFeedMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void refresh() {
        loaded = true;
        // The loading state is replaced at once by the empty state.
        showLoading();
        // Nothing to fetch: the feed is empty.
        showEmpty();
    }

    public void onStart() {
        active = true;
    }

    public void onResume() {
        active = true;
        if (!loaded) {
            refresh();
        }
    }

    public void onPause() {
        active = false;
    }

    public void onStop() {
        active = false;
    }

    public void onDestroy() {
        active = false;
        // Drops all child views so the destroyed view holds no content.
        removeAllViews();
    }
}
