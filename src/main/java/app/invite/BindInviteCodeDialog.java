/*
 * Shows a non-cancelable dialog in which the user types an invite code and binds it to the account
 * through a backend call. The constructor builds and shows the dialog. onBind wires the input, the
 * bind button and the close icon, and a text watcher keeps the button's colour and clickability in
 * step with whether the input is empty. Tapping bind sends the code through Retrofit and turns the
 * response status into a toast, dismissing only on success. Each step is reported through
 * Reporter, timed from startTime, which is set when the dialog shows.
 */
package app.invite;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.duoduo.DUserInfoServiceBackend;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.view.baseView.ShapeTextView;

import app.util2.NetworkConfig;
import app.util2.TimeUtils;
import app.util2.DisposableHelper;
import app.util2.ApiCallback;
import app.util2.DisposableHolder;
import app.util2.ToastUtils;
import app.bindphone.TextWatcherAdapter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import retrofit2.Call;
import retrofit2.Response;

import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.CustomDialog;

/**
 * The DisposableHolder methods let DisposableHelper add and remove subscriptions against a
 * composite that is created on first use.
 */
public class BindInviteCodeDialog implements CustomDialog.OnBindView, View.OnClickListener, OnDismissListener, DisposableHolder {
    public CustomDialog dialog;
    public AppCompatActivity activity;
    public String inviteCode;
    public EditText inviteCodeInput;
    public ShapeTextView bindButton;

    public CompositeDisposable compositeDisposable;
    public Disposable disposable;

    public BindInviteCodeDialog(AppCompatActivity activity, String inviteCode) {
        this.activity = activity;
        this.inviteCode = inviteCode;
        // setCancelable(false) keeps outside taps from closing the dialog. The back press is
        // handled by the listener below, which dismisses explicitly and returns true to consume
        // the event.
        dialog = CustomDialog.build(activity, R.layout.dialog_bind_invitecode, this)
                .setCancelable(false)
                .setFullScreen(false);
        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(BaseDialog dialog) {
                // Until this runs, startTime keeps its default of 0, so events reported earlier
                // measure from 0.
                startTime = TimeUtils.now();
                reportEvent("showing", null);
            }
        });
        dialog.setOnBackClickListener(new OnBackClickListener() {
            @Override
            public boolean onBackClick() {
                reportEvent("onBackClick", null);
                if (dialog != null) {
                    dialog.doDismiss();
                }
                return true;
            }
        });
        dialog.show();
        reportEvent("doShow", null);
        // The dismiss listener is this object; its onDismiss reports the event and releases the
        // held disposable.
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onBind(CustomDialog dialog, View rootView) {
        inviteCodeInput = rootView.findViewById(R.id.et_input_phone);
        // Runs after every edit, so the button tracks the input from the first keystroke on.
        inviteCodeInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                updateBindButton();
            }
        });
        bindButton = rootView.findViewById(R.id.tv_bind);
        bindButton.setOnClickListener(this);
        rootView.findViewById(R.id.img_close).setOnClickListener(this);
    }

    /**
     * Non-empty input gives the solid colour and a clickable button; empty input gives the _30
     * colour and an unclickable one. Before any edit the button keeps its layout state, because
     * this runs only on text changes.
     */
    public final void updateBindButton() {
        if (inviteCodeInput.getText().length() > 0) {
            bindButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01)).apply();
            bindButton.setClickable(true);
        } else {
            bindButton.getHelper().setSolidColor(activity.getResources().getColor(R.color.color_FF4C01_30)).apply();
            bindButton.setClickable(false);
        }
    }

    public final void reportEvent(String eventName, Map<String, String> data) {
        // The first two report fields are empty strings; the span runs from startTime to the
        // moment of the call.
        Reporter.report("", "", startTime, TimeUtils.now(), eventName, "BindInviteCodeDialog", data);
    }

    /**
     * A failed request, a non-2xx response or an empty body shows the network-error toast. Status
     * 0 toasts success and dismisses; 1 asks the user to log in first; 2 says a code is already
     * bound; 3 says the code is invalid. Any other status shows nothing and leaves the dialog
     * open.
     */
    public final void bindInviteCode(String inviteCode) {
        NetworkConfig.getApiRetrofit().create(DUserInfoServiceBackend.class).bind(inviteCode)
                .enqueue(new ApiCallback<DUserInfoServiceBackend.bindres>(activity) {
                    @Override
                    public void onFailure(Call<DUserInfoServiceBackend.bindres> call, Throwable t) {
                        ToastUtils.show(activity, "网络异常, 请稍后再试");
                    }

                    @Override
                    public void onResponse(Call<DUserInfoServiceBackend.bindres> call, Response<DUserInfoServiceBackend.bindres> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            ToastUtils.show(activity, "网络异常, 请稍后再试");
                            return;
                        }
                        if (response.body().status == 0) {
                            ToastUtils.show(activity, "绑定成功");
                            if (dialog != null) {
                                dialog.doDismiss();
                            }
                        } else if (response.body().status == 1) {
                            ToastUtils.show(activity, "您好，请先登录");
                        } else if (response.body().status == 2) {
                            ToastUtils.show(activity, "您好，您已绑定过其他邀请码");
                        } else if (response.body().status == 3) {
                            ToastUtils.show(activity, "您好，无效的邀请码");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // This local shadows the field. The empty check below is a second guard besides the
        // button's clickability.
        String inviteCodeInput = this.inviteCodeInput.getText().toString();
        switch (v.getId()) {
            case R.id.tv_bind:
                if (!inviteCodeInput.isEmpty()) {
                    reportEvent("clickBind", null);
                    bindInviteCode(inviteCodeInput);
                }
                break;
            case R.id.img_close:
                reportEvent("clickClose", null);
                // The showing check skips the dismiss when the dialog is already closed.
                if (dialog != null && dialog.showing) {
                    dialog.doDismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        reportEvent("onDismiss", null);
        removeDispose(disposable);
    }

    @Override
    public CompositeDisposable getCompositeDisposable() {
        // Created on first request, so no composite exists until something is added or removed.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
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
     * Stays 0 until onShow sets it.
     */
    public long startTime;
}
