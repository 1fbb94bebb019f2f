/*
 * Hosts a short-drama tube page from the ad SDK inside this fragment's container and connects its
 * callbacks to the rest of the app. When an episode needs unlocking, the SDK's reward callback is
 * stored and an UnlockDramaReq is posted on EventBus, and a later DramaUnlockMessage completes
 * that callback and supplies ad preload settings. While a video plays, a one-second poll counts
 * elapsed seconds and fires a reward-ad preload or an interstitial once the remaining time falls
 * within the configured lead. Page, video and lifecycle events are reported, forwarded to the
 * embedded fragment, or posted as Record, Tag and Title events. A floating cover view is moved
 * onto the window of each resumed episode-detail activity.
 */
package com.obbevel.mygold.drama;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsTubePage;
import com.kwad.sdk.api.proxy.app.BaseFragmentActivity;
import com.kwad.sdk.api.tube.KSTubeChannelData;
import com.kwad.sdk.api.tube.KSTubeParam;
import com.sigmob.sdk.R;
import com.obbevel.mygold.RewardMainCoverView;
import com.obbevel.mygold.message.DramaUnlockMessage;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.Reporter;

import app.util2.Refreshable;
import app.util2.StatusBarUtils;
import app.ad.InterstitialAdManager;
import app.ad.RewardAdManager;
import app.event.Tag;
import app.event.Record;
import app.event.Title;
import app.event.LoginState;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KsDramaFragment extends BaseFragment implements Refreshable, Application.ActivityLifecycleCallbacks {
    /**
     * Created with the no-argument constructor in onCreateView, so it binds to the looper of the
     * thread that builds the view and its polls run there.
     */
    public static class PollHandler extends Handler {
    }

    public View rootView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public KsTubePage tubePage;
    public RewardMainCoverView mainCoverView;
    /**
     * Not part of the inflated layout; onActivityResumed moves it between episode-detail activity
     * windows.
     */
    public RewardMainCoverView floatingCoverView;
    /**
     * Every poll tick goes through this handler, so removeCallbacksAndMessages(null) stops polling
     * entirely.
     */
    public Handler handler;
    public Runnable pollRunnable;

    public void updateStatusBar() {
        // A hidden fragment leaves the status bar alone so it does not override whatever screen is
        // showing.
        if (this.isHidden()) {
            return;
        }

        StatusBarUtils.setLightMode(getActivity(), true);
    }

    public final <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public final void initTubePage() {
        // The scene uses a fixed numeric id; the page allows one free episode, unlocks one episode
        // per reward, and turns off the SDK's own unlock tip dialog and title bar.
        KsScene mScene = new KsScene.Builder(5513000520L).build();
        tubePage = KsAdSDK.getLoadManager().loadTubePage(mScene, KSTubeParam.obtain()
            .setFreeEpisodeCount(1)
            .setDisableUnLockTipDialog(true)
            .setShowTitleBar(false)
            .setUnlockEpisodeCount(1));

        tubePage.setPageInteractListener(new KsTubePage.InteractListener() {
            @Override
            public void showAdIfNeeded(Activity curActivity, KsContentPage.ContentItem contentItem,
                                       KsTubePage.RewardCallback rewardCallback) {
                // Kept until the unlock message arrives, see onMessageEvent(DramaUnlockMessage)
                KsDramaFragment.this.rewardCallback = rewardCallback;
                // Concatenating with an empty string turns the numeric id and episode number into
                // text; a null name or cover URL becomes the text "null" rather than failing.
                ReadTimerBackend.UnlockDramaReq req = new ReadTimerBackend.UnlockDramaReq();
                req.dramaId = "" + contentItem.tubeData.getTubeId();
                req.dramaPos = "" + contentItem.tubeData.getEpisodeNumber();
                req.name = "" + contentItem.tubeData.getTubeName();
                req.image = "" + contentItem.tubeData.getCoverUrl();
                req.dramaSrc = "ks";
                EventBus.getDefault().post(req);
            }

            @Override
            public boolean isNeedBlock(KsContentPage.ContentItem item) {
                // No item is ever blocked.
                return false;
            }

            @Override
            public void onTubeChannelClick(KSTubeChannelData tubeChannelData) {
            }
        });
        tubePage.setPageListener(new KsContentPage.PageListener() {
            @Override
            public void onPageEnter(KsContentPage.ContentItem contentItem) {
                // A null id becomes empty, so an item with no id at position 3 gets the key ":3";
                // pause and resume build the same key, so Record, Tag and Title events for one
                // item match.
                String key = Strings.nullToEmpty(contentItem.id) + ":" + contentItem.position;
                // The duration is cast from long to int before it goes into the Record.
                EventBus.getDefault().post(new Record("", "video", key, key, (int)contentItem.videoDuration));

                // Only key and src carry the item; rid is empty, pos is "0" and duration is the
                // fixed "60000" whatever the item's length.
                report("view", "ksdrama", ImmutableMap.of(
                        "key", Strings.nullToEmpty(contentItem.id) + ":" + contentItem.position,
                        "src", Strings.nullToEmpty(contentItem.id) + ":" + contentItem.position,
                        "rid", Strings.nullToEmpty(""),
                        "pos", "0",
                        "duration", Long.toString(60000L)));
            }

            @Override
            public void onPageLeave(KsContentPage.ContentItem contentItem) {
                // The whole item is serialized with Gson under "data" alongside its type, key and
                // duration.
                report("stopplay", "ksdrama", ImmutableMap.of(
                        "type", "" + contentItem.materialType,
                        "pos", Strings.nullToEmpty(contentItem.id) + ":" + contentItem.position,
                        "duration", "" + contentItem.videoDuration,
                        "data", new Gson().toJson(contentItem)));
            }

            @Override
            public void onPagePause(KsContentPage.ContentItem contentItem) {
                String key = Strings.nullToEmpty(contentItem.id) + ":" + contentItem.position;
                // Pausing posts a Tag with the item key before reporting.
                EventBus.getDefault().post(new Tag(key));
                report("pause", "ksdrama", ImmutableMap.of(
                        "type", "" + contentItem.materialType,
                        "pos", Strings.nullToEmpty(contentItem.id) + ":" + contentItem.position,
                        "duration", "" + contentItem.videoDuration,
                        "data", new Gson().toJson(contentItem)));
            }

            @Override
            public void onPageResume(KsContentPage.ContentItem contentItem) {
                String key = Strings.nullToEmpty(contentItem.id) + ":" + contentItem.position;
                // Resuming posts a Title with the item key before reporting.
                EventBus.getDefault().post(new Title(key));

                report("resume", "ksdrama", ImmutableMap.of(
                        "type", "" + contentItem.materialType,
                        "pos", Strings.nullToEmpty(contentItem.id) + ":" + contentItem.position,
                        "duration", "" + contentItem.videoDuration,
                        "data", new Gson().toJson(contentItem)));
            }
        });
        tubePage.setVideoListener(new KsContentPage.VideoListener() {
            @Override
            public void onVideoPlayCompleted(KsContentPage.ContentItem contentItem) {
                report("onVideoPlayCompleted", "ksdrama", ImmutableMap.of("item", new Gson().toJson(contentItem)));
            }

            @Override
            public void onVideoPlayError(KsContentPage.ContentItem contentItem, int what, int extra) {
                report("onVideoPlayError", "ksdrama", ImmutableMap.of("item", new Gson().toJson(contentItem), "what", "" + what, "extra", "" + extra));
            }

            @Override
            public void onVideoPlayPaused(KsContentPage.ContentItem contentItem) {
                report("onVideoPlayPaused", "ksdrama", ImmutableMap.of("item", new Gson().toJson(contentItem)));
                // Clearing pending callbacks freezes elapsedSeconds while paused; resume continues
                // counting from the same value.
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onVideoPlayResume(KsContentPage.ContentItem contentItem) {
                report("onVideoPlayResume", "ksdrama", ImmutableMap.of("item", new Gson().toJson(contentItem)));

                // Restarts polling one second later without resetting the counter or the preload
                // flag.
                handler.postDelayed(pollRunnable, 1000L);
            }

            @Override
            public void onVideoPlayStart(KsContentPage.ContentItem contentItem) {
                try {
                    // Clears any poll left over from the previous video before the counters are
                    // reset for this one.
                    handler.removeCallbacksAndMessages(null);
                    elapsedSeconds = 0;
                    preloadTriggered = false;
                    // Compared in pollProgress against elapsed poll ticks, so the preload fires in
                    // the same unit the SDK reports for duration.
                    videoDuration = (int)contentItem.videoDuration;

                    handler.postDelayed(pollRunnable, 1000L);
                    // Failures here are swallowed so the onVideoPlayStart report below still runs.
                    KsDramaFragment.this.report("view", "drama", ImmutableMap.of("item", new Gson().toJson(contentItem)));
                } catch (Exception e) {

                }

                report("onVideoPlayStart", "ksdrama", ImmutableMap.of("item", new Gson().toJson(contentItem)));
            }
        });

        // 将fragment添加到自己界面
        attachTubeFragment();
    }

    public boolean viewCreated = false;
    public boolean initialized = false;

    /**
     * Set at each video start and read by pollProgress.
     */
    public int videoDuration = 0;
    public int elapsedSeconds = 0;
    /**
     * Makes the preload fire at most once per video; only onVideoPlayStart clears it.
     */
    public boolean preloadTriggered = false;

    // Runs once per second while a video plays; triggers the ad preload shortly before the end
    public final void pollProgress() {
        // Reposting first keeps the one-second loop going until the handler is cleared by pause, a
        // new start, onStop or onDestroyView.
        handler.postDelayed(pollRunnable, 1000L);

        ++elapsedSeconds;

        // Requires a positive lead, no earlier trigger for this video and a non-empty ad code, all
        // of which come from the last DramaUnlockMessage.
        if (preloadTadv > 0 && !preloadTriggered && !Strings.isNullOrEmpty(preloadAd)) {
            // With a lead of 5 and a duration of 60, this becomes true on the tick where
            // elapsedSeconds reaches 55.
            if (elapsedSeconds + preloadTadv >= videoDuration) {
                preloadTriggered = true;
                // Type 0 only preloads a reward ad; any other value shows an interstitial right
                // away.
                if (preloadAdType == 0) {
                    RewardAdManager.preloadCode(getActivity(), preloadAd);
                } else {
                    InterstitialAdManager.show(getActivity(), preloadAd);
                }
            }
        }
    }

    public final void report(String action, String category, Map<String, String> params) {
        // Every report is sent under the "TsDramaFragment" name with an empty string and two zero
        // longs before the action.
        Reporter.report("TsDramaFragment", "", 0L, 0L, action, category, params);
    }

    public final void attachTubeFragment() {
        if (tubePage == null) {
            return;
        }

        // 将fragment添加到自己界面
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, tubePage.getFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void handleData(Object data, Object data2, Object data3) {
        // The three arguments are ignored; it only refreshes the cover view.
        mainCoverView.refresh();
    }

    public String preloadAd;
    /**
     * Both values stay 0 and preloadAd stays null until the first DramaUnlockMessage, so no
     * preload happens before that; afterwards they persist across videos.
     */
    public int preloadTadv = 0;
    public int preloadAdType = 0;

    /**
     * Runs on the main thread; the preload settings are replaced on every message, even when no
     * reward is pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DramaUnlockMessage message) {
        preloadAd = message.preloadAd;
        preloadTadv = message.preloadTADV;
        preloadAdType = message.preloadAdType;

        // Clearing the callback after use means a duplicate unlock message cannot grant the reward
        // twice.
        if (rewardCallback != null) {
            rewardCallback.onRewardArrived();
            rewardCallback = null;
        }
    }

    public KsTubePage.RewardCallback rewardCallback;

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Only the SDK's episode-detail activity receives the floating cover.
        if (activity instanceof BaseFragmentActivity.EpisodeDetailActivity) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            ViewGroup parentView = (ViewGroup) floatingCoverView.getParent();
            // The parent check skips work when the same activity resumes again; when a new one
            // resumes, the view is first removed from its old parent, since a view can have only
            // one parent.
            if (parentView != decorView) {
                if (parentView != null) {
                    parentView.removeView(floatingCoverView);
                }
                // Added full-size on top of the activity's decor view, then bound to that activity
                // and refreshed.
                decorView.addView(floatingCoverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                floatingCoverView.setActivity(activity);
                floatingCoverView.refresh();
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.obbevel.jinmiao.R.layout.fragment_ks_drama, container, false);
        // The handler and pollRunnable must exist before initTubePage, because the SDK's video
        // callbacks use them.
        handler = new PollHandler();
        pollRunnable = this::pollProgress;
        mainCoverView = findView(com.obbevel.jinmiao.R.id.cover);
        swipeRefreshLayout = findView(com.obbevel.jinmiao.R.id.swipeLayout);

        initTubePage();
        setKeepAlive(true);
        viewCreated = true;

        // Created before the lifecycle callbacks are registered, since onActivityResumed uses it.
        floatingCoverView = new RewardMainCoverView(getContext());
        // Registered on the application and unregistered only in onDestroy, so it lives across
        // view recreation.
        com.obbevel.mygold.Application.get().registerActivityLifecycleCallbacks(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.obbevel.mygold.Application.get().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onDestroyView() {
        pendingRunnable = null;
        // Stops polling so pollProgress does not run after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public Runnable pendingRunnable;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (tubePage != null && tubePage.getFragment() != null) {
            // The child SDK fragment is told directly when this fragment is shown or hidden.
            tubePage.getFragment().onHiddenChanged(hidden);
        }
        if (!hidden) {
            this.updateStatusBar();
            mainCoverView.refresh();

            // Becoming visible refreshes the status bar and cover, then posts a "ksdrama" Record
            // with a 60000 value.
            EventBus.getDefault().post(new Record("", "ksdrama", "", "", 60000));
        }
    }

    public void onForeground() {
    }

    public void onLoggedIn() {
    }

    @Override
    public void onLogin(LoginState loginState) {
        super.onLogin(loginState);
        mainCoverView.refresh();

        EventBus.getDefault().post(new Record("", "ksdrama", "", "", 60000));
    }

    @Override
    public void onPause() {
        super.onPause();

        if (tubePage != null && tubePage.getFragment() != null) {
            tubePage.getFragment().onPause();
        }
    }

    // 当fragment从后台返回前台时回调
    @Override
    public void onResume() {
        // The child SDK fragment is resumed and the Record posted only while this fragment is
        // visible, before super.onResume.
        if (!this.isHidden()) {
            this.onForeground();
            EventBus.getDefault().post(new Record("", "ksdrama", "", "", 60000));

            if (tubePage != null && tubePage.getFragment() != null) {
                tubePage.getFragment().onResume();
            }
            mainCoverView.refresh();
        }
        super.onResume();
        this.updateStatusBar();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
        // Polling stops when the fragment stops and resumes only on the SDK's next resume or start
        // callback.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public BaseFragment.Payload createPayload() {
        return new BaseFragment.Payload();
    }

    @Override
    public void refresh() {
        // Nothing is refreshed until the tube page has been loaded.
        if (tubePage == null) {
            return;
        }
        mainCoverView.refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (tubePage != null && tubePage.getFragment() != null) {
            // The visibility hint is passed on to the embedded SDK fragment.
            tubePage.getFragment().setUserVisibleHint(isVisibleToUser);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginState loginState) {
        // Only logged-in states reach onLoggedIn; logged-out states are ignored.
        if (loginState.isLoggedIn()) {
            onLoggedIn();
        }
    }

}
