/*
 * Shows a non-cancelable real-name form dialog that collects a phone number, SMS code, name and ID
 * card number, and submits them together with a template id fetched when the view is bound. onBind
 * wires the views and starts loadGongmaoInfo; a failed fetch closes the dialog, and a successful
 * one fills the texts through bindInfoViews. The get-code button stores the phone and request time
 * in MMKV and starts a 60-second countdown, so a reopened dialog can resume the remaining wait.
 * Submitting with status 0 opens a success dialog whose button calls the OnSuccessListener and
 * then closes both dialogs; each step is sent to Reporter with the show time.
 */
package app.bindphone;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.my.BindPhoneModel;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend.BindMobileResponse;
import com.obbevel.mygold.service.UsersServiceBackend.RealNameResponse;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.view.baseView.ShapeTextView;
import com.obbevel.mygold.withdraw.GongmaoInfoModel;
import com.tencent.mmkv.MMKV;

import app.text.StyledTextBuilder;
import app.api.GongmaoApi;
import app.util2.ApiCallback;
import app.util2.DisposableHelper;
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
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.v3.CustomDialog;

/**
 * Acts as the view binder, click handler, dismiss listener and disposable holder of its own
 * CustomDialog, so one instance serves one dialog.
 */
public class RealNameDialog implements CustomDialog.OnBindView, View.OnClickListener, OnDismissListener, DisposableHolder {

    public AppCompatActivity activity;
    public CustomDialog dialog;
    public TextView titleView;
    public TextView descView;
    public EditText phoneInput;
    public EditText verificationCodeInput;
    public EditText nameInput;
    public EditText idCardInput;
    public TextView errorTips;
    public ShapeTextView getCodeButton;
    public ShapeTextView bindButton;

    public TextView policyView;
    public CompositeDisposable compositeDisposable;

    /**
     * Kept apart from the composite so a new countdown can remove the running one before it
     * starts, and dismissal can stop it.
     */
    public Disposable countdownDisposable;

    /**
     * Null until loadGongmaoInfo succeeds; bindInfoViews and submitRealName read it.
     */
    public GongmaoInfoModel infoModel;

    public OnSuccessListener callback;

    /**
     * Set by the show listener and sent with every reported event as the start time.
     */
    public long startTime;

