/*
 * Hosts a full-screen vertical pager of drama episodes on a RecyclerView, fetches them page by
 * page from the backend, and plays the item that settles fully into view. loadDrama starts a
 * refresh fetch. VideoListCallback then appends deduplicated items and posts AfterLoadRunnable,
 * which plays the first item or seeks to a chosen episode. When scrolling stops,
 * checkVisibleItemPosition moves currentIndex, switches playback and fetches more near the end.
 * The items list, positionSet, currentIndex and pendingCall are shared with those two helpers
 * through the static accessors. Only one fetch can be in flight at a time.
 */
package com.obbevel.mygold.drama.rongliang;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.utils.MultipleStatusView;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.drama.ViewPagerLayoutManager;

import app.drama.listener.DramaCallbacks;
import app.drama.listener.DramaListener;
import app.util2.Logger;
import app.util2.NetworkConfig;

import ui.click.ClickCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import retrofit2.Call;

public class DramaDetailVideoMainView extends MultipleStatusView {
    public DramaVideoAdapter adapter;
    public RecyclerView recyclerView;
    public ViewPagerLayoutManager layoutManager;
    public DramaItem drama;
    public DramaListener videoPlayListener;
    public DramaVideoItemView currentVideoItemView;

    /**
     * Pushed to the adapter by setNeedLogin. It is still false when initView builds the adapter
     * inside the constructor.
     */
    public boolean needLogin;

    /**
     * Non-null while a fetch is in flight. requestVideoData returns early until VideoListCallback
     * clears it in onResponse or onFailure.
     */
    public Call<RongLiangDetailListModel> pendingCall;

    public RongLiangDetailListModel detailListModel;

    /**
     * Episodes shown by the pager, in server order. The adapter is created over this list, and a
     * refresh response clears it.
     */
    public ArrayList<DramaItem> items;

    /**
     * The zero-based pos values already loaded. Each response is deduplicated against it, and
     * seeks use it to decide whether an episode can be reached without a fetch.
     */
    public HashSet<Integer> positionSet;

    public boolean loading = false;
    /**
     * Adapter index of the item currently chosen for playback.
     */
    public int currentIndex = 0;
    public int scrollDirection = 1; // 1 for down, 2 for up
    /**
     * Page size, and also the unit that a target episode's request length is rounded up to.
     */
    public int pageLimit = 10;

    public DramaDetailVideoMainView(Context context) {
        this(context, null);
    }

    public DramaDetailVideoMainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DramaDetailVideoMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Static accessors through which VideoListCallback and AfterLoadRunnable read and change this
     * view's state.
     */
    public static ArrayList<DramaItem> getItems(DramaDetailVideoMainView view) {
        return view.items;
    }

    public static DramaVideoAdapter getAdapter(DramaDetailVideoMainView view) {
        return view.adapter;
    }

    public static HashSet<Integer> getPositionSet(DramaDetailVideoMainView view) {
        return view.positionSet;
    }

    public static void dispatchCheckVisible(DramaDetailVideoMainView view) {
        view.checkVisibleItemPosition();
    }

    public static void dispatchLoadMore(DramaDetailVideoMainView view) {
        view.loadMoreData();
    }

    public static void dispatchPlayItem(DramaDetailVideoMainView view, DramaItem item) {
        view.playVideoItem(item);
    }

    public static void dispatchSeekTo(DramaDetailVideoMainView view, int targetPos) {
        view.seekToPosition(targetPos);
    }

    public static DramaListener getVideoPlayListener(DramaDetailVideoMainView view) {
        return view.videoPlayListener;
    }

    public static int getCurrentIndex(DramaDetailVideoMainView view) {
        return view.currentIndex;
    }

    public static int setCurrentIndex(DramaDetailVideoMainView view, int index) {
        view.currentIndex = index;
        return index;
    }

    public static RecyclerView getRecyclerView(DramaDetailVideoMainView view) {
        return view.recyclerView;
    }

    public static Call setPendingCall(DramaDetailVideoMainView view, Call call) {
        view.pendingCall = call;
        return call;
    }

    public static RongLiangDetailListModel getDetailListModel(DramaDetailVideoMainView view) {
        return view.detailListModel;
    }

    public static RongLiangDetailListModel setDetailListModel(DramaDetailVideoMainView view, RongLiangDetailListModel model) {
        view.detailListModel = model;
        return model;
    }

    public void releaseAllPlayers() {
        if (adapter != null) {
            adapter.releaseAllPlayers();
        }
    }

