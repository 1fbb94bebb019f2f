/*
 * A draggable timer badge that follows the foreground activity, spins a progress ring while
 * content is read or played, and syncs its reward state with a backend. Video play events and
 * direct calls enter startReadingPage, which moves the view onto the target activity (or remembers
 * it in pendingPage for the lifecycle callback) and sends a read request whose reply sets
 * visibility, cycle and reward flags. The superclass's listener callbacks drive the rest: a
 * finished round is reported and fed through applyState, and a click while rewardReady runs
 * claimReward, which may open a red-packet dialog before spinning again. The fields state,
 * rewardReady, attachedActivity and videoKey are shared by all of these paths, and each request
 * sends the last stored state back to the server.
 */
package com.obbevel.mygold.timer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.mygold.Application;
import com.obbevel.mygold.chat.RedpackDialog;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.service.ReadTimerState;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.mmkv.MMKV;

import app.util2.ActivityUtils;
import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.EventBusHelper;
import app.AppConfig;
import app.net.RewardHelper;
import app.event.HideEvent;
import app.event.PageLink;
import app.event.PageState;
import app.event.RetryPolicy;
import app.event.SessionOptions;
import app.event.Tag;
import app.event.Record;
import app.event.Title;
import app.timer.ReadTimerListener;
import app.widget.TipPopup;

import java.io.IOException;



import org.greenrobot.eventbus.ThreadMode;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Passes itself to setListener during construction, so the ReadTimerListener callbacks below
 * arrive on this instance.
 */
public class ReadTimerViewV2 extends MoveableTimerView implements ReadTimerListener {
    public Application application;
    /**
     * Reading identifier sent with every request; only updated by startReadingPage once an
     * activity is attached.
     */
    public String readingPage = "";
    /**
     * True while a reward can be claimed; it limits the vibration to the moment the reward becomes
     * ready and decides what a click does.
     */
    public boolean rewardReady = false;
    public String pageType = "";
    public String videoKey;// 当前播放视频的标识，用于判断暂停消息是否属于自己

    /**
     * Holds an activity class name; onActivityResumed compares it with getClass().getName() and
     * moves the timer when they match.
     */
    public String pendingPage;//待切换到的页面
    public Activity attachedActivity;// 计时器当前附加到的Activity
    public Activity resumedActivity;// 当前已经进入前台的页面
    /**
     * Last server reply, sent back with each request; report and claim failures set it to null.
     */
    public ReadTimerState state;

    public ReadTimerViewV2(Application application) {
        super(application);
        registerLifecycle(application);
    }

    /**
     * Can return null before the first attachToActivity; the ApiCallback instances are built with
     * this value.
     */
    private Activity getActivity() {
        return attachedActivity;
    }

    /**
     * Reads a multi-process MMKV flag; when it is set, resumed activities are only recorded and
     * Title events are ignored.
     */
    public final boolean isRecommendDisabled() {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("disable_recommend", false);
    }

