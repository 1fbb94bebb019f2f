/*
 * Hosts a swipeable answer-video feed and the reward overlay drawn above it. The overlay shows the
 * balance, the correct-answer count, the daily task button, withdraw progress and two barrage
 * rows. Lifecycle and visibility callbacks pause and resume the feed, then reload the user model
 * and the barrage list through Retrofit. The user model is shared state: loadUserInfo replaces it,
 * onAnswerSuccess patches it from answer results, and updateUserInfo renders it. Clicks and
 * EventBus events either change local views or post ValueHolder and SessionOptions events for
 * other screens to handle. saveState and restoreState carry the feed's source, list and position
 * across recreation.
 */
package com.obbevel.kdvideo.answer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.answer.model.AnswerQuestionsResultModel;
import com.obbevel.kdvideo.answer.model.AnswerUserModel;
import com.obbevel.kdvideo.answer.model.GuideScrollVideoEvent;
import com.obbevel.kdvideo.answer.model.VideoAnswerDailyTaskDetailModel;
import com.obbevel.kdvideo.answer.model.VideoAnswerDailyTaskModel;
import com.obbevel.kdvideo.answer.model.VideoWithdrawProgressModel;
import com.obbevel.kdvideo.answer.view.AnswerSuccessAnimateView;
import com.obbevel.kdvideo.answer.view.NativeVideoMainView;
import com.obbevel.kdvideo.barrage.BarrageModel;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.view.BubbleLayout;
import com.obbevel.mygold.view.CountdownTextView;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.tencent.mmkv.MMKV;

import app.ResultCallback;
import app.event.LoginState;
import app.event.PageLink;
import app.event.Record;
import app.event.RetryPolicy;
import app.event.SessionOptions;
import app.event.ValueHolder;
import app.util2.ApiCallback;
import app.util2.MathUtil;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.ThemeResolver;
import app.util2.ToastUtils;
import app.util2.ViewUtils;
import app.video.answer.core.AnswerResultEvent;
import app.video.answer.core.PlayerManager;
import app.video.answer.core.ViewVideoApi;
import app.common.IndexedText;
import app.answer.AnswerSuccessManager;
import app.text.StyledTextBuilder;


import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;



import org.greenrobot.eventbus.ThreadMode;
import com.kongzue.dialog.v3.CustomDialog;
import butterknife.internal.DebouncingOnClickListener;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements Refreshable so that refresh() reloads the user model, and View.OnClickListener so
 * that a single ButterKnife-wired onClick dispatches every overlay tap by view id.
 */
public class AnswerVideoFragment extends BaseFragment implements Refreshable, View.OnClickListener {

    @BindView(R.id.videoMainView)
    public NativeVideoMainView contentView;
    @BindView(R.id.img_day_withdraw)
    public LottieAnimationView imgDayWithdraw;
    @BindView(R.id.cl_day_task)
    public ConstraintLayout clDayTask;
    @BindView(R.id.tv_bt_day_task)
    public TextView tvBtDayTask;
    @BindView(R.id.tv_bt_day_task_progress)
    public TextView tvBtDayTaskProgress;
    @BindView(R.id.bl_withdraw_tips_content)
    public BubbleLayout blWithdrawTipsContent;
    @BindView(R.id.bl_answer_progress_tips_content)
    public BubbleLayout blAnswerProgressTipsContent;
    @BindView(R.id.tv_answer_progress_tips)
    public TextView tvAnswerProgressPopTips;
    @BindView(R.id.cl_answer_progress)
    public ConstraintLayout clAnswerProgress;
    @BindView(R.id.tv_answer_progress_detail)
    public TextView tvAnswerProgressDetail;
    @BindView(R.id.tv_progress_tips)
    public CountdownTextView tvProgressTips;
    @BindView(R.id.answer_progress_bar)
    public ProgressBar answerProgressBar;
    @BindView(R.id.img_red)
    public LoadImageView imgRed;
    @BindView(R.id.ll_red_bg)
    public LinearLayout llRedBg;
    @BindView(R.id.tv_grade)
    public TextView tvGrade;
    @BindView(R.id.tv_withdraw_tips)
    public TextView tvWithdrawTips;
    @BindView(R.id.img_user_head)
    public LoadImageView imgUserHead;
    @BindView(R.id.answerSuccessAnimateView)
    public AnswerSuccessAnimateView answerSuccessAnimateView;
    @BindView(R.id.tv_cash)
    public TextView tvCash;
    @BindView(R.id.tv_correct_num)
    public TextView tvCorrectNum;
    /**
     * Both barrage rows draw from the same barrageQueue, so together they cycle through a single
     * shuffled-in-order pass of the list rather than each showing the full list.
     */
    @BindView(R.id.barrage_1)
    public SimpleBarrageView barrage1;
    @BindView(R.id.barrage_2)
    public SimpleBarrageView barrage2;
    @BindView(R.id.img_switch_barrage)
    public LoadImageView imgSwitchBarrage;
    @BindView(R.id.img_answer_progress)
    public LottieAnimationView imgAnswerProgress;
    @BindView(R.id.img_answer_progress_complete)
    public LottieAnimationView imgAnswerProgressComplete;
    @BindView(R.id.img_guide_scroll)
    public LottieAnimationView imgGuideScroll;