    /**
     * Builds and shows the dialog straight away, so callers only construct it and may then set a
     * callback; back press and close both end in doDismiss, which triggers onDismiss.
     */
    public RealNameDialog(AppCompatActivity activity) {
        this.activity = activity;
        dialog = CustomDialog
                .build(activity, R.layout.dialog_gongmao_real_name, this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(builder -> {
            startTime = TimeUtils.now();
            reportEvent("showing", null);
        });
        dialog.setOnBackClickListener(() -> {
            reportEvent("onBackClick", null);
            if (dialog != null){
                dialog.doDismiss();
            }
            return true;
        });
        dialog.show();
        reportEvent("doShow", null);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onBind(CustomDialog dialog, View view) {
        titleView = view.findViewById(R.id.tv_dialog_title);
        descView = view.findViewById(R.id.tv_desc);
        errorTips = view.findViewById(R.id.tv_error_tips);
        phoneInput = view.findViewById(R.id.et_input_phone);
        verificationCodeInput = view.findViewById(R.id.et_verification_code);
        nameInput = view.findViewById(R.id.et_input_name);
        idCardInput = view.findViewById(R.id.et_input_id_card);

        getCodeButton = view.findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(this);

        bindButton = view.findViewById(R.id.tv_bind);
        bindButton.setOnClickListener(this);
        bindButton.setClickable(false);

        loadGongmaoInfo();

        view.findViewById(R.id.img_close).setOnClickListener(this);
        policyView = view.findViewById(R.id.tv_policy);

        // The phone watcher refreshes the bind button only when the number passes
        // PhoneUtils.isValid, and hides any error tip on every edit.
        phoneInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (PhoneUtils.isValid(s.toString())) {
                    updateBindButton();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorTips.setVisibility(View.GONE);
            }
        });

        // Every change to the code, name or ID card field re-checks all four inputs.
        verificationCodeInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateBindButton();
            }
        });

        nameInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateBindButton();
            }
        });

        idCardInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateBindButton();
            }
        });
        phoneInput.setVisibility(View.VISIBLE);
        verificationCodeInput.setVisibility(View.VISIBLE);
        getCodeButton.setVisibility(View.VISIBLE);


    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    /**
     * Enables the bind button only when the phone is valid and the other three fields are
     * non-empty; otherwise it uses the 30 color variant and ignores clicks.
     */
    public final void updateBindButton() {

        if (PhoneUtils.isValid(phoneInput.getText().toString()) &&
                verificationCodeInput.getText().length() > 0 &&
                nameInput.getText().length() > 0 &&
                idCardInput.getText().length() > 0
        ) {
            bindButton.getHelper().setBgColor(activity.getResources().getColor(R.color.color_FF4C01)).apply();
            bindButton.setClickable(true);
        } else {
            bindButton.getHelper().setBgColor(activity.getResources().getColor(R.color.color_FF4C01_30)).apply();
            bindButton.setClickable(false);
        }
    }


    /**
     * Only reports the outcome with a toast; the countdown was already started by the caller, so a
     * failed send still locks the button for the full wait.
     */
    public void sendVerificationCode(String phone) {
        errorTips.setVisibility(View.GONE);
        UsersServiceBackend backend = NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class);
        backend.sendGongmaoCode(phone).enqueue(new ApiCallback<BindMobileResponse>(activity) {
            @Override
            public void onFailure(Call<BindMobileResponse> call, Throwable t) {
                ToastUtils.show(activity, "网络异常, 请稍后再试");
            }

            @Override
            public void onResponse(Call<BindMobileResponse> call, Response<BindMobileResponse> response) {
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

    @Override
    public void onClick(View v) {
        String phone = phoneInput.getText().toString();
        switch (v.getId()) {
            case R.id.img_close:
                reportEvent("clickClose", null);
                if (dialog != null && dialog.showing) {
                    dialog.doDismiss();
                }
                break;
            // Hides the keyboard before submitting so error tips or the success dialog are not
            // covered.
            case R.id.tv_bind:
                KeyboardUtil.hideKeyboard(bindButton);
                submitRealName();
                reportEvent("clickRealName", null);
                break;
            case R.id.tv_get_code:
                reportEvent("clickGetCode", null);
                // An invalid number shows an inline error and neither stores anything nor starts a
                // countdown.
                if (PhoneUtils.isValid(phone)) {
                    BindPhoneModel bindPhoneModel = new BindPhoneModel();
                    bindPhoneModel.phoneString = phone;
                    bindPhoneModel.lastStartTime = System.currentTimeMillis();
                    // Saving the phone and request time lets bindInfoViews resume the countdown if
                    // the dialog is reopened within 60 seconds.
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("key_bind_phone_gongmao", bindPhoneModel);
                    startCountdown(60);
                    sendVerificationCode(phone);
                } else {
                    errorTips.setText("手机号填写错误，请检查");
                    errorTips.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onDismiss() {
        reportEvent("onDismiss", null);
        removeDispose(countdownDisposable);
    }

    /**
     * Every call here passes null for kv; the first two report fields are always empty strings.
     */
    public final void reportEvent(String event, Map<String, String> kv) {
        Reporter.report("", "", startTime, TimeUtils.now(), event, "RealNameDialog", kv);
    }

    /**
     * Any failure or empty body dismisses the dialog, so the form never stays open without
     * infoModel.
     */
    public final void loadGongmaoInfo() {
        GongmaoApi api = NetworkConfig.getApiRetrofit().create(GongmaoApi.class);
        api.getContractList().enqueue(new ApiCallback<GongmaoInfoModel>(activity) {
            @Override
            public void onFailure(Call<GongmaoInfoModel> call, Throwable t) {
                if (dialog != null){
                    dialog.doDismiss();
                }
            }

            @Override
            public void onResponse(Call<GongmaoInfoModel> call, Response<GongmaoInfoModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    infoModel = response.body();
                    bindInfoViews();
                } else {
                    if (dialog != null){
                        dialog.doDismiss();
                    }
                }
            }
        });
    }

    /**
     * Requires infoModel to be loaded, since the request reads its templateId; old error text is
     * cleared first so only the new result shows.
     */
    public final void submitRealName() {
        errorTips.setText("");
        errorTips.setVisibility(View.GONE);
        String name = nameInput.getText().toString();
        String idCard = idCardInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String code = verificationCodeInput.getText().toString();
        UsersServiceBackend backend = NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class);
        backend.realNameGongmaoRequest(code, infoModel.templateId, idCard, name, phone).enqueue(new ApiCallback<RealNameResponse>(activity) {
            @Override
            public void onFailure(Call<RealNameResponse> call, Throwable t) {
                ToastUtils.show(activity, "网络异常, 请稍后再试");
            }

            @Override
            public void onResponse(Call<RealNameResponse> call, Response<RealNameResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    RealNameResponse body = response.body();
                    // A status of 0 counts as success; any other status shows the server message
                    // inline instead of as a toast.
                    if (body.status == 0) {
                        showSuccessDialog();
                    } else {
                        errorTips.setVisibility(View.VISIBLE);
                        errorTips.setText(body.message);
                    }
                } else {
                    ToastUtils.show(activity, "网络异常, 请稍后再试");
                }
            }
        });
    }

    public void setCallback(OnSuccessListener callback) {
        this.callback = callback;
    }

    /**
     * The success dialog cannot be cancelled, so its button is the only way to continue.
     */
    public final void showSuccessDialog() {
        CustomDialog
                .build(activity, R.layout.dialog_real_name_success, (customDialog, view) -> {
                    setupSuccessButton(customDialog, view);
                })
                .setCancelable(false)
                .show();
    }

    private void setupSuccessButton(CustomDialog customDialog, View view) {
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: the success dialog closes, the callback runs, then this
                // dialog closes and its onDismiss reports and stops the countdown.
                customDialog.doDismiss();
                if (callback != null) {
                    callback.success();
                }
                dialog.doDismiss();
            }
        });
    }

    /**
     * Example: startCountdown(60) emits 61 values, 60 at once and 0 after 60 seconds, which
     * restores the button; startCountdown(0) emits only 0 and re-enables it right away.
     */
    public final void startCountdown(int countDown) {
        Log.i("xxq", "startCountdown: countDownTime = " + countDown);

        // Ensures only one countdown drives the button when a resumed countdown and a new click
        // overlap.
        removeDispose(countdownDisposable);
        // Emits the remaining seconds, from countDown down to 0, once per second
        countdownDisposable = Flowable
                .intervalRange(1, countDown + 1, 0, 1, TimeUnit.SECONDS)
                .map(count -> countDown + 1 - count)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    updateCountdown(count);
                });
        addDispose(countdownDisposable);

    }

    /**
     * Any non-zero value shows a grey, unclickable button with the seconds left; 0 restores the
     * orange clickable button and its label.
     */
    private void updateCountdown(Long count) throws Exception {
        if (count != 0) {
            getCodeButton
                    .getHelper()
                    .setBgColor(activity.getResources().getColor(R.color.color_DDDDDD))
                    .apply();
            getCodeButton.setClickable(false);
            getCodeButton.setText(String.format("%d秒后重试", count));
            getCodeButton.setTextColor(activity.getResources().getColor(R.color.color_C6C6C6));
        } else {
            getCodeButton
                    .getHelper()
                    .setBgColor(activity.getResources().getColor(R.color.color_FF4C01))
                    .apply();

            getCodeButton.setClickable(true);
            getCodeButton.setText("获取验证码");
            getCodeButton.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }

    /**
     * Runs only after a successful info fetch; the title check guards against a missing view, but
     * descView and policyView are used directly.
     */
    public final void bindInfoViews() {
        if (infoModel == null) {
            return;
        }

        if (titleView != null && !TextUtils.isEmpty(infoModel.title)) {
            titleView.setText(Html.fromHtml(infoModel.title));
        }

        if (!TextUtils.isEmpty(infoModel.desc)) {
            // The description is trimmed before rendering so leading or trailing whitespace around
            // the HTML does not show as blank lines.
            descView.setText(Html.fromHtml(infoModel.desc.trim()));
        }
        // Resume a countdown still running from a code requested within the last minute
        BindPhoneModel bindPhoneModel = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeParcelable("key_bind_phone_gongmao", BindPhoneModel.class, null);
        if (bindPhoneModel != null && bindPhoneModel.lastStartTime > 0
        ){
            // Example: a code requested 25.5 seconds ago gives time = 34500 ms and resumes at 34
            // seconds; a value under 1000 ms gives startCountdown(0), which just restores the
            // button.
            long time = bindPhoneModel.lastStartTime + 60 * 1000 - System.currentTimeMillis();
            Log.i("xxq", "onBind: time1 = "+  time);
            if (time > 0){
                // The stored phone is put back in the field, so its watcher can refresh the bind
                // button once the other fields are filled.
                phoneInput.setText(bindPhoneModel.phoneString);
                startCountdown((int) (time / 1000));
            }
        }

        // Builds a grey lead-in followed by the template name in corner brackets, dark and
        // clickable, which opens the contract page in a WebView activity with the template name as
        // title.
        StyledTextBuilder builder = StyledTextBuilder
                .newBuilder()
                .text("继续表示同意")
                .color(R.color.color_999999)
                .text(String.format("「%s」", infoModel.templateName))
                .color(R.color.color_181818)
                .clickable(policyView, new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        reportEvent("click_gongmao_policy_btn", null);
                        Intent intent = new Intent(widget.getContext(), WebviewActivityPlus.class);
                        intent.putExtra("url", infoModel.contractAddr);
                        intent.putExtra("title", infoModel.templateName);
                        widget.getContext().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Turns off the default underline of the clickable span; the link is
                        // marked only by its darker color.
                        ds.setUnderlineText(false);
                    }
                })
                .build();
        policyView.setText(builder);
    }

    @Override
    public void addDispose(Disposable disposable) {
        DisposableHelper.add(this, disposable);
    }

    @Override
    public void removeDispose(Disposable disposable) {
        DisposableHelper.remove(this, disposable);
    }

    /**
     * Called once after a successful real-name submission, when the user confirms the success
     * dialog; setCallback may leave it null, which is checked before use.
     */
    public interface OnSuccessListener {
        void success();
    }
}