    /**
     * A null state skips every UI step but is still stored, which clears the previous state.
     * Example: status 1, cycle 30000, pos -1 leads to setCycle(30000), startRotate,
     * showNormalState and rewardReady false.
     */
    public final void applyState(ReadTimerState state) {
        if (state != null) {
            // The open tip is dismissed first so the amount display is not covered by an older
            // popup.
            if (state.amount != 0) {
                if (tipPopup != null) {
                    tipPopup.dismiss();
                    tipPopup = null;
                }
                showAmount(state.amount);
            }
            // Status 0 locks the ring at 0 and hides the view; status 2 with ver 2 only stops
            // rotation; any other status restarts the ring when cycle is nonzero, from the default
            // start when pos is negative and from pos otherwise.
            if (state.status == 0) {
                stopRotate();// 停止转圈
                setProcess(0);// 0度，锁住
                setVisibility(View.INVISIBLE);
            } else if (state.status == 2 && state.ver == 2) {
                stopRotate();// 停止转圈
            } else {
                if (state.cycle != 0) {
                    if (state.pos < 0) {
                        setCycle(state.cycle);
                    } else {
                        setCycleAt(state.cycle, state.pos);
                    }
                    startRotate();
                }
            }
            // The note text is set for every status, including the hidden status 0.
            setText(state.note);

            if (state.status == 1) {
                showNormalState();
                rewardReady = false;
            } else if (state.status == 2) {
                setVersion(state.ver);
                showRewardState();
                // The pattern waits 0 ms, vibrates 200 ms, pauses 100 ms and vibrates 200 ms, with
                // -1 meaning no repeat; because of the flag it fires only when the state moves
                // from not ready to ready.
                if (!rewardReady) {// 原来没有可领取的，现在有了，振动
                    if (AppServer.getConfig(getContext()).vibrate) {
                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(new long[]{0L, 200L, 100L, 200L}, -1);
                    }
                }
                setProcess(0);// 0度，锁住
                rewardReady = true;
            }
            if (!Strings.isNullOrEmpty(state.message)) {
                showTip(state.message);
            }
            // Posted for every non-null state, whatever its status.
            EventBus.getDefault().post(new PageState());
        }
        this.state = state;
    }

