/*
 * Receives the reward ad's outcome for a sign-in started from the sign-in dialog and reaches the
 * chat fragment through the listener, binder and callback chain. An ad error signs in without the
 * ad; completion and display cancel the hint toast and update fragment flags.
 */
package com.obbevel.mygold.chat;

import android.widget.Toast;

import app.ad.AdController;
import app.util2.ToastUtils;

public class SignInAdCallback implements AdController.AdCallback {

    public final SignInShowAdClickListener listener;
    public final Toast toast;

    public SignInAdCallback(SignInShowAdClickListener signInShowAdClickListener, Toast toast) {
        this.listener = signInShowAdClickListener;
        this.toast = toast;
    }

    @Override
    public void onError(String ad) {
        // A failed ad does not block the reward; sign-in goes ahead with the original message and
        // result.
        listener.binder.callback.fragment.signIn(listener.binder.callback.message, listener.binder.res);

        listener.binder.callback.fragment.isLoadingHistory = false;
    }

    @Override
    public void onComplete(boolean finish) {
        toast.cancel();
        // The two outcomes show different toasts: false says the ad is not ready yet, and true
        // says the ad must finish playing before the red packet opens.
        if (!finish) {
            ToastUtils.show(listener.binder.callback.fragment.getActivity(), "广告还没有准备好，请稍后再试");
        } else {
            ToastUtils.show(listener.binder.callback.fragment.getActivity(), "广告播放完才能打开红包哦");
        }
        listener.binder.callback.fragment.isLoadingHistory = false;
    }

    @Override
    public void onShow() {
        toast.cancel();
        // Marks that the ad actually appeared, separate from adPending, which is set when it is
        // requested.
        listener.binder.callback.fragment.adShown = true;
    }
}
