/*
 * Drives an invite-campaign screen: each onResume fetches campaign info with Retrofit, and
 * applyInviteInfo fills the views, restarts a per-second countdown and schedules timed reward or
 * doubled-reward dialogs. Clicks go through onClick to sharing (copying text and opening WeChat,
 * or sending a composed QR image), to a withdrawal that first requests an auth code, or to
 * dialogs. pendingShare is set when a share is launched, checked in onStop to ask for a share
 * reward, and cleared in onResume. RxJava subscriptions are tracked through DisposableHelper; MMKV
 * counters and PrefsUtils flags keyed by uid and pid limit repeats.
 */
package com.obbevel.kdvideo.invite;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.invite.model.IncomeBreakdownAllModel;
import com.obbevel.kdvideo.invite.model.IncomeBreakdownModel;
import com.obbevel.kdvideo.invite.model.InviteActivityInfoModel;
import com.obbevel.kdvideo.invite.model.InviteDoubleCardModel;
import com.obbevel.kdvideo.invite.model.InviteRewardModel;
import com.obbevel.kdvideo.invite.model.InviteWithdrawModel;
import com.obbevel.kdvideo.invite.model.MarqueeModel;
import com.obbevel.kdvideo.invite.model.ShareGuideModel;
import com.obbevel.kdvideo.withdraw.WithdrawMoneyResultModel;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.tencent.mmkv.MMKV;
import com.youth.banner.Banner;

import app.common.base.AuthHelper;
import app.video.answer.core.ViewVideoApi;
import app.util.InviteApi;
import app.util.QrCodeGenerator;
import app.text.StyledTextBuilder;
import app.text.TextStyle;
import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.DisposableHelper;
import app.util2.DisposableHolder;
import app.util2.Logger;
import app.util2.PathUtils;
import app.util2.PrefsUtils;
import app.util2.ScreenUtils;
import app.util2.ThemeResolver;
import app.util2.ToastUtils;
import app.util2.StatusBarUtils;
import app.util2.ViewUtils;
import app.util2.executor.AppExecutors;
import app.util3.AnimatorUtils;
import app.util3.ClipboardUtils;
import app.util3.WeChatShare;
import lib.base.app.view.image.ImageLoader;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import retrofit2.Call;
import retrofit2.Response;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.MessageDialog;

public class InviteActivity extends BaseActivity implements View.OnClickListener, DisposableHolder {

    /**
     * Starts true and is set to false at the end of every onResume.
     */
    public boolean firstLaunch = true;

    // 是否在去分享
    public boolean pendingShare;

    @BindView(R.id.banner)
    public Banner  banner;

    /**
     * Wraps the same marqueeList instance that applyInviteInfo clears and refills, so
     * notifyDataSetChanged is enough to refresh the banner.
     */
    public HomeInviteDialogBannerAdapter bannerAdapter;

    /**
     * Target PNG for the QR share; createShareImage sets it to a path derived from the background
     * and QR URLs, and the qrcode branch of shareInvite passes it to WeChatShare.
     */
    public File shareImageFile;

    /**
     * Reset to an empty string on every applyInviteInfo and read again by showInviteDialog, so the
     * dialog's tip follows the latest response.
     */
    public String cornerText; //右上角弹框的文案

    @BindView(R.id.view_status_bar)
    public View viewStatusBar;
    @BindView(R.id.tv_at_once_invite)
    public TextView tvAtOnceInvite;
    @BindView(R.id.img_back)
    public LoadImageView imgBack;
    @BindView(R.id.img_invite_center)
    public LoadImageView imgInviteCenter;
    @BindView(R.id.img_invite_left)
    public LoadImageView imgInviteLeft;
    @BindView(R.id.img_invite_right)
    public LoadImageView imgInviteRight;
    @BindView(R.id.img_invite_skill)
    public LoadImageView imgInviteSkill;
    @BindView(R.id.img_light)
    public LoadImageView imgLight;
    @BindView(R.id.img_top)
    public LoadImageView imgTop;
    @BindView(R.id.tv_activity_day)
    public TextView tvActivityDay;
    @BindView(R.id.tv_activity_hour)
    public TextView tvActivityHour;
    @BindView(R.id.tv_activity_minute)
    public TextView tvActivityMinute;
    @BindView(R.id.tv_activity_second)
    public TextView tvActivitySecond;
    @BindView(R.id.tv_copy_invite)
    public TextView tvCopyInvite;
    @BindView(R.id.tv_get_how_money)
    public TextView tvGetHowMoney;
    @BindView(R.id.tv_invite_money)
    public TextView tvInviteMoney;
    @BindView(R.id.tv_invite_skill)
    public TextView tvInviteSkill;
    @BindView(R.id.tv_invite_tips)
    public TextView tvInviteTips;
    @BindView(R.id.tv_money_unit)
    public TextView tvMoneyUnit;
    @BindView(R.id.tv_my_invite_coe)
    public TextView tvMyInviteCoe;
    @BindView(R.id.tv_pop_tips)
    public TextView tvPopTips;

    /**
     * Last countdown split written by updateCountdown, which reaches seconds as this.seconds
     * because its parameter shadows the field.
     */
    public long days;
    public long hours;
    public long minutes;
    public long seconds;

    /**
     * Current countdown subscription; startCountdown removes it before replacing it, so a refetch
     * does not leave two countdowns writing the same TextViews.
     */
    public Disposable countdownDisposable;

    /**
     * Copied from activityInfo.pid in applyInviteInfo and part of every MMKV and PrefsUtils key, so
     * counts and flags are per user and per pid. It is 0 until the first response arrives.
     */
    public int pid;

    /**
     * Latest campaign response; it is null until the first successful fetch, which is why click
     * handlers and dialog builders check it first.
     */
    public InviteActivityInfoModel activityInfo;

    /**
     * Pending 5 s reward-dialog timer; showInviteDialog, copyShareText and scheduleDoubledDialog
     * remove it so the reward dialog does not overlap them.
     */
    public Disposable rewardDialogTimer;
    /**
     * Pending 2.5 s timer that opens the doubled-reward dialog.
     */
    public Disposable doubledDialogTimer;

