/*
 * Hosts a news-feed widget built through AdManager and relays its playback callbacks onto the
 * EventBus and into Reporter. onCreateView inflates the layout and calls initWidget, which builds
 * the widget with one listener and then has attachWidget place the widget's fragment in the child
 * container. The listener shares state across callbacks: onDPRequestSuccess fills videoDurations
 * by group id, onDPNewsDetailEnter stores groupId and sets detailEntered, and onDPVideoPlay reads
 * all three to post at most one Record and view report per detail entry. onResume and
 * onHiddenChanged post a fixed Record whenever the fragment becomes visible.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPNewsListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.sigmob.sdk.R;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.Reporter;

import app.util2.ActivityStack;
import app.util2.AdManager;
import app.util2.Refreshable;
import app.util2.StatusBarUtils;
import app.event.Tag;
import app.event.Record;
import app.event.Title;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import org.greenrobot.eventbus.EventBus;


public class TTNewsFragment extends BaseFragment implements Refreshable {
    public View rootView;

    public IDPWidget dpWidget;
    /**
     * Maps group id to the video_duration value from feed requests; created on the first non-null
     * batch, never cleared, and a repeated id overwrites its earlier duration.
     */
    public HashMap<String, Integer> videoDurations;

    /**
     * Set when a detail page opens and cleared by the first matching onDPVideoPlay, so a detail
     * entry yields at most one view record.
     */
    public boolean detailEntered;
    /**
     * Group id of the last opened detail page; the pause and continue callbacks post events with
     * this value rather than the id in their own data map, and it is null before any detail has
     * been entered.
     */
    public String groupId;

    /**
     * Sets the status bar to light mode and clears the fullscreen flag; skipped while hidden so a
     * hidden fragment does not change the activity's window.
     */
    public void hideStatusBar() {
        if (isHidden()) return;
        StatusBarUtils.setLightMode(getActivity(), true);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachWidget's transaction targets R.id.container, so the layout inflated here has to
        // provide that id, and initWidget runs only after rootView is assigned.
        rootView = inflater.inflate(com.obbevel.jinmiao.R.layout.fragment_ttnews, container, false);
        initWidget();
        return rootView;
    }

    @Override
    public Payload createPayload() {
        return new Payload();
    }

    @Override
    public void handleData(Object payload, Object data, Object hint) {

    }

    public final void initWidget() {
        // A single listener instance is built here; its callbacks read and write this fragment's
        // groupId, detailEntered and videoDurations fields.
        IDPWidget dpWidget = AdManager.getInstance().createNewsWidget(DPWidgetNewsParams.obtain()
                .adNewsListCodeId("YOUR_NEWS_LIST_CODE_ID")
                .adNewsFirstCodeId("YOUR_NEWS_CODE_ID")
                .adNewsSecondCodeId("YOUR_NEWS_CODE_ID")
                .adVideoFirstCodeId("YOUR_VIDEO_FIRST_CODE_ID")
                .adVideoSecondCodeId("YOUR_VIDEO_SECOND_CODE_ID")
                .adRelatedCodeId("YOUR_RELATED_CODE_ID")
                .adNewsDrawCodeId("YOUR_RELATED_CODE_ID")
                .allowDetailScreenOn(true)
                .listener(new IDPNewsListener() {
                    @Override
                    public void onDPRefreshFinish() {

                    }

                    @Override
                    public void onDPNewsItemClick(Map<String, Object> data) {
                    }

                    @Override
                    public void onDPVideoContinue(Map<String, Object> data) {
                        // Posts with the groupId field from the last detail entry, not an id from
                        // data.
                        EventBus.getDefault().post(new Title(groupId));
                    }

                    @Override
                    public void onDPVideoPause(Map<String, Object> data) {
                        // Uses the same groupId field as onDPVideoContinue; pause and continue
                        // differ only in the event type posted.
                        EventBus.getDefault().post(new Tag(groupId));
                    }

                    @Override
                    public void onDPVideoOver(Map<String, Object> data) {
                        // A missing key makes toString throw and a non-numeric value makes valueOf
                        // throw; either way the catch drops the report without any trace.
                        try {
                            // This local shadows the field, so the report names the video that
                            // just finished rather than the last opened detail.
                            String groupId = data.get("group_id").toString();
                            int duration = Integer.valueOf(data.get("duration").toString());
                            int percent = Integer.valueOf(data.get("percent").toString());
                            // Position is derived from the percent watched: duration 60 at percent
                            // 50 gives pos 30, and integer division truncates, so percent 33 of
                            // duration 10 gives 3.
                            int pos = percent * duration / 100;
                            // key and src both carry the group id, and rid is always an empty
                            // string.
                            reportEvent("stopplay", "video", ImmutableMap.of("key", Strings.nullToEmpty(groupId), "src", Strings.nullToEmpty(groupId), "rid", Strings.nullToEmpty(""), "pos", Long.toString(pos), "duration", Long.toString(duration)));
                        } catch (Exception e){}
                    }

                    @Override
                    public void onDPNewsDetailEnter(Map<String, Object> data) {
                        try {
                            // Assigns the field rather than a local so later play, pause and
                            // continue callbacks can use it.
                            groupId = data.get("group_id").toString();
                            detailEntered = true;
                        }catch (Exception e){}
                    }

                    @Override
                    public void onDPNewsDetailExit(Map<String, Object> data) {
                    }

                    @Override
                    public void onDPRequestSuccess(List<Map<String, Object>> data) {
                        // A null batch is ignored and leaves videoDurations untouched.
                        if(data==null) return;
                        if(videoDurations == null)
                            videoDurations = new HashMap<>();
                        // There is no try here, so an item lacking group_id or video_duration
                        // throws out of the loop and the items after it are not stored.
                        for(int i=0;i<data.size();i++) {
                            String groupId = data.get(i).get("group_id").toString();
                            int duration = Integer.valueOf(data.get(i).get("video_duration").toString());
                            videoDurations.put(groupId, duration);
                        }
                        FragmentActivity activity = getActivity();
                        // The fixed Record is posted once per successful batch, and only while the
                        // fragment still has an activity.
                        if(activity!=null)
                            EventBus.getDefault().post(new Record(activity.getClass().getName(), "ttnews", "888888888888", "888888888888", 20000));
                    }

                    @Override
                    public void onDPVideoPlay(Map<String, Object> data) {
                        try {
                            String groupId = data.get("group_id").toString();
                            // All three must hold: durations loaded, this group id known, and a
                            // detail entry not yet consumed; if videoDurations was never created
                            // the call throws and the catch swallows it.
                            if (!videoDurations.isEmpty() && videoDurations.containsKey(groupId) && detailEntered) {
                                // Cleared before posting so a replay within the same detail page
                                // records nothing further.
                                detailEntered = false;
                                int videoDuration = videoDurations.get(groupId);
                                if(videoDuration>0) {
                                    Activity activity = ActivityStack.getInstance().getActivity();
                                    if (activity != null)
                                        EventBus.getDefault().post(new Record(activity.getClass().getName(), "ttnews", groupId, groupId, videoDuration * 1000));
                                }
                                // The view report is sent even when the stored duration is zero or
                                // negative, with pos fixed at 0.
                                reportEvent("view", "video", ImmutableMap.of("key", Strings.nullToEmpty(groupId), "src", Strings.nullToEmpty(groupId), "rid", Strings.nullToEmpty(""), "pos", "0", "duration", Long.toString(videoDuration * 1000)));
                            }
                        }catch (Exception e){}
                    }
                })
        );
        // Assigned before attachWidget, which reads the field rather than the local.
        this.dpWidget = dpWidget;
        attachWidget();
    }

    public final void reportEvent(String group, String a, Map<String, String> ext) {
        // Every report from this fragment uses the TTNewsView tag and zero for both numeric
        // arguments.
        Reporter.report("TTNewsView", "", 0L, 0L, group, a, ext);
    }

    public final void attachWidget() {
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, at the cost of the change possibly not surviving a restore.
        getChildFragmentManager().beginTransaction().replace(R.id.container, dpWidget.getFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Posts only when visible; becoming visible later is covered by onHiddenChanged.
        if(!isHidden())
            EventBus.getDefault().post(new Record(getActivity().getClass().getName(), "ttnews", "888888888888", "888888888888", 20000));
        super.onResume();
        hideStatusBar();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void refresh() {
        // dpWidget is set only in initWidget, called from onCreateView, so this needs the view to
        // have been created first.
        dpWidget.refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible posts the Record and resets the status bar.
        if (!hidden) {
            EventBus.getDefault().post(new Record(getActivity().getClass().getName(), "ttnews", "888888888888", "888888888888", 20000));
            hideStatusBar();
        }
    }
}
