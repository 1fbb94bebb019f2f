/*
 * Full-screen login prompt that asks the user to accept the user agreement and privacy policy with
 * a checkbox, then starts a silent WeChat login through the hosting BaseActivity. initViews builds
 * the agreement text and routes the clicks. onShow registers for LoginState events and restarts
 * the bubble animation, and onDismiss undoes both. Tapping the main button with the box unchecked
 * opens a second, non-cancelable prompt whose confirm button logs in anyway; with the box checked,
 * login starts directly. When a LoginState event arrives on the main thread, the dialog closes
 * whatever the outcome and reports which case applied.
 */
package com.obbevel.mygold.timer;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.databinding.DialogNewPersonRed2MoneyBinding;
import com.obbevel.mygold.dialog.BaseFullScreenViewBindingDialog;
import com.obbevel.mygold.service.UsersServiceBackend;

import app.event.LoginState;
import app.text.StyledTextBuilder;
import app.util2.ActivityUtils;
import app.util2.EventBusHelper;
import app.util2.Logger;
import app.util2.ScreenUtils;
import app.util2.ViewClickHelper;
import app.util3.AnimatorUtils;


import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.kongzue.dialog.v3.CustomDialog;

public class NewPerson2Dialog extends BaseFullScreenViewBindingDialog<DialogNewPersonRed2MoneyBinding> implements View.OnClickListener {
    /**
     * Bubble animator, replaced on each startButtonAnimation call and cancelled in onDismiss.
     */
    public ObjectAnimator buttonAnimator;
    /**
     * Button and description texts; initViews is their only reader, so setButton and setTitle
     * affect the views only when called before it runs.
     */
    public String buttonText;
    public String titleText;
    /**
     * Passed unchanged to BaseActivity.loginWithWechatSilent on every login attempt.
     */
    public String loginSource;


    public NewPerson2Dialog(Activity activity, String loginSource) {
        super(activity, R.layout.dialog_new_person_red_2_money);
        // Defaults fill in only when a field is null or empty; a later setButton or setTitle call
        // overwrites them.
        if (TextUtils.isEmpty(buttonText)) buttonText = "点击登录";
        if (TextUtils.isEmpty(this.titleText)) this.titleText = "立即提现";
        this.loginSource = loginSource;
    }