    public final void registerLifecycle(Application application) {
        EventBusHelper.register(this);
        this.application = application;
        application.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Recorded before the recommend check so startReadingPage can still find the
                // foreground activity when recommendations are disabled.
                resumedActivity = activity;

                if (isRecommendDisabled()) {
                    return;
                }

                if (pendingPage != null) {
                    if (activity.getClass().getName().equals(pendingPage)) {
                        pendingPage = null;// 页面已经打开了
                        // The view is removed from its old parent before attaching, because an
                        // Android View that already has a parent cannot be added to another one.
                        ViewGroup parent = (ViewGroup) getParent();
                        if (parent != null) {
                            parent.removeView(ReadTimerViewV2.this);// 移除原来的计时器
                        }
                        attachToActivity(activity, (ViewGroup) activity.getWindow().getDecorView());// 按新页面的显示
                    }
                }
                // Rotation resumes only for the activity the timer sits on and only while it is
                // visible; pause and stop both halt it.
                if (attachedActivity == activity) {
                    if (getVisibility() == View.VISIBLE) {
                        resumeRotate();// 回来了开始转计时器
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (attachedActivity == activity) {
                    stopRotate();// 自己的页面暂停了，停止转圈
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (attachedActivity == activity) {
                    stopRotate();// 自己的页面停止了，停止转圈
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only a popup that belongs to the destroyed activity is dismissed and cleared;
                // popups on other activities stay.
                if (tipPopup != null) {
                    if (tipPopup.activity == activity) {
                        tipPopup.dismiss();
                        tipPopup = null;
                    }
                }
            }
        });
        setListener(this);
    }

    @Override
    public void attachToActivity(Activity activity, ViewGroup container) {
        // Stored before the superclass call so getActivity already returns the new activity during
        // and after the attach.
        attachedActivity = activity;
        super.attachToActivity(activity, container);
    }

    public void startReadingPage(String pageUrl, String pageType, String reading, int pausePos) {
        Logger.d("onNewPage %s, %s, %d", pageUrl, reading, pausePos);
        // Pause positions are capped, e.g. 90000 becomes 60000 while 21000 is kept.
        if (pausePos > 60000) {
            pausePos = 60000;
        }
        setType(pageType);

        // 目标页面已在前台时，把计时器移到该页面上
        if (resumedActivity != null) {
            // An empty url or one equal to the resumed activity's class name moves the timer
            // there, but only when that activity is still alive and not already the attached one.
            if (Strings.isNullOrEmpty(pageUrl) || resumedActivity.getClass().getName().equals(pageUrl)) {// 没有指定页面或者就是当前页面
                if (!resumedActivity.isDestroyed() && !resumedActivity.isFinishing()) {
                    if (attachedActivity != resumedActivity) {// 不是原来的页面
                        ViewGroup parent = (ViewGroup) getParent();
                        if (parent != null) {
                            parent.removeView(ReadTimerViewV2.this);// 移除原来的计时器
                        }
                        attachToActivity(resumedActivity, (ViewGroup) resumedActivity.getWindow().getDecorView());// 按新页面的显示
                    }
                }
            }
        }
        // Covers both a missing activity and a different one, so the lifecycle callback can finish
        // the move when the target activity resumes.
        if (attachedActivity == null || !attachedActivity.getClass().getName().equals(pageUrl)) {// 当前附加的不是目标页面，等目标页面打开时再切换
            pendingPage = pageUrl;
        }
        // Both early returns leave readingPage and the pause position unchanged and send no
        // request, though pendingPage is already set.
        if (AppConfig.timerDisabled) {
            return;
        }
        if (attachedActivity == null) {
            return;
        }
        readingPage = reading;
        setPausePos(pausePos);
        // The request carries page type, reading id, current progress truncated to int, and the
        // previous state.
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).read(ReadTimerBackend.ReadRequest.create(pageType, readingPage, (int) getCurrentProgressTime(), state)).enqueue(new ApiCallback<ReadTimerState>(getActivity()) {
            @Override
            public void onFailure(Call<ReadTimerState> call, Throwable error) {
                Logger.e(error, "request %s failed", call.request().url());
            }

            @Override
            public void onResponse(Call<ReadTimerState> call, Response<ReadTimerState> response) {
                if (response.isSuccessful()) {
                    ReadTimerState readState = response.body();
                    // The UI changes only for a non-null body while the attached activity is
                    // alive; otherwise the body is stored below without being shown.
                    if (readState != null && ReadTimerViewV2.this.getActivity() != null && !ReadTimerViewV2.this.getActivity().isDestroyed() && !ReadTimerViewV2.this.getActivity().isFinishing()) {
                        if (readState.status == 0) {// 要关闭了
                            setVisibility(View.INVISIBLE);
                            // Returning here also skips the state assignment below, so the
                            // previously stored state remains.
                            return;
                        } else {
                            setVisibility(View.VISIBLE);
                            if (readState.amount != 0) {
                                if (tipPopup != null) {
                                    tipPopup.dismiss();
                                    tipPopup = null;
                                }
                                showAmount(readState.amount);
                            }
                            setText(readState.note);
                            if (readState.status == 0) {
                                stopRotate();// 停止转
                            } else {
                                // A negative pos restarts from 0 even when the view is covered; a
                                // non-negative pos is applied, and rotation started, only when not
                                // covered. Example: pos 5000 while covered leaves the ring
                                // unchanged.
                                if (readState.cycle != 0) {
                                    if (readState.pos < 0) {
                                        setCycleAt(readState.cycle, 0);// 默认从0度开始
                                        startRotate();// 开始再转起来
                                    } else if (!isCovered()) {// 不是被遮盖状态
                                        if (readState.pos >= 0) {
                                            setCycleAt(readState.cycle, readState.pos);// 按服务器要求
                                        }
                                        // 开始转起来
                                        startRotate();
                                    }
                                }
                            }
                            if (readState.status == 2 && readState.ver == 2) {
                                stopRotate();// 停止转
                            }
                            // Unlike applyState, the switch to the reward look here does not
                            // vibrate.
                            if (readState.status == 2 && !rewardReady) {
                                // 是可领取状态，但是本地是非可领取状态
                                setVersion(readState.ver);
                                showRewardState();
                                rewardReady = true;// 可领取标志置上
                            }
                            if (!Strings.isNullOrEmpty(readState.message)) {
                                showTip(readState.message);
                            }
                        }
                    }
                    state = readState;
                } else {
                    try {
                        // Reading the error body can throw IOException, which is why this log sits
                        // in a try block.
                        Logger.e("request %s failed with %s,%s", call.request().url(), response.message(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Switches to the normal look and clears rewardReady before the request, so a second click
     * during the request only shows the not-ready tip; a failed request restores the reward look
     * and clears state.
     */
    public void claimReward() {
        showNormalState();// 进入领奖环节
        rewardReady = false;
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).reportRewardAdComplete(ReadTimerBackend.ReadRequest.create(pageType, readingPage, (int) getCurrentProgressTime(), state)).enqueue(new ApiCallback<ReadTimerState>(getActivity()) {
            @Override
            public void onFailure(Call<ReadTimerState> call, Throwable error) {
                state = null;
                setVisibility(View.VISIBLE);
                showRewardState();
                rewardReady = true;
                Logger.e(error, "request %s failed", call.request().url());
            }

            @Override
            public void onResponse(Call<ReadTimerState> call, Response<ReadTimerState> response) {
                if (response.isSuccessful()) {
                    ReadTimerState readState = response.body();
                    if (readState != null) {
                        // Zeroing the amount keeps applyState from showing an amount, and the
                        // server message is dropped unless the status is 0.
                        readState.amount = 0;
                        if (readState.status != 0) {
                            readState.message = "";
                        }// 覆盖报告的消息提示
                        applyState(readState);
                        if (readState.ver == 2) {
                            stopRotate();// 停止转
                        }
                        EventBus.getDefault().post(new PageLink());

                        // A red packet is fetched only when the attached activity is an
                        // AppCompatActivity and the reply names a packet id; rotation then
                        // restarts when the dialog closes instead of right away.
                        if (attachedActivity instanceof AppCompatActivity && !Strings.isNullOrEmpty(readState.redpackId)) {
                            RewardHelper.setAdInfo(ImmutableMap.of("roomType", "", "roomId", "", "msgId", "redpacket"));
                            RedpackDialog.fetchRedpacket((AppCompatActivity) attachedActivity, readState.redpackId, new RedpackDialog.RedpacketCallback() {
                                @Override
                                public void onClose() {
                                    // RetryPolicy is posted on both branches, after the dialog
                                    // closes or immediately.
                                    EventBus.getDefault().post(new RetryPolicy());
                                    if (readState != null) {
                                        if (readState.status != 0) {
                                            setVisibility(View.VISIBLE);
                                            if (readState.pos < 0) {
                                                setCycle(readState.cycle);// 默认动画
                                            } else {
                                                setCycleAt(readState.cycle, readState.pos);
                                            }
                                            // 开始转起来
                                            startRotate();
                                        }
                                    }

                                    // Status 0 skips the restart above and hides the timer
                                    // instead.
                                    if (readState.status == 0) {
                                        setVisibility(View.INVISIBLE);
                                    }
                                    RewardHelper.uploadAdRecords(attachedActivity);
                                }

                                @Override
                                public void onAdShow() {
                                }

                                @Override
                                public void onResult(int result, String message) {
                                }
                            }, null);
                        } else {
                            // Without a red packet the visibility follows the status and the cycle
                            // restarts at once, using the same pos rule as applyState.
                            EventBus.getDefault().post(new RetryPolicy());
                            if (readState.status == 0) {
                                setVisibility(View.INVISIBLE);
                            } else {
                                setVisibility(View.VISIBLE);
                            }
                            if (readState.pos < 0) {
                                setCycle(readState.cycle);// 默认动画
                            } else {
                                setCycleAt(readState.cycle, readState.pos);
                            }
                            // 开始转起来
                            startRotate();
                        }
                    }
                } else {
                    // A non-success reply is handled like a network failure: the reward stays
                    // claimable and state is cleared.
                    state = null;
                    setVisibility(View.VISIBLE);
                    showRewardState();
                    rewardReady = true;
                    Logger.e("request %s failed with %s", call.request().url(), response.message());
                }
            }
        });
    }

    @Override
    public void onTimerStart() {
    }

    public void setType(String pageType) {
        this.pageType = pageType;
    }

    /**
     * At most one tip is tracked; showTip dismisses the previous one before showing a new one.
     */
    public TipPopup tipPopup = null;

    public void showTip(String text) {
        if (tipPopup != null) {
            tipPopup.dismiss();
        }

        Activity activity = getActivity();
        // When ActivityUtils.isAlive rejects the attached activity, no tip is shown and the field
        // still points at the dismissed popup.
        if (ActivityUtils.isAlive(activity)) {
            tipPopup = TipPopup.show(activity, ReadTimerViewV2.this, text, 0, 2);
        }
    }

    @Override
    public void onRoundComplete() {
        // Without a login a finished round only shows a tip and nothing is reported.
        if (!AppServer.hasBaseLogged()) {
            // 做个提示动画
            showTip("登录领现金红包");
        } else {
            Logger.d("roundComplete");
            NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).report(ReadTimerBackend.ReadRequest.create(pageType, readingPage, (int) getCurrentProgressTime(), state)).enqueue(new ApiCallback<ReadTimerState>(getActivity()) {
                @Override
                public void onFailure(Call<ReadTimerState> call, Throwable error) {
                    state = null;
                    Logger.e(error, "request %s failed", call.request().url());
                }

                @Override
                public void onResponse(Call<ReadTimerState> call, Response<ReadTimerState> response) {
                    if (response.isSuccessful()) {
                        ReadTimerState readState = response.body();
                        // The body goes straight to applyState, so a null body clears state
                        // without touching the UI.
                        ReadTimerViewV2.this.applyState(readState);
                    } else {
                        state = null;
                        Logger.e("request %s failed with %s", call.request().url(), response.message());
                    }
                }
            });
        }
    }

    @Override
    public void onTimerClick() {
        if (!AppServer.hasBaseLogged()) {
            // Without a login a click only posts a SessionOptions(false) event.
            EventBus.getDefault().post(new SessionOptions(false));
        } else {
            if (rewardReady) {
                // Hidden before the claim request; the reply or a failure makes it visible again.
                setVisibility(View.INVISIBLE);// 在提交领奖状态前，需要进行UI隐藏处理
                claimReward();
            } else {
                showTip("红包还没有准备好");
            }
        }
    }

    @Override
    public void onTimerPause() {
        // Every pause is reported; the tip below appears once, after which the MMKV key
        // first_tip_for_pause changes from 0 to 1 and is committed.
        Reporter.report("", "", 0L, 0L, "timer", "pause", null);
        if (AppServer.hasBaseLogged()) {
            // 首次暂停时显示提示
            int tipPause = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("first_tip_for_pause", 0);
            if (tipPause == 0) {
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("first_tip_for_pause", 1).commit();
                showTip("转圈暂停了，需要换一条内容才会继续转");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHide(HideEvent event) {
        setVisibility(View.INVISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPauseMessage(Tag m) {
        // With no videoKey recorded any pause message stops the ring; otherwise the message value
        // must equal videoKey.
        if (Strings.isNullOrEmpty(videoKey) || Strings.nullToEmpty(m.getValue()).equals(videoKey)) {// 只处理自己正在计时的视频
            stopRotate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayMessage(Record m) {
        videoKey = m.type;// 保存当前播放的视频信息
        // A count of 0 becomes a pause position of 21000; other counts pass through and
        // startReadingPage caps them at 60000.
        startReadingPage(m.id, m.label, m.note, m.count == 0 ? 21000 : m.count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoResumeMessage(Title m) {
        if (isRecommendDisabled()) {
            return;
        }

        // The title text replaces videoKey, and rotation resumes without the visibility or
        // attached-activity checks used by the lifecycle callback.
        videoKey = m.getText(); // 保存当前页面
        resumeRotate();
    }
}
