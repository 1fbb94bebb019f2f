/*
 * Shows a full-screen login dialog that asks the user to agree to the user agreement and privacy
 * policy before login proceeds. show() registers the app with the WeChat open SDK and then builds
 * and shows the dialog. onBind builds the agreement text with tappable spans, wires the buttons
 * and starts a looping nudge animation on the checkbox tip. Login with the box unticked opens a
 * second confirmation dialog; with it ticked, loginListener is invoked and the dialog dismissed. A
 * dialog record is added on show and removed on dismiss, when the animation is also cancelled, and
 * every action is reported with timing from startTime.
 */
package app.login;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.PrivacyWebActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util2.TimeUtils;
import app.util2.DialogHelper;
import app.util2.ScreenUtils;
import app.util3.AnimatorUtils;
import app.text.StyledTextBuilder;
import app.AppConfig;

import java.util.Map;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.CustomDialog;
import com.google.common.collect.ImmutableMap;

public class LoginDialog implements CustomDialog.OnBindView, View.OnClickListener, OnDismissListener {
    public CustomDialog dialog;
    public AppCompatActivity activity;
    public TextView agreementText;
    public CheckBox agreeCheckBox;
    /**
     * Called as onClick("登录", R.id.tv_login) when login proceeds; when null, the login paths only
     * dismiss.
     */
    public OnMenuItemClickListener loginListener;
    /**
     * Set in onBind, so reported durations run from when the view was bound, not from show().
     */
    public long startTime;
    public TextView wxLoginDesc;
    public TextView loginButton;
    public ViewGroup checkBoxTips;
    /**
     * Runs an infinite loop, so onDismiss cancels it and sets it to null.
     */
    public ObjectAnimator tipsAnimator;