    /**
     * The bubble is visible only while the box is unchecked; buttonView is not used.
     */
    private void updateTipsVisibility(CompoundButton buttonView, boolean isChecked) {
        binding.tipsBubble.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onDismiss() {
        super.onDismiss();
        // Pairs with the registration in onShow; the cancel stops the animator that
        // startButtonAnimation left running.
        EventBusHelper.unregister(this);
        if (buttonAnimator != null) {
            buttonAnimator.cancel();
        }
    }

    /**
     * Registration happens on every show and is undone in onDismiss. Keep the two paired so
     * a closed dialog does not react to later logins or stay held by the event bus.
     */
    @Override
    public void onShow() {
        super.onShow();
        reportEvent("loginDialogShow", "showDialog", null);
        EventBusHelper.register(this);
        // startButtonAnimation cancels a running animator before creating a new one, so repeated
        // shows do not stack animations.
        startButtonAnimation();
    }

    /**
     * Builds the agreement line, links the checkbox to the bubble, routes five views to onClick
     * and applies buttonText and titleText.
     */
    @Override
    public void initViews() {

        // 创建可点击的协议文案
        StyledTextBuilder spannable1 = StyledTextBuilder.newBuilder()
                .text("已阅读并同意").color(R.color.color_FFB69D)
                .clickable(binding.checkboxText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Tapping the lead-in text toggles the box just as tapping the box would;
                        // the null check skips the toggle when there is no binding.
                        if (NewPerson2Dialog.this.binding != null) {
                            NewPerson2Dialog.this.binding.checkbox.toggle();
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false); // 取消下划线
                    }
                })
                .text("「用户协议」").color(R.color.color_FFF8CB)
                .clickable(binding.checkboxText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Opens the user agreement page in PrivacyWebActivity, passing its address
                        // as the "url" extra.
                        Logger.info("dev", "onClick: 用户协议");
                        reportAction("click_user_policy_btn", null);
                        Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                        intent.putExtra("url", "https://www.policy.example/html/user-policy.html");
                        widget.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false); // 取消下划线
                    }
                })
                .text("和").color(R.color.color_FFB69D)
                .text("「隐私政策」").color(R.color.color_FFF8CB)
                .clickable(binding.checkboxText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Same flow as the agreement span, but opens the privacy policy page and
                        // reports its own action.
                        Logger.info("dev", "onClick: 隐私政策");
                        reportAction("click_privacy_detail_btn", null);
                        Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                        intent.putExtra("url", "https://www.policy.example/html/privacy-policy.html");
                        widget.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false); // 取消下划线
                    }
                }).build();

        binding.checkboxText.setText(spannable1);

        //监听复选框状态变化
        binding.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Every change of checked state, whether from the box, the span or onClick, passes
            // through here, so the bubble stays in step with the box.
            updateTipsVisibility(buttonView, isChecked);
        });

        // All five views report to this dialog's onClick, which dispatches on view ID.
        viewClick(binding.closeImage, binding.checkboxTwoView, binding.checkboxView, binding.tipsBubble, binding.answerView);
        binding.answerView.startBreathing();
        // If buttonText was cleared after construction, the layout's own button text stays.
        if (!TextUtils.isEmpty(buttonText)) {
            binding.answerView.setText(buttonText);
        }
        binding.dialogDescText.setText(this.titleText);
        // This call and the one in onShow both run; whichever comes later cancels the running
        // animator and replaces it.
        startButtonAnimation();
    }

    @Override
    public DialogNewPersonRed2MoneyBinding createBinding(View rootView) {
        return DialogNewPersonRed2MoneyBinding.bind(rootView);
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }

    //自动微信登录
    public final void loginWithWechat() {
        // When the host is not a BaseActivity, no login starts and the dialog stays open.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).loginWithWechatSilent(this.loginSource);
        }
    }

    /**
     * Behaves exactly like dismiss; onLoginEvent calls it for the new-user branch.
     */
    public final void dismissOnNewUser() {
        dismiss();
    }

    public final void showLoginAgainDialog() {
        // The cast requires getContext() to be an AppCompatActivity; any other context throws
        // ClassCastException.
        CustomDialog.show((AppCompatActivity) getContext(), R.layout.dialog_login_again, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View view) {
                // Not cancelable, so the user can leave only through one of its two buttons.
                dialog.setCancelable(false);
                //设置协议文案
                TextView desc = view.findViewById(R.id.desc);
                // Repeats the agreement links in black and blue; unlike the main dialog, the
                // lead-in text here is not clickable.
                desc.setText(StyledTextBuilder.newBuilder()
                        .text("我已阅读并同意").color(R.color.black)
                        .text("「用户协议」").color(R.color.dodgerblue)
                        .clickable(desc, new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                Logger.info("dev", "onClick: 用户协议");
                                reportAction("click_user_policy_btn", null);
                                Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                                intent.putExtra("url", "https://www.policy.example/html/user-policy.html");
                                widget.getContext().startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setUnderlineText(false); // 取消下划线
                            }
                        })
                        .text("和").color(R.color.black)
                        .text("「隐私政策」").color(R.color.dodgerblue)
                        .clickable(desc, new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                Logger.info("dev", "onClick: 隐私政策");
                                reportAction("click_privacy_detail_btn", null);
                                Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                                intent.putExtra("url", "https://www.policy.example/html/privacy-policy.html");
                                widget.getContext().startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setUnderlineText(false); // 取消下划线
                            }
                        }).build()
                );
                view.findViewById(R.id.default_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        reportEvent("default_btn", "loginAgain", null);
                        dialog.doDismiss();
                        // Confirming counts as agreement: the prompt closes and login starts
                        // without checking the box in the main dialog.
                        loginWithWechat();
                    }
                });
                view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        reportEvent("close_btn", "loginAgain", null);
                        // Only the prompt closes; the main dialog stays open with the box still
                        // unchecked.
                        dialog.doDismiss();
                    }
                });
            }
        });
    }

    public final void startButtonAnimation() {
        // With no binding there is no bubble view to animate yet.
        if (binding == null) {
            return;
        }
        // Cancelling before replacing keeps two animators from driving the bubble at once.
        if (buttonAnimator != null && buttonAnimator.isRunning()) {
            buttonAnimator.cancel();
        }
        // The offset arguments alternate between 0 and 5 dp converted to pixels.
        buttonAnimator = AnimatorUtils.translateAxis(binding.tipsBubble, 2, -1, 1500L, 0.0f, ScreenUtils.dp2px(5.0f), 0.0f, ScreenUtils.dp2px(5.0f), 0.0f);
        buttonAnimator.start();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                reportAction("clickClose", null);
                dismiss();
                break;
            case R.id.tv_answer:
                reportAction("clickBt", null);
                // Unchecked box: ask again instead of logging in; the return skips both the login
                // and the break.
                if (!binding.checkbox.isChecked()) {
                    reportAction("clickWxLoginNoSelected", null);
                    showLoginAgainDialog();
                    return;
                }
                reportAction("clickWxLoginHasSelected", null);
                // Login starts only while the host activity is still valid.
                if (ActivityUtils.isValid(activity)) {
                    loginWithWechat();
                }
                break;
            case R.id.view_checkbox:
                reportAction("view_checkbox", null);
                binding.checkbox.toggle();
                break;
            case R.id.view_checkbox_2:
                reportAction("view_checkbox_2", null);
                // Same toggle as view_checkbox, but with a null check on the checkbox.
                if (binding.checkbox != null) {
                    binding.checkbox.toggle();
                }
                break;
            case R.id.bl_tips_content:
                reportAction("bl_tips_content", null);
                // Tapping the bubble checks the box and never unchecks it; the change listener
                // then hides the bubble.
                binding.checkbox.setChecked(true);
                break;
        }
    }

    /**
     * 处理登录的回调事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginState state) {
        // Reported before any check, so every event is counted, including a null one.
        reportAction("onLoginEventNewDialog", null);
        // Every branch dismisses; only the reported action differs. Logged in with isNew true
        // reports loginSuccessNewPerson after dismissing, logged in otherwise reports
        // loginSuccessNotNewPerson, and a null or logged-out state dismisses without a further
        // report.
        if (state != null && state.isLoggedIn()) {
            UsersServiceBackend.LoginResponse response = state.response;
            if (response != null && response.isNew) {
                //本次登录为新用户
                dismissOnNewUser();
                reportAction("loginSuccessNewPerson", null);
            } else {
                reportAction("loginSuccessNotNewPerson", null);
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    public void setButton(String action) {
        this.buttonText = action;
    }

    public void setTitle(String title) {
        this.titleText = title;
    }

}