    /**
     * Spins the light image behind the balance in status 3; it is created once and cancelled in
     * onDestroy.
     */
    public ObjectAnimator imgLightAnimator;
    public AnimatorSet inviteBtnAnimator;
    /**
     * Breathing animation of the send button inside the text-share dialog; that dialog's dismiss
     * listener cancels it.
     */
    public AnimatorSet shareBtnAnimator;
    /**
     * Breathing button and spinning light of the reward dialog; cancelAnimators stops both when
     * that dialog is dismissed.
     */
    public AnimatorSet rewardBtnAnimator;
    public ObjectAnimator rewardLightAnimator;

    // 翻倍
    public InviteDoubleCardModel doubleCardModel;
    /**
     * Breathing button of the doubled dialog, cancelled in onDoubledDialogDismissed.
     */
    public AnimatorSet doubleBtnAnimator = null;
    /**
     * Drives the 3-to-0 auto-dismiss countdown on the doubled dialog's button.
     */
    public Disposable doubleCountdownDisposable;

    public List<MarqueeModel> marqueeList;

    /**
     * Created lazily by getCompositeDisposable.
     */
    public CompositeDisposable compositeDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // Binds the @BindView fields; this has to follow setContentView because the views are
        // looked up in the inflated layout.
        ButterKnife.bind(this);
        StatusBarUtils.setLightMode(this, false);
        //状态栏里面加了一个view，需要动态把view的高度拿到进行设置
        ViewUtils.setTopMargin(imgBack, (int) (ViewUtils.statusBarHeight(this) + ScreenUtils.dp2px(9)));
        ViewUtils.fitStatusBar(viewStatusBar);

        // The list is created before the adapter because the adapter keeps this instance and later
        // refreshes write into it.
        marqueeList = new ArrayList<>();
        bannerAdapter = new HomeInviteDialogBannerAdapter(this, marqueeList);
        banner.addBannerLifecycleObserver(this).setAdapter(bannerAdapter);

        // Keeps the invite button breathing for the life of the activity; onDestroy cancels it.
        inviteBtnAnimator = AnimatorUtils.breathe(tvAtOnceInvite);
        inviteBtnAnimator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the subscriptions tracked through addDispose, such as the countdown and the
        // dialog timers, before the views go away.
        unDispose();

        if (imgLightAnimator != null) {
            imgLightAnimator.cancel();
            imgLightAnimator = null;
        }

        if (inviteBtnAnimator != null) {
            inviteBtnAnimator.cancel();
            inviteBtnAnimator = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from a share shows the updated status and
        // balance.
        fetchInviteInfo();
        // Cleared here, after onStop has already acted on it, so a share only counts for the stop
        // that followed it.
        pendingShare = false;
        firstLaunch = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        //分享超过2次的情况下,不需要显示了
        if(pendingShare) {
            fetchShareReward();
        }
    }

    @Override
    public void addDispose(Disposable disposable) {
        DisposableHelper.add(this, disposable);
    }

    @Override
    public void removeDispose(Disposable disposable) {
        DisposableHelper.remove(this, disposable);
    }

