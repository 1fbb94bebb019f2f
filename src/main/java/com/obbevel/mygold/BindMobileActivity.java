/*
 * Screen for binding a phone number. The user requests an SMS code with sendCode, then submits
 * number and code to bindMobile, and a successful bind closes the screen. Tapping the code button
 * disables it and starts a 60-second countdown. onTimer then reposts itself every second and
 * re-enables the button at zero, and the countdown field is the state the click handler and
 * onTimer share. The policy links open PrivacyWebActivity with fixed URLs.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.UsersServiceBackend;


import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;
import butterknife.internal.DebouncingOnClickListener;
import retrofit2.Call;
import retrofit2.Response;

import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;

public class BindMobileActivity extends BaseActivity {
    /**
     * Seconds left before the code button can be tapped again. The code click sets it to 60,
     * onTimer decrements it, and it is 0 when idle.
     */
    public int countdown = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("click", "close", null);
                finish();
            }
        });

        // DebouncingOnClickListener drops quick repeated taps, so one tap opens one page.
        findViewById(R.id.user_policy).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                report("click", "userpolicy", null);
                Intent intent = new Intent(BindMobileActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.app.example/html/user-policy.html");
                startActivity(intent);
            }
        });

        findViewById(R.id.privacy_policy).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                report("click", "privacypolicy", null);
                Intent intent = new Intent(BindMobileActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.app.example/html/privacy-policy.html");
                startActivity(intent);
            }
        });

        TextView codeButton = findViewById(R.id.getcode);
        codeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                String mobile = String.valueOf(((EditText)findViewById(R.id.mobile)).getText());
                // Only the length is checked: "1380013800" (10 characters) is rejected, while any
                // text of 11 or more characters, digits or not, passes.
                if (mobile.length() < 11) {
                    ToastUtils.show(BindMobileActivity.this, "请输入正确的手机号");
                    return;
                }

                // The countdown starts before the request is sent and whatever its outcome, so a
                // failed send still locks the button for 60 seconds.
                codeButton.setEnabled(false);
                codeButton.setText("60秒后重试");
                countdown = 60;
                // First tick after 1000 ms. onTimer turns 60 into 59 and shows "59秒后重试", and after
                // the sixtieth tick countdown reaches 0 and the button is reset.
                codeButton.postDelayed(BindMobileActivity.this::onTimer, 1000);

                WaitDialog.show(BindMobileActivity.this, "...");
                // A non-successful HTTP status or an empty body gets the generic network toast; a
                // body with success false shows the server's own message.
                NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class).sendCode(new UsersServiceBackend.SendCodeRequest(mobile)).enqueue(new ApiCallback<UsersServiceBackend.BindMobileResponse>(BindMobileActivity.this) {
                    @Override
                    public void onFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable t) {
                        TipDialog.dismiss();
                        ToastUtils.show(BindMobileActivity.this, "网络异常, 请稍后再试");
                    }

                    @Override
                    public void onResponse(Call<UsersServiceBackend.BindMobileResponse> call, Response<UsersServiceBackend.BindMobileResponse> resp) {
                        TipDialog.dismiss();
                        if (resp.isSuccessful() && resp.body() != null) {
                            if (resp.body().success) {
                                ToastUtils.show(BindMobileActivity.this, "获取验证码成功，请查看手机短信");
                            } else {
                                ToastUtils.show(BindMobileActivity.this, resp.body().message);
                            }
                        } else {
                            ToastUtils.show(BindMobileActivity.this, "网络异常, 请稍后再试");
                        }
                    }
                });
                TipDialog.dismiss();
            }
        });

        TextView loginButton = findViewById(R.id.login);
        // Focus goes to the login button, and the soft keyboard is requested 300 ms later rather
        // than at once.
        loginButton.requestFocus();
        final TextView loginButton2 = loginButton;
        loginButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(loginButton2, 0);
            }
        }, 300);

        loginButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                String mobile = String.valueOf(((EditText)findViewById(R.id.mobile)).getText());
                if (mobile.length() < 11) {
                    ToastUtils.show(BindMobileActivity.this, "请输入正确的手机号");
                    return;
                }
                String code = String.valueOf(((EditText)findViewById(R.id.code)).getText());
                // The code needs at least 4 characters, so "123" is rejected before any request is
                // made.
                if (code.length() < 4) {
                    ToastUtils.show(BindMobileActivity.this, "请输入验证码");
                    return;
                }

                WaitDialog.show(BindMobileActivity.this, "...");
                NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class).bindMobile(new UsersServiceBackend.BindMobileRequest(mobile, code)).enqueue(new ApiCallback<UsersServiceBackend.BindMobileResponse>(BindMobileActivity.this) {
                    @Override
                    public void onFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable t) {
                        TipDialog.dismiss();
                        ToastUtils.show(BindMobileActivity.this, "网络异常, 请稍后再试");
                    }

                    @Override
                    public void onResponse(Call<UsersServiceBackend.BindMobileResponse> call, Response<UsersServiceBackend.BindMobileResponse> resp) {
                        TipDialog.dismiss();
                        if (resp.isSuccessful() && resp.body() != null) {
                            if (resp.body().success) {
                                ToastUtils.show(BindMobileActivity.this, "绑定成功");
                                // Only a successful bind closes the screen; on failure the inputs
                                // stay so the user can retry.
                                BindMobileActivity.this.finish();
                            } else {
                                ToastUtils.show(BindMobileActivity.this, resp.body().message);
                            }
                        } else {
                            ToastUtils.show(BindMobileActivity.this, "网络异常, 请稍后再试");
                        }
                    }
                });
                TipDialog.dismiss();
            }
        });
    }

    public void onTimer() {
        // Posted ticks can still arrive after the activity is finishing or destroyed; they stop
        // here, which also ends the repost chain.
        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }

        // The button is looked up again on each tick rather than captured from onCreate.
        TextView codeButton = findViewById(R.id.getcode);
        countdown--;
        if (countdown > 0) {
            codeButton.setText(countdown + "秒后重试");
            codeButton.postDelayed(BindMobileActivity.this::onTimer, 1000);
        } else {
            codeButton.setText("获取验证码");
            // Re-enables the button only when the countdown had disabled it.
            if (!codeButton.isEnabled()) {
                codeButton.setEnabled(true);
            }
        }
    }
}
