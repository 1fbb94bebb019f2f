/*
 * Runs a modal dialog that binds a phone number through an SMS code: the user enters a phone
 * number, asks for a code, types the code and submits. The constructor builds and shows a
 * CustomDialog that calls back into onBind, which finds the views and wires them up; every other
 * method relies on those view fields being set. Asking for a code saves the phone number and start
 * time in MMKV under "key_bind_phone", so a dialog opened again within 60 seconds resumes the
 * countdown. The countdown is an Rx subscription kept in a CompositeDisposable and released in
 * onDismiss, and each user step is passed to report.
 */
package app.bindphone;

import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.my.BindPhoneModel;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.tencent.mmkv.MMKV;


import app.util2.ApiCallback;
import app.util2.DisposableHolder;
import app.util2.KeyboardUtil;
import app.util2.NetworkConfig;
import app.util2.PhoneUtils;
import app.util2.TimeUtils;
import app.util2.ToastUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import retrofit2.Call;
import retrofit2.Response;

import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.CustomDialog;

public class BindPhoneDialog implements CustomDialog.OnBindView, View.OnClickListener, OnDismissListener, DisposableHolder {

    public AppCompatActivity activity;
    public TextView titleView;
    public TextView errorView;
    public ShapeTextView getCodeButton;
    public ShapeTextView bindButton;
    public CompositeDisposable disposables;
    /**
     * The current countdown subscription; startCountdown replaces it and onDismiss releases it.
     */
    public Disposable countdownDisposable;
    public EditText phoneInput;
    public EditText codeInput;
    public String title;
    public TextView descView;
    /**
     * Stays 0 until the show listener fires, then serves as the start time for every report.
     */
    public long startTime;
    public CustomDialog dialog;
    /**
     * Only ever called with true, after a successful bind; a failed bind never calls it.
     */
    public BindListener listener;