    /**
     * Holds the last non-empty barrage list returned by the server; loadBarrageList replaces its
     * contents, and nextBarrageModel copies it into the queue each time the queue runs dry.
     */
    public List<BarrageModel> barrageList = new ArrayList<>();
    public boolean barrageFlag = false;
    /**
     * Window coordinates of the centre of imgRed, filled by updateRedCenter after layout and
     * passed to AnswerSuccessManager.showSuccess when an answer succeeds.
     */
    public int[] redCenter = new int[2];
    public int[] redCenterRef = new int[2];

    /**
     * The only daily task dialog this fragment keeps; showDayTaskDialog dismisses a showing one
     * before building the next.
     */
    public CustomDialog dayTaskDialog;
    /**
     * Last user model from loadUserInfo; onAnswerSuccess overwrites its fields in place, and
     * onClick reads needLogin from it to gate taps.
     */
    public AnswerUserModel userModel;

    /**
     * Last model passed to updateWithdrawProgress; null means the progress panel is hidden, and
     * onClick reads its status and action to choose what a progress tap does.
     */
    public VideoWithdrawProgressModel withdrawProgress;

    /**
     * Pending start of the second barrage row; it is posted on barrage1 so that stopBarrage can
     * remove it from that same view.
     */
    public Runnable barrageRunnable;
    /**
     * Created once by updateWithdrawProgress and then restarted or cancelled, so the bounce keeps
     * the start position captured on first creation.
     */
    public ObjectAnimator tipsAnimator;

    /**
     * Adds half the view's size to its window position, e.g. left 40 and width 60 give x = 70; it
     * gives zeros before layout, which is why onCreateView posts it.
     */
    private void updateRedCenter() {
        int[] location = new int[2];
        imgRed.getLocationInWindow(location);
        int x = location[0] + imgRed.getWidth() / 2;
        int y = location[1] + imgRed.getHeight() / 2;
        redCenter[0] = x;
        redCenter[1] = y;
        redCenterRef = redCenter;
    }

