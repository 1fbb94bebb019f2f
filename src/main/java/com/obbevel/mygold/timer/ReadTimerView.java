/*
 * A reading timer view that reports reading progress to a backend at the end of each round and
 * turns each reply into what the dial shows. handleState is the one place replies are applied: it
 * adds amounts, resets or redraws the dial, sets the bubble text, and starts or stops rotation by
 * status. Status 2 arms rewardReady. A logged-in tap on an armed timer either claims at once
 * (version 2) or plays a rewarded ad first, then requestReward posts the claim and shows a reward
 * dialog. roundCount, currentState, rewardReady, bookId and type are shared by all these
 * callbacks, and the last three go out with every request.
 */
package com.obbevel.mygold.timer;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.mygold.RewardGotDialogV2;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.service.ReadTimerState;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.mmkv.MMKV;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ToastUtils;
import app.AppConfig;
import app.SampleTaskGuide;
import app.ad.AdController;
import app.ad.RewardAdManager;
import app.event.PageLink;
import app.event.RetryPolicy;
import app.event.SessionOptions;
import app.event.ValueHolder;
import app.timer.ReadTimerListener;
import app.widget.TipPopup;
import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;



/**
 * 阅读计时视图
 */
public class ReadTimerView extends MoveableTimerView implements ReadTimerListener {
    /**
     * Rounds completed since the last tap or payout. A tap resets it to 0, and so does a payout
     * once it reaches 25.
     */
    public int roundCount = 0;
    public String bookId ="";
    /**
     * Set true by handleState on status 2. It is cleared on status 1, by requestReward and by the
     * ad callbacks. While true, a tap claims the reward instead of opening the default page.
     */
    public boolean rewardReady = false;
    public String type="";

    /**
     * The last state applied. It is sent with every request so the server sees the previous state,
     * and it is set to null after any failed request.
     */
    public ReadTimerState currentState;
    /**
     * Only one tip is kept on screen, because showTip dismisses the previous one first.
     */
    public TipPopup tipToast = null;

    /**
     * The cast throws ClassCastException if the view's context is not an Activity.
     */
    private Activity getActivity(){
        return (Activity) getContext();
    }

    /**
     * Every constructor calls this, so the view receives its own timer callbacks.
     */
    public final void init() {
        setListener(this);
    }

