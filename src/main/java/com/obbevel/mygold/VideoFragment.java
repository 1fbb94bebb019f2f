/*
 * Hosts a full-screen video feed view and wires the screen's other controls around it: a coin
 * button, an easter-egg animation that claims a reward over the network, a back button and a swipe
 * hint. Lifecycle callbacks and event-bus messages pause, resume, hide or refresh the feed through
 * videoMainView, and they restore the window's non-fullscreen flags whenever the fragment becomes
 * visible. createPayload stores the feed's source, user id, list, position and search text in a
 * map, and handleData reads the same keys back to rebuild the feed. Record messages drive the
 * swipe hint, which is scheduled only while a stored flag is still 0 and is cancelled when the
 * video id changes.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import app.AppConfig;
import app.common.core.RewardPopup;
import app.event.ErrorCode;
import app.event.LoginState;
import app.event.PageLink;
import app.event.Record;
import app.event.RetryPolicy;
import app.event.SessionOptions;
import app.event.ValueHolder;
import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.StatusBarUtils;

import ui.click.ClickCallback;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class VideoFragment extends BaseFragment implements Refreshable {
    /**
     * Uses Handler's no-argument constructor, so it binds to the looper of the thread that creates
     * it; onCreateView creates it on the main thread, so the delayed guide runs there.
     */
    public static class UiHandler extends Handler {
    }

    //用于延迟显示滑动指引
    public UiHandler handler;

    public View headStatusbarView;
    /**
     * Kept separately from the view so that a value set before onCreateView is applied once the
     * view exists.
     */
    public boolean headStatusVisible = false;

    public NativeVideoMainView videoMainView;
    public View goldsView;
    public TextView noteView;

    /**
     * Taken from the note of each Record message, and compared with the next message's note to
     * tell whether the video changed.
     */
    public String currentVideoId;//当前视频id

    /**
     * Non-null only while the swipe-guide display is waiting on handler; cleared when it is
     * cancelled or the view is destroyed.
     */
    public Runnable pendingGuideRunnable;

    public View touchUpView;//指引用户上下滑动切换视频

    public LottieAnimationView easterEggView;

    //向接口请求视频彩蛋奖励
    public final void fetchEggReward() {
        //获取奖励
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).reportEggReward().enqueue(new ApiCallback<ReadTimerBackend.EggRewardResponse>(getActivity()) {
            @Override
            public void onResponse(Call<ReadTimerBackend.EggRewardResponse> call, Response<ReadTimerBackend.EggRewardResponse> response) {
                // A reward is shown only when the request succeeds, has a body, and grants a
                // non-zero amount; a zero amount or a failure shows nothing.
                if (response.isSuccessful() && response.body() != null && response.body().amount != 0) {
                    // onDestroyView sets easterEggView to null, so a reply that arrives after the
                    // view is gone skips the popup instead of anchoring it to a dead view.
                    if (easterEggView != null) {
                        //显示获得的金币数
                        RewardPopup.show(getActivity(), response.body().amount + "", easterEggView, R.drawable.bonus_icon_small);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReadTimerBackend.EggRewardResponse> call, Throwable error) {
            }
        });
    }

    //显示指引用户上下滑动的view
    private void showTouchUpGuide() {
        touchUpView.animate().alpha(1).setDuration(200).start();
    }

    //退出全屏
    public void restoreWindowFlags() {
        // The window is left alone while hidden, because another screen may own the window flags
        // then.
        if (isHidden()) {
            return;
        }

        StatusBarUtils.setLightMode(getActivity(), false);
        final Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void postVideoEvent() {
        // Uses the current video id for both id fields of the Record.
        EventBus.getDefault().post(new Record(getActivity().getClass().getName(), "video", currentVideoId, currentVideoId, 21000));
    }

    public void setHeadStatusVisible(boolean visible) {
        // The flag is stored even when the view is null, and onCreateView applies it later.
        headStatusVisible = visible;
        if (headStatusbarView != null) {
            headStatusbarView.setVisibility(headStatusVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void handleData(Object data, Object data2, Object data3) {
        if (videoMainView == null) {
            return;
        }
        // A null map means there is no saved state. In that case the feed falls back to
        // recommendations.
        Map<String, Object> p = (Map<String, Object>) data;
        if (p != null) {
            Integer source = (Integer) p.get("source");

            // Sources 0 to 3 set the source and then fall through to resetFeeds. Source 4 uses
            // replaceFeeds instead. For example, a map with source 1, uid "u" and pos 3 calls
            // setSourceUserLikes("u") and then resetFeeds(list, 3).
            if (source == 0) {
                videoMainView.setSourceUserVideos((String) p.get("uid"));
            } else if (source == 1) {
                videoMainView.setSourceUserLikes((String) p.get("uid"));
            } else if (source == 2) {
                videoMainView.setRecommendSource();
            } else if (source == 3) {
                videoMainView.setSourceSearch((String) p.get("uid"), (String) p.get("search"));
            } else if (source == 4) {
                videoMainView.setSourceFollowing((String) p.get("uid"));
                videoMainView.replaceFeeds((List) p.get("list"), (Integer) p.get("pos"));
            }
            if (source != 4) {
                videoMainView.resetFeeds((List) p.get("list"), (Integer) p.get("pos"));
            }
        } else {
            // The feed is refreshed only when it is not already on recommendations, so a feed that
            // is already recommending keeps its current list.
            if (!videoMainView.isRecommendSource()) {
                videoMainView.setRecommendSource();
                videoMainView.refreshFeeds();
            }
        }
    }

    @Override
    public Payload createPayload() {
        Payload p = new Payload();

        // Before the view exists there is no feed to capture, so an empty payload is returned.
        if (videoMainView == null) {
            return p;
        }

        // The keys match what handleData reads back. ImmutableMap.of throws on null values, so
        // every value here must be non-null.
        p.first = ImmutableMap.of(
                "source", videoMainView.getVideoSource(),
                "uid", videoMainView.getSourceUid(),
                "list", videoMainView.getVideos(),
                "pos", videoMainView.getCurrentVideoPos(),
                "search", Strings.nullToEmpty(videoMainView.searchKeyword));

        return p;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        headStatusbarView = view.findViewById(R.id.head_statusbar);
        // Applies any visibility set through setHeadStatusVisible before the view was created.
        headStatusbarView.setVisibility(headStatusVisible ? View.VISIBLE : View.INVISIBLE);

        videoMainView = view.findViewById(R.id.videoMainView);
        noteView = view.findViewById(R.id.note2);

        goldsView = view.findViewById(R.id.golds);
        AppConfig.testMode.booleanValue();

        // Created here instead of at field declaration, so each new view gets a handler, and
        // onDestroyView clears the old one's callbacks.
        handler = new UiHandler();

        touchUpView = view.findViewById(R.id.touch_up);
        touchUpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first press fades the hint out. Returning false leaves the touch
                // unconsumed by this listener, so the gesture can carry on to the feed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.animate().alpha(0).setDuration(200).start();
                }
                return false;
            }
        });

        //点击赚金币，展示提现
        goldsView.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                // Logged-out users get a login request event instead of the withdraw screen.
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                    return;
                }
                EventBus.getDefault().post(new ValueHolder("withdraw"));
            }
        });

        easterEggView = view.findViewById(R.id.easter_egg);
        easterEggView.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View view) {
                //向服务器请求彩蛋奖励
                VideoFragment.this.fetchEggReward();
                // Hidden right after the request, so the same egg cannot be tapped again.
                // onShowEggMessage shows it again only while it is not visible.
                easterEggView.setVisibility(View.INVISIBLE);
            }
        });

        View backButton = view.findViewById(R.id.img_back2);
        backButton.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                // Both branches call notifyClose.
                if (AppServer.isDuoduoVersion()) {
                    notifyClose();
                } else {
                    notifyClose();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        if (videoMainView != null) {
            // The feed view is released before the parent tears down the view hierarchy.
            videoMainView.release();
        }
        pendingGuideRunnable = null;
        // A null token removes every pending callback and message, including a guide runnable that
        // is still waiting.
        handler.removeCallbacksAndMessages(null);
        easterEggView = null;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (videoMainView != null) {
                videoMainView.setFullScreenVisible(false);
            }
        } else {
            if (videoMainView != null) {
                // isHidden already reflects the new state here, so playback resumes only while the
                // fragment is shown.
                if (!isHidden()) {
                    videoMainView.resumeFullScreenVideo();
                }
            }
            // Called after resuming. It has no effect if the fragment has become hidden again.
            restoreWindowFlags();
        }
    }

    //登录成功后上报当前视频事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginState event) {
        if (event.isLoggedIn()) {
            postVideoEvent();
        }
    }

    @Override
    public void onPause() {
        if (videoMainView != null) {
            // Stops playback on pause but leaves the full-screen view in place; onStop is the step
            // that hides it.
            videoMainView.setFullScreenPlaying(false);
        }
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseByAd(PageLink event) {
        if (videoMainView != null) {
            videoMainView.setFullScreenPlaying(false);
        }
    }

    @Override
    public void onResume() {
        if (videoMainView != null) {
            // A hidden fragment still receives onResume, so the isHidden check keeps a hidden feed
            // from playing.
            if (!isHidden()) {
                videoMainView.resumeFullScreenVideo();
            }
        }
        super.onResume();
        // Runs after super.onResume, so the window flags are cleared once the fragment is resumed.
        restoreWindowFlags();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeFromAd(RetryPolicy event) {
        if (videoMainView != null) {
            videoMainView.resumeFullScreenVideo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEggMessage(ErrorCode event) {
        // The show event is reported on every message, even when the egg is already visible.
        report("show","showEgg",null);
        if (easterEggView != null && easterEggView.getVisibility() != View.VISIBLE) {
            // A repeat count of 1 plays the animation once more after its first run.
            easterEggView.setRepeatCount(1);
            easterEggView.setVisibility(View.VISIBLE);
            easterEggView.playAnimation();
        }
    }

    @Override
    public void onStart() {
        if (videoMainView != null) {
            if (!isHidden()) {
                // In the Duoduo version, onStart neither refreshes nor resumes the feed.
                if (!AppServer.isDuoduoVersion()) {
                    videoMainView.refreshOrResume();
                }
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (videoMainView != null) {
            videoMainView.setFullScreenVisible(false);
        }
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayMessage(Record event) {
        // The multi-process default store holds the flag. Setting it to 1 and committing at once
        // means the guide is scheduled only once, as long as the flag stays set.
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("touch_up_guide_showed", 0) == 0) {
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                    .putInt("touch_up_guide_showed", 1)
                    .commit();
            if (!AppServer.isDuoduoVersion()) {
                pendingGuideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showTouchUpGuide();
                    }
                };
                // The message's count is used as the delay in milliseconds.
                handler.postDelayed(pendingGuideRunnable, event.count);
            }
        }

        if (pendingGuideRunnable != null) {
            // Cancels a waiting guide only when a known video id changes. On the first message
            // currentVideoId is still null, so the guide just scheduled survives. For example,
            // after notes "a" then "b", the guide posted with "a" is removed.
            if (!Strings.isNullOrEmpty(currentVideoId) && !currentVideoId.equals(event.note)) {
                handler.removeCallbacks(pendingGuideRunnable);
                pendingGuideRunnable = null;
            }
        }
        // A repeated note for the same video changes nothing.
        if (!Strings.isNullOrEmpty(currentVideoId) && currentVideoId.equals(event.note)) {
            return;
        }

        currentVideoId = event.note;
    }

    @Override
    public void refresh() {
        if (videoMainView != null) {
            // Used by the Refreshable interface. It reloads whatever source the feed currently
            // has.
            videoMainView.refreshFeeds();
        }
    }
}