    public void unDispose() {
        DisposableHelper.clear(this);
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        // Created on first request so callers always get a non-null container.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }


    @Override
    @OnClick({R.id.img_back, R.id.img_invite_left, R.id.tv_copy_invite, R.id.tv_at_once_invite, R.id.tv_income_breakdown,
            R.id.tv_rule, R.id.tv_withdraw})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                report("clickBack", "click", null);
                finish();
                break;
            case R.id.img_invite_left:
                report("clickInviteLeft", "click", null);
                shareInvite();
                break;
            case R.id.tv_copy_invite: {
                report("clickCopyInviteCode", "click", null);
                // Copies share_text, not invite_code, to the clipboard; before the first response
                // the click does nothing.
                if (activityInfo != null) {
                    ClipboardUtils.copyToClipboard(activityInfo.share_text);
                    ToastUtils.show(this, "已成功复制邀请码");
                }
            }
            break;
            case R.id.tv_at_once_invite:
                report("clickInviteBt", "click", null);
                if (activityInfo != null) {
                    ShareGuideModel shareGuideModel = activityInfo.shareGuideModel;
                    if (shareGuideModel != null) {
                        // An action of withdraw starts the auth-code withdrawal and any other
                        // action shares; without a shareGuideModel the button does nothing.
                        if (TextUtils.equals(shareGuideModel.action, "withdraw")) {
                            startLoginForResult();
                        } else {
                            //应用内分享
                            shareInvite();
                        }
                    }
                }
                break;
            case R.id.tv_income_breakdown:
                report("clickIncomeBreakdown", "click", null);
                showIncomeBreakdownDialog();
                break;
            case R.id.tv_rule:
                report("clickRule", "click", null);
                showRuleDialog();
                break;

            case R.id.tv_withdraw:
                report("clickInviteWithdraw", "click", null);
                if (activityInfo != null) {
                    // Status 3 starts the auth-code withdrawal. Status 4 only shows withdraw_toast
                    // when present. Every other status shows the withdraw dialog, whose button
                    // shares instead.
                    if (activityInfo.status == 3) {
                        //应用内提现
                        startLoginForResult();
                    } else if (activityInfo.status == 4) {
                        if (!TextUtils.isEmpty(activityInfo.withdraw_toast)) {
                            ToastUtils.show(this, activityInfo.withdraw_toast);
                        }
                    } else {
                        showWithdrawDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void fetchInviteInfo() {
        NetworkConfig.getApiRetrofit().create(InviteApi.class).inviteInfo().enqueue(new ApiCallback<InviteActivityInfoModel>(this) {
            @Override
            public void onResponse(Call<InviteActivityInfoModel> call, Response<InviteActivityInfoModel>
                    response) {
                // A null response or an empty body leaves the current screen untouched.
                if (response == null) {
                    return;
                }
                if (response.body() != null) {
                    activityInfo = response.body();
                    applyInviteInfo();
                    // The QR image is only built for the qrcode method, on AppExecutors, because
                    // building it loads a bitmap and writes a file.
                    if(TextUtils.equals(activityInfo.share_method, "qrcode")){
                        AppExecutors.getInstance().execute(()->createShareImageTask());
                    }
                }
            }

            @Override
            public void onFailure(Call<InviteActivityInfoModel> call, Throwable throwable) {
                Logger.info("xxq", "onSafeFailure: ");
            }

            private void createShareImageTask() {
                createShareImage();

            }
        });
    }

    public final void fetchShareReward() {
        // Counts how often the page was left after a share, per uid and pid; the incremented value
        // is stored before the check below.
        int action_bt_click_to_wx = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeInt("key_click_invite_bt_to_wx_" + AppServer.getUid() + pid, 0) + 1;
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_click_invite_bt_to_wx_" + AppServer.getUid() + pid, action_bt_click_to_wx);

        // Only the first and second counted returns request the reward: a stored 0 becomes 1 and
        // requests, a stored 2 becomes 3 and does not. The same counter hides the corner tips once
        // it reaches 2.
        if (action_bt_click_to_wx >= 1 && action_bt_click_to_wx <= 2) {
            NetworkConfig.getApiRetrofit().create(InviteApi.class).shareReward().enqueue(new ApiCallback<InviteRewardModel>(this) {
                @Override
                public void onResponse(Call<InviteRewardModel> call, Response<InviteRewardModel> response) {
                    if (response == null || !response.isSuccessful()) {
                        return;
                    }
                    InviteRewardModel rewardModel = response.body();
                    if (rewardModel == null) {
                        return;
                    }
                    // A body with success false is dropped; only success opens the cash dialog.
                    if (rewardModel.success) {
                        showRewardSuccessDialog(rewardModel);
                    }
                }

                @Override
                public void onFailure(Call<InviteRewardModel> call, Throwable throwable) {
                }
            });
        }
    }


    public final void loadHeaderImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            int imgWidth = ScreenUtils.getScreenWidth(this);
            // Keeps a 360:150 ratio at full screen width, multiplying before dividing so integer
            // math keeps precision; e.g. 1080 px wide gives 150 * 1080 / 360 = 450 px high.
            int imgHeight = 150 * imgWidth / 360;
            ViewUtils.setSize(imgTop, imgWidth, imgHeight);
            imgTop.setSize(imgWidth, imgHeight).setImage(url);
        }
    }

    public final void applyInviteInfo() {
        if (activityInfo == null) {
            return;
        }
        // pid must be set before any MMKV or PrefsUtils key below is built, since every key
        // includes it.
        pid = activityInfo.pid;

        if (!TextUtils.isEmpty(activityInfo.status_desc)) {
            // The doubled card's pre_status_desc may overwrite this further down.
            tvInviteTips.setText(Html.fromHtml(activityInfo.status_desc));
        }

        // These params are edited in the status branches and reapplied by setLayoutParams further
        // down, which makes the anchor change take effect.
        ConstraintLayout.LayoutParams rightLayoutParams = (ConstraintLayout.LayoutParams)
                imgInviteRight.getLayoutParams();
        StyledTextBuilder.Builder builder = StyledTextBuilder.newBuilder();
        if (activityInfo.status == 3) {
            imgLight.setVisibility(View.VISIBLE);
            // The null guard makes repeated responses reuse one spinning animator instead of
            // starting another on the same image.
            if (imgLightAnimator == null) {
                imgLight.setImage(R.mipmap.bg_invite_content_img_light);
                imgLightAnimator = AnimatorUtils.spin(imgLight);
                imgLightAnimator.start();
            }
            imgInviteLeft.setVisibility(View.GONE);
            imgInviteCenter.setVisibility(View.GONE);
            imgInviteRight.setVisibility(View.VISIBLE);
            // Only the right image stays, anchored to the center image.
            rightLayoutParams.leftToLeft = R.id.img_center;
            builder = builder.text(activityInfo.got_balance).typeface(ThemeResolver.get(this).getTypeface()).size(24);
            tvMoneyUnit.setVisibility(View.VISIBLE);
        } else {
            imgLight.setVisibility(View.GONE);
            imgInviteLeft.setVisibility(View.VISIBLE);
            imgInviteCenter.setVisibility(View.VISIBLE);
            imgInviteRight.setVisibility(View.VISIBLE);
            // -1 is ConstraintLayout's unset value; it clears the anchor that status 3 may have
            // set on an earlier response.
            rightLayoutParams.leftToLeft = -1;
            // Status 1 and 4 show a fixed label at size 12 without the money unit; any other
            // status shows got_balance in the theme typeface.
            if (activityInfo.status == 1 || activityInfo.status == 4) {
                builder = builder.text("现金奖励").size(12);
                ViewUtils.setStartMargin(tvGetHowMoney, ScreenUtils.dp2px(10));
                tvMoneyUnit.setVisibility(View.GONE);
            } else {
                ViewUtils.setStartMargin(tvGetHowMoney, ScreenUtils.dp2px(5));
                builder = builder.text(activityInfo.got_balance).typeface(ThemeResolver.get(this).getTypeface()).size(24);
                tvMoneyUnit.setVisibility(View.VISIBLE);
            }
        }

        //分享入口设置
        if (activityInfo.shareGuideModel != null) {
            if (!TextUtils.isEmpty(activityInfo.shareGuideModel.button_text)) {
                tvAtOnceInvite.setText(activityInfo.shareGuideModel.button_text);
            }
        }
        // Reset so that a disabled or missing guide leaves no stale tip for showInviteDialog.
        cornerText = "";
        //处理分享按钮右上角tips
        if(activityInfo.shareGuideModel != null && activityInfo.shareGuideModel.enable) {
            cornerText = activityInfo.shareGuideModel.corner_text;
            tvPopTips.setText(cornerText);
            // The tip shows while fewer than two share returns have been counted; at two or more
            // its visibility is not changed here.
            if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeInt("key_click_invite_bt_to_wx_" + AppServer.getUid() + pid, 0) < 2) {
                tvPopTips.setVisibility(View.VISIBLE);
            }
        } else {
            tvPopTips.setVisibility(View.GONE);
        }

        tvGetHowMoney.setText(builder.build());
        imgInviteRight.setLayoutParams(rightLayoutParams);

        // Restarted on every response from the server's left_time.
        startCountdown(activityInfo.left_time);

        if (TextUtils.isEmpty(activityInfo.invite_code)) {
            tvMyInviteCoe.setVisibility(View.GONE);
            tvCopyInvite.setVisibility(View.GONE);
        } else {
            tvMyInviteCoe.setVisibility(View.VISIBLE);
            tvCopyInvite.setVisibility(View.VISIBLE);
            tvMyInviteCoe.setText(activityInfo.invite_code);
        }

        // A non-empty hasCompleteTips replaces the invite code in the same view and hides the copy
        // button, overriding the branch above.
        if (!TextUtils.isEmpty(activityInfo.hasCompleteTips)) {
            tvMyInviteCoe.setVisibility(View.VISIBLE);
            tvCopyInvite.setVisibility(View.GONE);
            tvMyInviteCoe.setText(activityInfo.hasCompleteTips);
        }

        // Pads the balance to two decimals for display: null or empty becomes 0.00, 12 becomes
        // 12.00 and 3.5 becomes 3.50, while 3.25 is left as is.
        String got_balance = activityInfo.got_balance;
        if (TextUtils.isEmpty(got_balance)) {
            got_balance = "0.00";
        }
        if (!got_balance.contains(".")) {
            got_balance = got_balance + ".00";
        } else {
            String[] arr = got_balance.split("\\.");
            if (arr.length == 2) {
                if (arr[1].length() == 0) {
                    got_balance = got_balance + "00";
                } else if (arr[1].length() == 1) {
                    got_balance = got_balance + "0";
                }
            }
        }
        StyledTextBuilder styledTextBuilder = StyledTextBuilder.newBuilder().text(got_balance).typeface(ThemeResolver.get(this).getTypeface()).size(40).build();
        tvInviteMoney.setText(styledTextBuilder);
        imgInviteSkill.setImage(activityInfo.skill_image);
        tvInviteSkill.setText(Html.fromHtml(activityInfo.skills));

        //第一次展示获得现金奖励弹框
        if (activityInfo.new_friend_notice) {
            // Receives the padded balance built above, not the raw got_balance.
            showGetMoneyDialog(got_balance, activityInfo.friend_count);
        }

        // The banner is stopped while the shared list is replaced and notified, then restarted.
        banner.stop();
        //轮播信息
        marqueeList.clear();
        marqueeList.addAll(activityInfo.marqueeList);
        bannerAdapter.notifyDataSetChanged();
        banner.start();

        if(activityInfo.shareGuideModel != null) {
            ShareGuideModel shareGuideModel = activityInfo.shareGuideModel;
            if(shareGuideModel.enable) {
                // scheduleRewardDialog itself returns early once the reward-dialog flag for this
                // uid and pid is set.
                scheduleRewardDialog(shareGuideModel.card_title, shareGuideModel.redpacket, shareGuideModel.card_button);
            }
        }

        //翻倍
        String topImgUrl = "";
        // Cleared on every response so onDoubledDialogDismissed only opens the count dialog for a
        // card that the latest response asked to show.
        doubleCardModel = null;
        InviteDoubleCardModel inviteDoubleCardModel = activityInfo.inviteDoubleCardModel;
        if(inviteDoubleCardModel != null) {
            if(inviteDoubleCardModel.show) {
                doubleCardModel = inviteDoubleCardModel;
                //使用翻倍图片和文案
                if (!TextUtils.isEmpty(doubleCardModel.pre_status_desc)) {
                    tvInviteTips.setText(Html.fromHtml(doubleCardModel.pre_status_desc));
                }
                if (!TextUtils.isEmpty(doubleCardModel.pre_head_image)) {
                    topImgUrl = doubleCardModel.pre_head_image;
                }

                // Scheduling the doubled dialog also cancels the reward timer set just above and
                // marks the reward flag, so a shown card takes the reward dialog's place.
                scheduleDoubledDialog(doubleCardModel.times);
            }
        }

        //使用顶部默认图片
        if(TextUtils.isEmpty(topImgUrl)) {
            // head_image is used when there is no card or the card has no pre_head_image.
            topImgUrl = activityInfo.head_image;
        }
        if (!TextUtils.isEmpty(topImgUrl)) {
            loadHeaderImage(topImgUrl);
        }
    }