    /**
     * 上报激励广告播放完成并领取转圈奖励
     */
    public void requestReward() {
        // 关闭定时并重置
        stopRotate();
        // Disarmed before the request, so a second tap while it is in flight opens the default
        // page rather than claiming twice.
        rewardReady = false;

        // The elapsed progress time is cast to int before sending.
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).reportRewardAdComplete(
                ReadTimerBackend.ReadRequest.create(type, bookId, (int) getCurrentProgressTime(), currentState)
        ).enqueue(new ApiCallback<ReadTimerState>((Activity) getContext()) {
            @Override
            public void onResponse(Call<ReadTimerState> call, Response<ReadTimerState> response) {
                if (response.isSuccessful()) {
                    ReadTimerState state =  response.body();
                    if (state==null) return;
                    // The amount is kept locally and zeroed in the state, so handleState does not
                    // add it to the dial; it is paid through the dialog instead. A non-zero status
                    // also clears the message, so no tip pops over the dialog.
                    int amount = state.amount;
                    state.amount = 0;
                    if (state.status!=0) {
                        state.message = "";
                    }
                    applyStateTo(ReadTimerView.this, state);
                    // For example, amount 50 opens a dialog for 50 with the returned balance,
                    // while amount 0 only makes the hidden view visible again.
                    if (amount != 0) {
                        if (state.ver == 2) {
                            reset();
                        }
                        EventBus.getDefault().post(new PageLink());
                        // 发放红包
                        RewardGotDialogV2.createWithCallback(
                                activityOf(ReadTimerView.this),
                                "readtimer",
                                amount,
                                state.balance,
                                state.adMode, state.adCode, () -> afterReward(state)
                        ).show();
                    } else {
                        setVisibility(VISIBLE);
                    }
                } else {
                    // The view was hidden by onTimerClick, so each failure path must show it
                    // again. The cleared state makes the next report send null.
                    setCurrentState(ReadTimerView.this, null);
                    setVisibility(VISIBLE);
                    Logger.e("request %s failed with %s", call.request().url(), response.message());
                }
            }

            // Runs from the dialog's callback. It shows the view, posts RetryPolicy and redraws
            // the cycle, where a negative pos means a cycle without a position.
            private void afterReward(ReadTimerState state){
                setVisibility(VISIBLE) ;
                EventBus.getDefault().post(new RetryPolicy());

                if (state!=null){
                    if (state.pos<0){
                        setCycle(state.cycle);
                    }else{
                        setCycleAt(state.cycle, state.pos);
                    }
                    refresh();
                }
            }

            @Override
            public void onFailure(Call<ReadTimerState> call, Throwable t) {
                setCurrentState(ReadTimerView.this, null);
                setVisibility(VISIBLE);
                Logger.e(t,"request %s failed", call.request().url());
            }
        });
    }

    public void showTip(String tip) {
        if (tipToast != null) tipToast.dismiss();
        tipToast = TipPopup.show(getContext(), this, tip, 0, 2);
    }

    @Override
    public void onTimerPause() {
        Reporter.report("", "", 0, 0, "timer", "pause", null);
        // Logged-out users get the report but no tip.
        if (!AppServer.hasBaseLogged()) return;
        // The pause tip appears once per install. The flag lives in multi-process MMKV and is
        // written with a synchronous commit.
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE,null).getInt("first_tip_for_pause", 0) == 0) {
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE,null)
                              .putInt("first_tip_for_pause", 1)
                              .commit();
            showTip("转圈暂停了，需要换一条内容才会继续转");
        }

    }

    @Override
    public void onRoundComplete() {
        // 每次转一圈，会调用一次本方法
        if (!AppServer.hasBaseLogged()) {
            showTip("登录领现金红包");
            return;
        }

        roundCount += 1;
        Logger.d("roundComplete");
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).report(
                ReadTimerBackend.ReadRequest.create(type, bookId, (int) getCurrentProgressTime(), currentState)
        ).enqueue(new ApiCallback<ReadTimerState>(getActivity()) {
            @Override
            public void onResponse(Call<ReadTimerState> call, Response<ReadTimerState> response) {
                if (response.isSuccessful()) {
                    ReadTimerState state = response.body();
                    applyStateTo(ReadTimerView.this, state);
                    // applyStateTo has already added state.amount to the dial. At 25 rounds with a
                    // non-zero amount the counter resets and a dialog shows; if the amount is 0
                    // the counter keeps climbing and the next non-zero reply pays.
                    if (getRoundCount(ReadTimerView.this) >= 25 &&
                            state!=null &&
                            state.amount!=0 ) { // 第 25 圈完成，发红包
                        setRoundCount(ReadTimerView.this,0);
                        // 发放红包
                        RewardGotDialogV2.create(
                                activityOf(ReadTimerView.this),
                                "watchdog",
                                state.amount,
                                state.balance,
                                0,
                                ""
                        ).show();
                    }
                } else {
                    setCurrentState(ReadTimerView.this, null);
                    Logger.e("request %s failed with %s", call.request().url(), response.message());
                }
            }

            @Override
            public void onFailure(Call<ReadTimerState> call, Throwable t) {
                setCurrentState(ReadTimerView.this, null);
                Logger.e(t,"request %s failed", call.request().url());
            }
        });
    }

    @Override
    public void onTimerClick() {
        // Any tap restarts the 25-round count.
        roundCount=0;

        // Logged out: show the sample task guide if configured and not yet shown, otherwise post
        // SessionOptions(false).
        if (!AppServer.hasBaseLogged()) {
            if (AppServer.getConfig(getContext()).showSampleTasks && !AppConfig.sampleTasksShown) {
                if (getContext() instanceof AppCompatActivity) {
                    SampleTaskGuide.show((AppCompatActivity) getContext());
                }
            } else {
                EventBus.getDefault().post(new SessionOptions(false));
            }
            return;
        }
        // 转圈可点击领取红包，广告版本
        if (rewardReady) {
            // Hidden until the claim flow ends; requestReward, or a skipped ad, makes it visible
            // again.
            setVisibility(INVISIBLE);
            if (getVersion() == 2) {
                requestReward();
                return;
            }
            // 放广告
            ToastUtils.show(getContext(), "广告播完后发放金币", Toast.LENGTH_SHORT);
            // An ad error still claims the reward, but a skipped ad does not and only re-shows the
            // view.
            RewardAdManager.showAd(getActivity(), "YOUR_REWARD_AD_PLACEMENT_ID", new AdController.AdCallback() {
                @Override
                public void onShow() {

                }

                @Override
                public void onError(String error) {
                    setRewardReady(ReadTimerView.this, false);
                    requestReward();
                }

                @Override
                public void onComplete(boolean skip) {
                    setRewardReady(ReadTimerView.this, false);
                    if (skip) {
                        ReadTimerView.this.setVisibility(VISIBLE);
                        ToastUtils.show(getContext(), "跳过广告无法获得奖励");
                    } else {
                        requestReward();
                    }
                }
            });
            return;
        }
        // Not armed: the same guide check, otherwise post ValueHolder("my").
        if (AppServer.getConfig(getContext()).showSampleTasks && !AppConfig.sampleTasksShown) {
            if (getContext() instanceof AppCompatActivity) {
                SampleTaskGuide.show((AppCompatActivity) getContext());
            }
        } else {
            EventBus.getDefault().post(new ValueHolder("my"));
        }
    }

    /**
     * Static accessors let the anonymous callbacks reach this view's members through
     * ReadTimerView.this.
     */
    public static void applyStateTo(ReadTimerView view, ReadTimerState state) {
        view.handleState(state);
    }

    public static int getRoundCount(ReadTimerView view) {
        return view.roundCount;
    }

    public static int setRoundCount(ReadTimerView view, int n) {
        return view.roundCount = n;
    }

    public static Activity activityOf(ReadTimerView view) {
        return view.getActivity();
    }

    public static ReadTimerState setCurrentState(ReadTimerView view, ReadTimerState state){
        return view.currentState = state;
    }

    public static boolean setRewardReady(ReadTimerView view, boolean ready){
        return view.rewardReady = ready;
    }

    /**
     * A null state skips every step and only clears currentState.
     */
    public final void handleState(ReadTimerState state){
        if (state!=null){
            // 同步到转圈红包数
            if (state.amount!=0) {
                addAmount(state.amount);
            }
            // 同步转圈盘面内容
            if (state.status==0) { // 初始状态要重置，同时要归0进度条
                reset();
                setProcess(0);
            }else if (state.status==2 && state.ver==2) {
                reset();
            }else if (state.cycle!=0){
                // refresh
                if (state.pos<0){
                    setCycle(state.cycle);
                }else{
                    setCycleAt(state.cycle, state.pos);
                }
                refresh();
            }
            // 同步气泡文字
            setText(state.note);
            // 状态逻辑（启动或停止转圈计时）
            if (state.status==1){
                stopRotate();
                rewardReady=false;
            }else if (state.status==2){
                setVersion(state.ver);
                startRotate();
                // It vibrates only on the move into the ready state, not on repeated status-2
                // replies. The pattern is no delay, 200 ms on, 100 ms off, 200 ms on, and -1 means
                // it does not repeat.
                if (!rewardReady) {
                    if (AppServer.getConfig(getContext()).vibrate) {
                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(new long[]{0, 200, 100, 200}, -1);
                    }
                }
                setProcess(0);
                rewardReady=true;
            }
            if (!Strings.isNullOrEmpty(state.message)){
                showTip(state.message);
            }
        }
        // Stored even when null, so the next request sends what was last applied.
        currentState = state;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ReadTimerView(Context context) {
        super(context);
        init();
    }

    public ReadTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Starting the timer needs no action.
     */
    @Override
    public void onTimerStart() {

    }
}
