/*
 * Shows a vertical feed of full-screen videos, one page at a time, inside a pull-to-refresh
 * layout, and fetches more videos as the user nears the end. The items list of ListItem entries
 * backs the RecyclerView. The static Adapter, scroll listener, completion listener and Retrofit
 * callback each hold a weak reference back to this view and reach its fields through static
 * accessors. loadFeeds allows one request at a time through pendingCall and chooses the endpoint
 * by videoSource. Results are posted to the main handler, and handleResponse then either replaces
 * the list after refreshFeeds or appends to it. When a page settles, onVideoViewShown starts its
 * player and preloads up to three following videos.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.AppServerBackend;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.FeedsServiceBackend;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.FullScreenVideoView;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.drama.ViewPagerLayoutManager;

import app.util2.NetworkConfig;
import app.util2.DeviceInfo;
import app.util2.ToastUtils;
import app.video.VideoPreloader;


import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NativeVideoMainView extends SmartRefreshLayout {

    static {
        //设置全局默认配置
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.black, android.R.color.white);//全局设置主题颜色
                return new ClassicsHeader(context);//指定为经典Header
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                // The footer uses the library's classic style with a larger title, 20 in the units
                // setTextSizeTitle takes.
                return new ClassicsFooter(context).setTextSizeTitle(20.0f);
            }
        });
    }

    /**
     * Attached to each video page so that the feed moves on to the next page when a video finishes
     * playing.
     */
    public static class ScrollToNextListener extends FullScreenVideoView.CompletionCallback{
        public WeakReference<NativeVideoMainView> viewRef;

        public ScrollToNextListener(NativeVideoMainView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onPlaybackFinished(int position) {
            NativeVideoMainView view = viewRef.get();
            // Targets the page after the last fully visible one. For example, if page 4 is shown,
            // pos is 5. The bounds check below means the final item never auto-advances.
            int pos = getLayoutManager(view).findLastCompletelyVisibleItemPosition()+1;
            if (pos>=0 && pos<getItems(view).size()) {
                // While a finger is down or the comment dialog is open, the page is not scrolled
                // away. Instead the current page is passed to onVideoViewShown again, which calls
                // start2 on it.
                if (!view.touching && !AppServer.isCommentDialogShowing()) {
                    getRecyclerView(view).smoothScrollToPosition(pos);
                } else {
                    notifyVideoViewShown(view, getLayoutManager(view).findViewByPosition(getCurrentPosition(view)));
                }
            }
        }
    }

    /**
     * View types equal ListItem.type: 1 builds a FullScreenVideoView and 2 inflates the ad layout.
     * All item data is read live from the owning view's items list.
     */
    public static class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        public WeakReference<NativeVideoMainView> viewRef;

        public Adapter(NativeVideoMainView view) {
            viewRef = new WeakReference<>(view);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            NativeVideoMainView view = viewRef.get();
            if (view==null) {
                return;
            }
            if (position>=getItems(view).size()) {
                return;
            }
            ListItem t = (ListItem)getItems(view).get(position);
            // Ad pages bind nothing. A video page receives its feed and its adapter position, and
            // that position is later read back through getPosition for preloading and
            // getCurrentVideoPos.
            switch (t.type) {
                case 2:{
                    break;
                }
                case 1:{
                    FeedVideoItem f= (FeedVideoItem) t.data;
                    FullScreenVideoView v = (FullScreenVideoView) holder.itemView;
                    v.bind(f, position);
                }
                break;
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is the adapter position, so it follows the slot rather than the feed in it.
            return position;
        }

        @NonNull
        @Override
        public Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = null;
            if (viewType==1) {
                FullScreenVideoView v = new FullScreenVideoView(parent.getContext());
                view = v;
                // Every created video page gets its own completion listener, and each listener
                // holds only a weak reference to this view.
                v.setVideoCompletionListener(new ScrollToNextListener(viewRef.get()));
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            } else if (viewType == 2){
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.view_video_main_ad,parent, false);
            }
            ViewHolder vh = new ViewHolder(view);
            vh.setIsRecyclable(true);
            return vh;
        }

        @Override
        public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
            // Returning true makes RecyclerView recycle the holder even when its view still has
            // transient state.
            return true;
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            NativeVideoMainView view = viewRef.get();
            if (view==null) {
                return;
            }
            // An ad page marks the selection as type 2, so resumeFullScreenVideo will not restart
            // a video behind it. A video page starts playing on attach only once after a new list
            // is loaded, when dataLoaded is true. This is needed because the scroll listener
            // reacts only to scroll-state changes, not to the first page appearing.
            if (holder.getItemViewType() == 2) {
                setSelectItemType(view, 2);
            } else if (holder.getItemViewType()==1 && isDataLoaded(view)){
                setDataLoaded(view, false);
                notifyVideoViewShown(view, holder.itemView);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            Log.d("NativeVideoMainView", "onViewDetachedFromWindow:" + Integer.toString(holder.getItemViewType()));
            NativeVideoMainView view = viewRef.get();
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemViewType(int position) {
            NativeVideoMainView view = viewRef.get();
            if (view==null) {
                // 0 is returned when the view is gone or the position is past the end of the list.
                return 0;
            }
            if (position>=getItems(view).size()) {
                return 0;
            }
            ListItem t = (ListItem)getItems(view).get(position);
            return t.type;
        }

        @Override
        public int getItemCount() {
            NativeVideoMainView view = viewRef.get();
            if (view==null) {
                return 0;
            }
            return getItems(view).size();
        }
    }

    /**
     * When scrolling comes to rest, the last fully visible page becomes the current position. If
     * that page is a video, it is started and more feeds may be requested.
     */
    public static class VideoScrollListener extends RecyclerView.OnScrollListener {
        public WeakReference<NativeVideoMainView> viewRef;

        public VideoScrollListener(NativeVideoMainView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            NativeVideoMainView nativeVideoMainView = viewRef.get();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int pos = getLayoutManager(nativeVideoMainView).findLastCompletelyVisibleItemPosition();
                if (pos>=0 && pos<getItems(nativeVideoMainView).size()) {
                    int oldPos = getCurrentPosition(nativeVideoMainView);
                    // Settling back on the same page does nothing, so a small drag that snaps back
                    // does not restart the video.
                    if (pos!=oldPos) {
                        setCurrentPosition(nativeVideoMainView, pos);
                        ListItem t = (ListItem)getItems(nativeVideoMainView).get(getCurrentPosition(nativeVideoMainView));
                        if (t.type == 1) {
                            View v = getLayoutManager(nativeVideoMainView).findViewByPosition(getCurrentPosition(nativeVideoMainView));
                            notifyVideoViewShown(nativeVideoMainView, v);
                            // Requests more feeds when fewer than three pages remain. For example,
                            // with 10 items, pos 7 gives 7+3=10, which is not greater than 10, so
                            // nothing happens. Pos 8 gives 11, which is greater than 10, so a
                            // request is made. Ad pages skip this check.
                            if (pos+3>getItems(nativeVideoMainView).size()) {
                                requestMoreFeeds(nativeVideoMainView);
                            }
                        }
                    }
                }
            }
            super.onScrollStateChanged(recyclerView, newState);
        }
    }
    /**
     * Created in initView on the thread that builds the view, and used to bring feed responses
     * back onto that thread.
     */
    public Handler handler;

    /**
     * Receives feed responses and clears pendingCall so that the next loadFeeds call can go out.
     */
    public static class FeedsCallback implements Callback<List<FeedVideoItem>> {
        public WeakReference<NativeVideoMainView> viewRef;

        public FeedsCallback(NativeVideoMainView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onFailure(@NonNull Call<List<FeedVideoItem>> call, Throwable t) {
            NativeVideoMainView view = viewRef.get();
            if (view==null) {
                return;
            }
            // pendingCall is cleared first so that a later loadFeeds can retry after any failure.
            setFeedRequest(view, null);
            if (t instanceof IOException) {
                // A cancelled request, which arrives as an IOException with the message
                // "Canceled", ends silently. This happens after cancel() in refreshFeeds,
                // replaceFeeds or release. Other failures show a toast and are logged.
                if ("Canceled".equals(t.getMessage())) {
                    return;
                }
            }
            ToastUtils.show(view.getContext(), "网络异常："+ t.getMessage());
            Logger.e("FeedsCallback failed,%s", t.getMessage());
        }

        @Override
        public void onResponse(@NonNull Call<List<FeedVideoItem>> call, Response<List<FeedVideoItem>> response) {
            NativeVideoMainView view = viewRef.get();
            if (view==null) {
                return;
            }
            // The result is applied on the handler's thread. pendingCall stays set until this
            // runnable runs, so any loadFeeds call made in between is skipped. A null body is
            // reported by handleResponse as EmptyFeeds.
            getHandler(view).post(()->{
                setFeedRequest(view, null);
                setFeedsResult(view, response.body());
            });
        }
    }

    /**
     * These static accessors give the nested static classes access to this view's fields through
     * their weak references.
     */
    public static Handler getHandler(NativeVideoMainView view) {
        return view.handler;
    }

    public static Call setFeedRequest(NativeVideoMainView view, Call request) {
        view.pendingCall = request;
        return view.pendingCall;
    }

    /**
     * The single outstanding feed request. While it is non-null, loadFeeds does nothing. It is
     * cleared by FeedsCallback and by the cancel paths.
     */
    public Call<List<FeedVideoItem>> pendingCall;

    public static void setFeedsResult(NativeVideoMainView view, List<FeedVideoItem> list) {
        view.handleResponse(list);
    }

    public static void requestMoreFeeds(NativeVideoMainView view) {
        view.loadFeeds();
    }

    public static int setCurrentPosition(NativeVideoMainView view, int v) {
        view.currentPosition = v;
        return view.currentPosition;
    }

    public static int getCurrentPosition(NativeVideoMainView view) {
        return view.currentPosition;
    }

    public static RecyclerView getRecyclerView(NativeVideoMainView view) {
        return view.recyclerView;
    }

    public int pageIndex = 0;

    public static ViewPagerLayoutManager getLayoutManager(NativeVideoMainView view) {
        return view.layoutManager;
    }

    public static void notifyVideoViewShown(NativeVideoMainView view, View v) {
        view.onVideoViewShown(v);
    }

    public ViewPagerLayoutManager layoutManager;

    /**
     * For user videos, likes and search, it pages with loadedCount and a page size of 10. For
     * example, after two pages loadedCount is 20. The recommend and following sources go through
     * getFeeds with only the device id, so no offset is sent for them.
     */
    public final void loadFeeds() {
        if (pendingCall != null) {
            return;
        }
        Logger.d("DetailRequest tryLoadFeedFromFeeds");
        if (videoSource == VIDEO_SOURCE_USER_VIDEOS) {
            pendingCall = NetworkConfig.getApiRetrofit()
                    .create(UgcVideoServiceBackend.class)
                    .getUserVideos(sourceId, loadedCount, 10);
            pendingCall.enqueue(new FeedsCallback(this));
        } else if (videoSource == VIDEO_SOURCE_USER_LIKES) {
            pendingCall = NetworkConfig.getApiRetrofit()
                    .create(UgcVideoServiceBackend.class)
                    .getUserLikes(sourceId, loadedCount, 10);
            pendingCall.enqueue(new FeedsCallback(this));
        } else if (videoSource == VIDEO_SOURCE_SEARCH) {
            pendingCall = NetworkConfig.getApiRetrofit()
                    .create(UgcVideoServiceBackend.class)
                    .searchvideoList(DeviceInfo.getDeviceId(getContext()), searchKeyword,loadedCount,10,1);
            pendingCall.enqueue(new FeedsCallback(this));
        } else {
            pendingCall = NetworkConfig.getApiRetrofit()
                    .create(FeedsServiceBackend.class)
                    .getFeeds(DeviceInfo.getDeviceId(getContext()));
            pendingCall.enqueue(new FeedsCallback(this));
        }
    }

    /**
     * Wraps each feed as a video item and tells the adapter exactly which range was added. For
     * example, with 5 items and 10 new feeds, it notifies the range starting at 5 with a count of
     * 10. A null list is ignored, and an empty list notifies a range of zero.
     */
    public final void appendFeeds(List<FeedVideoItem> feeds) {
        if (feeds==null) {
            return;
        }
        for (FeedVideoItem feed: feeds) {
            items.add(new ListItem(1, feed));
        }
        loadedCount += feeds.size();
        adapter.notifyItemRangeInserted(items.size()-feeds.size(), feeds.size());
    }
    /**
     * The number of feeds appended since the last reset, used as the paging offset. Ad items never
     * go through appendFeeds, so they are not counted.
     */
    public int loadedCount = 0;
    /**
     * The adapter index of the page the feed last settled on, written by the scroll listener.
     */
    public int currentPosition = 0;
    /**
     * A one-shot flag set when a fresh list is loaded. The next video page attached starts playing
     * and clears it.
     */
    public boolean dataLoaded = false;

    public static boolean isDataLoaded(NativeVideoMainView view) {
        return view.dataLoaded;
    }

    public static boolean setDataLoaded(NativeVideoMainView view, boolean v) {
        view.dataLoaded = v;
        return v;
    }

    /**
     * VIDEO_SOURCE_RECOMMEND and VIDEO_SOURCE_USER_FOLLOWING both fall through to the getFeeds
     * branch in loadFeeds.
     */
    public static final int VIDEO_SOURCE_USER_VIDEOS = 0;
    public static final int VIDEO_SOURCE_USER_LIKES = 1;
    public static final int VIDEO_SOURCE_RECOMMEND = 2;
    public static final int VIDEO_SOURCE_SEARCH = 3;
    public static final int VIDEO_SOURCE_USER_FOLLOWING = 4;
    public int videoSource = VIDEO_SOURCE_RECOMMEND;

    public static final int LIST_ITEM_TYPE_AD = 2;
    public static final int LIST_ITEM_TYPE_VIDEO = 1;

    /**
     * The type of the selected page: 0 before any page is selected, 1 once a video is shown and 2
     * when an ad page attaches. resumeFullScreenVideo restarts playback only when this is 1.
     */
    public int selectItemType = 0;

    public static ArrayList<ListItem> getItems(NativeVideoMainView view) {
        return view.items;
    }

    /**
     * For type 1, data holds a FeedVideoItem, which is cast without a check in the adapter and in
     * getVideos.
     */
    public static class ListItem {
        public int type;
        public Object data;

        public ListItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    public static int setSelectItemType(NativeVideoMainView view, int type) {
        view.selectItemType = type;
        return view.selectItemType;
    }

    public ArrayList<ListItem> items = new ArrayList<>();

    public boolean isRecommendSource() {
        return videoSource == VIDEO_SOURCE_RECOMMEND;
    }

    public NativeVideoMainView(Context context) {
        super(context);
        initView(context);
    }

    public String sourceId;
    public String searchKeyword;

    /**
     * Like the other source setters below, this only records the source. Nothing is fetched until
     * loadFeeds runs, for example through refreshFeeds.
     */
    public void setSourceUserVideos(String sourceId) {
        this.videoSource = VIDEO_SOURCE_USER_VIDEOS;
        this.sourceId = sourceId;
    }

    public void setSourceUserLikes(String sourceId) {
        this.videoSource = VIDEO_SOURCE_USER_LIKES;
        this.sourceId = sourceId;
    }

    public void setSourceSearch(String sourceId,String keyword) {
        this.videoSource = VIDEO_SOURCE_SEARCH;
        this.sourceId = sourceId;
        this.searchKeyword = keyword;

    }
    public void setSourceFollowing(String sourceId) {
        this.videoSource = VIDEO_SOURCE_USER_FOLLOWING;
        this.sourceId = sourceId;
    }

    public void setRecommendSource() {
        this.videoSource = VIDEO_SOURCE_RECOMMEND;
        this.sourceId = null;
    }



    /**
     * Each of these calls is a no-op until onVideoViewShown has set currentVideoView.
     */
    public void setFullScreenPlaying(boolean v) {
        if (currentVideoView == null) {
            return;
        }
        currentVideoView.setPlaying(v);
    }

    public void resumeFullScreenVideo() {
        if (currentVideoView == null) {
            return;
        }
        if (selectItemType==1) {
            currentVideoView.start2();
        }
    }

    /**
     * When nothing has been loaded yet, a fetch starts; otherwise the current video resumes.
     */
    public void refreshOrResume() {
        if (!hasFeeds) {
            refreshFeeds();
        } else {
            resumeFullScreenVideo();
        }
    }

    public void setFullScreenVisible(boolean visible) {
        if (currentVideoView == null) {
            return;
        }
        currentVideoView.setPageVisible(visible);
    }

    /**
     * Reads the qemu.hw.mainkeys system property through the hidden SystemProperties.get, called
     * by reflection. Any failure, or an API level below KitKat, leaves the result null.
     */
    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }

    public final void onVideoViewShown(View v) {
        // The context must be an Activity, because it is cast here. Nothing is started while that
        // activity is finishing.
        if (((Activity)getContext()).isFinishing()) {
            return;
        }
        if (v == null) {
            return;
        }
        if (v instanceof FullScreenVideoView) {
            // The shown page becomes the target of the setPlaying, start2 and setPageVisible
            // forwarding calls.
            currentVideoView = (FullScreenVideoView)v;
            selectItemType = LIST_ITEM_TYPE_VIDEO;
            currentVideoView.start2();
            int position = currentVideoView.getPosition();
            // preload the next few videos
            for (int i = 1; i < 4; ++i) {
                int npos = position + i;
                if (npos >= items.size()) {
                    break;
                }
                ListItem t = items.get(npos);
                if (t.type != LIST_ITEM_TYPE_VIDEO) {
                    continue;
                }
                if (!(t.data instanceof FeedVideoItem)) {
                    continue;
                }
                FeedVideoItem feed = (FeedVideoItem)t.data;
                VideoPreloader.getInstance(getContext()).preload(feed.video, npos);
            }
        }
    }

    /**
     * Swaps in a new list and jumps to the given position without fetching. dataLoaded makes the
     * attached video page start playing. An empty or null list leaves hasFeeds false, so
     * refreshOrResume will fetch next time.
     */
    public void resetFeeds(List<FeedVideoItem> feeds, int position) {
        items = new ArrayList();
        loadedCount = 0;
        currentPosition = 0;
        pageIndex = 0;
        appendFeeds(feeds);
        if (feeds == null || feeds.isEmpty()) {
            hasFeeds = false;
        } else {
            dataLoaded = true;
            hasFeeds = true;
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Like resetFeeds, but it also cancels any outstanding request and asks for the next page at
     * once. feeds must not be null, because size() is called on it. For example, 10 feeds leave
     * loadedCount at 10, so a user-video source next requests offset 10.
     */
    public void replaceFeeds(List<FeedVideoItem> feeds, int position) {
        items = new ArrayList();
        loadedCount = 0;
        currentPosition = 0;
        pageIndex = 0;
        if (feeds.size() > 0) {
            int i = 0;
            for (FeedVideoItem feed: feeds) {
                items.add(i++, new ListItem(1, feed));
            }
            loadedCount += feeds.size();
            adapter.notifyItemRangeInserted(items.size()-feeds.size(), feeds.size());
        }

        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
        loadFeeds();

        if (!feeds.isEmpty()) {
            dataLoaded = true;
            hasFeeds = true;
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(position);
        } else {
            hasFeeds = false;
        }
    }

    public long timestamp = 0;
    public boolean hasFeeds = false;
    public boolean needRefresh = false;
    /**
     * The current items stay on screen until the response arrives. needRefresh makes
     * handleResponse clear them instead of appending. hasFeeds is set before the response so that
     * refreshOrResume does not start a second fetch. loadedCount returns to 0 so that paged
     * sources restart from the first page.
     */
    public void refreshFeeds() {
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
        hasFeeds = true;
        needRefresh = true;
        loadedCount = 0;
        loadFeeds();
    }

    public RecyclerView recyclerView;
    public Adapter adapter;
    public NativeVideoMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Call this when the view is discarded. Dropping queued runnables keeps a late response from
     * touching the list. The cancelled request then ends silently in onFailure.
     */
    public void release() {
        this.handler.removeCallbacksAndMessages(null);
        VideoPreloader.getInstance(getContext()).cancelAll();
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
    }

    /**
     * Blocks auto-advance while true. ACTION_DOWN and ACTION_CANCEL set it, and only ACTION_UP
     * clears it.
     */
    public boolean touching = false;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
        }
        // The event is always passed on, so this tracking never consumes touches.
        return super.dispatchTouchEvent(ev);
    }

    public void initView(Context context) {
        String feedCodeId = AppServer.getConfig(getContext()).toponFeedAdCode;

        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setBackgroundColor(context.getResources().getColor(R.color.black));
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler = new Handler();

        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        // ViewPagerLayoutManager pages vertically, and the scroll listener reads its last fully
        // visible position to find the current page.
        layoutManager =  new ViewPagerLayoutManager(getContext(), ViewPagerLayoutManager.VERTICAL);
        adapter = new Adapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.addOnScrollListener(new VideoScrollListener(this));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // The indicator is closed after a 2000 ms delay, whether or not the request has
                // finished. Load-more below works the same way.
                refreshFeeds();
                refreshlayout.finishRefresh(2000);
            }
        });
        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                requestMoreFeeds(NativeVideoMainView.this);
                refreshlayout.finishLoadMore(2000);
            }
        });
    }

    public FullScreenVideoView currentVideoView;

    /**
     * A null list, which is what Retrofit gives for an unsuccessful response, is only reported and
     * leaves the items unchanged.
     */
    public final void handleResponse(List<FeedVideoItem> list) {
        setFeedRequest(this, null);
        if (list == null) {
            Reporter.report("NativeVideoMainView", "", 0L, 0L, "EmptyFeeds", "handleResponse", null);
            return;
        }
        // After refreshFeeds, the old items are dropped before appending. For example, with 10
        // items shown and a response of 8, the list becomes those 8 and loadedCount becomes 8.
        // dataLoaded makes the first attached page start playing.
        if (needRefresh) {
            dataLoaded = true;
            needRefresh = false;
            pageIndex = 0;
            items.clear();
            loadedCount = 0;
            adapter.notifyDataSetChanged();
        }

        appendFeeds(list);
    }

    public void setConfig(AppServerBackend.Config.Item config) {

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible resumes only a video page, while any other visibility marks the
        // player's page as hidden.
        if (visibility == View.VISIBLE) {
            resumeFullScreenVideo();
        } else {
            setFullScreenVisible(false);
        }
    }

    /**
     * Turns the current player's adapter position into its index among video items only. For
     * example, with items [video, ad, video, video] and position 3, the two videos before it give
     * 2. It returns 0 when there is no player or the position is not found.
     */
    public int getCurrentVideoPos() {
        if (currentVideoView == null) {
            return 0;
        }
        int pos = 0;
        int idx = 0;
        for (ListItem t: items) {
            if (currentVideoView.getPosition() == pos) {
                return idx;
            }
            ++pos;
            if (t.type == LIST_ITEM_TYPE_VIDEO) {
                ++idx;
            }
        }
        return 0;
    }

    public int getSelectItemType() {
        return this.selectItemType;
    }

    /**
     * Returns an empty string when no source id is set, as with the recommend source.
     */
    public String getSourceUid() {
        return Strings.nullToEmpty(this.sourceId);
    }

    public int getVideoSource() {
        return this.videoSource;
    }

    /**
     * Returns the video feeds in list order, with ad items left out.
     */
    public List<FeedVideoItem> getVideos() {
        List<FeedVideoItem> videos = new LinkedList<>();
        for (ListItem t: this.items) {
            if (t.type != LIST_ITEM_TYPE_VIDEO) {
                continue;
            }
            videos.add((FeedVideoItem)t.data);
        }
        return videos;
    }
}