    private void updateCountdown(Long seconds) throws Exception {
        // Splits total seconds into fields; e.g. 93784 gives 1 day, 2 hours (7384 / 3600), 3
        // minutes (184 / 60) and 4 seconds.
        days = seconds / (24 * 60 * 60);
        hours = seconds % (24 * 60 * 60) / (60 * 60);
        minutes = seconds % (60 * 60) / 60;
        this.seconds = seconds % 60;

        tvActivityDay.setText(formatTwoDigits(days));
        tvActivityHour.setText(formatTwoDigits(hours));
        tvActivityMinute.setText(formatTwoDigits(minutes));
        tvActivitySecond.setText(formatTwoDigits(this.seconds));

        // At the last tick the subscription is removed from the tracked set.
        if (seconds == 0) {
            removeDispose(countdownDisposable);
        }
    }

    public final void startLoginForResult() {
        // The auth code arrives asynchronously and goes through handleResult to submitWithdraw.
        AuthHelper.requestAuthCode(this, result -> handleResult
                (result));
    }

    private void handleResult(String result) {
        // A null or empty code is still submitted, as an empty string.
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        Logger.info("xxq", "onResult: result = " + result);
        submitWithdraw(result);
    }

    public final void shareInvite() {
        // Text sharing opens the code dialog only when share_text is non-empty. QR sharing sets
        // pendingShare before handing the file over, so onStop can ask for the reward. Any other
        // method does nothing.
        if (activityInfo != null) {
            if (TextUtils.equals(activityInfo.share_method, "text")) {
              // 口令分享
                if(!TextUtils.isEmpty(activityInfo.share_text)) {
                    showInviteDialog(activityInfo.share_text);
                }
            } else if (TextUtils.equals(activityInfo.share_method, "qrcode")) {
                //二维码分享
                pendingShare = true;
                WeChatShare.shareImageToWeChat(this, shareImageFile);
            }
        }
    }

    public final void submitWithdraw(String code) {
        NetworkConfig.getApiRetrofit().create(ViewVideoApi.class).withdraw(-3, code).enqueue(new ApiCallback<WithdrawMoneyResultModel>(this) {
            @Override
            public void onResponse(Call<WithdrawMoneyResultModel> call, Response<WithdrawMoneyResultModel> response) {
                // A server-reported error (error > 0) and a success both end with fetchInviteInfo,
                // so the page shows the new balance either way; an HTTP failure or empty body only
                // shows the message.
                if (response.isSuccessful() && response.body() != null) {
                    WithdrawMoneyResultModel resultModel = response.body();
                    if (resultModel.error > 0) {
                        // 失败
                        MessageDialog.show(InviteActivity.this, "提示", resultModel.message);
                    } else {
                        // 成功
                        MessageDialog.show(InviteActivity.this, "提现成功", resultModel.message,
                                "知道了").setOnOkButtonClickListener((builder, dialog) -> false).setMessageTextInfo(new TextInfo().setBold(false).setFontSize(Gravity.CENTER).setFontColor(InviteActivity.this.getResources().getColor(R.color.main_color)));
                    }
                    fetchInviteInfo();
                } else {
                    MessageDialog.show(InviteActivity.this, "提示", response.message());
                    com.orhanobut.logger.Logger.e("GoldsServiceBackend getAccountInfo failed1,%s", response.message());
                }
            }

            @Override
            public void onFailure(Call<WithdrawMoneyResultModel> call, Throwable t) {
                ToastUtils.show(InviteActivity.this, "网络异常，请稍候再试");
            }
        });
    }


