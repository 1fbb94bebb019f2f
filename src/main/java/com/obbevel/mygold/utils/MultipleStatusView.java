/*
 * Switches a RelativeLayout between its own children and three status views: a spinner, an empty
 * notice and an error notice. Each status view is built on its first show call, recorded in
 * statusViews and added centred. showOnly then hides every child except that one, and showContent
 * shows every child except the recorded ones. The retry listener is kept in a field so that a
 * notice built after setOnRetryClickListener still gets it.
 */
package com.obbevel.mygold.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A container that shows one of four states: its content (the children it was given), a loading
 * spinner, an empty notice or an error notice. The state views are made when first needed.
 */
public class MultipleStatusView extends RelativeLayout {
    private static final int STATUS_CONTENT = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_EMPTY = 2;
    private static final int STATUS_ERROR = 3;

    private View loadingView;
    private View emptyView;
    private View errorView;
    /**
     * Holds exactly the views added through addStatusView. showContent uses this list to tell
     * status views from content, so any child added another way counts as content and becomes
     * visible again.
     */
    private final List<View> statusViews = new ArrayList<>();
    private int status = STATUS_CONTENT;
    private View.OnClickListener retryListener;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called when the user taps the empty or error notice, to load again.
     */
    public void setOnRetryClickListener(View.OnClickListener listener) {
        this.retryListener = listener;
        // Notices not yet built pick the listener up from retryListener when showEmpty or
        // showError creates them, so only notices that already exist are rewired here.
        if (emptyView != null) emptyView.setOnClickListener(listener);
        if (errorView != null) errorView.setOnClickListener(listener);
    }

    public void showContent() {
        status = STATUS_CONTENT;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Identity lookup in a list of at most three views. Content children that were GONE
            // before showLoading and the other show calls also come back VISIBLE here.
            child.setVisibility(statusViews.contains(child) ? View.GONE : View.VISIBLE);
        }
    }

    public void showLoading() {
        if (loadingView == null) {
            ProgressBar progressBar = new ProgressBar(getContext());
            loadingView = addStatusView(progressBar);
        }
        showOnly(loadingView, STATUS_LOADING);
    }

    public void showEmpty() {
        if (emptyView == null) {
            emptyView = addStatusView(makeNotice("暂无内容"));
            emptyView.setOnClickListener(retryListener);
        }
        showOnly(emptyView, STATUS_EMPTY);
    }

    public void showError() {
        if (errorView == null) {
            errorView = addStatusView(makeNotice("加载失败，点击重试"));
            errorView.setOnClickListener(retryListener);
        }
        showOnly(errorView, STATUS_ERROR);
    }

    private TextView makeNotice(String text) {
        TextView notice = new TextView(getContext());
        notice.setText(text);
        notice.setGravity(Gravity.CENTER);
        notice.setTextColor(0xFF999999);
        return notice;
    }

    private View addStatusView(View view) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        statusViews.add(view);
        addView(view, params);
        return view;
    }

    private void showOnly(View statusView, int newStatus) {
        status = newStatus;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Compares by identity, so content children and the other two status views are all set
            // to GONE.
            child.setVisibility(child == statusView ? View.VISIBLE : View.GONE);
        }
    }
}
