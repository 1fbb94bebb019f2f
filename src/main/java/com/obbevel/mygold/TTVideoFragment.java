/*
 * Hosts a short-video draw widget together with a reward cover view and an invite animation,
 * relaying playback and ad callbacks onto the EventBus and into Reporter. The widget can only be
 * built once AdManager reports it is initialised, so loadWidget is tried in onCreateView and again
 * from the UserProfile and ResultCode events, and returns at once if a widget already exists.
 * attachWidget needs both the widget and rootView before it does anything. Pause, resume, hidden
 * changes and visibility hints are forwarded to the widget's fragment, and becoming visible posts
 * a Record and refreshes the cover view.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.gson.Gson;
import com.sigmob.sdk.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.Reporter;

import app.util2.AdManager;
import app.util2.Refreshable;
import app.util2.StatusBarUtils;
import app.event.ValueHolder;
import app.event.PageLink;
import app.event.RetryPolicy;
import app.event.ErrorCode;
import app.event.UserProfile;
import app.event.ResultCode;
import app.event.Record;
import app.event.Title;
import app.event.Tag;
import app.event.LoginState;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;


import org.greenrobot.eventbus.ThreadMode;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TTVideoFragment extends BaseFragment implements Refreshable {
    /**
     * Becomes true only after onCreateView has built the views and attempted loadWidget.
     */
    public boolean initialized = false;
    public RewardMainCoverView coverView;
    public View rootView;

    public IDPWidget dpWidget;
    /**
     * Feed items from successful requests in arrival order; a LinkedList makes removing the head
     * cheap.
     */
    public List<Map<String, Object>> feedItems;

    public LottieAnimationView inviteAnimView;

    /**
     * Cleared together with the handler's queue in onDestroyView.
     */
    public Runnable pendingRunnable;

    /**
     * Sets the status bar to non-light mode and clears the fullscreen flag; skipped while hidden
     * so a hidden fragment leaves the window alone.
     */
    public void showStatusBar() {
        if(isHidden()) return;
        StatusBarUtils.setLightMode(getActivity(), false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.obbevel.jinmiao.R.layout.fragment_ttvideo, container, false);
        // The handler lives with the view: it is created here and its queue is emptied in
        // onDestroyView.
        handler = new MessageHandler();
        // findView reads rootView, so this must follow the inflate above.
        this.coverView = (RewardMainCoverView) findView(com.obbevel.jinmiao.R.id.cover);
        coverView.setFloatButtonsBottom(380);
        coverView.setScene("video_home");
        // When the ad SDK is already initialised, AdManager is initialised here, giving the
        // loadWidget call below a chance to pass its isInited check; otherwise the later events
        // retry the load.
        if (TTAdSdk.isInitSuccess()) {
            Logger.d("TTAdSdk init ok");
            AdManager.getInstance().init(Application.get());
        }
        inviteAnimView = rootView.findViewById(com.obbevel.jinmiao.R.id.img_invite_home);
        inviteAnimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The config is read again on each click, and the three conditions match those
                // attachWidget uses to show the icon, so a click only acts while the icon is meant
                // to be shown.
                if (AppServer.getConfig(getContext()).homePageInviteModel != null && AppServer.getConfig(getContext()).homePageInviteModel.enable && !TextUtils.isEmpty(AppServer.getConfig(getContext()).homePageInviteModel.icon)) {
                    EventBus.getDefault().post(new ValueHolder(AppServer.getConfig(getContext()).homePageInviteModel.action));
                }
            }
        });
        loadWidget();
        initialized = true;
        return rootView;
    }

    public final void loadWidget() {
        // These two guards let callers invoke this repeatedly: an existing widget is never
        // rebuilt, and nothing is built until AdManager is initialised.
        if(dpWidget!=null) return;
        if(!AdManager.getInstance().isInited()) return;
        // The draw listener records plays, pauses and feed items; the ad listener reports ad steps
        // through reportVideoEvent and posts Records for ad plays.
        IDPWidget dpWidget = AdManager.getInstance().createDrawWidget(DPWidgetDrawParams.obtain()
                .adOffset(55)
                .bottomOffset(55)
                .titleTopMargin(95)
                .showGuide(false)
                .hideClose(true, null)
                .listener(new IDPDrawListener() {
                    @Override
                    public void onDPClose() {

                    }

                    @Override
                    public void onDPVideoOver(Map<String, Object> data) {
                        try {
                            String groupId = data.get("group_id").toString();
                            int duration = Integer.valueOf(data.get("duration").toString());
                            int percent = Integer.valueOf(data.get("percent").toString());
                            // Same integer calculation as the news feed: percent 80 of duration 25
                            // gives pos 20.
                            int pos = percent * duration / 100;
                            // Unlike the news report, the whole callback map is attached as JSON.
                            Reporter.report("TTVideoFragment", "", 0L, 0L, "stopplay", "video", ImmutableMap.of("pos", Long.toString(pos), "duration", Long.toString(duration), "data", new Gson().toJson(data)));
                        }catch (Exception e){  }
                    }

                    @Override
                    public void onDPVideoPlay(Map<String, Object> data) {
                        // Stays 0 when video_duration is missing or not an integer, so the Record
                        // then carries 0.
                        int duration = 0;
                        Object value = data.get("video_duration");
                        if (value != null) {
                            try {
                                duration = Integer.parseInt(value.toString());
                            } catch (Exception e) { }
                        }
                        // group_id is read without a null check or try, so a map lacking it throws
                        // here before anything is posted.
                        value = data.get("group_id");
                        // The Record carries the full map as JSON and the group id, with the
                        // duration multiplied by 1000, so 12 becomes 12000.
                        EventBus.getDefault().post(new Record("", "ttvideo", new Gson().toJson(data), value.toString(), duration * 1000));
                        Logger.d("onDPVideoPlay map = " + data.toString());
                        Reporter.report("TTVideoFragment", "", 0L, 0L, "load", "onDPVideoPlay", ImmutableMap.of("data", new Gson().toJson(data)));
                    }

                    @Override
                    public void onDPVideoPause(Map<String, Object> data) {
                        // The id comes from this event's own map, unlike the news fragment, which
                        // uses the last opened detail.
                        Object value = data.get("group_id");
                        EventBus.getDefault().post(new Tag(value.toString()));
                    }

                    @Override
                    public void onDPVideoContinue(Map<String, Object> data) {
                        Object value = data.get("group_id");
                        EventBus.getDefault().post(new Title(value.toString()));
                    }

                    @Override
                    public void onDPRequestStart(@Nullable Map<String, Object> data) {

                    }

                    @Override
                    public void onDPRequestSuccess(List<Map<String, Object>> data) {
                        // A null batch is ignored.
                        if (data == null) return;
                        if (feedItems == null)
                            feedItems = new LinkedList<>();
                        // Only one oldest item is dropped before the whole batch is added, so a
                        // batch of 10 arriving at 100 stored items leaves 109.
                        if (feedItems.size() >= 100) {
                            feedItems.remove(0);
                        }
                        feedItems.addAll(data);
                    }

                    @Override
                    public void onDPRequestFail(int code, String msg, @Nullable Map<String, Object> data) {

                    }

                    @Override
                    public void onDPReportResult(boolean success) {

                    }

                    @Override
                    public void onDPPageChange(int currentPosition) {

                    }

                    @Override
                    public void onDPVideoCompletion(Map<String, Object> data) {

                    }

                    @Override
                    public void onDPClickAvatar(Map<String, Object> data) {

                    }

                    @Override
                    public void onDPClickLike(boolean isLike, Map<String, Object> data) {

                    }

                    @Override
                    public void onDPClickComment(Map<String, Object> data) {

                    }

                    @Override
                    public void onDPClickAuthorName(Map<String, Object> data) {

                    }

                    @Override
                    public void onDPRefreshFinish() {

                    }

                    @Override
                    public void onDPReportResult(boolean success, Map<String, Object> data) {

                    }
                })
                .adListener(new IDPAdListener() {
                    @Override
                    public void onDPAdRequestSuccess(Map<String, Object> map) {
                        // Each reporting ad callback sends its converted map under the ttad tag,
                        // with the callback name as the group.
                        reportVideoEvent("onDPAdRequestSuccess", "ttad", toStringMap(map));
                    }

                    @Override
                    public void onDPAdRequestFail(int errCode, String errMsg, Map<String, Object> data) {
                        reportVideoEvent("onDPAdRequestFail", "ttad", toStringMap(data));
                    }

                    @Override
                    public void onDPAdRequest(Map<String, Object> map) {
                        reportVideoEvent("onDPAdRequest", "ttad", toStringMap(map));
                    }

                    @Override
                    public void onDPAdFillFail(Map<String, Object> map) {
                        reportVideoEvent("onDPAdFillFail", "ttad", toStringMap(map));
                    }

                    @Override
                    public void onDPAdPlayStart(Map<String, Object> map) {
                        try {
                            String adId = map.get("ad_id").toString();
                            // Ad plays use a fixed 60000 in place of a measured duration and the
                            // ad id in place of a group id.
                            EventBus.getDefault().post(new Record("", "ttvideo", new Gson().toJson(map), adId, 60000));
                            // rid is always empty and pos is 0.
                            reportVideoEvent("view", "ttad", ImmutableMap.of("key", Strings.nullToEmpty(adId), "src", Strings.nullToEmpty(adId), "rid", Strings.nullToEmpty(""), "pos", "0", "duration", Long.toString(60000L)));
                        }catch (Exception e){}
                    }

                    @Override
                    public void onDPAdClicked(Map<String, Object> map) {

                    }

                    @Override
                    public void onDPAdPlayPause(Map<String, Object> map) {
                        try {
                            // Wrapped in try so a map without ad_id is skipped without posting.
                            String adId = map.get("ad_id").toString();
                            EventBus.getDefault().post(new Tag(adId));
                        }catch (Exception e){}
                    }

                    @Override
                    public void onDPAdPlayContinue(Map<String, Object> map) {
                        try {
                            String adId = map.get("ad_id").toString();
                            EventBus.getDefault().post(new Title(adId));
                        }catch (Exception e){}
                    }

                    @Override
                    public void onDPAdPlayComplete(Map<String, Object> map) {

                    }

                    @Override
                    public void onDPAdShow(Map<String, Object> map) {
                        reportVideoEvent("onDPAdShow", "ttad", toStringMap(map));
                    }
                }));
        this.dpWidget = dpWidget;
        attachWidget();
    }

    /**
     * Generic so callers can assign the result without a cast; usable only after rootView has been
     * inflated.
     */
    public final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public final void reportVideoEvent(String group, String a, Map<String, String> ext) {
        // Ad reports go out under the TTVideoView tag, while the draw listener reports directly
        // under TTVideoFragment.
        Reporter.report("TTVideoView", "", 0L, 0L, group, a, ext);
    }

    public final void attachWidget() {
        // Does nothing until both the widget and the inflated view exist.
        if(dpWidget!=null && rootView!=null) {
            getChildFragmentManager().beginTransaction().replace(R.id.container, dpWidget.getFragment()).commitAllowingStateLoss();
            // The invite icon is loaded from its URL and shown only when the model exists, is
            // enabled and has a non-empty icon; in every other case the view is hidden.
            if (AppServer.getConfig(getContext()).homePageInviteModel != null && AppServer.getConfig(getContext()).homePageInviteModel.enable && !TextUtils.isEmpty(AppServer.getConfig(getContext()).homePageInviteModel.icon)) {
                inviteAnimView.setAnimationFromUrl(AppServer.getConfig(getContext()).homePageInviteModel.icon);
                inviteAnimView.setVisibility(View.VISIBLE);
            } else {
                inviteAnimView.setVisibility(View.GONE);
            }
        }
    }

    public MessageHandler handler;

    @Override
    public void onLogin(LoginState event) {
        // After login the cover view is refreshed and a Record with empty ids and 60000 is posted.
        super.onLogin(event);
        coverView.refresh();
        EventBus.getDefault().post(new Record("", "ttvideo", "", "", 60000));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginState event) {
        // Only logged-in states reach onLoginChanged, an empty hook here.
        if(event.isLoggedIn()) onLoginChanged();
    }

    public void onLoginChanged() {}

    @Override
    public void onDestroyView() {
        pendingRunnable = null;
        // Passing null removes every pending callback and message, so nothing queued runs after
        // the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // There is nothing to forward until loadWidget has built the widget.
        if(dpWidget!=null && dpWidget.getFragment()!=null)
            dpWidget.getFragment().onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseByAd(PageLink e) {
        onPauseAd();
    }

    public void onPauseAd() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeFromAd(RetryPolicy e) {
        onResumeAd();
    }

    public void onResumeAd() {

    }

    @Override
    public void onResume() {
        // This work runs before super.onResume and only while the fragment is shown.
        if(!isHidden()) {
            onResumeAd();
            EventBus.getDefault().post(new Record("", "ttvideo", "", "", 60000));
            if(dpWidget!=null && dpWidget.getFragment()!=null)
                dpWidget.getFragment().onResume();
            coverView.refresh();
        }
        super.onResume();
        showStatusBar();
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
    public Payload createPayload() {
        return new Payload();
    }

    @Override
    public void handleData(Object payload, Object data, Object pendingObject) {
        // Any delivered data only refreshes the cover view; all three arguments are ignored.
        coverView.refresh();
    }

    public static class MessageHandler extends Handler {
    }

    @Override
    public void refresh() {
        // Returns before touching the cover view when the widget has not been built yet.
        if(dpWidget==null) return;
        dpWidget.refresh();
        coverView.refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes the visibility hint on to the widget's fragment once it exists.
        if(dpWidget!=null && dpWidget.getFragment()!=null)
            dpWidget.getFragment().setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwarded in both directions; only becoming visible also resets the status bar,
        // refreshes the cover view and posts a Record.
        if(dpWidget!=null && dpWidget.getFragment()!=null)
            dpWidget.getFragment().onHiddenChanged(hidden);
        if(!hidden) {
            showStatusBar();
            coverView.refresh();
            EventBus.getDefault().post(new Record("", "ttvideo", "", "", 60000));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onInited(UserProfile event) {
        // The sticky event is removed once delivered so it is not handed out again; without
        // rootView the load is left to onCreateView's own call.
        EventBus.getDefault().removeStickyEvent(event);
        if(rootView!=null)
            loadWidget();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInited(ResultCode event) {
        // Calls loadWidget without checking rootView; if the view is missing, attachWidget skips
        // the attach.
        loadWidget();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEggMessage(ErrorCode errorCode) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayMessage(Record event) {
    }

}