    public final void startCountdown(int seconds) {
        // Any running countdown is removed first.
        removeDispose(countdownDisposable);
        // intervalRange(1, seconds + 1, 0, 1 s) emits 1 to seconds + 1, the first at once and then
        // one per second, and the map turns that into seconds down to 0; e.g. seconds 3 gives 3,
        // 2, 1, 0. onBackpressureLatest keeps only the newest tick if the main thread falls
        // behind. Results are observed on the main thread because they update views.
        addDispose(countdownDisposable = Flowable.intervalRange(1, seconds + 1, 0, 1,
                TimeUnit.SECONDS).onBackpressureLatest().map(i -> (seconds + 1) - i)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateCountdown));
    }

    public final String formatTwoDigits(long value) {
        // Pads values below 10 with one zero: 7 becomes 07, while 12 stays 12.
        return value < 10 ? "0" + value : "" + value;
    }

    public final void showGetMoneyDialog(String money, String number) {
        // Returns early because onBind reads the avatar from activityInfo.
        if (activityInfo == null) {
            return;
        }
        CustomDialog.build(this, R.layout.dialog_invite_get_money, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View customView) {
                LoadImageView imgHead = customView.findViewById(R.id.img_head);
                imgHead.useLayoutSize().setRadiusXY(ScreenUtils.dp2px(1.5f), Color.parseColor
                        ("#FFE4C4")).setImage(activityInfo.avatar);
                TextView tvMoney = customView.findViewById(R.id.tv_money);
                tvMoney.setText(StyledTextBuilder.newBuilder().text(money).typeface(ThemeResolver.get(InviteActivity.this).getTypeface()).build());
                TextView tvInviteNum = customView.findViewById(R.id.tv_invite_number);

                tvInviteNum.setText(StyledTextBuilder.newBuilder().text("成功邀请 ").color(R.color.color_8B1E00).text(number).color(R
                        .color.color_FE3B55).text(" 位好友").color(R.color.color_FE3B55).build());
                customView.findViewById(R.id.tv_bt).setOnClickListener(v -> onButtonClick
                        (dialog, v));
                customView.findViewById(R.id.img_close).setOnClickListener(v -> onCloseClick
                        (dialog, v));
            }

            private void onButtonClick(CustomDialog dialog, View v) {
                report("clickGetMoneyDialogBt", "click", null);
                dialog.doDismiss();
            }

            private void onCloseClick(CustomDialog dialog, View v) {
                report("clickGetMoneyDialogClose", "click", null);
                dialog.doDismiss();
            }
        }).setFullScreen(true).setOnShowListener(dialog -> {
            onGetMoneyDialogShown(dialog);
        }).show();
    }

    public final void showIncomeBreakdownDialog() {
        CustomDialog.build(this, R.layout.dialog_invite_income_breakdown, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View customView) {
                customView.findViewById(R.id.img_close).setOnClickListener(v -> onCloseClick
                        (dialog, v));
                RecyclerView recyclerView = customView.findViewById(R.id.rc_dialog_income);
                recyclerView.setLayoutManager(new LinearLayoutManager(InviteActivity.this));
                IncomeBreakdownAdapter adapter = new IncomeBreakdownAdapter();
                adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int
                            position) {
                        // Only the invite button inside a row reacts: it closes the dialog and
                        // shares.
                        if (view.getId() == R.id.tv_item_invite) {
                            report("clickIncomeBreakdownDialogInvite", "click", null);
                            dialog.doDismiss();
                            shareInvite();
                        }
                    }
                });
                // The adapter is attached empty; the request below fills it when it returns, and a
                // failure leaves it empty.
                recyclerView.setAdapter(adapter);
                //data loading..........
                NetworkConfig.getApiRetrofit().create(InviteApi.class).getFriends().enqueue(new ApiCallback<IncomeBreakdownAllModel>
                        (InviteActivity.this) {

                    @Override
                    public void onFailure(Call<IncomeBreakdownAllModel> call,
                                     Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<IncomeBreakdownAllModel> call, Response<IncomeBreakdownAllModel> response) {
                        if (response == null) {
                            return;
                        }
                        IncomeBreakdownAllModel resultModel = response.body();
                        if (resultModel == null) {
                            return;
                        }
                        // Copies the server list so a placeholder item can be appended when
                        // completed is false without changing the response object.
                        List<IncomeBreakdownModel> modelList = new ArrayList<>(resultModel.modelList);
                        if(!resultModel.completed) {
                            modelList.add(new IncomeBreakdownModel(false));
                        }
                        adapter.setNewData(modelList);
                    }
                });
            }

            private void onCloseClick(CustomDialog dialog, View v) {
                report("clickIncomeBreakdownDialogClose", "click", null);
                dialog.doDismiss();
            }
        }).setFullScreen(true).setOnShowListener(this::onIncomeBreakdownShown).show();

    }

    public final void showRuleDialog() {
        if (activityInfo == null) {
            return;
        }
        CustomDialog.build(this, R.layout.dialog_rule, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View customView) {
                TextView tvDesc = customView.findViewById(R.id.tv_dialog_desc);
                tvDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
                // The rules are HTML and can be long, so the text view scrolls.
                tvDesc.setText(Html.fromHtml(activityInfo.rules));
                customView.findViewById(R.id.tv_sure).setOnClickListener(v -> onSureClick
                        (dialog, v));
                customView.findViewById(R.id.img_dialog_close).setOnClickListener(v ->
                        onCloseClick(dialog, v));
            }

            private void onSureClick(CustomDialog dialog, View v) {
                report("clickRuleDialogSure", "click", null);
                dialog.doDismiss();
            }

            private void onCloseClick(CustomDialog dialog, View v) {
                report("clickRuleDialogClose", "click", null);
                dialog.doDismiss();
            }
        }).setFullScreen(true).setOnShowListener(this::onRuleDialogShown).show();

    }

    public final void showWithdrawDialog() {
        if (activityInfo == null) {
            return;
        }
        // Without inviteWithdrawModel there is nothing to show, so the click does nothing.
        final InviteWithdrawModel model = activityInfo.inviteWithdrawModel;

        if(model == null) {
            return;
        }
        CustomDialog.build(this, R.layout.dialog_invite_withdraw, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View customView) {
                ((TextView)customView.findViewById(R.id.tv_dialog_desc)).setText(model.desc);
                TextView tvSend = customView.findViewById(R.id.tv_bt);
                tvSend.setText(model.button);
                tvSend.setOnClickListener(v -> onButtonClick(dialog, v));
                ((TextView)customView.findViewById(R.id.tv_tips)).setText(model.bottomTips);
                customView.findViewById(R.id.img_close).setOnClickListener(v -> onCloseClick(dialog, v));
            }

            // The dialog's button shares rather than withdrawing.
            private void onButtonClick(CustomDialog dialog, View v) {
                report("clickInviteWithdrawDialogBt", "click", null);
                dialog.doDismiss();
                shareInvite();
            }

            private void onCloseClick(CustomDialog dialog, View v) {
                report("clickInviteWithdrawDialogClose", "click", null);
                dialog.doDismiss();
            }
        }).setFullScreen(true).setOnShowListener(dialog -> {
           onWithdrawDialogShown(dialog);
        }).show();

    }

    //口令分享的提示弹框
    public final void showInviteDialog(String text) {

        removeDispose(rewardDialogTimer); //不能同时显示红包和邀请提示
        CustomDialog.build(this, R.layout.dialog_at_once_invite, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View customView) {

                ImageView imgSendBt = customView.findViewById(R.id.img_send_bt);
                // Kept in a field so the dismiss listener can cancel it through
                // cancelShareAnimator.
                shareBtnAnimator = AnimatorUtils.breathe(imgSendBt);
                shareBtnAnimator.start();
                imgSendBt.setOnClickListener(v -> onSendClick(text, dialog,
                        v));
                customView.findViewById(R.id.img_dialog_close).setOnClickListener(v ->
                        onCloseClick(dialog, v));
                TextView tvCorner = customView.findViewById(R.id.tv_pop_tips);
                // The tip is hidden once two share returns have been counted for this uid and pid,
                // or when the latest response gave no corner text.
                int clickBtnNum = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
                        .decodeInt("key_click_invite_bt_to_wx_" + AppServer.getUid() + pid, 0);
                if(clickBtnNum >= 2 || TextUtils.isEmpty(cornerText)) {
                    tvCorner.setVisibility(View.GONE);
                } else {
                    tvCorner.setVisibility(View.VISIBLE);
                    tvCorner.setText(cornerText);
                }
            }

            private void onSendClick(String text, CustomDialog dialog, View v) {
                report("clickInviteDialogSend", "click", null);
                // copyShareText also marks the reward flag, opens WeChat and sets pendingShare.
                copyShareText(text);
                dialog.doDismiss();
            }

            private void onCloseClick(CustomDialog dialog, View v) {
                report("clickInviteDialogClose", "click", null);
                dialog.doDismiss();
            }
        }).setCancelable(false).setFullScreen(true).setOnShowListener(this::onInviteDialogShown).setOnDismissListener(() -> {
            cancelShareAnimator();
        }).show();

    }

    private void cancelShareAnimator() {
        if(shareBtnAnimator != null) {
            shareBtnAnimator.cancel();
            shareBtnAnimator = null;
        }
    }

    private void cancelAnimators() {
        if (rewardLightAnimator != null) {
            rewardLightAnimator.cancel();
            rewardLightAnimator = null;
        }

        if (rewardBtnAnimator != null) {
            rewardBtnAnimator.cancel();
            rewardBtnAnimator = null;
        }
    }

    public final void scheduleDoubledDialog(int multiNum) {
        removeDispose(rewardDialogTimer);
        // Marks the same key that scheduleRewardDialog checks and onInviteRewardShown marks, so
        // the reward dialog is not scheduled on later responses either.
        PrefsUtils.markShown("KEY_SHOW_INVITE_REWARD_DIALOG" + AppServer.getUid() + pid);

        removeDispose(doubledDialogTimer);
        // Fires once after 2.5 s on the main thread; the earlier timer is removed first, so
        // repeated responses leave a single pending one.
        doubledDialogTimer = Observable.timer(2500, TimeUnit.MILLISECONDS).observeOn
                (AndroidSchedulers.mainThread()).subscribe(a -> showDoubledDialog(multiNum, a));
        addDispose(doubledDialogTimer);
    }

    public final void scheduleRewardDialog(String title, String rewardText,
                                      String buttonText) {

        // Skips scheduling when the reward-dialog flag for this uid and pid is already set.
        if (PrefsUtils.getFlag("KEY_SHOW_INVITE_REWARD_DIALOG" + AppServer.getUid() + pid, 1)) {
            return;
        }

        // Replaces any pending timer. The dialog opens after 5 s on the page unless
        // showInviteDialog, copyShareText or scheduleDoubledDialog removes the timer first.
        removeDispose(rewardDialogTimer);
        //定时任务: 停留页面5s后弹提示
        rewardDialogTimer = Observable.timer(5 * 1000, TimeUnit.MILLISECONDS).observeOn
                (AndroidSchedulers.mainThread()).subscribe(aLong -> showRewardDialog(title,
                rewardText, buttonText, aLong));
        addDispose(rewardDialogTimer);
    }

    private void showRewardDialog(String cardTitle, String cardDesc, String cardBt, Long a)
            throws Exception {
        CustomDialog.build(this, R.layout.dialog_invite_reward, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View customView) {

                TextView tvTitle = customView.findViewById(R.id.tv_dialog_title);
                tvTitle.setText(Html.fromHtml(cardTitle));

                LoadImageView imgLight = customView.findViewById(R.id.img_light);
                // Stored so cancelAnimators can stop the spin when the dialog is dismissed.
                rewardLightAnimator = AnimatorUtils.spin(imgLight);
                rewardLightAnimator.start();

                TextView tvDesc = customView.findViewById(R.id.tv_red_desc);
                tvDesc.setText(cardDesc);


                TextView tvSubmit = customView.findViewById(R.id.tv_bt);
                rewardBtnAnimator = AnimatorUtils.breathe(tvSubmit);
                rewardBtnAnimator.start();

                tvSubmit.setText(cardBt);
                tvSubmit.setOnClickListener(v -> onButtonClick(dialog, v));
                customView.findViewById(R.id.img_close).setOnClickListener(v -> onCloseClick
                        (dialog, v));
            }

            private void onButtonClick(CustomDialog dialog, View v) {
                report("InviteRewardDialogBt", "click", null);
                // Shares before dismissing; with the qrcode method this also sets pendingShare.
                shareInvite();
                if (dialog != null) {
                    dialog.doDismiss();
                }
            }

            private void onCloseClick(CustomDialog dialog, View v) {
                report("InviteRewardDialogClose", "click", null);
                if (dialog != null) {
                    dialog.doDismiss();
                }
            }
        }).setOnShowListener(this::onInviteRewardShown).setOnDismissListener(() -> {
            cancelAnimators();
        }).setFullScreen(true).show();

    }

    public final void showRewardSuccessDialog(InviteRewardModel model) {
        CustomDialog.build(this, R.layout.dialog_invite_get_money, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View customView) {
                LoadImageView imgHead = customView.findViewById(R.id.img_head);
                imgHead.useLayoutSize().setRadiusXY(ScreenUtils.dp2px(1.5f), Color.parseColor
                        ("#FFE4C4")).setImage(activityInfo.avatar);

                TextView tvTitle = customView.findViewById(R.id.tv_title);
                // Reuses the get-money layout and replaces its title text.
                tvTitle.setText("分享成功，有现金入账");

                TextView tvMoney = customView.findViewById(R.id.tv_money);
                tvMoney.setText(StyledTextBuilder.newBuilder().text(model.got_balance).typeface(ThemeResolver.get(InviteActivity.this).getTypeface()).build());

                TextView tvInviteNum = customView.findViewById(R.id.tv_invite_number);
                tvInviteNum.setText(Html.fromHtml(model.desc));

                TextView tvSubmit = customView.findViewById(R.id.tv_bt);
                tvSubmit.setText(Html.fromHtml(model.button));
                tvSubmit.setOnClickListener(v -> onButtonClick(model, dialog, v));
                customView.findViewById(R.id.img_close).setOnClickListener(v -> onCloseClick
                        (dialog, v));
            }

            private void onButtonClick(InviteRewardModel model, CustomDialog dialog, View v) {
                report("InviteRewardSuccessDialogBt", "click", null);
                // Only the share action shares again: with the text method it goes straight to
                // copyShareText without the code dialog, and other methods go through shareInvite.
                // Any other action just closes.
                if (TextUtils.equals(model.action, "share")) {
                    if (activityInfo != null) {
                        if(TextUtils.equals(activityInfo.share_method, "text")) {
                            copyShareText(activityInfo.share_text);
                        } else {
                            shareInvite();
                        }
                    }
                }
                dialog.doDismiss();
            }

            private void onCloseClick(CustomDialog dialog, View v) {
                report("InviteRewardSuccessDialogClose", "click", null);
                dialog.doDismiss();
            }
        }).setFullScreen(true).setOnShowListener(this::onInviteRewardSuccessShown).show();
    }

    private void showDoubledDialog(int multiNum, Long seconds) throws Exception {
        CustomDialog.build(this, R.layout.dialog_invite_doubled, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View customView) {
                ConstraintLayout clContent = customView.findViewById(R.id.cl_dialog_content);
                LottieAnimationView animationView = customView.findViewById(R.id.img_animate);
                ImageView imgClose = customView.findViewById(R.id.img_dialog_close);
                animationView.addAnimatorUpdateListener(valueAnimator -> {
                    // Once the content is visible the listener does nothing more.
                    if(clContent.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    float v = (float) valueAnimator.getAnimatedValue();
                    // Elapsed time is estimated as the duration times the animated fraction; e.g.
                    // a 1000 ms animation at 0.4 gives 400, past 350, so the content and close
                    // button appear.
                    int i = (int) ((valueAnimator.getDuration()) * v);
                    if(i > 350) {
                        clContent.setVisibility(View.VISIBLE);
                        imgClose.setVisibility(View.VISIBLE);
                    }
                });
                TextView tvDesc = customView.findViewById(R.id.tv_desc);
                tvDesc.setText(StyledTextBuilder.newBuilder()
                        .text("优质用户限时福利").color(R.color.color_8B1E00).size(16)
                        .text("\n")
                        .text("现在邀请新用户")
                        .color(R.color.color_8B1E00).size(20).style(TextStyle.BOLD)
                        .text("奖金x" + multiNum + "倍")
                        .color(R.color.color_FE3B55).size(20)
                        .style(TextStyle.BOLD)
                        .build());
                TextView tvMultiNum = customView.findViewById(R.id.tv_multiple_num);
                StyledTextBuilder numStyledTextBuilder = StyledTextBuilder.newBuilder().text(""+multiNum).typeface(ThemeResolver.get(InviteActivity.this).getTypeface()).build();
                tvMultiNum.setText(numStyledTextBuilder);
                imgClose.setOnClickListener(v -> onCloseClick(dialog, v));
                TextView tvBt = customView.findViewById(R.id.tv_bt);
                tvBt.setOnClickListener(v -> onButtonClick(dialog, v));
                //按钮动画
                doubleBtnAnimator = AnimatorUtils.breathe(tvBt);
                doubleBtnAnimator.start();

                removeDispose(doubleCountdownDisposable);
                // Emits 1 to 4, the first at once and then one per second, mapped to 3, 2, 1, 0
                // for the button label; at 0 the dialog closes on its own.
                doubleCountdownDisposable =  Flowable.intervalRange(1, 4, 0, 1,
                        TimeUnit.SECONDS).onBackpressureLatest()
                        .map(a -> (3 + 1) - a)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            tvBt.setText(String.format("开心收下 %ds", aLong));
                            if(aLong == 0 && dialog != null) {
                                dialog.doDismiss();
                            }
                        });
                addDispose(doubleCountdownDisposable);
                // Playback starts after the update listener is attached, so the reveal check is in
                // place before the first frame.
                animationView.playAnimation();
            }

            private void onCloseClick(CustomDialog dialog, View v) {
                report("InviteDoubledDialog", "clickClose", null);
                if(dialog != null) {
                    dialog.doDismiss();
                }
            }

            private void onButtonClick(CustomDialog dialog, View v) {
                report("InviteDoubledDialog", "clickBt", null);
                if(dialog != null) {
                    dialog.doDismiss();
                }
            }
        }).setOnShowListener(this::onDoubledDialogShown)
                .setOnDismissListener(() -> {
                    onDoubledDialogDismissed();
                })
                .setFullScreen(true)
                .show();
    }

    public final void createShareImage() {
        if(activityInfo == null) {
            return;
        }
        String path = activityInfo.share_img_bg;
        String qrCodeUrl = activityInfo.qrcode_url;

        // Names the file after md5 hashes of both URLs, so a changed background or QR URL yields a
        // new file and an existing file is reused as is.
        String filePath = getExternalFilesDir(null) + File.separator +
                AppServer.md5(path) + "_" + AppServer.md5(qrCodeUrl) + ".png";
        // Assigned before the existence check, so shareInvite gets this path whether the file
        // already existed or is written below.
        shareImageFile = new File(filePath);
        if (shareImageFile.exists()) {
            Logger.info("xxq","二维码图片已经生成准备好: shareImageFile = " + shareImageFile.getAbsolutePath());
            return;

        }
        // Loads the background synchronously, which is why this runs on AppExecutors; a null
        // result is retried once.
        Bitmap backgroundImage = ImageLoader.with(this).load(path).asBitmap();
        if(backgroundImage == null){
            backgroundImage = ImageLoader.with(this).load(path).asBitmap();
        }
        if(backgroundImage == null){
            return;
        }
        int width = backgroundImage.getWidth();
        int height = backgroundImage.getHeight();

        // 二维码在背景图中的区域
        int marginTop = height * 280 / 640;
        // The QR area is a fixed fraction of the background size; e.g. 720 x 1280 gives left 218,
        // right 502, top 560 and bottom 844, so the code is 284 x 284.
        int marginLeft = width * 109 / 360;
        int marginRight = width * 251 / 360;
        int marginBottom = height * 422 / 640;

        Bitmap qrBitmap = QrCodeGenerator.encodeUtf8(qrCodeUrl, marginRight - marginLeft, marginBottom - marginTop);
        if(qrBitmap == null){
            return ;
        }
        // Draws the background unscaled, then the QR code at the region's top-left corner, onto a
        // new bitmap of the same size and config.
        Bitmap newBitmap = Bitmap.createBitmap(width, height, backgroundImage.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(backgroundImage, matrix, null);
        canvas.drawBitmap(qrBitmap, marginLeft,marginTop,null);
        boolean isSaveSuccess = PathUtils.saveBitmap(newBitmap, shareImageFile);
        Logger.info("xxq", "createShareQrcodeImage: isSaveSuccess =  "+ isSaveSuccess + " 路径" + shareImageFile.getAbsolutePath());
        // Bitmaps are recycled only after a successful save.
        if(isSaveSuccess){
            backgroundImage.recycle();
            qrBitmap.recycle();
            newBitmap.recycle();
        }
    }

    public final void copyShareText(String text) {
        // Empty text does nothing, so no flag, timer or pendingShare changes.
        if(TextUtils.isEmpty(text)) {
            return;
        }
        // Marking the flag stops later reward dialogs once share text has been copied.
        PrefsUtils.markShown("KEY_SHOW_INVITE_REWARD_DIALOG" + AppServer.getUid() + pid);
        removeDispose(rewardDialogTimer); //不能同时显示现金奖励和邀请提示
        ClipboardUtils.copyToClipboard(text);
        WeChatShare.openWeChat(this);
        // Lets onStop request the share reward when the user leaves for WeChat.
        pendingShare = true;
    }

    private void onInviteDialogShown(BaseDialog builder) {
        report("InviteDialogShow", "show", null);
    }

    private void onIncomeBreakdownShown(BaseDialog builder) {
        report("IncomeBreakdownDialogInviteShow", "show", null);
    }

    private void onGetMoneyDialogShown(BaseDialog builder) {
        report("GetMoneyDialogShow", "show", null);
    }

    private void onDoubledDialogShown(BaseDialog builder) {
        report("InviteDoubledDialog", "show", null);
    }

    private void onDoubledDialogDismissed() {
        if(doubleBtnAnimator != null) {
            doubleBtnAnimator.cancel();
            doubleBtnAnimator = null;
        }
        removeDispose(doubleCountdownDisposable);
        // Uses the card kept by applyInviteInfo; e.g. reward_base 5 and times 3 counts from 5 up
        // to 15.
        if(doubleCardModel != null) {
            int multipleNum = doubleCardModel.times;
            int rewardBase = doubleCardModel.reward_base;
            showMultipleNumDialog(rewardBase, rewardBase * multipleNum);
        }
    }

    private void onWithdrawDialogShown(BaseDialog builder) {
        report("InviteWithdrawDialogShow", "show", null);
    }

    private void onRuleDialogShown(BaseDialog builder) {
        report("RuleDialogShow", "show", null);
    }

    public final void showMultipleNumDialog(int currentNum, int maxNum) {
        CustomDialog.build(this, R.layout.dialog_scroll_multiple_num, new CountDialog(this,
                currentNum, maxNum)).setOnShowListener(this::onMultipleNumDialogShown).setOnDismissListener(() -> {
            // When the count dialog closes, the header and tips fall back to the normal campaign
            // values.
            refreshHeader();
        }).setFullScreen(true).show();
    }

    private void refreshHeader() {
        if(activityInfo == null) {
            return;
        }
        // Clears the card on the stored response so the pre_ texts give way to status_desc and
        // head_image.
        activityInfo.inviteDoubleCardModel = null;
        if (!TextUtils.isEmpty(activityInfo.status_desc)) {
            tvInviteTips.setText(Html.fromHtml(activityInfo.status_desc));
        }
        loadHeaderImage(activityInfo.head_image);
    }

    private void onMultipleNumDialogShown(BaseDialog builder) {
        report("MultipleNumDialog", "show", null);
    }

    private void onInviteRewardShown(BaseDialog builder) {
        report("InviteRewardDialogShow", "show", null);
        // Marks the flag on show, so scheduleRewardDialog returns early on later responses for
        // this uid and pid.
        PrefsUtils.markShown("KEY_SHOW_INVITE_REWARD_DIALOG" + AppServer.getUid() + pid);
    }

    private void onInviteRewardSuccessShown(BaseDialog builder) {
        report("InviteRewardSuccessDialogShow", "show", null);
    }
}
