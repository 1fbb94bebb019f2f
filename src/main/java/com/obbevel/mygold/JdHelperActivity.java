/*
 * Guides the user through a task that fetchTask loads from JdCpaServiceBackend, with progress held
 * in task.curStep. renderTask redraws the screen from that step. At step 0 the user enters a phone
 * number, requestSmsCode sends a code and starts a 60-second countdown on handler, and bindPhone2
 * submits phone and code, then refetches. Later steps enable button_2 to open task.url and
 * button_3 and button_4 to launch task.pkg, marking each finished step green. The task is fetched
 * in onCreate and again in each onResume, so returning from the store or the app redraws the
 * current progress. The fields task, handler, countdown and codeSent are shared by these methods.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.JdCpaServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend;

import app.util2.ApiCallback;
import app.util2.AppMarket;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;
import com.google.common.base.Strings;
import retrofit2.Call;
import retrofit2.Response;

public class JdHelperActivity extends BaseActivity {
    /**
     * Drives the countdown ticks. removeCallbacksAndMessages(null) is used to drop any pending
     * tick once binding succeeds or the package is found installed.
     */
    public Handler handler;
    /**
     * Last non-null task from the server; the click handlers read its url and pkg and do nothing
     * while it is still null.
     */
    public JdCpaServiceBackend.Task task;
    /**
     * Seconds left before the send-code button may be used again; zero means no countdown is
     * running.
     */
    public int countdown;
    /**
     * Becomes true only after the server confirms a code was sent; renderTask uses it to keep the
     * code field and bind button enabled when step 0 is redrawn, for example after onResume.
     */
    private boolean codeSent;

    public JdHelperActivity() {
        countdown = 0;
    }

    /**
     * Sends whatever the phone and code fields hold, with no local checks. Success stops the
     * countdown and refetches the task so renderTask moves past step 0; a server refusal shows the
     * server's message.
     */
    public final void bindPhone2() {
        TextView button1 = findViewById(R.id.button_1);
        TextView button1_1 = findViewById(R.id.button_1_1);
        EditText phone = findViewById(R.id.phone);
        EditText code = findViewById(R.id.code);
        String phoneValue = String.valueOf(phone.getText());
        String codeValue = String.valueOf(code.getText());
        JdCpaServiceBackend backend = NetworkConfig.getApiRetrofit().create(JdCpaServiceBackend.class);
        backend.bindMobile(new UsersServiceBackend.BindMobileRequest(phoneValue, codeValue)).enqueue(new ApiCallback<UsersServiceBackend.BindMobileResponse>(this) {
            @Override
            public void onFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable t) {
                ToastUtils.show(JdHelperActivity.this, "网络异常, 请稍后再试");
            }
            @Override
            public void onResponse(Call<UsersServiceBackend.BindMobileResponse> call, Response<UsersServiceBackend.BindMobileResponse> res) {
                if (res.isSuccessful() && res.body() != null) {
                    if (res.body().success) {
                        ToastUtils.show(JdHelperActivity.this, "绑定成功");
                        handler.removeCallbacksAndMessages(null);
                        fetchTask();
                    } else {
                        ToastUtils.show(JdHelperActivity.this, res.body().message);
                    }
                } else {
                    ToastUtils.show(JdHelperActivity.this, "网络异常, 请稍后再试");
                }
            }
        });
    }

    /**
     * An unsuccessful HTTP response is handled here, while a successful one with a null body
     * reaches renderTask, which shows the same error toast.
     */
    public final void fetchTask() {
        JdCpaServiceBackend backend = NetworkConfig.getApiRetrofit().create(JdCpaServiceBackend.class);
        backend.getTask().enqueue(new ApiCallback<JdCpaServiceBackend.Task>(this) {
            @Override
            public void onFailure(Call<JdCpaServiceBackend.Task> call, Throwable t) {
                ToastUtils.show(JdHelperActivity.this, "网络异常, 请稍后再试");
            }

            @Override
            public void onResponse(Call<JdCpaServiceBackend.Task> call, Response<JdCpaServiceBackend.Task> res) {
                if (!res.isSuccessful()) {
                    ToastUtils.show(JdHelperActivity.this, "网络异常, 请稍后再试");
                    return;
                }
                renderTask(res.body());
            }
        });
    }

    /**
     * Only a minimum length is checked: "1380000" (7 characters) is rejected, while any 11 or more
     * characters pass. The button is disabled and the countdown starts before the request is sent,
     * so the label counts down even while the request is pending.
     */
    public final void requestSmsCode() {
        TextView button1 = findViewById(R.id.button_1);
        TextView button1_1 = findViewById(R.id.button_1_1);
        EditText phone = findViewById(R.id.phone);
        EditText code = findViewById(R.id.code);
        String value = String.valueOf(phone.getText());
        if (value.length() < 11) {
            ToastUtils.show(this, "请输入11位手机号码");
            return;
        }
        button1.setEnabled(false);
        countdown = 60;
        tickCountdown();
        UsersServiceBackend backend = NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class);
        backend.sendCode(new UsersServiceBackend.SendCodeRequest(value)).enqueue(new ApiCallback<UsersServiceBackend.BindMobileResponse>(this) {
            @Override
            public void onFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable t) {
                // On failure the send button is enabled again and the bind button disabled,
                // although countdown ticks already posted keep updating the label.
                button1.setEnabled(true);
                button1_1.setEnabled(false);
                ToastUtils.show(JdHelperActivity.this, "网络异常, 请稍候再试");
            }

            @Override
            public void onResponse(Call<UsersServiceBackend.BindMobileResponse> call, Response<UsersServiceBackend.BindMobileResponse> res) {
                if (res.isSuccessful() && res.body() != null) {
                    // A successful send enables the code field and the bind button and keeps send
                    // disabled. A refusal reverses all three and clears codeSent.
                    if (res.body().success) {
                        ToastUtils.show(JdHelperActivity.this, "验证码已发送");
                        codeSent = true;
                        code.setEnabled(true);
                        button1.setEnabled(false);
                        button1_1.setEnabled(true);
                    } else {
                        codeSent = false;
                        code.setEnabled(false);
                        button1.setEnabled(true);
                        button1_1.setEnabled(false);
                        ToastUtils.show(JdHelperActivity.this, res.body().message);
                    }
                } else {
                    button1.setEnabled(true);
                    button1_1.setEnabled(false);
                    ToastUtils.show(JdHelperActivity.this, "网络异常：" + res.message());
                }
            }
        });
    }

    /**
     * Shows the current value, then decrements it and reschedules itself one second later.
     * Starting from 60, the labels run from 60s down to 1s, and on the 61st call, about 60 seconds
     * in, the plain label returns and the button is enabled.
     */
    public final void tickCountdown() {
        TextView button1 = findViewById(R.id.button_1);
        if (countdown <= 0) {
            button1.setEnabled(true);
            button1.setText("发送验证码");
            return;
        }
        button1.setText("重发(" + countdown + "s)");
        countdown--;
        handler.postDelayed(() -> tickCountdown(), 1000);
    }

    /**
     * A null task only shows a toast and leaves the screen and the previous task untouched.
     */
    public final void renderTask(JdCpaServiceBackend.Task orig) {
        if (orig == null) {
            ToastUtils.show(this, "网络异常, 请稍后再试");
            return;
        }
        task = orig;
        ((TextView)findViewById(R.id.toolbar_title)).setText(Strings.nullToEmpty(orig.title));
        ((TextView)findViewById(R.id.readme)).setText(Html.fromHtml(Strings.nullToEmpty(orig.readme)));
        EditText phone = findViewById(R.id.phone);
        TextView button1 = findViewById(R.id.button_1);

        // Step 0 makes the phone field editable, focuses it and opens the keyboard. The code field
        // and the bind button follow codeSent, so both stay disabled until a code has been sent.
        if (orig.curStep == 0) {
            phone.setVisibility(View.VISIBLE);
            phone.setEnabled(true);
            phone.setFocusable(true);
            phone.setFocusableInTouchMode(true);
            phone.requestFocus();
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(phone, 0);

            button1 = findViewById(R.id.button_1);
            button1.setVisibility(View.VISIBLE);
            button1.setEnabled(true);

            EditText code = findViewById(R.id.code);
            code.setEnabled(codeSent);

            button1 = findViewById(R.id.button_1_1);
            button1.setVisibility(View.VISIBLE);
            button1.setEnabled(codeSent);

            View layout = findViewById(R.id.step1_1);
            layout.setVisibility(View.VISIBLE);
        } else {
            phone = findViewById(R.id.phone);
            phone.setEnabled(false);
            phone.setVisibility(View.VISIBLE);
            button1 = findViewById(R.id.button_1);
            button1.setVisibility(View.VISIBLE);
            button1.setBackground(null);
            button1.setTextColor(getResources().getColor(R.color.green));
            button1.setText("完成");
            phone.setText(Strings.nullToEmpty(orig.phone));
            View layout = findViewById(R.id.step1_1);
            layout.setVisibility(View.GONE);

            phone = findViewById(R.id.phone);
            phone.setVisibility(View.VISIBLE);
        }

        TextView button3 = findViewById(R.id.button_3);
        // 下载App
        TextView button2 = findViewById(R.id.button_2);
        // 打开App
        TextView button4 = findViewById(R.id.button_4);

        // From step 1 on, the download button stays available until the package is installed. Once
        // it is installed, the download step is marked finished, button_3 is enabled and pending
        // handler callbacks are dropped.
        if (orig.curStep >= 1) {
            if (!AppMarket.isPackageInstalled(getApplicationContext(), orig.pkg)) {
                button2.setEnabled(true);
            } else {
                button2.setEnabled(false);
                button2.setBackground(null);
                button2.setTextColor(getResources().getColor(R.color.green));
                button2.setText("完成");
                button3.setEnabled(true);
                handler.removeCallbacksAndMessages(null);
            }
        } else {
            button2.setEnabled(false);
        }

        // Below step 2, button_3 depends only on whether the package is installed: at step 0 with
        // the app already present, button_3 is enabled while button_2 is disabled.
        if (orig.curStep >= 2) {
            button3.setEnabled(false);
            button3.setBackground(null);
            button3.setTextColor(getResources().getColor(R.color.green));
            button3.setText("完成");
            button4.setEnabled(true);
        } else {
            if (!AppMarket.isPackageInstalled(getApplicationContext(), orig.pkg)) {
                button3.setEnabled(false);
            } else {
                button3.setEnabled(true);
            }
        }

        // Below step 3, button_4 is not touched here and keeps whatever state earlier renders or
        // the layout gave it.
        if (orig.curStep >= 3) {
            button4.setEnabled(false);
            button4.setBackground(null);
            button4.setTextColor(getResources().getColor(R.color.green));
            button4.setText("完成");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_helper);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.button_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("button_1", "clickButton", null);
                requestSmsCode();
            }
        });
        findViewById(R.id.button_1_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("button_1_1", "clickButton", null);
                bindPhone2();
            }
        });
        // Opens the task URL through AppMarket, so the download button does nothing before the
        // first task has loaded.
        findViewById(R.id.button_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (task == null) {
                    return;
                }
                report("button_2", "clickButton", null);
                AppMarket.openUrl(JdHelperActivity.this, task.url);
            }
        });
        // getLaunchIntentForPackage returns null when the package has no launch entry or is not
        // installed, and then the click does nothing.
        findViewById(R.id.button_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (task == null) {
                    return;
                }
                report("button_3", "clickButton", null);
                Intent intent = getPackageManager().getLaunchIntentForPackage(task.pkg);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        // Unlike button_2 and button_3, this click is reported even when no task has loaded yet.
        findViewById(R.id.button_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("button_4", "clickButton", null);
                if (task == null) {
                    return;
                }
                Intent intent = getPackageManager().getLaunchIntentForPackage(task.pkg);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("click", "close", null);
                JdHelperActivity.this.finish();
            }
        });

        // renderTask can use handler, which is assigned on the next line. On a first start,
        // onResume also calls fetchTask, so the task is requested twice.
        fetchTask();
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching here redraws the steps after the user comes back from the store or the
        // launched app.
        fetchTask();
    }
}