    /**
     * Builds a child RecyclerView that fills this view, with a vertical ViewPagerLayoutManager and
     * an adapter over items. It then wires the idle-scroll check and the retry action.
     */
    public final void initView(Context context) {
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setBackgroundColor(context.getResources().getColor(R.color.black));
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutManager = new ViewPagerLayoutManager(getContext(), OrientationHelper.VERTICAL);
        items = new ArrayList<>();
        positionSet = new HashSet<>();
        adapter = new DramaVideoAdapter(getContext(), this, items, needLogin);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only a settled list re-evaluates which item is visible, so playback does not
                // switch while the list is still moving.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    dispatchCheckVisible(DramaDetailVideoMainView.this);
                }
            }

        });
        setOnRetryClickListener(new ClickCallback() {
            @Override
            public void onClicked(View view) {
                dispatchLoadMore(DramaDetailVideoMainView.this);
            }
        });

    }

    private void checkVisibleItem() {
        checkVisibleItemPosition();
    }

    /**
     * True within the last three items. For example, with 10 items a currentIndex of 7 or more
     * qualifies. A null list counts as not near the end.
     */
    public final boolean isNearListEnd() {
        return items != null && currentIndex >= items.size() - 3;
    }

    public void setCurrentPaused(boolean pause) {
        if(currentVideoItemView!=null) {
            currentVideoItemView.pausePlayback(pause);
        }
    }

    /**
     * Restarts the current item unless its videoInfo is still locked, and prefetches when near the
     * end of the list.
     */
    public void resumeCurrentVideo() {
        if (currentVideoItemView == null) {
            return;
        }
        if (currentVideoItemView.videoInfo != null && currentVideoItemView.videoInfo.itemViewLock) {
            Logger.info("xxq","onResume: 还没有解锁");
            return;
        }
        currentVideoItemView.startPlayback(false);
        if (isNearListEnd()) {
            loadMoreData();
        }
    }

    /**
     * Stops playback of the current item. setVisibility calls this whenever the view is not
     * visible.
     */
    public void setCurrentActive(boolean silence) {
        if (currentVideoItemView != null) {
            currentVideoItemView.stopPlayback(silence);
        }
    }

    /**
     * Switches playback to the row at the last fully visible position, but only if that row is
     * bound to videoInfo, compared by reference.
     */
    public final void playVideoItem(DramaItem videoInfo) {
        int i = layoutManager.findLastCompletelyVisibleItemPosition();
        View view = layoutManager.findViewByPosition(i);

        // getContext must be an Activity, or this cast throws.
        if (((Activity) getContext()).isFinishing()) {
            return;
        }
        // The old item is paused before the new row is checked, so it stays paused even when the
        // method returns early below.
        if (currentVideoItemView != null) {
            currentVideoItemView.pausePlayback(false);
        }
        if (view == null) return;
        currentVideoItemView = (DramaVideoItemView) view;
        // A row bound to a different item becomes currentVideoItemView but gets no listener.
        if (currentVideoItemView.getVideoInfo() != videoInfo) return;
        // Forwards each event to the outer listener when one is set.
        currentVideoItemView.setVideoPlayListener(new DramaListener() {
            @Override
            public void onDramaSelected(DramaItem videoInfo) {
                if (videoPlayListener != null) {
                    videoPlayListener.onDramaSelected(videoInfo);
                }
            }

            @Override
            public void onDramaStarted(DramaItem videoInfo) {
                if (videoPlayListener != null) {
                    videoPlayListener.onDramaStarted(videoInfo);
                }
            }

            @Override
            public void onDramaFinished(DramaItem videoInfo) {
                if (videoPlayListener != null) {
                	videoPlayListener.onDramaFinished(videoInfo);
                }

            }

            @Override
            public void onDramaLiked(DramaItem videoInfo) {
                if (videoPlayListener != null) {
                	videoPlayListener.onDramaLiked(videoInfo);
                }
                // After a like, the list scrolls smoothly to the next index. The idle-scroll check
                // then plays that item.
                recyclerView.smoothScrollToPosition(currentIndex + 1);
            }

            @Override
            public void onDramaUnlocked(DramaItem videoInfo) {
                if (videoPlayListener != null) {
                    videoPlayListener.onDramaUnlocked(videoInfo);
                }
            }

            @Override
            public void onDramaPaused(DramaItem videoInfo) {
                // Pause events go to DramaCallbacks together with this forwarding listener, not
                // straight to videoPlayListener.
                DramaCallbacks.dispatchDramaEvent(this, videoInfo);
            }
        });

        // The outer listener receives the newly chosen item through onDramaPaused.
        if (videoInfo != null) {
            if (videoPlayListener != null) {
                videoPlayListener.onDramaPaused(videoInfo);
            }
        }
    }

    /**
     * Reports under this class's simple name, with an empty source string and zero numeric fields.
     */
    public void reportEvent(String action, String label, Map<String, String> params) {
        Reporter.report(getClass().getSimpleName(), "", 0L, 0L, action, label, params);
    }

    /**
     * Appends the next page, with no refresh and no target episode.
     */
    public final void loadMoreData() {
        requestVideoData(false, -1);
    }

    /**
     * Fetches a page that starts after the last loaded pos. refresh makes the callback replace the
     * list. modePosition, a one-based episode number or -1, widens the request so it reaches that
     * episode. Example: with pageLimit 10, loaded pos 0..9 and modePosition 25, the offset is 10
     * and the length is 10 * (25 / 10 + 1) = 30.
     */
    public final void requestVideoData(boolean refresh, int modePosition) {
        // Only one request runs at a time. Later calls are dropped, not queued.
        if (pendingCall != null) {
            return;
        }
        if (drama == null) {
            return;
        }
        // The loading state appears only for an empty list, so paging in more items keeps the
        // current content on screen.
        if (items.size() == 0) {
            showLoading();
        }
        int position = 0;
        int length = pageLimit;
        // The offset is the last item's pos plus one, or 0 when nothing is loaded.
        if (items != null && items.size() > 0) {
            position = items.get(items.size() - 1).pos + 1;
        }
        if (modePosition > -1) {
            length = pageLimit * (modePosition / pageLimit + 1);
        }
        Logger.info("xxq", "requestModeVideoData: offset = " + position + " pageLimit = " + length);
        pendingCall = NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).getRongliangDramasDetail(drama.id, position, length);
        // The callback carries refresh and modePosition so it can reset the list, then play or
        // seek once the items are added.
        pendingCall.enqueue(new VideoListCallback(this, (Activity) getContext(), refresh, modePosition));
    }

    /**
     * Makes the last fully visible row current, reports the scroll for the previous item, plays
     * the new one, and fetches more near the end.
     */
    public final void checkVisibleItemPosition() {
        int position = layoutManager.findLastCompletelyVisibleItemPosition();
        // Does nothing when no row is fully visible, the row is beyond the loaded items, or the
        // row has not changed.
        if (position < 0 || position >= items.size() || position == currentIndex) {
            return;
        }
        // Direction 1 means a move to a higher index and 2 a move to a lower one. It only appears
        // in the reported action name.
        if (position > currentIndex) {
            scrollDirection = 1;
        } else {
            scrollDirection = 2;
        }
        DramaItem item = items.get(position);
        if (currentIndex >= 0) {
            DramaItem lastItem = items.get(currentIndex);
            reportEvent("scroll_" + scrollDirection, "videoId" + lastItem.id, null);
        }
        currentIndex = position;
        playVideoItem(item);

        if (isNearListEnd()) {
            reportEvent("onScrollStateChanged", "loadMore", null);
            loadMoreData();
        }
    }

    /**
     * Jumps to the loaded item whose pos equals the zero-based targetPos. Does nothing if that pos
     * has not been loaded yet.
     */
    public final void seekToPosition(int targetPos) {
        if (items == null || positionSet == null) {
            return;
        }
        if (!positionSet.contains(targetPos)) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).pos == targetPos) {
                int pos = i >= layoutManager.findLastCompletelyVisibleItemPosition() ? i - 1 : i + 1;
                if (pos < items.size()) {
                    // The old item's playback stops and the reference is cleared first, so
                    // playVideoItem will not pause it again.
                    if (currentVideoItemView != null) {
                        currentVideoItemView.stopPlayback(false);
                        currentVideoItemView = null;
                    }
                    recyclerView.scrollToPosition(i);
                    // The visibility check is posted so it runs after the jump is laid out and can
                    // find the target row fully visible.
                    recyclerView.post(() -> checkVisibleItem());
                }
                break;
            }
        }
    }

    /**
     * Starts showing a drama with a refresh fetch. The drama's current episode is the target when
     * it is above 1. Example: current 5 requests length 10 * (5 / 10 + 1) = 10, then seeks to pos
     * 4 once loaded. Current 0 or 1 plays the first item instead.
     */
    public DramaDetailVideoMainView loadDrama(DramaItem item) {
        this.drama = item;
        int selectPos = item.current <= 1 ? -1 : item.current;
        requestVideoData(true, selectPos);
        return this;
    }



    /**
     * numstring is a one-based episode number, compared with the current item's pos + 1. On a
     * match the item is unlocked and playback resumes.
     */
    public void playIfMatching(String numstring) {
        if(currentVideoItemView!=null&&currentVideoItemView.getVideoInfo()!=null&&TextUtils.equals(numstring,""+(currentVideoItemView.getVideoInfo().pos+1))){
            currentVideoItemView.unlockItem();
            resumeCurrentVideo();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Stored here and passed to the adapter, which rebinds only when the value changes.
     */
    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
        if (adapter != null) {
            adapter.setNeedLogin(needLogin);
        }
    }

    /**
     * selectNum is one-based. If it is already playing, nothing happens. If it is already loaded,
     * the view seeks to pos selectNum - 1. Otherwise it fetches with selectNum as the target and
     * no refresh, and AfterLoadRunnable seeks once the data arrives. A fetch already in flight
     * makes that request a no-op.
     */
    public void setSelectNum(int selectNum) {
        if (positionSet == null) {
            return;
        }
        if (currentVideoItemView != null && currentVideoItemView.videoInfo != null && currentVideoItemView.videoInfo.pos == selectNum - 1) {
            Logger.info("xxq", "setSelectNum: 选中就是当前播放的");
            return;
        }
        if (positionSet.contains(selectNum - 1)) {
            seekToPosition(selectNum - 1);
            return;
        }
        requestVideoData(false, selectNum);
    }

    public void setVideoPlayListener(DramaListener videoPlayListener) {
        this.videoPlayListener = videoPlayListener;
    }

    /**
     * Making the view visible resumes the current item. Any other visibility stops it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            resumeCurrentVideo();
        } else {
            setCurrentActive(false);
        }
    }
}