    /**
     * Does nothing while hidden so a hidden fragment cannot change the activity's window;
     * otherwise it leaves light status bar mode and clears the fullscreen flag.
     */
    public void showStatusBar() {
        if (isHidden()) {
            return;
        }
        StatusBarUtils.setLightMode(getActivity(), false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Removes the delayed second-row start before resetting both rows, so a pending post cannot
     * restart row two after the stop.
     */
    public final void stopBarrage() {
        if (barrageRunnable != null) {
            barrage1.removeCallbacks(barrageRunnable);
        }
        barrage1.resetState();
        barrage2.resetState();
    }

    /**
     * Working copy consumed by poll(); each element is shown once per pass through barrageList.
     */
    public LinkedList<BarrageModel> barrageQueue = new LinkedList<>();

    // Cycles through the loaded barrage list, refilling the queue once it runs empty.
    public final BarrageModel nextBarrageModel() {
        if(this.barrageList == null){
            return null;
        }
        // With a list of three models the calls return the first, second and third, then refill
        // and start over; with an empty list the queue stays empty and poll returns null.
        if(barrageQueue.size() == 0){
            Log.i("xxq","getBarrageModel: 开始赋值字幕");
            this.barrageQueue.addAll(this.barrageList);
        }
        // A null result ends the chain in showBarrageOne and showBarrageTwo, so an empty list
        // stops both rows.
        BarrageModel model = barrageQueue.poll();
        return model;
    }

    /**
     * Fetches barrages without cache; only a successful non-empty response replaces the list and,
     * when the saved switch is on (default true), starts the rows, so failures and empty lists
     * keep the old list and start nothing.
     */
    public final void loadBarrageList() {
        // getContext() is cast to Activity for ApiCallback, so this must run while the fragment is
        // attached to an activity.
        NetworkConfig.getApiRetrofit().create(ViewVideoApi.class).noCache().enqueue(new ApiCallback<List<BarrageModel>>((Activity) getContext()) {
            @Override
            public void onResponse(Call<List<BarrageModel>> call, Response<List<BarrageModel>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<BarrageModel> list = response.body();
                    if (list.size() > 0) {
                        getBarrageList(AnswerVideoFragment.this).clear();
                        getBarrageList(AnswerVideoFragment.this).addAll(list);
                        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeBool("KEY_VIDEO_OPEN_BARRAGE", true)) {
                            startBarrage(AnswerVideoFragment.this);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<BarrageModel>> call, Throwable t) {
            }
        });
    }

    /**
     * Fetches the user model through the cached endpoint and stores it whatever its error code;
     * error 0 renders it, error 2 shows the server message if any and posts SessionOptions, and
     * other codes change nothing on screen.
     */
    public final void loadUserInfo() {
        NetworkConfig.getApiRetrofit().create(ViewVideoApi.class).cached().enqueue(new ApiCallback<AnswerUserModel>(getActivity()) {
            @Override
            public void onResponse(Call<AnswerUserModel> call, Response<AnswerUserModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    userModel = response.body();
                    if (userModel.error == 0) {
                        updateContentViews(AnswerVideoFragment.this);
                    } else if (userModel.error == 2) {
                        if (!TextUtils.isEmpty(userModel.message)) {
                            ToastUtils.show(AnswerVideoFragment.this.getActivity(), userModel.message);
                        }
                        EventBus.getDefault().post(new SessionOptions());
                    }
                }
            }

            @Override
            public void onFailure(Call<AnswerUserModel> call, Throwable t) {
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_answer, container, false);
        // Binding must come before every following line, because they all use bound views.
        ButterKnife.bind(this, root);

        PlayerManager.getInstance().init();
        // Adds the status bar height plus 10dp of top padding so the balance area sits below the
        // status bar.
        ViewUtils.setTopPadding(llRedBg, ScreenUtils.getStatusBarHeight(getContext()) + ScreenUtils.dp2px(10));

        // Reads the same preference key and default as loadBarrageList and the switch click, so
        // the icon state matches whether barrages will start.
        if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeBool("KEY_VIDEO_OPEN_BARRAGE", true)) {
            imgSwitchBarrage.setSelected(true);
        }
        // Posted so it runs after imgRed has been laid out and has a real position and size.
        imgRed.post(() -> updateRedCenter());

        // The scroll guide hides itself once its animation finishes, so onGuideScrollVideoEvent
        // only has to make it visible and play it.
        imgGuideScroll.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imgGuideScroll.setVisibility(View.GONE);
            }
        });
        // When a row finishes its animation it pulls the next model for itself, so after
        // startBarrage each row keeps looping on its own until the queue yields null or
        // stopBarrage resets it.
        barrage1.setAnimationEndRunnable(() -> showBarrageOne());
        barrage2.setAnimationEndRunnable(() -> showBarrageTwo());
        tvProgressTips.setShowHour(false);
        // When the progress countdown ends the user model is reloaded, which re-renders the
        // withdraw progress with fresh text.
        tvProgressTips.setCountdownCallback(() -> loadUserInfo());
        AnswerSuccessManager.getInstance().setCallback(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // The null check keeps the callback from touching the player view when no view is
                // bound.
                if (contentView != null) {
                    contentView.showPendingAd();
                }
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        if (contentView != null) {
            contentView.release();
        }
        // Cleared together with releasing the player so nothing here holds work for the destroyed
        // view.
        pendingRunnable = null;
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuideScrollVideoEvent(GuideScrollVideoEvent event) {
        imgGuideScroll.setVisibility(View.VISIBLE);
        // With repeat count 1 the animation plays twice before the end listener hides the guide.
        imgGuideScroll.setRepeatCount(1);
        imgGuideScroll.playAnimation();
        report("showScrollVideoGuide", "show", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses the video and stops barrages; showing resumes the video and reloads the
        // user model and barrages, which also restarts the rows.
        if (hidden) {
            if (contentView != null) {
                contentView.pauseCurrentVideo(true);
            }
            stopBarrage();
        } else {
            if (contentView != null && !isHidden()) {
                contentView.resumeCurrentVideo();
            }
            showStatusBar();
            loadUserInfo();
            loadBarrageList();
        }
    }

    @Override
    public void onLogin(LoginState event) {
        super.onLogin(event);
        loadUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginState event) {
        if (event.isLoggedIn()) {
            onAccountChanged();
        }
    }

    public void onAccountChanged() {
    }

    @Override
    public void onPause() {
        if (contentView != null) {
            contentView.setCurrentVideoMuted(false);
        }
        stopBarrage();
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseByAd(PageLink event) {
        if (contentView != null) {
            contentView.setCurrentVideoMuted(false);
        }
    }

    public boolean firstResume = true;

    /**
     * The video resumes before super.onResume only when the fragment is not hidden, and the
     * reloads after it restart barrages and refresh the overlay on every resume.
     */
    @Override
    public void onResume() {
        if (contentView != null && !isHidden()) {
            contentView.resumeCurrentVideo();
        }
        super.onResume();
        showStatusBar();
        loadUserInfo();
        loadBarrageList();
        if (firstResume) {
            firstResume = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeFromAd(RetryPolicy event) {
        if (contentView != null) {
            contentView.resumeCurrentVideo();
        }
    }

    @Override
    public void onStart() {
        if (contentView != null && !isHidden()) {
            contentView.onResumeVideo();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (contentView != null) {
            contentView.pauseCurrentVideo(false);
        }
        super.onStop();
    }

    /**
     * Set from Record events; a repeated event for the same id returns early without touching it.
     */
    public String currentVideoId;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayMessage(Record event) {
        if (!Strings.isNullOrEmpty(currentVideoId) && currentVideoId.equals(event.note)) {
            return;
        }
        currentVideoId = event.note;
    }

    // Places the withdraw tips bubble relative to the width of the red balance area.
    public final void layoutWithdrawTips() {
        // Posted so llRedBg has a measured width; the bubble's left margin is that width minus
        // 77dp, e.g. 300px minus a dp2px(77) of 231 gives 69.
        llRedBg.post(new Runnable() {
            @Override
            public void run() {
                int llW = llRedBg.getWidth();
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) blWithdrawTipsContent.getLayoutParams();
                layoutParams.leftMargin = llW - ScreenUtils.dp2px(77);
                blWithdrawTipsContent.setLayoutParams(layoutParams);
                blWithdrawTipsContent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing until the user model and its daily data exist; the dialog is full screen and
     * not cancelable, so it closes only through the close icon or a task action.
     */
    public final void showDayTaskDialog() {
        if (userModel == null) {
            return;
        }
        VideoAnswerDailyTaskModel dailyBean = userModel.daily;
        if (dailyBean == null) {
            return;
        }
        if (dayTaskDialog != null && dayTaskDialog.showing) {
            dayTaskDialog.doDismiss();
            dayTaskDialog = null;
        }
        CustomDialog.OnBindView viewCallback = new CustomDialog.OnBindView() {
            // Captured in onBind so handleItemClick can look up the tapped task by adapter
            // position.
            private List<VideoAnswerDailyTaskDetailModel> taskList = null;

            @Override
            public void onBind(CustomDialog dialogInstance, View contentView) {
                taskList = dailyBean.list;
                TextView tvTitle = contentView.findViewById(R.id.tv_dialog_title);
                tvTitle.setText(Html.fromHtml(dailyBean.title));

                RecyclerView rvTasks = contentView.findViewById(R.id.dialog_rcv);
                rvTasks.setLayoutManager(new LinearLayoutManager(getContext()));
                BaseQuickAdapter adapter = new DailyTaskAdapter(taskList);
                // Only the item button is registered as a child click view, so taps elsewhere on a
                // row do nothing.
                adapter.addChildClickViewIds(R.id.item_tv_bt);
                adapter.setOnItemChildClickListener((bAdapter, view, pos) -> {
                    handleItemClick(dialogInstance, bAdapter, view, pos);
                });
                rvTasks.setAdapter(adapter);

                // DebouncingOnClickListener drops rapid repeat taps, so one press reports and
                // dismisses once.
                contentView.findViewById(R.id.img_close).setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        report("dayTaskDialogClose", "click", null);
                        if (dialogInstance != null) {
                            dialogInstance.doDismiss();
                        }
                    }
                });
            }

            // Every button tap is reported with status and action; a task without an action only
            // shows a toast, and actions other than the two handled cases leave the dialog open
            // and do nothing.
            private void handleItemClick(CustomDialog dialogInstance, BaseQuickAdapter bAdapter, View view, int pos) {
                VideoAnswerDailyTaskDetailModel item = taskList.get(pos);
                if (view.getId() == R.id.item_tv_bt) {
                    report("dayTaskDialogItem", "click", ImmutableMap.of("status", item.status + "", "action", Strings.nullToEmpty(item.action)));
                    if (TextUtils.isEmpty(item.action)) {
                        if (item.status == 5) {
                            ToastUtils.show(getContext(), "任务已过期", Toast.LENGTH_SHORT);
                        } else {
                            // Shows how many questions remain, computed as target minus done, e.g.
                            // target 10 and done 7 give 3.
                            ToastUtils.show(getContext(), String.format("还差%d道题即可提现", item.target - item.done), Toast.LENGTH_SHORT);
                        }
                    }else{
                        switch (item.action){
                            case "withdraw":
                                dialogInstance.doDismiss();
                                EventBus.getDefault().post(new ValueHolder("withdraw"));
                                break;
                            case "luck_draw":
                                dialogInstance.doDismiss();
                                // The lottery request carries the task's target so the receiver
                                // gets the same number the task displays.
                                EventBus.getDefault().post(new ValueHolder("TurntableDialog", "daily",item.target));
                                break;
                        }
                    }
                }
            }

        };

        // The activity is cast to AppCompatActivity for CustomDialog, so the host must be one.
        dayTaskDialog = CustomDialog.build((AppCompatActivity) getActivity(), R.layout.dialog_answer_day_task, viewCallback)
                .setFullScreen(true).setCancelable(false);
        dayTaskDialog.show();
        report("dayTaskDialogShow", "show", null);
    }

    @Override
    @OnClick
    public void onClick(View v) {
        // Users who must log in are sent to login before any action is handled.
        if (userModel != null && userModel.needLogin) {
            // Only users for whom the model demands login and who lack base login are redirected,
            // and the tap itself is dropped.
            if (!AppServer.hasBaseLogged()) {
                EventBus.getDefault().post(new SessionOptions(false));
                return;
            }
        }
        switch (v.getId()) {
            case R.id.img_day_withdraw:
            case R.id.tv_bt_day_task:
            case R.id.tv_bt_day_task_progress:
                report("dayWithdrawTask", "click", null);
                showDayTaskDialog();
                break;
            case R.id.img_answer_progress:
            case R.id.img_answer_progress_complete:
            case R.id.tv_progress_withdraw: {
                blAnswerProgressTipsContent.setVisibility(View.GONE);
                if (tipsAnimator != null) {
                    tipsAnimator.cancel();
                }
                // Stays -1 when no progress model exists, so the report label becomes "click-1" in
                // that case and, say, "click1" for status 1.
                int status = -1;
                if (withdrawProgress != null) {
                    status = withdrawProgress.status;
                    // Stops any running countdown before the tip is toggled or the tap is
                    // forwarded, so an old timer cannot keep rewriting the text.
                    tvProgressTips.cancel();
                    if (status == 1) {
                        // For status 1 a second tap hides the tip and bar; a first tap shows
                        // clickMessage, counting down in its %s slot when ttl is positive.
                        if (tvProgressTips.getVisibility() == View.VISIBLE) {
                            answerProgressBar.setVisibility(View.GONE);
                            tvProgressTips.setVisibility(View.GONE);
                        } else if (!TextUtils.isEmpty(withdrawProgress.clickMessage)) {
                            tvProgressTips.setVisibility(View.VISIBLE);
                            if (withdrawProgress.ttl > 0 && withdrawProgress.clickMessage.contains("%s")) {
                                tvProgressTips.startCountdownKeepTemplate(withdrawProgress.ttl, withdrawProgress.clickMessage);
                            } else {
                                tvProgressTips.setText(Html.fromHtml(withdrawProgress.clickMessage));
                            }
                            answerProgressBar.setVisibility(View.VISIBLE);
                        }
                    } else if(status == 3 && TextUtils.equals("quick_withdraw", withdrawProgress.action)) {
                        EventBus.getDefault().post(new ValueHolder(withdrawProgress.action, withdrawProgress.amount));
                    } else {
                        // Any other status forwards the model's action with "withdraw" and the
                        // target as text to the EventBus receiver.
                        EventBus.getDefault().post(new ValueHolder(withdrawProgress.action, "withdraw", withdrawProgress.target + ""));
                    }
                }
                report("clAnswerProgress", "click" + status, null);
                break;
            }
            case R.id.cl_answer_progress:
                if (tvProgressTips.getVisibility() == View.VISIBLE) {
                    tvProgressTips.setVisibility(View.GONE);
                    answerProgressBar.setVisibility(View.GONE);
                }
                report("clAnswerProgressLeft", "click", null);
                break;
            case R.id.bl_answer_progress_tips_content:
                EventBus.getDefault().post(new ValueHolder("withdraw"));
                blAnswerProgressTipsContent.setVisibility(View.GONE);
                if (tipsAnimator != null) {
                    tipsAnimator.cancel();
                }
                report("answerProgressTips", "click", null);

                break;
            case R.id.img_user_head:
                report("topGrade", "click", null);
                break;
            case R.id.img_switch_barrage: {
                // The report label uses the state before the toggle, so turning barrages off
                // reports "switchBarrage_true".
                boolean selected = v.isSelected();
                boolean nextSelect = !selected;
                v.setSelected(nextSelect);
                String label = "switchBarrage_" + selected;
                report(label, "click", null);
                // Persisted under the key that onCreateView and loadBarrageList read, so the
                // choice survives restarts.
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("KEY_VIDEO_OPEN_BARRAGE", nextSelect);
                if (nextSelect) {
                    startBarrage();
                } else {
                    stopBarrage();
                }
                break;
            }
            case R.id.ll_red_bg:
                report("topWithdraw", "click", null);
                blWithdrawTipsContent.setVisibility(View.GONE);
                EventBus.getDefault().post(new ValueHolder("withdraw"));
                break;
            default:
                break;
        }
    }

    public Runnable pendingRunnable;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnswerSuccess(AnswerResultEvent event) {
        if (event == null) {
            return;
        }
        AnswerQuestionsResultModel result = event.result;
        if (result != null) {
            // The reward animation is shown even when no user model is loaded yet; in that case
            // the fields are not patched and the next loadUserInfo supplies them.
            AnswerSuccessManager.getInstance().showSuccess(getActivity(), result.reward, redCenter);
            if (userModel != null) {
                userModel.balance = result.balance;
                userModel.totalCount = result.totalCount;
                userModel.daily = result.daily;
                userModel.withdrawProgress = result.withdrawProgress;
                userModel.daily = result.daily;
                userModel.unRewardTaskCount = result.unRewardTaskCount;
                userModel.consecutiveNumber = result.consecutiveNumber;
                userModel.needLogin = result.needLogin;
                userModel.targetDesc = result.targetDesc;
                updateUserInfo();
            }
        }
    }


    public final void updateUserInfo() {
        if (userModel == null) {
            return;
        }
        // Balance and correct count are each drawn with the theme's accent icon appended.
        StyledTextBuilder build = StyledTextBuilder.newBuilder().text(userModel.balance)
                .appendIcon(ThemeResolver.of(getContext()).accent())
                .build();
        tvCash.setText(build);

        StyledTextBuilder totalBuilder = StyledTextBuilder.newBuilder().text(userModel.totalCount + "")
                .appendIcon(ThemeResolver.of(getContext()).accent())
                .build();
        tvCorrectNum.setText(totalBuilder);

        imgUserHead.setPlaceholder(R.mipmap.icon_video_user_head).setImage(userModel.avatar);
        // An empty targetDesc leaves the previous tip text and position unchanged.
        if (!TextUtils.isEmpty(userModel.targetDesc)) {
            tvWithdrawTips.setText(Html.fromHtml(userModel.targetDesc));
            layoutWithdrawTips();
        }
        updateWithdrawProgress(userModel.withdrawProgress);
        VideoAnswerDailyTaskDetailModel dailyBean = null;
        // The level is cached per uid in MMKV so it can be read without this model.
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("KEY_USER_GRADE_" + AppServer.getUid(), userModel.level);
        tvGrade.setText("Lv." + userModel.level);
        // Posts the count of unrewarded tasks tagged "my" only when it is positive, so a count
        // that drops to zero posts nothing.
        if (userModel.unRewardTaskCount > 0) {
            EventBus.getDefault().post(new IndexedText(userModel.unRewardTaskCount, "my"));
        }
        if (userModel != null && userModel.needLogin) {
            // The feed is marked as needing login only when the model asks for it and no token is
            // stored; nothing here sets it back to false.
            if (TextUtils.isEmpty(AppServer.getToken())) {
                contentView.setNeedLogin(true);
            }
        }
        if (userModel.daily != null && userModel.daily.list != null && userModel.daily.list.size() > 0) {
            clDayTask.setVisibility(View.VISIBLE);
            // The first task that is in progress or ready decides what the daily button shows.
            for (VideoAnswerDailyTaskDetailModel taskBean : userModel.daily.list) {
                if (taskBean.status == 1 || taskBean.status == 2 || taskBean.status == 3) {
                    dailyBean = taskBean;
                    break;
                }
            }
            // When no task has status 1, 2 or 3 the button shows fixed text, the animation stops
            // on its last frame and the counter is hidden.
            if (dailyBean == null) {
                tvBtDayTask.setText("明日继续抽奖");
                imgDayWithdraw.cancelAnimation();
                imgDayWithdraw.setProgress(1);
                tvBtDayTaskProgress.setVisibility(View.GONE);
            } else {
                tvBtDayTask.setText("每日提现");
                // Status 1 shows done over target, e.g. "4/10", with done in color_FFFF22 and the
                // rest white, and freezes the animation on its last frame; statuses 2 and 3 loop
                // the animation instead.
                if (dailyBean.status == 1) {
                    tvBtDayTaskProgress.setVisibility(View.VISIBLE);
                    StyledTextBuilder progressBuilder = StyledTextBuilder.newBuilder().text(dailyBean.done + "").color(R.color.color_FFFF22)
                            .text("/" + dailyBean.target).color(R.color.white).build();
                    tvBtDayTaskProgress.setText(progressBuilder);
                    imgDayWithdraw.cancelAnimation();
                    imgDayWithdraw.setProgress(1);
                } else {
                    tvBtDayTaskProgress.setVisibility(View.GONE);
                    imgDayWithdraw.setRepeatCount(LottieDrawable.INFINITE);
                    imgDayWithdraw.playAnimation();
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            clDayTask.setVisibility(View.INVISIBLE);
        }
    }

    // Restores the video list kept by saveState(), or loads the default list when nothing was kept.
    @Override
    public void restoreState(Object state, Object arg2, Object arg3) {
        NativeVideoMainView contentView = this.contentView;
        if (contentView == null) {
            return;
        }
        // The map is the one saveState built; source 0 to 3 picks how the feed's source is set
        // before the saved list and position are restored.
        Map map = (Map) state;
        if (map != null) {
            Integer source = (Integer) map.get("source");
            if (source.intValue() == 0) {
                this.contentView.setSourceLocal((String) map.get("uid"));
            } else if (source.intValue() == 1) {
                this.contentView.setSourceUid((String) map.get("uid"));
            } else if (source.intValue() == 2) {
                this.contentView.resetSource();
            } else if (source.intValue() == 3) {
                this.contentView.setSourceWithTag((String) map.get("uid"), (String) map.get("search"));
            }
            this.contentView.setVideos((List) map.get("list"), (Integer) map.get("pos"));
        } else if (!contentView.hasVideos()) {
            this.contentView.resetSource();
            this.contentView.loadFeeds();
        }
    }

    @Override
    public BaseFragment.SavedState saveState() {
        // When no view is bound, an empty SavedState is returned, and restoreState will later see
        // no map.
        BaseFragment.SavedState state = new BaseFragment.SavedState();
        NativeVideoMainView contentView = this.contentView;
        if (contentView == null) {
            return state;
        }
        // ImmutableMap.of rejects null values, so the search tag goes through nullToEmpty and the
        // uid and list must be non-null here.
        state.data = ImmutableMap.of("source", Integer.valueOf(contentView.getVideoSource()), "uid",
                this.contentView.getSourceUid(), "list", this.contentView.getVideos(), "pos",
                Integer.valueOf(this.contentView.getCurrentVideoPos()), "search", Strings.nullToEmpty(this.contentView.sourceTag));
        return state;
    }

    @Override
    public void refresh() {
        loadUserInfo();
    }

    /**
     * Static accessors let the anonymous Retrofit callbacks reach fragment state through an
     * explicit fragment argument.
     */
    public static AnswerUserModel getUserModel(AnswerVideoFragment fragment) {
        return fragment.userModel;
    }

    public static AnswerUserModel setUserModel(AnswerVideoFragment fragment, AnswerUserModel model) {
        fragment.userModel = model;
        return model;
    }

    public static void updateContentViews(AnswerVideoFragment fragment) {
        fragment.updateUserInfo();
    }

    public static List getBarrageList(AnswerVideoFragment fragment) {
        return fragment.barrageList;
    }

    public static void startBarrage(AnswerVideoFragment fragment) {
        fragment.startBarrage();
    }

    // Shows a barrage on the first row at once and on the second row 5 seconds later.
    public final void startBarrage() {
        // The second row is scheduled only when the first row got a model, so an empty list starts
        // neither row.
        if (showBarrageOne()) {
            Runnable barrageTwo = () -> showBarrageTwo();
            barrageRunnable = barrageTwo;
            barrage1.postDelayed(barrageTwo, 5000L);
        }
    }

    /**
     * Returns whether a model was shown, which is what startBarrage uses to decide on scheduling
     * row two.
     */
    public final boolean showBarrageOne() {
        BarrageModel model = nextBarrageModel();
        if (model != null) {
            barrage1.showBarrage(model);
        }
        return model != null;
    }

    public final boolean showBarrageTwo() {
        BarrageModel model = nextBarrageModel();
        if (model != null) {
            barrage2.showBarrage(model);
        }
        return model != null;
    }

    /**
     * Stores the model first so onClick sees the same one that is drawn; null hides the whole
     * progress panel and returns.
     */
    public final void updateWithdrawProgress(VideoWithdrawProgressModel model) {
        this.withdrawProgress = model;
        if (model == null) {
            clAnswerProgress.setVisibility(View.GONE);
            return;
        }
        clAnswerProgress.setVisibility(View.VISIBLE);
        // The result is used as a 0 to 1 fraction: a round result of 0.35 gives a bar value of 35,
        // and done equal to target forces exactly 1.
        double progress = MathUtil.round(model.done, model.target, 2);
        if (model.done == model.target) {
            progress = 1;
        }
        answerProgressBar.setProgress((int) (progress * 100));
        // Any running countdown is cancelled before new text is set, so a stale timer cannot
        // overwrite it.
        tvProgressTips.cancel();
        if (!TextUtils.isEmpty(model.desc)) {
            // A countdown is used only when ttl is positive and desc has a %s slot for the
            // remaining time; otherwise desc is shown once as HTML.
            if (model.ttl > 0 && model.desc.contains("%s")) {
                tvProgressTips.startCountdownKeepTemplate(model.ttl, model.desc);
            } else {
                tvProgressTips.setText(Html.fromHtml(model.desc));
            }
            tvProgressTips.setVisibility(View.VISIBLE);
            answerProgressBar.setVisibility(View.VISIBLE);
        } else {
            tvProgressTips.setVisibility(View.GONE);
            answerProgressBar.setVisibility(View.GONE);
        }
        // Done is coloured by the given hex string and "/target" is white, e.g. "7/20".
        StyledTextBuilder progressDetailBuilder = StyledTextBuilder.newBuilder().text(model.done + "").colorHex("#ffffff22")
                .text("/" + model.target).color(R.color.white).build();
        tvAnswerProgressDetail.setText(progressDetailBuilder);
        // The Lottie frame follows the same fraction as the bar.
        imgAnswerProgress.setProgress((float) progress);
        Log.i("xxq", "updateProgress: " + imgAnswerProgress.getProgress());
        // Statuses 2 and 3 show the bouncing tip bubble and the completed animation in place of
        // the progress animation and count; other statuses hide the bubble and stop its bounce.
        if (model.status == 2 || model.status == 3) {
            if (clAnswerProgress.getVisibility() == View.VISIBLE) {
                blAnswerProgressTipsContent.setVisibility(View.VISIBLE);
                if (tipsAnimator == null) {
                    float y = blAnswerProgressTipsContent.getTranslationY();
                    // The bubble moves up 7dp and back over 500ms and repeats forever until
                    // cancelled.
                    tipsAnimator = ObjectAnimator.ofFloat(blAnswerProgressTipsContent, View.TRANSLATION_Y.getName(), y, y - ScreenUtils.dp2px(7), y);
                    tipsAnimator.setDuration(500);
                    tipsAnimator.setRepeatCount(ValueAnimator.INFINITE);
                }
                tipsAnimator.start();
            }
            imgAnswerProgressComplete.setVisibility(View.VISIBLE);
            imgAnswerProgress.setVisibility(View.INVISIBLE);
            tvAnswerProgressDetail.setVisibility(View.GONE);
        } else {
            blAnswerProgressTipsContent.setVisibility(View.GONE);
            if (tipsAnimator != null) {
                tipsAnimator.cancel();
            }
            imgAnswerProgressComplete.setVisibility(View.GONE);
            imgAnswerProgress.setVisibility(View.VISIBLE);
            tvAnswerProgressDetail.setVisibility(View.VISIBLE);
        }
    }
}
