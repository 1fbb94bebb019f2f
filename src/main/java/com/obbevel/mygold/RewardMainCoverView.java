/*
 * Builds a floating reward layer over a video home page: withdraw, sign-in, task, saving, cat, VIP
 * and invite buttons are filled from a home-info request and their clicks are posted as EventBus
 * ValueHolder actions. While attached to a window the view is registered on EventBus, and login,
 * payment, cache and page-state events reload the home info. Drama unlocking runs unlockDramaReq,
 * then tryUnlockDrama2, then UnlockTryCallback, which either asks for login, plays an
 * interstitial, opens an unlock dialog or unlocks straight away; unlockDrama2 ends every path by
 * posting a DramaUnlockMessage. Each button's server-decided visibility is mirrored into its view
 * tag, so animateViews fades only the buttons that are meant to be visible. A fade requested while
 * playRewardFly runs is parked and replayed once the fly ends.
 */
package com.obbevel.mygold;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.buy.OrderStateEvent;
import com.obbevel.mygold.buy.UnlockBuyVipDialog;
import com.obbevel.mygold.chat.BlockAcsView;
import com.obbevel.mygold.chat.RedpackDialog;
import com.obbevel.mygold.chat.WithdrawOkDialog;
import com.obbevel.mygold.databinding.RewardMainCoverViewBinding;
import com.obbevel.mygold.message.DramaUnlockMessage;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.ReadTimerBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.ui.DramaUnlockView;
import com.obbevel.mygold.ui.DramaUnlockView2;
import com.obbevel.mygold.utils.Reporter;
import com.tencent.mmkv.MMKV;

import ui.click.ClickCallback;

import app.shared.base.TipHelper;
import app.ResultCallback;
import app.ad.InterstitialAdManager;
import app.ad.AdController;
import app.ad.RewardAdManager;
import app.answer.AnswerSuccessManager;
import app.drama.DramaPrefs;
import app.event.BalanceEvent;
import app.event.CacheEntry;
import app.event.LoginState;
import app.event.PageState;
import app.event.RetryPolicy;
import app.event.SessionOptions;
import app.event.ValueHolder;
import app.net.RewardHelper;
import app.widget.TipPopup;
import ui.popup.edge.PopupCallback;
import app.util2.ActivityUtils;
import app.util2.ApiCallback;
import app.util2.DeviceInfo;
import app.util2.DialogHelper;
import app.util2.EventBusHelper;
import app.util2.Logger;
import app.util2.NetworkConfig;
import app.util2.ScreenUtils;
import app.util2.TimeUtils;
import app.util2.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Longs;

/**
 * Extends BlockAcsView and relies on being attached to a window: EventBus registration, and the
 * guards in loadHomeInfo and handleUpdateBalance, all depend on it.
 */
public class RewardMainCoverView extends BlockAcsView {
    /**
     * The AnimatorSet that runs fadeAnimator and translateAnimator together; animateViews cancels
     * it and replaces it on every run.
     */
    public AnimatorSet animatorSet;
    public ObjectAnimator translateAnimator;
    public ValueAnimator fadeAnimator;
    /**
     * A fade request that arrived while savingFlyPending was true; resumePendingFade replays it
     * with pendingAnimHide, deferredViews and pendingAnimTarget.
     */
    public boolean hasPendingAnim;
    public boolean pendingAnimHide;
    public View pendingAnimTarget;

    public ImageView userHead;
    public View withdrawBtn;
    public RewardMainCoverViewBinding binding;

    public View withdrawBox;
    public LottieAnimationView withdrawFinger;
    public View taskBox;
    public LottieAnimationView taskFinger;
    public View signBox;
    public LottieAnimationView signFinger;

    /**
     * The body of the latest home-info response. It is stored before the success check, so a
     * failed or empty response sets it to null and the click handlers and animateViews do nothing.
     */
    public ReadTimerBackend.VideoHomeInfoRes homeInfo;
    /**
     * Set by onLogin; loadHomeInfo copies its title, desc, button and action into the pay-look-ad
     * dialog opened in the unlockAll case.
     */
    public UsersServiceBackend.LoginResponse loginResponse;
    public LottieAnimationView inviteAnim;
    /**
     * Checked by unlockDramaReq; while false, incoming unlock requests are dropped, not queued.
     */
    public boolean canUnlock = true;
    /**
     * A request set aside because the server asked for login; onLogin takes it, clears this field
     * and sends it to unlockDrama2.
     */
    public ReadTimerBackend.UnlockDramaReq pendingUnlockReq = null;
    public View signHot;
    public View taskHot;

    public View savingBox;
    public LottieAnimationView savingFinger;
    public View savingHot;
    public TextView savingName;
    public TextView savingDesc;
    public TextView signName;
    public TextView signDesc;
    public View lvBox;
    public TextView lvText;
    public TextView balanceText;
    public TextView taskNameText;
    public TextView taskDescText;

    public LottieAnimationView catBody;
    public LottieAnimationView catHand;
    public TextView catDesc;
    public ResultCallback<ReadTimerBackend.VideoHomeInfoRes> videoHomeCallback;

    /**
     * Limits the automatic "redpacket" action to once per view instance, even though every reload
     * can report it again.
     */
    public boolean redpacketShown;
    /**
     * Sent as the scene argument of both the home-info request and the try-unlock request;
     * setScene changes it for later requests.
     */
    public String scene = "video_home";
    /**
     * True between the start of playRewardFly and its completion callback; animateViews defers its
     * work while it is set.
     */
    public boolean savingFlyPending;
    /**
     * The unlock dialog currently shown. loadHomeInfo checks whether it is an UnlockBuyVipDialog
     * so it can close it once everything is unlocked.
     */
    public BasePopupView popup;

    /**
     * Starts out empty; getActivity falls back to the view's context until setActivity is called.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);
    /**
     * The views the current fade works on. It holds the caller's views, llRedBg and every
     * tagged-visible button, and it is rebuilt on each animateViews run.
     */
    public List<View> viewsToFade = new ArrayList<>();
    public ReadTimerBackend.UnlockDramaReq currentUnlockReq;// 记录当前解锁请求
    /**
     * A copy of the views passed to a deferred animateViews call, kept until resumePendingFade
     * replays the call.
     */
    public List<View> deferredViews = new ArrayList<>();
    /**
     * The pay-look-ad dialog. It is tracked apart from popup so that opening it never hides the
     * unlock dialog's state.
     */
    public BasePopupView secondPopup;

    /**
     * Each of the three constructors calls initViews after the superclass constructor, so children
     * and listeners exist right after construction.
     */
    public RewardMainCoverView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public RewardMainCoverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RewardMainCoverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Copies the animated float into the alpha of every collected view, so all of them fade in
     * step with llRedBg.
     */
    private void onFadeUpdate(ValueAnimator animation) {
        if (animation.getAnimatedValue() instanceof Float && viewsToFade != null && viewsToFade.size() > 0) {
            float animatedValue = (Float)animation.getAnimatedValue();
            for (View view : viewsToFade) {
                view.setAlpha(animatedValue);
            }
        }
    }

    /**
     * Adds a view to the fade only when its tag is the Integer VISIBLE. Tags are set by initViews,
     * loadHomeInfo and the withdraw click. Views never tagged, such as the hot dots, are left out.
     * Example: if showTasks is false, taskBox is tagged GONE, so it is skipped and stays hidden
     * when the fade start makes the collected views visible.
     */
    private void setViewVisible(View view) {
        if (view.getTag() instanceof Integer && ((Integer)view.getTag()) == View.VISIBLE) {
            viewsToFade.add(view);
        }
    }

