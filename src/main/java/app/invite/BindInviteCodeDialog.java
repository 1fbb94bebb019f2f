package app.invite;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.duoduo.DUserInfoServiceBackend;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.view.baseView.ShapeTextView;

import f.k.a.a.d_2;
import f.k.a.a.h_2;
import f.k.a.b.a_2;
import f.k.a.c.b_2;
import app.util2.NetworkConfig;
import app.util2.TimeUtils;
import app.util2.DisposableHelper;
import app.util2.ApiCallback;
import app.util2.DisposableHolder;
import app.util2.ToastUtils;
import app.text.SimpleTextWatcher;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Map;

import o.l_2;

/**
 * Constructing this object builds the dialog at once and reports "doShow".
 */
public class BindInviteCodeDialog implements b_2.a_2, View.OnClickListener, d_2, DisposableHolder {
    public b_2 dialog;
    public AppCompatActivity activity;
    public String inviteCode;
    public EditText inviteCodeInput;
    public ShapeTextView bindButton;

    public CompositeDisposable compositeDisposable;
    public Disposable disposable;

    public BindInviteCodeDialog(AppCompatActivity activity, String inviteCode) {
        this.activity = activity;
        this.inviteCode = inviteCode;
        dialog = b_2.s(activity, R.layout.dialog_bind_invitecode, this)
                .v(false)
                .x(false);
        dialog.A(new h_2() {
            @Override
            public void a(a_2 dialog) {
                // startTime stays 0 until this callback runs, so any event reported earlier
                // carries 0 as its start.
                startTime = TimeUtils.now();
                reportEvent("showing", null);
            }
        });
        dialog.y(new f.k.a.a.b_2() {
            @Override
            public boolean a() {
                reportEvent("onBackClick", null);
                if (dialog != null) {
                    dialog.g();
                }
                return true;
            }
        });
        dialog.C();
        reportEvent("doShow", null);
        dialog.z(this);
    }

    @Override
    public void b(b_2 dialog, View rootView) {
        inviteCodeInput = rootView.findViewById(R.id.et_input_phone);
        inviteCodeInput.addTextChangedListener(new SimpleTextWatcher() {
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
     * Runs only from the text watcher, so until the first edit the button keeps its look from the
     * layout.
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
        Reporter.report("", "", startTime, TimeUtils.now(), eventName, "BindInviteCodeDialog", data);
    }

    public final void bindInviteCode(String inviteCode) {
        NetworkConfig.getApiRetrofit().d(DUserInfoServiceBackend.class).bind(inviteCode)
                .c(new ApiCallback<DUserInfoServiceBackend.bindres>(activity) {
                    @Override
                    public void a(o.b_2<DUserInfoServiceBackend.bindres> call, Throwable t) {
                        ToastUtils.show(activity, "网络异常, 请稍后再试");
                    }

                    @Override
                    public void b(o.b_2<DUserInfoServiceBackend.bindres> call, l_2<DUserInfoServiceBackend.bindres> response) {
                        // If either check fails, the same network-error toast is shown.
                        if (!response.e() || response.a() == null) {
                            ToastUtils.show(activity, "网络异常, 请稍后再试");
                            return;
                        }
                        // Status 0 closes the dialog. Statuses 1, 2 and 3 each show their own
                        // message. Any other status shows nothing and leaves the dialog open.
                        if (response.a().status == 0) {
                            ToastUtils.show(activity, "绑定成功");
                            if (dialog != null) {
                                dialog.g();
                            }
                        } else if (response.a().status == 1) {
                            ToastUtils.show(activity, "您好，请先登录");
                        } else if (response.a().status == 2) {
                            ToastUtils.show(activity, "您好，您已绑定过其他邀请码");
                        } else if (response.a().status == 3) {
                            ToastUtils.show(activity, "您好，无效的邀请码");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // This local string shadows the field of the same name; the field is the EditText.
        String inviteCodeInput = this.inviteCodeInput.getText().toString();
        switch (v.getId()) {
            case R.id.tv_bind:
                // setOnClickListener makes the button clickable, so before the first edit it can
                // be pressed with empty input. This check blocks that case.
                if (!inviteCodeInput.isEmpty()) {
                    reportEvent("clickBind", null);
                    bindInviteCode(inviteCodeInput);
                }
                break;
            case R.id.img_close:
                reportEvent("clickClose", null);
                if (dialog != null && dialog.h) {
                    dialog.g();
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
        // Created lazily on first request, then reused.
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

    public long startTime;
}
