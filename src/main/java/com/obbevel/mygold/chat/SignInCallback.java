/*
 * Handles the server reply to a sign-in request made from a chat message. On success with error 0
 * it may preload a reward ad and opens the sign-in dialog built by SignInDialogBinder. A nonzero
 * error updates the message state and may show the server text. Failure and unsuccessful responses
 * both close the loading dialog and show a network error toast.
 */
package com.obbevel.mygold.chat;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.ad.RewardAdManager;
import app.util2.ApiCallback;
import app.util2.ToastUtils;
import com.google.common.base.Strings;
import retrofit2.Call;
import retrofit2.Response;

import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;

public class SignInCallback extends ApiCallback<ChatsServiceBackend.GetSignInInfoRes> {
    public final ChatRoomFragment fragment;
    /**
     * The loading dialog is shown by the caller and dismissed first in both outcomes.
     */
    public final TipDialog loading;
    /**
     * The chat message that started the sign-in; its read state and offset are used later.
     */
    public final ChatsServiceBackend.Message message;

    public SignInCallback(ChatRoomFragment fragment, Activity activity, TipDialog loadingDialog, ChatsServiceBackend.Message message) {
        super(activity);
        this.fragment = fragment;
        this.loading = loadingDialog;
        this.message = message;
    }

    @Override
    public void onFailure(Call<ChatsServiceBackend.GetSignInInfoRes> call, Throwable t) {
        loading.doDismiss();
        // No state is changed on failure, so the message can be tapped again.
        ToastUtils.show(fragment.getActivity(), "网络异常，请稍后再试");

    }

    @Override
    public void onResponse(Call<ChatsServiceBackend.GetSignInInfoRes> call, Response<ChatsServiceBackend.GetSignInInfoRes> response) {
        loading.doDismiss();
        // Success needs both response.isSuccessful() and a non-null body; anything else gets the same network
        // error toast as a failure.
        if (response.isSuccessful() && response.body() != null) {
            // The body is read once here, but the error branch calls response.body() again for the
            // message.
            ChatsServiceBackend.GetSignInInfoRes r = response.body();
            if (r.error == 0) {
                // Preloading when showAd is set lets the ad be ready by the time the dialog button
                // is pressed.
                if (r.showAd) {
                    RewardAdManager.preload(fragment.getActivity());
                }

                // This callback and the response go to the dialog binder, which passes them on to
                // the button handlers.
                CustomDialog.build((AppCompatActivity) fragment.getActivity(), R.layout.dialog_chat_sign_res, new SignInDialogBinder(this, r)).show();
            } else {
                // A nonzero error is stored as the message's read state and the list is redrawn.
                // The server text is shown as an HTML dialog only when Strings.isNullOrEmpty is false for it.
                ChatRoomFragment.setReadState(message, r.error);
                fragment.messageAdapter.notifyDataSetChanged();
                if (!Strings.isNullOrEmpty(response.body().message)) {
                    MessageDialog.show((AppCompatActivity) fragment.getActivity(), "提示", Html.fromHtml(response.body().message)).setMessageTextInfo(new TextInfo().setFontSize(Gravity.CENTER).setFontColor(fragment.getResources().getColor(R.color.main_color))).setOkButton("知道了");
                }
            }
        } else {
            ToastUtils.show(fragment.getActivity(), "网络异常，请稍后再试");
        }
    }
}