    @Override
    public void onBind(CustomDialog dialog, View rootView) {

        startTime = TimeUtils.now();
        agreeCheckBox = rootView.findViewById(R.id.checkbox_1);
        // The tip is visible while the box is unticked and hidden while it is ticked. checkBoxTips
        // is looked up further down, and no check change happens in onBind before that.
        agreeCheckBox.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                checkBoxTips.setVisibility(View.GONE);
            } else {
                checkBoxTips.setVisibility(View.VISIBLE);
            }
        });
        agreementText = rootView.findViewById(R.id.tv_checkbox);

        // Each clickable(...) follows the segment it makes tappable: the lead-in phrase toggles
        // the checkbox, and the two bracketed titles open PrivacyWebActivity with their page.
        // updateDrawState removes the default link underline.
        StyledTextBuilder span = StyledTextBuilder.newBuilder()
                .text("你已阅读并同意").color(R.color.black)
                .clickable(
                        agreementText,
                        new ClickableSpan() {

                            @Override
                            public void onClick(@NonNull View widget) {
                                if (agreeCheckBox != null) {
                                    agreeCheckBox.toggle();
                                }
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        })
                .text("「用户协议」").color(R.color.dodgerblue)
                .clickable(
                        agreementText,
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                Log.i("LoginDialog", "onClick: 用户协议");
                                reportEvent("user_policy_btn", "showPrivacy", null);
                                Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                                intent.putExtra("url", "https://www.app-site.example/html/user-policy.html");
                                widget.getContext().startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        })
                .text("和").color(R.color.black)
                .text("「隐私政策」").color(R.color.dodgerblue)
                .clickable(
                        agreementText,
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                Log.i("LoginDialog", "onClick: 隐私政策");
                                reportEvent("privacy_detail_btn", "showPrivacy", null);
                                Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                                intent.putExtra("url", "https://www.app-site.example/html/privacy-policy.html");
                                widget.getContext().startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        })
                .build();
        agreementText.setText(span);
        checkBoxTips = rootView.findViewById(R.id.cl_check_box_tips);
        // Records the tip's resting translationX before the animation starts moving it.
        originalTranslationX = checkBoxTips.getTranslationX();
        checkBoxTips.setOnClickListener(this);
        startTipsAnimation();
        loginButton = rootView.findViewById(R.id.tv_login);
        loginButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_close).setOnClickListener(this);
        rootView.findViewById(R.id.tv_checkbox_left).setOnClickListener(this);
        wxLoginDesc = rootView.findViewById(R.id.tv_wx_login_desc);
        // AppConfig.hideWxLoginDesc decides, on each bind, whether the WeChat login description is
        // shown.
        if (AppConfig.hideWxLoginDesc) {
            wxLoginDesc.setVisibility(View.GONE);
        } else {
            wxLoginDesc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports with this class's name as the page, the button position and name as event fields,
     * and the span from startTime to now.
     */
    public final void reportEvent(String buttonPosition, String buttonName, Map<String, String> data) {
        com.obbevel.mygold.utils.Reporter.report(LoginDialog.class.getName(), "", startTime, TimeUtils.now(), buttonPosition, buttonName, data);
    }

    public void setLoginListener(OnMenuItemClickListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Registers the app id with the WeChat API before building the dialog. Because the dialog is
     * non-cancelable, only the close, login or confirmation paths dismiss it. Returns this so the
     * caller can chain.
     */
    public LoginDialog show(AppCompatActivity activity) {
        this.activity = activity;
        WXAPIFactory.createWXAPI(activity.getApplicationContext(), "wx_app_id_placeholder").registerApp("wx_app_id_placeholder");
        dialog = CustomDialog.build(activity, R.layout.dialog_login, this)
                .setCancelable(false)
                .setFullScreen(true);
        dialog.show();
        reportEvent("loginDialogShow", "showDialog", null);
        dialog.setOnDismissListener(this);
        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(BaseDialog dialog) {
                DialogHelper.addDialogRecord(LoginDialog.this.activity, "LoginDialog");
            }
        });
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // Despite its name, isChecked is true when the box is not ticked, and the reported
                // "isChecked" value is this inverted one. In that case the confirmation dialog
                // opens instead of logging in.
                boolean isChecked = !agreeCheckBox.isChecked();
                reportEvent("loginBt", "clickLogin", ImmutableMap.of("isChecked", "" + isChecked));
                if (isChecked) {
                    showLoginAgainDialog();
                } else {
                    if (loginListener != null) {
                        loginListener.onClick("登录", R.id.tv_login);
                    } else {
                        reportEvent("loginBt", "clickLogin", ImmutableMap.of("isChecked", "" + isChecked));
                    }
                    if (dialog != null) {
                        dialog.doDismiss();
                    }
                }
                break;
            case R.id.tv_close:
                reportEvent("tvClose", "clickClose", null);
                if (dialog != null) {
                    dialog.doDismiss();
                }
                break;
            // Both the label left of the checkbox and the tip bubble tick the box and hide the tip
            // directly; the check listener hides it as well.
            case R.id.tv_checkbox_left:
                reportEvent("checkboxLeft", "clickCheckboxLeft", null);
                agreeCheckBox.setChecked(true);
                checkBoxTips.setVisibility(View.GONE);
                break;
            case R.id.cl_check_box_tips:
                reportEvent("checkBoxTips", "clickCheckBoxTips", null);
                agreeCheckBox.setChecked(true);
                checkBoxTips.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Stops the infinite animation once the dialog is gone. Setting the field to null means
        // the next startTipsAnimation builds a fresh animator.
        if (tipsAnimator != null) {
            tipsAnimator.cancel();
            tipsAnimator = null;
        }
        reportEvent("loginDialogDismiss", "dismissDialog", null);
        // Pairs with the addDialogRecord call in the onShow listener set up by show().
        DialogHelper.removeDialogRecord(activity, "LoginDialog");
    }

    public float originalTranslationX;


    /**
     * A second non-cancelable dialog. Its confirm button counts as agreement: it closes itself,
     * calls loginListener and dismisses the login dialog even though the box was never ticked. Its
     * close button only closes itself, which leaves the login dialog open with the box still
     * unticked.
     */
    public final void showLoginAgainDialog() {
        CustomDialog.show(activity, R.layout.dialog_login_again, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View rootView) {

                dialog.setCancelable(false);
                TextView descText = rootView.findViewById(R.id.desc);
                // Unlike the main dialog, the lead-in phrase here has no span, so only the two
                // titles respond to taps.
                StyledTextBuilder span = StyledTextBuilder.newBuilder()
                        .text("我已阅读并同意").color(R.color.black)
                        .text("「用户协议」").color(R.color.dodgerblue)
                        .clickable(
                                descText,
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        Log.i("LoginDialog", "onClick: 用户协议");
                                        reportEvent("user_policy_btn", "showPrivacy", null);
                                        Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                                        intent.putExtra("url", "https://www.app-site.example/html/user-policy.html");
                                        widget.getContext().startActivity(intent);
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        ds.setUnderlineText(false);
                                    }
                                })
                        .text("和").color(R.color.black)
                        .text("「隐私政策」").color(R.color.dodgerblue)
                        .clickable(
                                descText,
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        Log.i("LoginDialog", "onClick: 隐私政策");
                                        reportEvent("privacy_detail_btn", "showPrivacy", null);
                                        Intent intent = new Intent(widget.getContext(), PrivacyWebActivity.class);
                                        intent.putExtra("url", "https://www.app-site.example/html/privacy-policy.html");
                                        widget.getContext().startActivity(intent);
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        ds.setUnderlineText(false);
                                    }
                                })
                        .build();
                descText.setText(span);
                rootView.findViewById(R.id.default_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportEvent("default_btn", "loginAgain", null);
                        // Here dialog is the confirmation dialog passed to onBind; the login
                        // dialog itself is LoginDialog.this.dialog, dismissed below.
                        dialog.doDismiss();
                        if (loginListener != null) {
                            loginListener.onClick("登录", R.id.tv_login);
                        }
                        if (LoginDialog.this.dialog != null) {
                            LoginDialog.this.dialog.doDismiss();
                        }
                    }
                });

                rootView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportEvent("close_btn", "loginAgain", null);
                        dialog.doDismiss();
                    }
                });
            }
        });
    }

    /**
     * Cancels a running animator first, so repeated calls never stack two loops on the tip. The
     * values 0, 5dp, 0, 5dp, 0 end each pass where it started, and ObjectAnimator.INFINITE keeps
     * it repeating until onDismiss cancels it.
     */
    public final void startTipsAnimation() {
        if (tipsAnimator != null && tipsAnimator.isRunning()) {
            tipsAnimator.cancel();
        }
        tipsAnimator = AnimatorUtils.translateAxis(checkBoxTips, 2, ObjectAnimator.INFINITE, 1500L, 0.0F
                , ScreenUtils.dp2px(5.0F),
                0.0F, ScreenUtils.dp2px(5.0F),
                0.0F);
        tipsAnimator.start();
    }
}
