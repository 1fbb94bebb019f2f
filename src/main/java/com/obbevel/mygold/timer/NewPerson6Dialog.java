/*
 * Full-screen login prompt that plays a sound on show, asks the user to accept the user agreement
 * and privacy policy with a checkbox, then starts a silent WeChat login through the hosting
 * BaseActivity. initViews sets fixed texts and lets titleText and buttonText override them, builds
 * the clickable agreement line and routes five views to onClick. onShow plays the sound, registers
 * for LoginState events and restarts the bubble animation, and onDismiss unregisters and cancels
 * it. An unchecked box at the main button opens a non-cancelable confirm prompt, and any
 * LoginState event closes the dialog.
 */
package com.obbevel.mygold.timer;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.databinding.DialogNewPerson6Binding;
import com.obbevel.mygold.dialog.BaseFullScreenViewBindingDialog;
import com.obbevel.mygold.service.UsersServiceBackend;

import app.event.LoginState;
import app.net.SoundPlayer;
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
import com.google.common.base.Strings;

public class NewPerson6Dialog extends BaseFullScreenViewBindingDialog<DialogNewPerson6Binding> implements View.OnClickListener {
    /**
     * Bubble animator, replaced on each startButtonAnimation call and cancelled in onDismiss.
     */
    public ObjectAnimator buttonAnimator;
    /**
     * No defaults are set here; initViews falls back to fixed texts when these are null or empty,
     * and only text set before initViews runs is shown.
     */
    public String buttonText;
    public String titleText;
    /**
     * Handed unchanged to BaseActivity.loginWithWechatSilent.
     */
    public String loginSource;

    public NewPerson6Dialog(Activity activity, String loginSource) {
        super(activity, R.layout.dialog_new_person_6);
        this.loginSource = loginSource;
    }

    private void updateTipsVisibility(CompoundButton buttonView, boolean isChecked) {
        // Hides the bubble once the box is checked and shows it again when unchecked; buttonView
        // is ignored.
        binding.tipsBubble.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onDismiss() {
        super.onDismiss();
        // Undoes the registration from onShow and stops the bubble animator.
        EventBusHelper.unregister(this);
        if (buttonAnimator != null) {
            buttonAnimator.cancel();
        }
    }

    /**
     * The gold sound plays on every show, before event registration. Registration is undone in
     * onDismiss, and the two must stay paired so a closed dialog does not react to later
     * logins.
     */
    @Override
    public void onShow() {
        super.onShow();
        reportEvent("loginDialogShow", "showDialog", null);
        // Played on every show, not just the first.
        SoundPlayer.playGoldSound(getContext());
        EventBusHelper.register(this);
        // A running animator is cancelled inside startButtonAnimation, so repeated shows leave
        // only one animator.
        startButtonAnimation();
    }

    /**
     * Builds the agreement line, underlines the give-up text, binds clicks and resolves the
     * description and button texts.
     */
    @Override
    public void initViews() {

        // 创建可点击的协议文案
        StyledTextBuilder spannable = StyledTextBuilder.newBuilder()
                .text("已阅读并同意").color(R.color.color_9999999)
                .clickable(binding.checkboxText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The lead-in text acts as part of the checkbox, toggling it; a null
                        // binding skips the toggle.
                        if (NewPerson6Dialog.this.binding != null) {
                            NewPerson6Dialog.this.binding.checkbox.toggle();
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false); // 取消下划线
                    }
                })
                .text("「用户协议」").color(R.color.color_1A1A1A)
                .clickable(binding.checkboxText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Opens the user agreement page in PrivacyWebActivity, with its address in
                        // the "url" extra.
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
                .text("和").color(R.color.color_9999999)
                .text("「隐私政策」").color(R.color.color_1A1A1A)
                .clickable(binding.checkboxText, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Mirrors the agreement span for the privacy policy page, with its own
                        // reported action.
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

        binding.checkboxText.setText(spannable);

        //监听复选框状态变化
        binding.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Changes from the box, the lead-in span and onClick all pass through this listener,
            // keeping the bubble in step with the box.
            updateTipsVisibility(buttonView, isChecked);
        });

        // The give-up text carries an underline; the agreement spans turn theirs off.
        StyledTextBuilder closeTextText = StyledTextBuilder.newBuilder().text("放 弃").underline().build();
        binding.closeText.setText(closeTextText);

