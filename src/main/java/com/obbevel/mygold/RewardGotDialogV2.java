/*
 * Built only through create or createWithCallback, which differ only in the callback. show builds
 * a non-cancelable dialog from dialog_reward_confirm with a transparent window. The button
 * dismisses the dialog and then either plays the reward ad, finishing on error or completion, or
 * finishes at once. finish is the single exit and runs the callback if there is one. It is also
 * reached directly when the activity is gone.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.databinding.DialogRewardConfirmBinding;
import com.obbevel.mygold.utils.Reporter;

import app.ad.AdController;
import app.ad.RewardAdManager;

/**
 * Tells the user a reward has been paid: the amount in coins and the new balance. When the server
 * asks for it (adMode not 0 and an ad code), a reward ad plays after the button is tapped. The
 * callback runs once the dialog is done, ad included.
 */
public class RewardGotDialogV2 {
    private final Activity activity;
    private final String scene;
    private final int amount;
    private final int balance;
    private final int adMode;
    private final String adCode;
    /**
     * May be null when made through create; finish checks for that.
     */
    private final Runnable callback;

    private RewardGotDialogV2(Activity activity, String scene, int amount, int balance, int adMode,
                              String adCode, Runnable callback) {
        this.activity = activity;
        this.scene = scene;
        this.amount = amount;
        this.balance = balance;
        this.adMode = adMode;
        this.adCode = adCode;
        this.callback = callback;
    }

    public static RewardGotDialogV2 create(Activity activity, String scene, int amount, int balance,
                                           int adMode, String adCode) {
        return new RewardGotDialogV2(activity, scene, amount, balance, adMode, adCode, null);
    }

    public static RewardGotDialogV2 createWithCallback(Activity activity, String scene, int amount,
                                                       int balance, int adMode, String adCode,
                                                       Runnable callback) {
        return new RewardGotDialogV2(activity, scene, amount, balance, adMode, adCode, callback);
    }

    public void show() {
        // A finishing or destroyed activity cannot host a dialog, so the callback runs at once and
        // nothing is shown.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            finish();
            return;
        }
        Dialog dialog = new Dialog(activity);
        DialogRewardConfirmBinding binding = DialogRewardConfirmBinding.bind(
                LayoutInflater.from(activity).inflate(R.layout.dialog_reward_confirm, null));
        dialog.setContentView(binding.getRoot());
        if (dialog.getWindow() != null) {
            // Transparent, so only the layout's own shape shows, without the default dialog
            // background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Not cancelable: back presses and outside taps cannot close it, so the button is the only
        // way on and the callback is not skipped.
        dialog.setCancelable(false);
        binding.tvDialogTitle.setText("恭喜获得金币");
        // Example: amount 50 and balance 1200 read "+50金币", then on a new line "当前余额 1200金币".
        binding.rewardMoney.setText("+" + amount + "金币\n当前余额 " + balance + "金币");
        // An ad plays only when adMode is not 0 and adCode is non-empty; adMode 0 or an empty code
        // gives the plain button.
        boolean withAd = adMode != 0 && !TextUtils.isEmpty(adCode);
        binding.bt.setText(withAd ? "看视频继续" : "知道了");
        binding.bt.setOnClickListener(v -> {
            // Dismissed first, so the ad does not open over the dialog.
            dialog.dismiss();
            if (withAd) {
                RewardAdManager.showAd(activity, adCode, new AdController.AdCallback() {
                    // Nothing to do when the ad appears; the callback waits for its end.
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onError(String error) {
                        // An ad that fails still lets the flow go on.
                        finish();
                    }

                    @Override
                    public void onComplete(boolean isShow) {
                        // Runs whether or not the ad was shown, so the callback follows either
                        // way.
                        finish();
                    }
                });
            } else {
                finish();
            }
        });
        dialog.show();
        // Reported after the dialog shows, with the scene and the amount as text.
        Reporter.report("RewardGotDialogV2", scene, 0, 0, "show", String.valueOf(amount), null);
    }

    private void finish() {
        if (callback != null) {
            callback.run();
        }
    }
}