    /**
     * Inflates the binding directly into this view, looks up each child and installs the click
     * handlers. Every handler reads homeInfo at click time, not at setup.
     */
    public final void initViews() {
        binding = RewardMainCoverViewBinding.inflate(LayoutInflater.from(getContext()), this);
        inviteAnim = findViewById(R.id.img_invite_home);
        inviteAnim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the invite action only under the same three config conditions that made
                // the icon visible below.
                if (null != AppServer.getConfig(getContext()).homePageInviteModel && AppServer.getConfig(getContext()).homePageInviteModel.enable && !TextUtils.isEmpty(AppServer.getConfig(getContext()).homePageInviteModel.icon)) {
                    EventBus.getDefault().post(new ValueHolder(AppServer.getConfig(getContext()).homePageInviteModel.action));
                }
            }
        });
        // The tag mirrors the visibility so animateViews includes the invite icon only when it is
        // shown.
        if (null != AppServer.getConfig(getContext()).homePageInviteModel && AppServer.getConfig(getContext()).homePageInviteModel.enable && !TextUtils.isEmpty(AppServer.getConfig(getContext()).homePageInviteModel.icon)) {
            inviteAnim.setAnimationFromUrl(AppServer.getConfig(getContext()).homePageInviteModel.icon);
            inviteAnim.setVisibility(View.VISIBLE);
            inviteAnim.setTag(View.VISIBLE);
        } else {
            inviteAnim.setVisibility(View.GONE);
            inviteAnim.setTag(View.GONE);
        }

        savingBox = findViewById(R.id.saving_box);
        savingFinger = findViewById(R.id.saving_finger);
        savingHot = findViewById(R.id.saving_hot);
        savingName = findViewById(R.id.saving_name);
        savingDesc = findViewById(R.id.saving_desc);

        withdrawBox = findViewById(R.id.withdraw_box);
        userHead = findViewById(R.id.img_user_head);
        withdrawBtn = findViewById(R.id.withdraw_btn);
        withdrawFinger = findViewById(R.id.withdraw_finger);
        signFinger = findViewById(R.id.sign_finger);
        taskFinger = findViewById(R.id.task_finger);
        taskBox = findViewById(R.id.task_box);
        signBox = findViewById(R.id.sign_box);
        signHot = findViewById(R.id.sign_hot);
        taskHot = findViewById(R.id.task_hot);

        savingBox = findViewById(R.id.saving_box);
        savingFinger = findViewById(R.id.saving_finger);
        savingHot = findViewById(R.id.saving_hot);
        savingName = findViewById(R.id.saving_name);
        savingDesc = findViewById(R.id.saving_desc);

        signName = findViewById(R.id.sign_name);
        signDesc = findViewById(R.id.sign_desc);

        lvText = findViewById(R.id.lv_text);
        // The balance text is looked up inside withdrawBox, and the task texts inside taskBox, so
        // those boxes must come from the layout first.
        balanceText = withdrawBox.findViewById(R.id.balance);
        lvBox = findViewById(R.id.lv_box);

        taskNameText = taskBox.findViewById(R.id.task_name);
        taskDescText = taskBox.findViewById(R.id.task_desc);

        catBody = findViewById(R.id.img_cat_body);
        catHand = findViewById(R.id.img_cat_right_hand);
        catDesc = findViewById(R.id.cat_desc);

        userHead.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                reportClick("click", "avatarView", null);
                EventBus.getDefault().post(new ValueHolder("my"));
            }
        });
        savingBox.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                reportClick("click", "savingBox", null);
                // The first tap on a box hides its guide finger and stops its Lottie animation.
                if (null != getSavingFinger() && getSavingFinger().getVisibility() == View.VISIBLE) {
                    getSavingFinger().setVisibility(View.GONE);
                    getSavingFinger().cancelAnimation();
                }
                if (getHomeInfo() != null) {
                    EventBus.getDefault().post(new ValueHolder(getHomeInfo().savingAction, getHomeInfo().savingParam0, getHomeInfo().savingParam1));
                    // The key is savingAction plus "ActionClicked"; for example, a savingAction of
                    // "saving" gives "savingActionClicked". loadHomeInfo reads the same key to
                    // decide whether finger4 shows, so the saving finger stays hidden for that
                    // action from then on.
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean(Strings.nullToEmpty(getHomeInfo().savingAction) + "ActionClicked", true).commit();
                }
            }
        });
        catBody.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                reportClick("click", "imgCat", null);
                if (null != getHomeInfo()) {
                    EventBus.getDefault().post(new ValueHolder(getHomeInfo().catAction,getHomeInfo().catParam0, getHomeInfo().catParam1));
                }
            }
        });
        withdrawBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a host activity. Without a base login it posts
                // SessionOptions and stops, so the dialog below needs a logged-in user.
                if (null == getHostActivity())
                    return;
                reportClick("click", "withdrawBox", null);
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                    return;
                }

                // Opens the shared dialog in "level" mode; its close callback reloads home info so
                // the balance and level refresh.
                WithdrawOkDialog.showWithdrawOkView(getHostActivity(), "level", new Runnable() {
                    @Override
                    public void run() {
                        loadHomeInfo();
                    }
                });
                if (null != getWithdrawFinger() && getWithdrawFinger().getVisibility() == View.VISIBLE) {
                    getWithdrawFinger().setVisibility(View.GONE);
                    // The tag is set to GONE along with the visibility so a later fade does not
                    // bring the finger back.
                    getWithdrawFinger().setTag(View.GONE);
                    getWithdrawFinger().cancelAnimation();
                }
                // "taskBtnClicked" is the key loadHomeInfo checks before showing the withdraw
                // finger (finger1), so this tap hides that finger for later loads.
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("taskBtnClicked", true).commit();
            }
        });
        signBox.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                reportClick("click", "signBtn", null);
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                    return;
                }
                if (getHomeInfo() == null)
                    return;

                // When Strings.isNullOrEmpty accepts signAction, the built-in sign-in dialog opens and reloads home
                // info on close. Otherwise the server's sign action is posted.
                if (Strings.isNullOrEmpty(getHomeInfo().signAction)) {
                    // Passes "signin" to the same dialog used by the withdraw box.
                    WithdrawOkDialog.showWithdrawOkView(getHostActivity(), "signin", new Runnable() {
                        @Override
                        public void run() {
                            loadHomeInfo();
                        }
                    });
                } else {
                    EventBus.getDefault().post(new ValueHolder(getHomeInfo().signAction, getHomeInfo().signParam0, getHomeInfo().signParam1));
                }
                // Once the finger is dismissed, "signBtnClicked" keeps finger2 from showing again
                // on later loads.
                if (null != getSignFinger() && getSignFinger().getVisibility() == View.VISIBLE) {
                    getSignFinger().setVisibility(View.GONE);
                    getSignFinger().cancelAnimation();
                }
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("signBtnClicked", true).commit();
            }
        });
        taskBox.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                reportClick("click", "taskBtn", null);
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                    return;
                }
                if (null != getTaskFinger() && getTaskFinger().getVisibility() == View.VISIBLE) {
                    getTaskFinger().setVisibility(View.GONE);
                    getTaskFinger().cancelAnimation();
                }
                if (getHomeInfo() != null) {
                    // Falls back to the "tasks" page when Strings.isNullOrEmpty accepts taskAction or when
                    // taskAction is already "tasks".
                    if (!Strings.isNullOrEmpty(getHomeInfo().taskAction) && !"tasks".equals(getHomeInfo().taskAction)) {
                        EventBus.getDefault().post(new ValueHolder(getHomeInfo().taskAction, getHomeInfo().taskParam0, getHomeInfo().taskParam1));
                    } else {
                        EventBus.getDefault().post(new ValueHolder("tasks"));
                    }
                    // The key comes from taskAction, so each distinct action gets its own finger3
                    // flag; a null taskAction gives the key "ActionClicked".
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean(Strings.nullToEmpty(getHomeInfo().taskAction) + "ActionClicked", true).commit();
                }
            }
        });
        // Posts the server's VIP action with its two parameters; without home info the tap is
        // ignored.
        binding.imgVip.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                reportClick("click", "vip", null);
                if (null != getHomeInfo()) {
                    EventBus.getDefault().post(new ValueHolder(getHomeInfo().vipAction, getHomeInfo().vipParam0, getHomeInfo().vipParam1));
                }
            }
        });

    }

    /**
     * Returns the activity given to setActivity, otherwise the context when it is an Activity,
     * otherwise null. Callers such as the withdraw click check for null.
     */
    private Activity getActivity() {
        Activity activity = activityRef.get();
        if (activity == null) {
            Context context = getContext();
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        }
        return activity;
    }

    public void setCanUnlock(boolean canUnlock) {
        this.canUnlock = canUnlock;
    }

    /**
     * Returns at once when detached, so refresh calls made before attachment are dropped;
     * onAttachedToWindow loads again when autoLoad is set. A network failure is silent and leaves
     * the views as they were.
     */
    public final void loadHomeInfo() {
        if (!isAttachedToWindow()) return;
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).getVideoHomeInfo(scene).enqueue(new ApiCallback<ReadTimerBackend.VideoHomeInfoRes>(getActivity()) {

            // Re-checks attachment because these helpers run one second after the response, when
            // the view may already have been removed.
            private void showSignTip(ReadTimerBackend.VideoHomeInfoRes res1) {
                if (!isAttachedToWindow()) return;
                TipPopup.showTip(getHostActivity(), getSignBox(), res1.sgTip, 1, 2);
            }

            private void showWithdrawTip(ReadTimerBackend.VideoHomeInfoRes res1) {
                if (!isAttachedToWindow()) return;
                TipPopup.showTip(getHostActivity(), getWithdrawBtn(), res1.wdTip, 3, 2);
            }

            @Override
            public void onResponse(Call<ReadTimerBackend.VideoHomeInfoRes> call, Response<ReadTimerBackend.VideoHomeInfoRes> response) {
                // homeInfo is replaced before the success check, so later helpers read
                // getHomeInfo() and res as the same object.
                final ReadTimerBackend.VideoHomeInfoRes res = response.body();
                setHomeInfo(res);
                if (response.isSuccessful() && res != null) {
                    // The external callback runs before any view is updated, so it sees the raw
                    // response.
                    if (null != getVideoHomeCallback()) {
                        getVideoHomeCallback().onResult(res);
                    }

                    // If the server reports unlockAll while UnlockBuyVipDialog is open, that
                    // dialog is closed. For the request recorded by tryUnlockDrama2, a pay-look-ad
                    // dialog is shown instead, unless a second popup exists and its isShow() is true.
                    // Its text comes from the last login response, or null if there was none. Its
                    // confirm posts DramaUnlockMessage for that request's dramaPos.
                    if (getHomeInfo().unlockAll && null != getPopup() && getPopup().isShow() && getPopup() instanceof UnlockBuyVipDialog) {
                        // 这里需要关掉弹窗
                        getPopup().dismiss();
                        setPopup(null);
                        // The pay-look-ad dialog opens only for a request recorded by
                        // tryUnlockDrama2, and only when no second popup is already showing.
                        if (null != getCurrentUnlockReq() && (getSecondPopup() == null || !getSecondPopup().isShow())) {
                            ArrayList<String> images = new ArrayList<>();
                            images.add(getCurrentUnlockReq().image);
                            OrderStateEvent dialogInfo = null;
                            if (getLoginResponse() != null) {
                               dialogInfo = new OrderStateEvent();
                               dialogInfo.dialogTitle =  getLoginResponse().title;
                               dialogInfo.dialogDesc =  getLoginResponse().desc;
                               dialogInfo.dialogButton =  getLoginResponse().button;
                               dialogInfo.dialogButtonAction =  getLoginResponse().action;
                            }
                            // The confirm handler reads currentUnlockReq when it fires, not when
                            // the dialog opens, so a newer try-unlock in between changes which
                            // dramaPos is posted.
                            setSecondPopup(DialogHelper.showPayLookAdDialog(RewardMainCoverView.this.getContext(), dialogInfo, images, () -> {
                                final ReadTimerBackend.UnlockDramaReq originalReq = getCurrentUnlockReq();
                                EventBus.getDefault().post(new DramaUnlockMessage(originalReq.dramaPos));
                                setSecondPopup(null);
                            }));
                        }
                    }

                    // Re-posts the response object itself on EventBus so other subscribers get the
                    // same home info.
                    EventBus.getDefault().post(getHomeInfo());
                    //用于控制是否使用新版提现弹窗
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("useWithdrawV3", res.useV3).commit();
                    if (Strings.isNullOrEmpty(res.avatar)) {
                        // With no avatar URL the bundled default head image is used.
                        getUserHead().setImageDrawable(RewardMainCoverView.this.getContext().getDrawable(R.mipmap.icon_video_user_head));
                    } else {
                        Glide.with(getUserHead()).load(res.avatar).into(getUserHead());
                    }
                    // Each box's visibility is copied into its tag right away; setViewVisible
                    // relies on these tags to choose what to fade.
                    getWithdrawBox().setVisibility(res.showWithdraw ? View.VISIBLE : View.GONE);
                    getWithdrawBox().setTag(getWithdrawBox().getVisibility());

                    getTaskBox().setVisibility(res.showTasks ? View.VISIBLE : View.GONE);
                    getTaskBox().setTag(getTaskBox().getVisibility());

                    getSignBox().setVisibility(res.showSign ? View.VISIBLE : View.GONE);
                    getSignBox().setTag(getSignBox().getVisibility());

                    // A hot dot shows only when its box shows. Hot dots are not tagged, so fades
                    // leave them alone.
                    getSignHot().setVisibility(res.showSign && res.signHot ? View.VISIBLE : View.GONE);
                    getTaskHot().setVisibility(res.showTasks && res.taskHot ? View.VISIBLE : View.GONE);

                    // With catHot the body plays the completion animation and the hand is hidden;
                    // otherwise body and hand both play their loading animations.
                    if (res.showCat) {
                        getCatBody().setVisibility(View.VISIBLE);
                        if (res.catHot) {
                            getCatHand().setVisibility(View.GONE);
                            getCatBody().setAnimation(R.raw.animate_timer_cat_get_complete);
                        } else {
                            getCatBody().setAnimation(R.raw.animate_timer_cat_body);
                            getCatHand().setAnimation(R.raw.animate_timer_cat_hand_loading);
                            getCatHand().setVisibility(View.VISIBLE);
                            getCatHand().playAnimation();
                        }
                        getCatBody().playAnimation();
                        if (!TextUtils.isEmpty(res.catTips)) {
                            // The tip is posted so it is anchored after the cat view is laid out;
                            // it is skipped if the activity is no longer valid by then.
                            getCatBody().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (ActivityUtils.isValid(getHostActivity()) && null != getCatBody()) {
                                        TipPopup.getInstance().showTip(RewardMainCoverView.this.getContext(), getCatBody(), res.catTips, 1);
                                    }
                                }
                            });
                        }
                        if (!TextUtils.isEmpty(res.catDesc)) {
                            getCatDesc().setVisibility(View.VISIBLE);
                            // catDesc is treated as HTML, as are the VIP title, sign desc and
                            // saving texts below.
                            getCatDesc().setText(Html.fromHtml(res.catDesc));
                        } else {
                            getCatDesc().setVisibility(View.GONE);
                        }
                    } else {
                        getCatBody().setVisibility(View.GONE);
                        getCatHand().setVisibility(View.GONE);
                        getCatDesc().setVisibility(View.GONE);
                    }
                    // Tags are written after both branches so the cat views' fade membership
                    // matches what the response decided.
                    getCatBody().setTag(getCatBody().getVisibility());
                    getCatHand().setTag(getCatHand().getVisibility());
                    getCatDesc().setTag(getCatDesc().getVisibility());

                    // vipTitle goes to Html.fromHtml without a null guard, unlike the sign and
                    // saving texts.
                    if (res.vipShow) {
                        getBinding().imgVip.setVisibility(View.VISIBLE);
                        getBinding().vipDesc.setVisibility(View.VISIBLE);
                        getBinding().vipDesc.setText(Html.fromHtml(res.vipTitle));
                        if (res.vipFinger) {
                            getBinding().imgVipFinger.setVisibility(View.VISIBLE);
                        } else {
                            getBinding().imgVipFinger.setVisibility(View.GONE);
                        }
                        if (res.vipHot) {
                            getBinding().imgVipHot.setVisibility(View.VISIBLE);
                        } else {
                            getBinding().imgVipHot.setVisibility(View.GONE);
                        }
                    } else {
                        getBinding().imgVip.setVisibility(View.GONE);
                        getBinding().vipDesc.setVisibility(View.GONE);
                        getBinding().imgVipHot.setVisibility(View.GONE);
                        getBinding().imgVipFinger.setVisibility(View.GONE);
                    }
                    // All four VIP views are tagged, so a fade includes exactly those that are
                    // visible.
                    getBinding().imgVip.setTag(getBinding().imgVip.getVisibility());
                    getBinding().vipDesc.setTag(getBinding().vipDesc.getVisibility());
                    getBinding().imgVipHot.setTag(getBinding().imgVipHot.getVisibility());
                    getBinding().imgVipFinger.setTag(getBinding().imgVipFinger.getVisibility());

                    getSignName().setText(Strings.nullToEmpty(res.signTitle));
                    getSignDesc().setText(Html.fromHtml(Strings.nullToEmpty(res.signDesc)));

                    // At most one tip is scheduled, and sign-in wins: the withdraw tip shows only
                    // when the sign tip is not due. Both wait 1000 ms.
                    if (res.showSign && !Strings.isNullOrEmpty(res.sgTip)) {
                        getSignBox().postDelayed(() -> showSignTip(res), 1000);
                    } else if (res.showWithdraw && !Strings.isNullOrEmpty(res.wdTip)) {
                        getWithdrawBox().postDelayed(() -> showWithdrawTip(res), 1000);
                    }

                    // Each finger shows only when its box shows, the server flag is set and the
                    // matching MMKV clicked key is false. This branch only ever turns fingers on.
                    if (res.showWithdraw && res.finger1 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("taskBtnClicked", false)) {
                        getWithdrawFinger().setVisibility(View.VISIBLE);
                        // Only the withdraw finger is tagged, so it is the only finger that joins
                        // the fade.
                        getWithdrawFinger().setTag(View.VISIBLE);
                        getWithdrawFinger().playAnimation();
                    }
                    if (res.showSign && res.finger2 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("signBtnClicked", false)) {
                        getSignFinger().setVisibility(View.VISIBLE);
                        getSignFinger().playAnimation();
                    }
                    if (res.showTasks && res.finger3 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean(Strings.nullToEmpty(res.taskAction) + "ActionClicked", false)) {
                        getTaskFinger().setVisibility(View.VISIBLE);
                        getTaskFinger().playAnimation();
                    }

                    // The saving box is shown whenever savingAction is non-empty; there is no
                    // separate show flag.
                    getSavingBox().setVisibility(Strings.isNullOrEmpty(getHomeInfo().savingAction) ? View.GONE : View.VISIBLE);
                    getSavingBox().setTag(getSavingBox().getVisibility());
                    getSavingHot().setVisibility(Strings.isNullOrEmpty(getHomeInfo().savingAction) || !getHomeInfo().savingHot ? View.GONE : View.VISIBLE);

                    getSavingName().setText(Html.fromHtml(Strings.nullToEmpty(getHomeInfo().savingTitle)));
                    getSavingDesc().setText(Html.fromHtml(Strings.nullToEmpty(getHomeInfo().savingDesc)));
                    if (!Strings.isNullOrEmpty(getHomeInfo().savingAction) && getHomeInfo().finger4 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean(getHomeInfo().savingAction + "ActionClicked", false)) {
                        getSavingFinger().setVisibility(View.VISIBLE);
                        getSavingFinger().playAnimation();
                    }
                    getLvText().setText("" + res.level);
                    // A level of 0 hides the level box and tags it GONE, so it stays out of the
                    // fade.
                    if (res.level == 0) {
                        getLvBox().setVisibility(View.GONE);
                        getLvBox().setTag(View.GONE);
                    } else {
                        getLvBox().setVisibility(View.VISIBLE);
                        getLvBox().setTag(View.VISIBLE);
                    }
                    // The balance is shown with a 元 suffix; a null balance shows only the suffix.
                    getBalanceText().setText(Strings.nullToEmpty(res.balance) + "元");
                    getTaskNameText().setText(Strings.nullToEmpty(res.taskName));
                    getTaskDescText().setText(Strings.nullToEmpty(res.taskDesc));
                    // "redpacket" opens the red packet dialog once per view instance. Any other
                    // non-empty autoAction is posted on every successful load.
                    if (!Strings.isNullOrEmpty(res.autoAction)) {
                        if ("redpacket".equals(res.autoAction)) {
                            if (!isRedpacketShown()) {
                                setRedpacketShown(true);
                                // The host activity is cast to AppCompatActivity, so this branch
                                // needs one.
                                RedpackDialog.fetchRedpacket((AppCompatActivity) getHostActivity(), res.autoParam0, new RedpackDialog.RedpacketCallback() {
                                    @Override
                                    public void onClose() {
                                        // Closing the red packet posts RetryPolicy, uploads ad
                                        // records and reloads; redpacketShown keeps that reload
                                        // from opening it again.
                                        EventBus.getDefault().post(new RetryPolicy());
                                        RewardHelper.uploadAdRecords(getHostActivity());
                                        loadHomeInfo();
                                    }

                                    @Override
                                    public void onAdShow() {

                                    }

                                    @Override
                                    public void onResult(int code, String msg) {

                                    }
                                }, null);
                            }
                        } else {
                            EventBus.getDefault().post(new ValueHolder(res.autoAction, res.autoParam0, res.autoParam1));
                        }
                    }
                } else {
                    // Shown for an HTTP error or an empty body, not for network failures, which
                    // onFailure ignores.
                    ToastUtils.show(getHostActivity(), "网络异常，请稍后再试");
                }
            }

            @Override
            public void onFailure(Call<ReadTimerBackend.VideoHomeInfoRes> call, Throwable t) {
            }
        });
    }

    /**
     * Takes the centre of the balance text as the start and the centre of the level text as the
     * end, both in window coordinates, reusing one array. Example: a balance view at (100, 200),
     * 80 by 40, starts at (140, 220).
     */
    public void playRewardFly(String action, String rmb, String exp) {
        int start[] = new int[2];
        balanceText.getLocationInWindow(start);
        int startX = start[0] + balanceText.getWidth() / 2;
        int startY = start[1] + balanceText.getHeight() / 2;

        lvText.getLocationInWindow(start);
        int endX = start[0] + lvText.getWidth() / 2;
        int endY = start[1] + lvText.getHeight() / 2;

        // Set before the animation starts, so any animateViews call made during the fly is
        // deferred.
        savingFlyPending = true;
        AnswerSuccessManager.getInstance().showReward(getActivity(), rmb, "", new int[]{startX, startY}, exp, "", new int[]{endX, endY}, new Runnable() {
            @Override
            public void run() {
                // When the fly ends: reload home info, clear the flag, then replay any deferred
                // fade. The flag must be cleared first or resumePendingFade does nothing.
                loadHomeInfo();
                savingFlyPending = false;
                resumePendingFade();
            }
        });
    }

    public void refresh() {
        loadHomeInfo();
    }

    public void reportClick(String action, String page, Map<String, String> param) {
        // Tags every report with this class name and the current time; the empty string and 0L are
        // fixed.
        Reporter.report("RewardMainCoverView", "", 0L, TimeUtils.now(), action, page, param);
    }

    /**
     * Returns this so the setter can be chained right after construction.
     */
    public RewardMainCoverView setVideoHomeCallback(ResultCallback<ReadTimerBackend.VideoHomeInfoRes> videoHomeCallback) {
        this.videoHomeCallback = videoHomeCallback;
        return this;
    }

    /**
     * @param hide         是否隐藏
     */
    public void animateViews(boolean hide, List<View> views, View actionButton) {
        /**
         * 判断是否需要加载动画
         */
        if(null == binding || null == homeInfo || homeInfo.playStyle != 1){
            // Only playStyle 1 animates. Without a binding or home info (before the first load or
            // after a failed one) the call does nothing.
            return;
        }
        // llRedBg's visibility stands for whether the layer is currently shown or hidden.
        int visibility = binding.llRedBg.getVisibility();
        // Work is done when a set is already running, or when llRedBg is not yet in the requested
        // state. Example: hide with llRedBg VISIBLE runs; hide with llRedBg GONE and nothing
        // running is ignored.
        if((null != animatorSet && animatorSet.isRunning()) || (hide && visibility != View.GONE) || (!hide && visibility != View.VISIBLE)){
            // The target is stored before the deferral check, so a replay uses the latest button.
            pendingAnimTarget = actionButton;
            // During a reward fly only the latest request is kept; its views are copied, since the
            // caller's list may change.
            if (savingFlyPending) {
                hasPendingAnim = true;
                pendingAnimHide = hide;
                deferredViews.clear();
                deferredViews.addAll(views);
                return;
            }
            viewsToFade.clear();
            if (null != views && views.size() > 0) {
                // Copies the views before deferredViews is cleared below. When resumePendingFade
                // passes deferredViews itself, this order keeps the views from being lost.
                viewsToFade.addAll(views);
            }
            hasPendingAnim = false;
            pendingAnimHide = false;
            deferredViews.clear();
            // llRedBg is always faded; the buttons after it join only if their tags say VISIBLE.
            viewsToFade.add(binding.llRedBg);
            setViewVisible(lvBox);
            setViewVisible(withdrawFinger);
            setViewVisible(inviteAnim);
            setViewVisible(savingBox);
            setViewVisible(signBox);
            setViewVisible(taskBox);
            setViewVisible(catBody);
            setViewVisible(catHand);
            setViewVisible(catDesc);
            setViewVisible(binding.imgVip);
            setViewVisible(binding.vipDesc);
            setViewVisible(binding.imgVipHot);
            setViewVisible(binding.imgVipFinger);

            int dp36 = ScreenUtils.dp2px(36.0f);
            // The old set and fade animator are cancelled and their listeners removed before new
            // ones are built, so only the new fade's listeners react to later frames.
            if(null != animatorSet){
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();

            //悬浮窗透明度渐变
            if(null != fadeAnimator){
                fadeAnimator.cancel();
                fadeAnimator.removeAllUpdateListeners();
                fadeAnimator.removeAllListeners();
            }

            // Hiding fades from 1 to 0 and slides actionButton up by 36 dp over 800 ms. Showing
            // fades from 0 to 1 and slides it back to 0 over 100 ms. Both start from the button's
            // current translation.
            if(hide){
                //隐藏的动画效果
                fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                translateAnimator = ObjectAnimator.ofFloat(actionButton,
                        View.TRANSLATION_Y.getName(),
                        actionButton.getTranslationY(),
                        -dp36);
                // The duration set on the AnimatorSet applies to both child animators.
                animatorSet.setDuration(800);
            }else{
                //展示动画效果
                fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                translateAnimator = ObjectAnimator.ofFloat(actionButton,
                        View.TRANSLATION_Y.getName(),
                        actionButton.getTranslationY(),
                        0.0f
                );
                animatorSet.setDuration(100);
            }

            animatorSet.playTogether(fadeAnimator,translateAnimator);
            fadeAnimator.addUpdateListener(animation -> onFadeUpdate(animation));
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end the final alpha is fixed. When hiding, every collected view is
                    // set to GONE and withdrawBox stops taking taps. When showing, withdrawBox
                    // becomes clickable again.
                    if(null != getViewsToFade() && getViewsToFade().size() > 0){
                        float alpha = 0;
                        if(!hide){
                            alpha = 1.0f;
                            getWithdrawBox().setClickable(true);
                        }else{
                            getWithdrawBox().setClickable(false);
                        }
                        for (View view : getViewsToFade()) {
                            view.setAlpha(alpha);
                            if(hide){
                                view.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Every collected view is made visible at the start, so views left GONE by an
                    // earlier hide can fade back in.
                    if(null != getViewsToFade() && getViewsToFade().size() > 0){
                        for (View view : getViewsToFade()) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            animatorSet.start();
        }
    }

    public final void tryUnlockDrama2(ReadTimerBackend.UnlockDramaReq unlockReq) {
        // currentUnlockReq is recorded here because loadHomeInfo's unlockAll case uses it to
        // rebuild the pay-look-ad dialog.
        currentUnlockReq = unlockReq;//在这里赋值，这是入口方法
        // UnlockTryCallback decides the next step from the server's answer; every path that
        // unlocks goes through unlockDrama2.
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).tryUnlockDrama(unlockReq.dramaSrc, unlockReq.dramaId, unlockReq.dramaPos, scene, unlockReq.refer).enqueue(new UnlockTryCallback(this, getActivity(), unlockReq));
    }

    public final void unlockDrama2(ReadTimerBackend.UnlockDramaReq unlockReq, int delay) {
        // The episode is marked unlocked locally before the request is sent, so it counts as
        // unlocked even if the request fails.
        DramaPrefs.unlockDrama(unlockReq.dramaId, unlockReq.dramaPos);
        NetworkConfig.getApiRetrofit().create(ReadTimerBackend.class).unlockDrama(unlockReq).enqueue(new ApiCallback<ReadTimerBackend.UnlockDramaRes>(getActivity()) {
            @Override
            public void onResponse(Call<ReadTimerBackend.UnlockDramaRes> call, Response<ReadTimerBackend.UnlockDramaRes> response) {
                DramaUnlockMessage msg = new DramaUnlockMessage(unlockReq.dramaPos);
                if (response.isSuccessful() && response.body() != null) {
                    // When the server unlocked more than one episode, the next one is also marked.
                    // Example: dramaPos "5" with unlockCount 2 also marks "6".
                    if (response.body().unlockCount > 1) {
                        DramaPrefs.unlockDrama(unlockReq.dramaId, "" + (Longs.tryParse(unlockReq.dramaPos) + 1L));
                    }
                    // A reward amount starts the fly animation, which reloads home info when it
                    // ends. Without a reward, a server message is toasted and home info is
                    // reloaded directly.
                    if (!Strings.isNullOrEmpty(response.body().exp) || !Strings.isNullOrEmpty(response.body().rmb)) {
                        playRewardFly("", Strings.nullToEmpty(response.body().rmb), Strings.nullToEmpty(response.body().exp));
                    } else if (!Strings.isNullOrEmpty(response.body().message)) {
                        ToastUtils.show(getHostActivity(), response.body().message);
                        loadHomeInfo();
                    }
                    // Preload hints are copied into the message only for a successful response;
                    // otherwise the message carries dramaPos alone.
                    msg.preloadAd = response.body().preloadAd;
                    msg.preloadTADV = response.body().preloadTADV;
                    msg.preloadAdType = response.body().preloadAdType;
                }
                // Ad records are uploaded after any HTTP response, successful or not.
                RewardHelper.uploadAdRecords(getHostActivity());
                // The unlock message is posted after the given delay on the view's handler, so
                // callers control how soon players hear about the unlock.
                RewardMainCoverView.this.postDelayed(() -> EventBus.getDefault().post(msg), delay);
            }

            @Override
            public void onFailure(Call<ReadTimerBackend.UnlockDramaRes> call, Throwable t) {
                // Even on a network failure the same message is posted, so the player does not
                // wait forever.
                RewardMainCoverView.this.postDelayed(() -> EventBus.getDefault().post(new DramaUnlockMessage(unlockReq.dramaPos)), delay);
            }
        });
    }

    /**
     * 当前任务挂起的时候重新恢复任务
     */
    public final void resumePendingFade() {
        // Replays only when no fly is running and a request was parked; animateViews then clears
        // hasPendingAnim.
        if (!savingFlyPending && hasPendingAnim) {
            animateViews(pendingAnimHide, deferredViews, pendingAnimTarget);
        }
    }

    public ReadTimerBackend.VideoHomeInfoRes getHomeInfo() {
        return homeInfo;
    }

    /**
     * Private: homeInfo changes only when a home-info response arrives.
     */
    private void setHomeInfo(ReadTimerBackend.VideoHomeInfoRes homeInfo) {
        this.homeInfo = homeInfo;
    }

    private Activity getHostActivity() {
        return getActivity();
    }

    private LottieAnimationView getWithdrawFinger() {
        return withdrawFinger;
    }

    private LottieAnimationView getSignFinger() {
        return signFinger;
    }

    private LottieAnimationView getTaskFinger() {
        return taskFinger;
    }

    private ResultCallback<ReadTimerBackend.VideoHomeInfoRes> getVideoHomeCallback() {
        return videoHomeCallback;
    }

    private boolean isRedpacketShown() {
        return redpacketShown;
    }

    private void setRedpacketShown(boolean redpacketShown) {
        this.redpacketShown = redpacketShown;
    }

    private View getWithdrawBtn() {
        return withdrawBtn;
    }

    private ReadTimerBackend.UnlockDramaReq getCurrentUnlockReq() {
        return currentUnlockReq;
    }

    private BasePopupView getPopup() {
        return popup;
    }

    private void setPopup(BasePopupView popup) {
        this.popup = popup;
    }

    /**
     * Stores the request for onLogin to replay and returns it.
     */
    private ReadTimerBackend.UnlockDramaReq setPendingUnlockReq(ReadTimerBackend.UnlockDramaReq pendingUnlockReq) {
        this.pendingUnlockReq = pendingUnlockReq;
        return pendingUnlockReq;
    }

    private BasePopupView getSecondPopup() {
        return secondPopup;
    }

    private UsersServiceBackend.LoginResponse getLoginResponse() {
        return loginResponse;
    }

    /**
     * Stores the popup and returns it, so the show call and the assignment can share one
     * expression.
     */
    private BasePopupView setSecondPopup(BasePopupView secondPopup) {
        this.secondPopup = secondPopup;
        return this.secondPopup;
    }

    private ImageView getUserHead() {
        return userHead;
    }

    private View getWithdrawBox() {
        return withdrawBox;
    }

    private View getTaskBox() {
        return taskBox;
    }

    private View getSignBox() {
        return signBox;
    }

    private View getSignHot() {
        return signHot;
    }

    private View getTaskHot() {
        return taskHot;
    }

    private View getSavingBox() {
        return savingBox;
    }

    private View getSavingHot() {
        return savingHot;
    }

    private TextView getSavingName() {
        return savingName;
    }

    private TextView getSavingDesc() {
        return savingDesc;
    }

    private TextView getSignName() {
        return signName;
    }

    private RewardMainCoverViewBinding getBinding() {
        return binding;
    }

    private TextView getSignDesc() {
        return signDesc;
    }

    private LottieAnimationView getCatBody() {
        return catBody;
    }

    private LottieAnimationView getCatHand() {
        return catHand;
    }

    private TextView getCatDesc() {
        return catDesc;
    }

    private LottieAnimationView getSavingFinger() {
        return savingFinger;
    }

    private TextView getLvText() {
        return lvText;
    }

    private View getLvBox() {
        return lvBox;
    }

    private TextView getBalanceText() {
        return balanceText;
    }

    private TextView getTaskNameText() {
        return taskNameText;
    }

    private TextView getTaskDescText() {
        return taskDescText;
    }

    private List<View> getViewsToFade() {
        return viewsToFade;
    }

    /**
     * Reacts only to the "putInSaving" key; its value and extra must be Strings, holding the rmb
     * and exp amounts for the fly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gotoPage(ValueHolder valueHolder) {
        if ("putInSaving".equals(valueHolder.getKey())) {
            playRewardFly(valueHolder.getKey(), (String) valueHolder.getValue(), (String) valueHolder.getExtra());
        }
    }

    /**
     * Ignored while detached. The tips show on every channel, but the "ad" channel stops before
     * the level, balance and saving text are updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateBalance(BalanceEvent balanceEvent) {
        if (!isAttachedToWindow()) return;
        if (!Strings.isNullOrEmpty(balanceEvent.tips)) {
            TipPopup.showTip(getActivity(), withdrawBtn, balanceEvent.tips, 3, 2);
        }
        if (!Strings.isNullOrEmpty(balanceEvent.energyTip)) {
            TipHelper.showWithIcon(getActivity(), balanceEvent.energyTip, lvBox, R.mipmap.popup_icon_energy);
        }
        if ("ad".equals(DeviceInfo.getAppChannel(getContext())))
            return;

        lvText.setText("" + balanceEvent.level);
        // Same format as loadHomeInfo: the balance with a 元 suffix, and a null balance shows only
        // the suffix.
        balanceText.setText(Strings.nullToEmpty(balanceEvent.balance) + "元");
        savingDesc.setText(Strings.nullToEmpty(balanceEvent.desc));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregister in onDetachedFromWindow, so events reach the view
        // only while it is on screen.
        EventBusHelper.register(this);
        // autoLoad is read on each attach, so setAutoLoad must be called before the view is added.
        if (autoLoad) refresh();
    }

    /**
     * With false, attaching no longer loads the home info; the host calls refresh() itself.
     */
    public boolean autoLoad = true;

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /**
     * Expanded float buttons (sign-in, saving, tasks) show their names and descriptions under
     * the icons; collapsed ones show the icons only.
     */
    public void setExpanded(boolean expanded) {
        // Only the six name and description texts change; the icons and their boxes keep their
        // visibility.
        if (binding == null) return;
        int visibility = expanded ? View.VISIBLE : View.GONE;
        binding.signName.setVisibility(visibility);
        binding.signDesc.setVisibility(visibility);
        binding.savingName.setVisibility(visibility);
        binding.savingDesc.setVisibility(visibility);
        binding.taskName.setVisibility(visibility);
        binding.taskDesc.setVisibility(visibility);
    }

    /**
     * Back to rest: a running or deferred fade is dropped, the faded views are shown again and
     * the home info is reloaded.
     */
    public void reset() {
        // Cancelling the set and clearing hasPendingAnim drops both the running fade and any
        // parked one.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        hasPendingAnim = false;
        deferredViews.clear();
        // Every view of the last fade comes back fully visible, including those a hide left GONE.
        // Buttons tagged GONE were never collected, so they stay hidden.
        for (View view : viewsToFade) {
            view.setAlpha(1.0f);
            view.setVisibility(View.VISIBLE);
        }
        viewsToFade.clear();
        refresh();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Matches the registration on attach.
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginState loginState) {
        // The login response is kept for later dialogs, and any reward it carries plays the fly
        // animation.
        if (null != loginState && null != loginState.response) {
            loginResponse = loginState.response;
            if (!Strings.isNullOrEmpty(loginState.response.exp) || !Strings.isNullOrEmpty(loginState.response.rmb)) {
                playRewardFly("", Strings.nullToEmpty(loginState.response.rmb), Strings.nullToEmpty(loginState.response.exp));
            }
        }
        loadHomeInfo();
        // The parked request is cleared before it is sent, so a second login event does not unlock
        // it twice. The 1000 ms delay applies to posting the unlock message.
        if (pendingUnlockReq != null) {
            ReadTimerBackend.UnlockDramaReq req = pendingUnlockReq;
            pendingUnlockReq = null;
            unlockDrama2(req, 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(CacheEntry cacheEntry) {
        loadHomeInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateEvent(OrderStateEvent orderStateEvent) {
        // Only successful orders reload; failed ones are logged nowhere and change nothing.
        if(orderStateEvent.success){
            Logger.info("xxq", "onOrderStateEvent: 收到支付成功 = " + scene);
            loadHomeInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadTimerCompleted(PageState pageState) {
        // Refreshes only while attached, although loadHomeInfo also checks attachment.
        if (isAttachedToWindow())
            refresh();
    }

    /**
     * Replaces the weak reference; the activity can still be collected and getActivity then falls
     * back to the context.
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setFloatButtonsBottom(int dp) {

        View view = findViewById(R.id.float_buttons_box);
        // Assumes float_buttons_box has margin layout params; other params types would fail the
        // cast.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The dp value is converted to pixels before it is set as the bottom margin.
        margin.bottomMargin = ScreenUtils.dp2px(getContext(), dp);
        view.setLayoutParams(margin);
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unlockDramaReq(ReadTimerBackend.UnlockDramaReq unlockReq) {
        // Unlocks only while the window is visible and canUnlock is true, so hidden pages ignore
        // requests meant for the visible one.
        if (getWindowVisibility() == View.VISIBLE && canUnlock) {
            tryUnlockDrama2(unlockReq);
        }
    }

    /**
     * Runs after the interstitial closes and unlocks with no delay; it reaches the view and
     * request through the callback it wraps.
     */
    private static class RetryUnlockRunnable implements Runnable {
        private final UnlockTryCallback callback;

        public RetryUnlockRunnable(UnlockTryCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            requestUnlock(callback.outer, callback.unlockReq, 0);
        }
    }

    /**
     * Static, holding the view and request in fields; UnlockDialogListener and RetryUnlockRunnable
     * read them back through this callback.
     */
    private static class UnlockTryCallback extends ApiCallback<ReadTimerBackend.TryUnlockDramaRes> {
        private final RewardMainCoverView outer;
        private final ReadTimerBackend.UnlockDramaReq unlockReq;

        public UnlockTryCallback(RewardMainCoverView outer, Activity activity, ReadTimerBackend.UnlockDramaReq unlockReq) {
            super(activity);
            this.outer = outer;
            this.unlockReq = unlockReq;
        }

        @Override
        public void onFailure(Call<ReadTimerBackend.TryUnlockDramaRes> call, Throwable t) {
            // A network error is reported, then the unlock goes ahead anyway.
            outer.reportClick("tryUnlockDramaFailed", "NetError", ImmutableMap.of("error", Strings.nullToEmpty(t.getMessage())));
            requestUnlock(outer, unlockReq, 0);
        }

        @Override
        public void onResponse(Call<ReadTimerBackend.TryUnlockDramaRes> call, Response<ReadTimerBackend.TryUnlockDramaRes> response) {
            final ReadTimerBackend.TryUnlockDramaRes res = response.body();
            if (response.isSuccessful() && res != null) {
                // With loginStyle 0 a required login stops the flow: the request is parked and the
                // login prompt is posted with the server's title and button.
                if (res.requireLogin && AppServer.getConfig(outer.getContext()).loginStyle == 0) {
                    outer.setPendingUnlockReq(unlockReq);
                    EventBus.getDefault().post(new SessionOptions(res.title, res.button, false));
                } else if (res.showAd || res.requireLogin) {
                    outer.reportClick("load", "showUnlockDialog", ImmutableMap.of("drama", new Gson().toJson(unlockReq)));
                    // adType 1 plays an interstitial and unlocks once it closes; an empty adCode
                    // unlocks straight away. No dialog opens on this path.
                    if (res.showAd && res.adType == 1) {
                        if (!Strings.isNullOrEmpty(res.adCode)) {
                            RewardHelper.setAdInfo(ImmutableMap.of("roomType", "", "roomId", "", "msgId", "unlockderma"));
                            InterstitialAdManager.loadAdWithCloseCallback(outer.getHostActivity(), "drama", res.adCode, new RetryUnlockRunnable(this));
                        } else {
                            requestUnlock(outer, unlockReq, 0);
                        }
                        return;
                    }

                    // adType 0 preloads the reward ad so it is ready when the dialog closes and
                    // onPopupDismiss shows it.
                    if (res.showAd && res.adType == 0) {
                        RewardAdManager.preloadCode(outer.getHostActivity(), res.adCode);
                    }

                    // Closes an open unlock dialog before building the next one.
                    if (outer.getPopup() != null && outer.getPopup().isShow()) {
                        outer.getPopup().dismiss();
                    }
                    BasePopupView popup = null;
                    UnlockDialogListener listener = new UnlockDialogListener(this, res);
                    XPopup.Builder builder = new XPopup.Builder(outer.getHostActivity()).dismissOnTouchOutside(Boolean.TRUE).hasShadowBg(Boolean.FALSE);
                    // style 2 is the VIP purchase dialog over a dark shadow, 0 and 1 are the two
                    // unlock views; any other style builds no popup, and the unlock does not
                    // happen.
                    switch (res.style) {
                        case 2:
                            // The title joins the drama name and episode number; for name "A" and
                            // dramaPos "3" it reads "A·第3集".
                            popup = new UnlockBuyVipDialog(outer.getHostActivity(), unlockReq.name + "·第" + unlockReq.dramaPos + "集", unlockReq.image, res, listener);
                            builder.hasShadowBg(Boolean.TRUE).shadowBgColor(ContextCompat.getColor(outer.getContext(), R.color.black_89));
                            break;
                        case 0:
                            popup = new DramaUnlockView(outer.getHostActivity(), unlockReq.name + "·第" + unlockReq.dramaPos + "集", unlockReq.image, res, listener);
                            break;
                        case 1:
                            popup = new DramaUnlockView2(outer.getHostActivity(), unlockReq.name + "·第" + unlockReq.dramaPos + "集", unlockReq.image, res, listener);
                            break;
                    }

                    // The popup is stored in the view so loadHomeInfo and the next try-unlock can
                    // find it.
                    if(null != popup){
                        outer.setPopup(builder.asCustom(popup));
                        outer.getPopup().show();
                    }
                } else {
                    // Free unlock: reload home info except on the "ad" channel, upload ad records,
                    // save the like count, then unlock without delay.
                    if (!"ad".equals(DeviceInfo.getAppChannel(outer.getContext())))
                        outer.loadHomeInfo();
                    RewardHelper.uploadAdRecords(outer.getHostActivity());
                    DramaPrefs.setDramaLikeCount(unlockReq.dramaId, unlockReq.dramaPos, res.likes);
                    requestUnlock(outer, unlockReq, 0);
                }
            } else {
                // The HTTP code and message are reported, then the unlock goes ahead anyway.
                outer.reportClick("tryUnlockDramaFailed", "NetError", ImmutableMap.of("code", "" + response.code(), "error", response.message()));
                requestUnlock(outer, unlockReq, 0);
            }
        }
    }

    /**
     * The only way the nested classes reach unlockDrama2; the delay holds back the unlock message.
     */
    private static void requestUnlock(RewardMainCoverView outer, ReadTimerBackend.UnlockDramaReq unlockReq, int delay) {
        outer.unlockDrama2(unlockReq, delay);
    }

    /**
     * Links the unlock dialog to the rest of the flow; the response it holds decides what closing
     * the dialog does.
     */
    private static class UnlockDialogListener implements PopupCallback {
        private final UnlockTryCallback callback;
        private final ReadTimerBackend.TryUnlockDramaRes res;

        public UnlockDialogListener(UnlockTryCallback callback, ReadTimerBackend.TryUnlockDramaRes res) {
            this.callback = callback;
            this.res = res;
        }

        @Override
        public void onPopupShow(BasePopupView popupView) {

        }

        /**
         * Sets the user's chosen action on the request, unlocks, then forgets the pay-look-ad
         * dialog.
         */
        private void applyAction(ReadTimerBackend.UnlockDramaReq unlockReq, int action) {
            unlockReq.action = action;
            requestUnlock(callback.outer, unlockReq, 0);
            callback.outer.setSecondPopup(null);
        }

        @Override
        public void onOrderStateChanged(int action, ArrayList<String> checkedIndexList, boolean hitAd, OrderStateEvent data) {
            // With hitAd, any earlier second popup is closed and a pay-look-ad dialog opens; its
            // confirm calls applyAction with the chosen action. Without hitAd the action is sent
            // at once.
            if (hitAd) {
                if (callback.outer.getSecondPopup() != null && callback.outer.getSecondPopup().isShow()) {
                    callback.outer.getSecondPopup().dismiss();
                }
                ReadTimerBackend.UnlockDramaReq unlockReq = callback.unlockReq;
                // The request is captured in a local so the lambda applies the action to the same
                // request object.
                callback.outer.setSecondPopup(DialogHelper.showPayLookAdDialog(callback.outer.getContext(), data, checkedIndexList, () -> applyAction(unlockReq, action)));
            } else {
                callback.unlockReq.action = action;
                requestUnlock(callback.outer, callback.unlockReq, 0);
            }
        }

        @Override
        public void onItemClick(int action) {
            // The chosen action goes on the shared request and the unlock is sent without delay.
            callback.unlockReq.action = action;
            requestUnlock(callback.outer, callback.unlockReq, 0);
        }

        @Override
        public void onPopupDismiss(BasePopupView popupView) {
            // Closing the dialog starts the next step: with showAd and an adCode, a hint toast and
            // the reward ad; otherwise, if login is required, the request is parked and login is
            // asked for. In any other case nothing follows.
            if (res.showAd && !Strings.isNullOrEmpty(res.adCode)) {
                RewardHelper.setAdInfo(ImmutableMap.of("roomType", "", "roomId", "", "msgId", "unlockderma"));
                Toast toast = RewardAdManager.showHintToast(callback.outer.getHostActivity(), "看完广告解锁剧集");
                RewardAdManager.showAdForSlot(callback.outer.getHostActivity(), res.adCode, "drama", new UnlockAdCallback(this, popupView, toast));
            } else if (res.requireLogin) {
                // The dialog is dismissed again before the request is parked for onLogin.
                popupView.dismiss();
                callback.outer.setPendingUnlockReq(callback.unlockReq);
                EventBus.getDefault().post(new SessionOptions(false));
            }
        }
    }

    /**
     * Handles the reward ad shown after the unlock dialog closes; it reaches the view and request
     * through the listener's callback.
     */
    private static class UnlockAdCallback implements AdController.AdCallback {
        private final UnlockDialogListener listener;
        private final BasePopupView popupView;
        private final Toast toast;

        public UnlockAdCallback(UnlockDialogListener listener, BasePopupView popupView, Toast toast) {
            this.listener = listener;
            this.popupView = popupView;
            this.toast = toast;
        }

        @Override
        public void onShow() {
            // The hint toast is cancelled as soon as the ad appears.
            if (toast != null) {
                toast.cancel();
            }
        }

        @Override
        public void onComplete(boolean paidForSkipping) {
            // The dialog is closed first. With paidForSkipping the user gets a toast and no
            // unlock; otherwise a toast is shown and the unlock is sent.
            popupView.dismiss();
            if (paidForSkipping) {
                ToastUtils.show(listener.callback.outer.getContext(), "跳过广告无法获得奖励");
            } else {
                ToastUtils.show(listener.callback.outer.getContext(), "加载广告失败，请稍候再试");
                requestUnlock(listener.callback.outer, listener.callback.unlockReq, 0);
            }
        }

        @Override
        public void onError(String code) {
            popupView.dismiss();
            ReadTimerBackend.UnlockDramaReq unlockReq = listener.callback.unlockReq;
            // The request is marked with adCompleted true and the error code in ad, and the unlock
            // is sent with a 1000 ms delay on the message.
            unlockReq.adCompleted = true;
            unlockReq.ad = code;
            requestUnlock(listener.callback.outer, unlockReq, 1000);
        }
    }

}
