/*
 * Hosts a video content grid widget as a child fragment and turns its video and ad playback
 * callbacks into app events and stats reports. onCreateView inflates the layout, creates the
 * handler and builds the widget, whose fragment is placed into the container view. Successful
 * content requests refresh feedItems, which the video-play callback searches for the clip's
 * duration. Play starts post Record events carrying a watch duration in milliseconds, pauses post
 * Tag and resumes post Title with the item id. On resume or when unhidden, the window leaves
 * full-screen mode and the status bar is set to dark content.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPGridListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.sigmob.sdk.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.Reporter;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import app.util2.ActivityStack;
import app.util2.AdManager;
import app.util2.StatusBarUtils;
import app.event.PageLink;
import app.event.Tag;
import app.event.Record;
import app.event.Title;
import app.event.LoginState;
import app.event.RetryPolicy;
import app.event.ErrorCode;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TTFeedFragment
        extends BaseFragment {

    public static class UiHandler extends Handler {
    }

    /**
     * Null until the first successful request, then replaced by the latest result list; each map
     * is expected to hold "group_id" and "video_duration".
     */
    public List<Map<String, Object>> feedItems;

    public View rootView;
    public IDPWidget feedWidget;
    /**
     * Last top activity seen when a video started; ad play-start reuses it for the Record event's
     * class name.
     */
    public Activity currentActivity = null;
    /**
     * Set during each play callback to whether the clip was found in feedItems.
     */
    public boolean videoInList;

    public Runnable pendingRunnable;
    public TTFeedFragment.UiHandler uiHandler;
    public boolean viewCreated = false;

    /**
     * Builds the widget through AdManager with grid and ad listeners, then attaches its fragment;
     * it must run after the layout is inflated, because attaching targets the container view.
     */
    public final void initFeedWidget() {
        feedWidget = AdManager.getInstance().buildGridWidget(DPWidgetGridParams.obtain()
                .adDrawCodeId("YOUR_AD_DRAW_CODE_ID")
                .nativeAdDrawCodeId("YOUR_NATIVE_AD_DRAW_CODE_ID")
                .listener(new IDPGridListener() {
                    @Override
                    public void onDPRequestFail(int i, String s, @Nullable Map<String, Object> map) {
                    }

                    @Override
                    public void onDPRequestSuccess(List<Map<String, Object>> list) {
                        // A null list leaves the previous items in place.
                        if (list == null) {
                            return;
                        }
                        if (feedItems == null) {
                            feedItems = new LinkedList<>();
                        } else {
                            // Clearing before addAll means only the latest request's items are
                            // kept for the duration lookup.
                            feedItems.clear();
                        }
                        feedItems.addAll(list);
                    }

                    @Override
                    public void onDPRequestStart(@Nullable Map<String, Object> map) {
                    }

                    @Override
                    public void onDPClientShow(@Nullable Map<String, Object> map) {
                    }

                    @Override
                    public void onDPClickComment(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPClickLike(boolean like, Map<String, Object> map) {
                    }

                    @Override
                    public void onDPReportResult(boolean b, Map<String, Object> map) {

                    }

                    String refer = "ttfeed";

                    @Override
                    public void onDPVideoPlay(Map<String, Object> data) {
                        try {
                            videoInList = false;
                            String id = data.get("group_id").toString();
                            String category = data.get("category_name").toString();
                            int duration = 0;
                            for (int i = 0; i < feedItems.size(); i++) {
                                if (feedItems.get(i).get("group_id").toString().equals(id)) {
                                    duration = Integer.valueOf(feedItems.get(i).get("video_duration").toString());
                                    videoInList = true;
                                    break;
                                }
                            }
                            if (!videoInList) {
                                duration = 20;
                            }
                            // Records are posted only for a logged-in user and for clips outside
                            // the "profile" category; the stats report below is sent in either
                            // case.
                            if (AppServer.hasBaseLogged() && !category.equals("profile")) {
                                Activity activity = ActivityStack.getInstance().getActivity();
                                // currentActivity follows the top activity, so later ad callbacks
                                // can use it.
                                if (activity != null && activity != currentActivity) {
                                    currentActivity = activity;
                                }
                                EventBus.getDefault().post(new Record(activity.getClass().getName(), refer, id, id, duration * 1000));
                            }
                            reportStats("view", "video", ImmutableMap.of("key", Strings.nullToEmpty(id), "src", Strings.nullToEmpty(id), "rid", Strings.nullToEmpty(""), "pos", "0", "duration", Long.toString(duration * 1000)));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onDPVideoPause(Map<String, Object> data) {
                        String id = data.get("group_id").toString();
                        EventBus.getDefault().post(new Tag(id));
                    }

                    @Override
                    public void onDPVideoContinue(Map<String, Object> data) {
                        String id = data.get("group_id").toString();
                        EventBus.getDefault().post(new Title(id));
                    }

                    @Override
                    public void onDPClickAvatar(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPClickAuthorName(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPGridItemClick(Map<String, Object> map) {

                    }

                    // Playback position comes from duration and percent with integer math.
                    // Example: duration 40, percent 25 gives 40 * 25 / 100 = 10; percent 33 gives
                    // 13, with the fraction truncated.
                    @Override
                    public void onDPVideoOver(Map<String, Object> data) {
                        try {
                            String id = data.get("group_id").toString();
                            int duration = Integer.valueOf(data.get("duration").toString());
                            int progress = Integer.valueOf(data.get("percent").toString());
                            int pos = duration * progress / 100;
                            reportStats("stopplay", "video", ImmutableMap.of("key", Strings.nullToEmpty(id), "src", Strings.nullToEmpty(id), "rid", Strings.nullToEmpty(""), "pos", Long.toString(pos), "duration", Long.toString(duration)));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onDPVideoCompletion(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPRefreshFinish() {
                    }
                }).adListener(new IDPAdListener() {
                    @Override
                    public void onDPAdRequestSuccess(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPAdPlayStart(Map<String, Object> data) {
                        try {
                            String id = data.get("ad_id").toString();
                            if (AppServer.hasBaseLogged()) {
                                Activity activity = currentActivity != null ? currentActivity : ActivityStack.getInstance().getActivity();
                                if (activity != null) {
                                    EventBus.getDefault().post(new Record(activity.getClass().getName(), "ttfeed", id, id, 60 * 1000));
                                }
                            }
                            reportStats("view", "ttad", ImmutableMap.of("key", Strings.nullToEmpty(id), "src", Strings.nullToEmpty(id), "rid", Strings.nullToEmpty(""), "pos", "0", "duration", Long.toString(60 * 1000)));
                        } catch (Exception ignored) {
                        }
                    }

                    // Pause and continue post Tag and Title events keyed by the ad id, matching
                    // what the video callbacks do with the group id.
                    @Override
                    public void onDPAdPlayPause(Map<String, Object> data) {
                        String id = data.get("ad_id").toString();
                        EventBus.getDefault().post(new Tag(id));
                    }

                    @Override
                    public void onDPAdPlayContinue(Map<String, Object> data) {
                        String id = data.get("ad_id").toString();
                        EventBus.getDefault().post(new Title(id));
                    }

                    @Override
                    public void onDPAdPlayComplete(Map<String, Object> map) {
                    }

                    @Override
                    public void onDPAdClicked(Map<String, Object> map) {
                    }
                }));
        attachFeedFragment();
    }

    /**
     * Skipped while hidden so a background tab cannot change the window of the screen in front.
     */
    public void restoreWindow() {
        if (isHidden()) {
            return;
        }
        StatusBarUtils.setLightMode(getActivity(), false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Every stats call from this fragment is tagged with the page name "TTFeedView" and zero
     * numeric arguments.
     */
    public final void reportStats(String page, String action, Map<String, String> payload) {
        Reporter.report("TTFeedView", "", 0, 0, page, action, payload);
    }

    @Override
    public Payload createPayload() {
        return new Payload();
    }

    public final void attachFeedFragment() {
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after the
        // host has saved its state.
        getChildFragmentManager().beginTransaction().replace(R.id.container, feedWidget.getFragment()).commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.obbevel.jinmiao.R.layout.fragment_ksfeed, container, false);
        // The handler is created before initFeedWidget, so it exists before any widget callback
        // runs.
        uiHandler = new TTFeedFragment.UiHandler();
        initFeedWidget();
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the pending runnable and all queued handler messages so nothing runs against the
        // destroyed view.
        pendingRunnable = null;
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void handleData(Object key, Object obj, Object data) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            restoreWindow();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RetryPolicy event) {
        // Only a retry request triggers a refresh.
        if (event.shouldRetry()) {
            onRefreshFeed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeFromAd(LoginState loginState) {
    }

    public void onRefreshFeed() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseByAd(PageLink event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayMessage(Record event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEggMessage(ErrorCode event) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the non-full-screen window each time the fragment comes back to the foreground.
        restoreWindow();
    }
}