        // Every view listed here dispatches to onClick by ID; closeText stands in for the close
        // image of the other layout.
        viewClick(binding.closeText, binding.checkboxTwoView, binding.checkboxView, binding.tipsBubble, binding.answerView);
        // Fixed texts are set first. Each one is replaced only when Strings.isNullOrEmpty returns false for the
        // custom field.
        binding.answerView.setText("登录领取");
        binding.dialogDescText.setText("红包福利 新人专享");
        // Example: titleText "" keeps the fixed description, while a non-empty titleText replaces
        // it.
        if (!Strings.isNullOrEmpty(titleText)) {
            binding.dialogDescText.setText(titleText);
        }
        if (!Strings.isNullOrEmpty(buttonText)) {
            binding.answerView.setText(buttonText);
        }

        // Both this call and onShow start the animator; the later call cancels and replaces the
        // earlier one.
        startButtonAnimation();
    }

    @Override
    public DialogNewPerson6Binding createBinding(View rootView) {
        return DialogNewPerson6Binding.bind(rootView);
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }

    //自动微信登录
    public final void loginWithWechat() {
        // If the host is not a BaseActivity, nothing happens and the dialog stays open.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).loginWithWechatSilent(this.loginSource);
        }
    }

    public final void dismissOnNewUser() {
        // Same effect as dismiss; used by the new-user branch of onLoginEvent.
        dismiss();
    }

    public final void showLoginAgainDialog() {
        // getContext() must be an AppCompatActivity for this cast, or a ClassCastException is
        // thrown.
        CustomDialog.show((AppCompatActivity) getContext(), R.layout.dialog_login_again, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View view) {
                // Back presses and outside taps do not close it; only its two buttons do.
                dialog.setCancelable(false);

                //设置协议文案
                TextView desc = view.findViewById(R.id.desc);
                // Agreement links styled in black and blue; here only the two titles are
                // clickable.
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
                        // Confirming is treated as agreement: the prompt closes and login starts
                        // although the main checkbox stays unchecked.
                        loginWithWechat();
                    }
                });
                view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        reportEvent("close_btn", "loginAgain", null);
                        // Closes only the prompt, returning the user to the main dialog with the
                        // box unchecked.
                        dialog.doDismiss();
                    }
                });
            }
        });
    }

    public final void startButtonAnimation() {
        // Nothing to animate until the binding exists.
        if (binding == null) {
            return;
        }
        // The old animator is cancelled first so the bubble is never driven by two animators.
        if (buttonAnimator != null && buttonAnimator.isRunning()) {
            buttonAnimator.cancel();
        }
        // The offset arguments alternate between 0 and 5 dp converted to pixels.
        buttonAnimator = AnimatorUtils.translateAxis(binding.tipsBubble, 2, -1, 1500L, 0.0f, ScreenUtils.dp2px(5.0f), 0.0f, ScreenUtils.dp2px(5.0f), 0.0f);
        buttonAnimator.start();
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view ID and ignores any other ID; unlike the other dialog, the checkbox
        // and bubble taps report no action.
        switch (view.getId()) {
            case R.id.view_checkbox_2:
                if (binding.checkbox != null) {
                    binding.checkbox.toggle();
                }
                break;
            case R.id.view_checkbox:
                binding.checkbox.toggle();
                break;
            case R.id.tv_close:
                reportAction("clickClose", null);
                dismiss();
                break;
            case R.id.tv_answer:
                reportAction("clickBt", null);
                // Unchecked: open the confirm prompt and return, so neither the login nor the
                // break runs.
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
            case R.id.bl_tips_content:
                // Only ever checks the box; the change listener then hides the bubble.
                binding.checkbox.setChecked(true);
                break;
        }
    }

    /**
     * 处理登录的回调事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginState state) {
        // Counted for every event, including a null state, before any branch.
        reportAction("onLoginEventNewDialog", null);
        // All branches dismiss; they differ only in the action reported. New user reports
        // loginSuccessNewPerson after closing, another logged-in user reports
        // loginSuccessNotNewPerson before closing, and a null or logged-out state closes without a
        // further report.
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

    /**
     * Read only in initViews; a null or empty value keeps the fixed button text.
     */
    public void setButton(String action) {
        this.buttonText = action;
    }

    public void setTitle(String title) {
        this.titleText = title;
    }

}