    /**
     * Builds and shows the dialog at once, so constructing an instance is what opens it; the
     * layout is bound through onBind because this object is passed as the view binder.
     */
    public BindPhoneDialog(AppCompatActivity activity, String title) {
        this.activity = activity;
        this.title = title;

        dialog = CustomDialog.build(activity, R.layout.dialog_bind_phone, this).setCancelable(false).setFullScreen(false);
        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(BaseDialog dialog) {
                startTime = TimeUtils.now();
                report("showing", null);
            }
        });
        dialog.setOnBackClickListener(new OnBackClickListener() {
            @Override
            public boolean onBackClick() {
                // Back is handled here by dismissing explicitly, which also runs onDismiss and
                // stops the countdown.
                report("onBackClick", null);
                if (dialog != null) {
                    dialog.doDismiss();
                }
                return true;
            }
        });
        dialog.show();

        report("doShow", null);
        // Registered after show(); onDismiss stops the countdown subscription.
        dialog.setOnDismissListener(this);
    }

    /**
     * A non-zero second disables the code button, greys it out and shows "retry in N seconds"; 0
     * restores the orange "get code" button. With startCountdown(60) the ticks run 60, 59, … 1
     * disabled and then 0 enabled.
     */
    private void onCountdownTick(Long second) throws Exception {
        if (second != 0) {
            getCodeButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_DDDDDD)).apply();
            getCodeButton.setClickable(false);
            getCodeButton.setText(String.format("%d秒后重试", second));
            getCodeButton.setTextColor(activity.getResources().getColor(R.color.color_C6C6C6));
        } else {
            getCodeButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01)).apply();
            getCodeButton.setClickable(true);
            getCodeButton.setText("获取验证码");
            getCodeButton.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onBind(CustomDialog d, View v) {
        titleView = (TextView) v.findViewById(R.id.tv_dialog_title);
        titleView.setText(title);
        descView = (TextView) v.findViewById(R.id.tv_desc);
        errorView = (TextView) v.findViewById(R.id.tv_error_tips);

        phoneInput = (EditText) v.findViewById(R.id.et_input_phone);
        phoneInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // This only refreshes the bind button when the phone number is valid; the code
                // watcher refreshes it on every edit.
                if (PhoneUtils.isValidPhone(editable.toString())) {
                    refreshBindButton();
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                errorView.setVisibility(View.GONE);
            }
        });

        codeInput = (EditText) v.findViewById(R.id.et_verification_code);
        codeInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                refreshBindButton();
            }
        });

        getCodeButton = (ShapeTextView) v.findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(this);

        bindButton = (ShapeTextView) v.findViewById(R.id.tv_bind);
        bindButton.setOnClickListener(this);

        View img_close = v.findViewById(R.id.img_close);
        img_close.setOnClickListener(this);

        // Resume a countdown that was still running when the dialog was last closed
        BindPhoneModel model = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeParcelable("key_bind_phone", BindPhoneModel.class, null);
        if (model != null && model.lastStartTime > 0) {
            long time = model.lastStartTime;
            // Time left in milliseconds of the 60-second window. Example: a code asked for 45 s
            // ago gives 15000, so the countdown resumes at 15; with 800 ms left it calls
            // startCountdown(0), which sends a single 0 tick and enables the button again.
            long time1 = time + 60000 - System.currentTimeMillis();
            Log.i("xxq", "onBind: time1 = " + time1);
            if (time1 > 0) {
                // Setting the text also fires the phone watcher, which refreshes the bind button
                // if the restored number is valid.
                phoneInput.setText(model.phoneString);
                startCountdown((int) (time1 / 1000));
            }
        }
    }

    /**
     * Created on the first call and reused after that.
     */
    @Override
    public CompositeDisposable getCompositeDisposable() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    /**
     * Sends the phone number and code to the backend's bindMobile call asynchronously; the outcome
     * shows up as a toast, as the error text, or as a dismiss followed by the listener.
     */
    public final void bindPhone(String phone, String ver) {
        errorView.setVisibility(View.GONE);
        Call<UsersServiceBackend.BindMobileResponse> response = NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class).bindMobile(new UsersServiceBackend.BindMobileRequest(phone, ver));
        response.enqueue(new ApiCallback<UsersServiceBackend.BindMobileResponse>(activity) {
            @Override
            public void onFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable t) {
                ToastUtils.show(activity, "网络异常, 请稍后再试");
            }

            @Override
            public void onResponse(Call<UsersServiceBackend.BindMobileResponse> call, Response<UsersServiceBackend.BindMobileResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // An HTTP success can still be a refusal; then the server's message appears in
                    // the dialog's error line and the dialog stays open.
                    if (response.body().success) {
                        ToastUtils.show(activity, "绑定成功");
                        if (dialog != null) {
                            dialog.doDismiss();
                        }

                        if (listener != null) {
                            listener.onBindResult(true);
                        }
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(response.body().message);
                    }
                } else {
                    ToastUtils.show(activity, "网络异常, 请稍后再试");
                }
            }
        });
    }

    /**
     * The bind button is orange and clickable only when the phone number is valid and the code is
     * non-empty; otherwise it uses the 30% colour and ignores taps.
     */
    public final void refreshBindButton() {
        if (PhoneUtils.isValidPhone(phoneInput.getText().toString()) && codeInput.getText().length() > 0) {
            bindButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01)).apply();
            bindButton.setClickable(true);
        } else {
            bindButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01_30)).apply();
            bindButton.setClickable(false);
        }
    }

    /**
     * Asks the backend to send an SMS code. Success and refusal both end in a toast, and the
     * countdown that onClick already started keeps running either way.
     */
    public void sendVerificationCode(String phoneNum) {
        errorView.setVisibility(View.GONE);
        Call<UsersServiceBackend.BindMobileResponse> response = NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class).sendCode(new UsersServiceBackend.SendCodeRequest(phoneNum));
        response.enqueue(new ApiCallback<UsersServiceBackend.BindMobileResponse>(activity) {
            @Override
            public void onFailure(Call<UsersServiceBackend.BindMobileResponse> call, Throwable t) {
                ToastUtils.show(activity, "网络异常, 请稍后再试");
            }

            @Override
            public void onResponse(Call<UsersServiceBackend.BindMobileResponse> call, Response<UsersServiceBackend.BindMobileResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().success) {
                        ToastUtils.show(activity, "获取验证码成功，请查看手机短信");
                    } else {
                        ToastUtils.show(activity, response.body().message);
                    }
                } else {
                    ToastUtils.show(activity, "网络异常, 请稍后再试");
                }
            }
        });
    }

    public final void report(String event, Map<String, String> extra) {
        // Sends each event with the dialog's show time and the current time, tagged
        // "BindPhoneDialog".
        Reporter.report("", "", startTime, TimeUtils.now(), event, "BindPhoneDialog", extra);
    }

    @Override
    public void onClick(View v) {
        // The phone number is read once here and shared by the get-code and bind branches.
        String phoneNum = phoneInput.getText().toString();
        switch (v.getId()) {
            case R.id.tv_get_code:
                report("clickGetCode", null);
                if (PhoneUtils.isValidPhone(phoneNum)) {
                    // The number and start time are saved before the countdown and the request, so
                    // reopening the dialog restores both.
                    BindPhoneModel model = new BindPhoneModel();
                    model.phoneString = phoneNum;
                    model.lastStartTime = System.currentTimeMillis();
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_bind_phone", model);
                    startCountdown(60);
                    sendVerificationCode(phoneNum);
                } else {
                    // An invalid number sends no request and starts no countdown; only the error
                    // line appears.
                    errorView.setText("手机号填写错误，请检查");
                    errorView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_bind:
                // The bind button is only clickable once refreshBindButton has seen a valid number
                // and a non-empty code.
                KeyboardUtil.hideKeyboard(bindButton);
                bindPhone(phoneNum, codeInput.getText().toString());
                report("clickBind", null);
                break;

            case R.id.img_close:
                report("clickClose", null);
                // The showing check keeps a close tap from dismissing a dialog that is already
                // gone.
                if (dialog != null && dialog.showing) {
                    dialog.doDismiss();
                }
                break;
        }
    }

    @Override
    public void onDismiss() {
        report("onDismiss", null);
        // Only the countdown is released; the saved MMKV entry stays, so the next dialog can
        // resume what is left of the 60 seconds.
        removeDispose(countdownDisposable);
    }

    public void setListener(BindListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the result of a bind request.
     */
    public interface BindListener {
        public void onBindResult(boolean success);
    }

    /**
     * Counts down from countDownTime to 0 in one-second steps, with the first tick right away.
     */
    public final void startCountdown(int countDownTime) {
        Log.i("xxq", "startCountdown: countDownTime = " + countDownTime);
        // Any earlier countdown is released first, so two subscriptions never drive the button at
        // once.
        removeDispose(countdownDisposable);
        // intervalRange(1, n + 1, 0, 1 s) emits 1 … n + 1; for n = 60 that is 61 values, 1 through
        // 61.
        addDispose(countdownDisposable = Flowable.intervalRange(1, countDownTime + 1, 0, 1, TimeUnit.SECONDS)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        // Turns the rising values into remaining seconds: 60 + 1 − 1 = 60 first,
                        // then 59 down to 61 − 61 = 0.
                        return countDownTime + 1 - aLong;
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        onCountdownTick(aLong);
                    }
                }));
    }

}
