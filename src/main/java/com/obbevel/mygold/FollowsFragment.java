/*
 * Shows the signed-in user's followed videos in a two-column grid, fetched ten at a time with the
 * video service's getMyFollow call and bound by the nested adapter. The first load and
 * pull-to-refresh call loadFollows with loadMore false, which starts again at offset 0 and
 * replaces the list. The adapter's load-more module calls it with true, which appends from the
 * current item count. The callbacks share the adapter and swipeRefreshLayout fields, so
 * onCreateView must set both before any request is sent. Tapping an item posts a profile event on
 * the default EventBus.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.event.ValueHolder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;



public class FollowsFragment extends BaseFragment {

    /**
     * View inflated in onCreateView; findView searches only inside it, so it must be set before
     * any lookup.
     */
    public View rootView;
    public QuickAdapter adapter;

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    /**
     * Set to true by a load-more request and back to false by a refresh.
     */
    public boolean loadingMore = false;

    // 将时间字符串转换为相对时间，如“3天前”
    public static String formatDate(String strDate) {
        // Alias used by the adapter when it binds the time text.
        return formatRelativeTime(strDate);
    }

    /**
     * Turns a server timestamp into a Chinese relative-time label, using only the largest unit
     * that is at least 1, from years down to minutes.
     */
    public static String formatRelativeTime(String strDate) {
        // The pattern and the UTC+8 zone are fixed, so the result does not depend on the device's
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        try {
            // Text that is null or does not match the pattern throws here, and the catch below
            // returns an empty label.
            Date date = format.parse(strDate);
            long delta = new Date().getTime() - date.getTime();

            long days = delta / (1000 * 60 * 60 * 24);
            // A year is taken as 365 days and a month as 30 days, so 45 days gives month 1 and the
            // label "1月前", because the checks below run from the coarsest unit down.
            long year = days / 365;
            long month = days / 30;

            // Hour and minute come from what is left after whole days, so a delta of 26 h 15 min
            // gives days 1, hour 2, minute 15 and returns "1天前".
            long hour = (delta - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60);
            long minute = (delta - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hour)) / (1000 * 60);

            if (year > 0) {
                return year + "年前";
            } else if (month > 0) {
                return month + "月前";
            } else if (days > 0) {
                return days + "天前";
            } else if (hour > 0) {
                return hour + "小时前";
            } else if (minute > 0) {
                return minute + "分钟前";
            } else {
                return "刚刚";
            }
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void handleData(Object first, Object second, Object third) {
        reloadData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run first, because every findView call below reads rootView.
        rootView = inflater.inflate(R.layout.fragment_follows, container, false);

        // 获取 RecyclerView 实例
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        // Two items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // 创建适配器并设置给 RecyclerView
        adapter = new QuickAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                view.getId();
            }
        });
        // The event carries the "profile" tag plus the clicked item's uid, rid and key.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            FeedVideoItem item = (FeedVideoItem)quickAdapter.getItem(position);
            EventBus.getDefault().post(new ValueHolder("profile", item.uid, item.rid, item.key));
        });

        // Scrolling to the load-more footer appends the next page after the rows already loaded.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestFollows(FollowsFragment.this, true);
            }
        });

        swipeRefreshLayout = findView(R.id.swipeLayout);

        // 下拉刷新监听器
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestFollows(FollowsFragment.this, false);
            }
        });
        // Stops the footer from starting a load on its own when the first page does not fill the
        // screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // Shown whenever the adapter holds no rows, including before the first response arrives.
        adapter.setEmptyView(R.layout.list_item_empty);

        // 启动时首次加载数据
        loadFollows(false);
        reloadData();

        return rootView;
    }

    /**
     * The return type is taken from the assignment target, so callers need no cast; valid only
     * after rootView is inflated.
     */
    public final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show do not call onResume, so showing the fragment again reloads the first page
        // and restores the status bar here.
        if (!hidden) {
            loadFollows(false);
            restoreStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreStatusBar();
    }

    public void restoreStatusBar() {
        // A hidden fragment skips this so it does not change the status bar of the screen that is
        // visible.
        if (isHidden()) {
            return;
        }
        StatusBarUtils.setLightMode(getActivity(), false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public final void reloadData() {
    }

    /**
     * Used by the refresh and load-more listeners.
     */
    public static void requestFollows(FollowsFragment fragment, boolean loadMore) {
        fragment.loadFollows(loadMore);
    }

    /**
     * Sends one page request; the result and the footer state are handled in the callback, which
     * keeps the loadMore and refresh values of this call.
     */
    public final void loadFollows(boolean loadMore) {
        boolean refresh;
        if (loadMore) {
            if (!loadingMore) {
                loadingMore = true;
            }
            refresh = false;
        } else {
            loadingMore = false;
            refresh = true;
        }

        // 刷新时从头加载，加载更多时从当前数据条数之后加载
        int start = refresh ? 0 : adapter.getData().size();

        // Page size 10; the end-of-list check in onResponse compares against the same 10.
        Call<List<FeedVideoItem>> call = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class)
            .getMyFollow(start, 10);
        if (call != null)
            call.enqueue(new ApiCallback<List<FeedVideoItem>>(getActivity()) {

            @Override
            public void onResponse(@NonNull Call<List<FeedVideoItem>> call, @NonNull Response<List<FeedVideoItem>> response) {
                // 将 SwipeRefreshLayout 的刷新状态设置为 false
                swipeRefreshLayout.setRefreshing(false);

                // A null body is treated like an HTTP error: a pending load-more is marked failed
                // and a toast shows the status message.
                if (!response.isSuccessful() || response.body() == null) {
                    if (loadMore)
                        adapter.getLoadMoreModule().loadMoreFail();

                    ToastUtils.show(getActivity(), "网络异常："+response.message());
                    return;
                } else {
                    // A refresh replaces the list; a load-more appends to it.
                    if (refresh) {
                        adapter.setNewData(response.body());
                    } else
                        adapter.addData(response.body());

                    // Only load-more requests update the footer. A page of 7 rows ends the list,
                    // and a full page of 10 leaves it open for another request.
                    if (loadMore) {
                        if (response.body().isEmpty() || response.body().size() < 10) {
                            // 没有更多数据，显示加载结束状态
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            // 数据加载完成，显示加载完成状态
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<FeedVideoItem>> call, @NonNull Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                // 加载失败，显示加载失败状态
                if (loadMore)
                    adapter.getLoadMoreModule().loadMoreFail();

                // Cancelled calls arrive as an IOException with the message "Canceled" and show no
                // toast; every other failure shows a toast.
                if (!(t instanceof IOException) || !"Canceled".equals(t.getMessage()))
                    ToastUtils.show(getActivity(), "网络异常："+t.getMessage());
            }
        });
    }

    /**
     * Grid adapter for followed videos. Implementing LoadMoreModule makes the library call
     * addLoadMoreModule, and that module is what getLoadMoreModule returns. Being static, the
     * class holds no reference to the fragment.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<FeedVideoItem, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter() { super(R.layout.list_item_follow_video); }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, FeedVideoItem item) {
            // An image is loaded only when its URL is non-empty; otherwise the view is left as it
            // is.
            if (!Strings.isNullOrEmpty(item.img)) {
                ImageView imgView = helper.getViewOrNull(R.id.image);
                NetworkConfig.getPicasso().load(item.img).into(imgView);
            }
            if (!Strings.isNullOrEmpty(item.avatar)) {
                ImageView imgView = helper.getViewOrNull(R.id.avatar);
                NetworkConfig.getPicasso().load(item.avatar).into(imgView);
            }
            // Shows an empty string when the date cannot be parsed.
            helper.setText(R.id.time, formatDate(item.date));
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses the same item layout that the constructor passes to the base class.
            BaseViewHolder holder = createBaseViewHolder(parent, R.layout.list_item_follow_video);
            return holder;
        }
    }
}
