/*
 * Bottom-anchored edit dialog that submits one trimmed line of text either as the author name or
 * as the description, chosen by the public mode field. The OK click checks the text and calls
 * editAuthor or editDesc. Each of those shows a blocking loading popup and sends the text through
 * UgcVideoServiceBackend. On a non-empty successful response it clears the input, hands the
 * EditAuthorRes to the listener and closes both popup and dialog. Every other outcome closes only
 * the popup and shows a network toast, leaving the dialog open for another try; the listener is
 * called without a check, so it must be set first.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.service.UgcVideoServiceBackend.EditAuthorRes;

import app.util2.NetworkConfig;
import app.util2.ToastUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

public class TextEditDialog extends Dialog {
    public Context context;
    public View contentView;

    public TextView okButton;
    public EditText inputEdit;
    /**
     * Trimmed text of the last OK click, which both requests send; setMaxLength also writes it
     * back into the field.
     */
    public String text;
    /**
     * 0 selects editAuthor; any other value selects editDesc.
     */
    public int mode;
    public EditResultListener listener;

    public TextEditDialog(@NonNull Context context) {
        super(context, R.style.dialog_center);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.text_edit_float_fragment, null);
        this.setContentView(contentView);
        Window window = getWindow();
        // Full-width window at the bottom of the screen, with the soft keyboard shown on open.
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        window.setGravity(Gravity.BOTTOM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        inputEdit = (EditText) findViewById(com.kwad.sdk.R.id.content);
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();

        inputEdit.addTextChangedListener(textWatcher);

        okButton = (TextView) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input trims to empty and does nothing. More than 100 chars after
                // trimming shows the limit toast, whatever length setMaxLength allowed.
                text = inputEdit.getText().toString().trim();
                if (text.length() > 100) {
                    ToastUtils.show(getContext(), "超过最大字数限制");
                    return;
                }
                if (text.length() > 0) {
                    if (mode == 0) {
                        editAuthor();
                    } else {
                        editDesc();
                    }
                }
            }
        });
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the raw length matters here, so spaces alone enable OK.
            if (inputEdit.getText().length() > 0) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    };

    public final void editAuthor() {
        // The loading popup is built before the request. Every callback branch calls back into
        // popView, smartDismiss() on errors and dismiss() on success, so any new branch must do the same.
        BasePopupView popView = new XPopup.Builder(context)
                .popupAnimation(PopupAnimation.NoAnimation)
                .enableDrag(false)
                .hasShadowBg(true)
                .dismissOnBackPressed(false)
                .asLoading(null, R.layout.loading).show();

        // Sent asynchronously; the loading popup ignores the back key and stays up until a branch
        // below dismisses it.
        NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).editauthor(text).enqueue(new Callback<EditAuthorRes>() {
            @Override
            public void onFailure(Call<UgcVideoServiceBackend.EditAuthorRes> call2, Throwable throwable) {
                popView.smartDismiss();
                ToastUtils.show(getContext(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<UgcVideoServiceBackend.EditAuthorRes> call2, Response<UgcVideoServiceBackend.EditAuthorRes> r) {
                if (r.isSuccessful()) {
                    if (r.body() != null) {
                        // Input is cleared before the listener runs, and the listener sees the
                        // result while the loading popup is still showing.
                        text = "";
                        inputEdit.setText("");
                        listener.onEditSuccess(r.body());
                        popView.dismiss();
                        dismiss();
                    } else {
                        popView.smartDismiss();
                        ToastUtils.show(getContext(), "网络异常，请稍后再试");
                    }
                } else {
                    // Every non-2xx status gets the same toast; the error body is not inspected.
                    popView.smartDismiss();
                    ToastUtils.show(getContext(), "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Mirrors editAuthor step for step but calls editdesc; the response uses the same
     * EditAuthorRes type and the same listener method.
     */
    public final void editDesc() {
        BasePopupView popView = new XPopup.Builder(context)
                .popupAnimation(PopupAnimation.NoAnimation)
                .enableDrag(false)
                .hasShadowBg(true)
                .dismissOnBackPressed(false)
                .asLoading(null, R.layout.loading).show();

        NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).editdesc(text).enqueue(new Callback<EditAuthorRes>() {
            @Override
            public void onFailure(Call<EditAuthorRes> call2, Throwable throwable) {
                popView.smartDismiss();
                ToastUtils.show(getContext(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<EditAuthorRes> call2, Response<EditAuthorRes> r) {
                if (r.isSuccessful()) {
                    if (r.body() != null) {
                        text = "";
                        inputEdit.setText("");
                        listener.onEditSuccess(r.body());
                        popView.dismiss();
                        dismiss();
                    } else {
                        popView.smartDismiss();
                        ToastUtils.show(getContext(), "网络异常，请稍后再试");
                    }
                } else {
                    popView.smartDismiss();
                    ToastUtils.show(getContext(), "网络异常，请稍后再试");
                }
            }
        });
    }

    public void setMaxLength(int maxLength) {
        // setFilters replaces any filters already on the field. The setText that follows puts the
        // text field back into the input and runs it through the new filter, so with a limit of 10
        // a 15-char value is cut to 10. Assigning text before this call pre-fills the input.
        InputFilter[] filter = {new InputFilter.LengthFilter(maxLength)};
        inputEdit.setFilters(filter);
        inputEdit.setText(text);
    }

    public void setListener(EditResultListener listener) {
        this.listener = listener;
    }

    public interface EditResultListener {
        void onEditSuccess(EditAuthorRes r);
    }
}
