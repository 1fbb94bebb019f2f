/*
 * Shows a centered popup with a reward amount and one confirm button. onCreate binds the layout
 * and strips the sign, unit and spaces from the message before showing it. Tapping the button
 * dismisses the popup and then runs the optional callback.
 */
package com.obbevel.kdvideo.answer.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.databinding.DialogRewardConfirmBinding;

import app.util2.ViewClickHelper;
import app.util2.ViewClickable;

public class RewardConfirmView extends CenterPopupView implements ViewClickable {
    public String messageText;
    public Runnable confirmCallback;
    public DialogRewardConfirmBinding binding;

    public RewardConfirmView(@NonNull Context context, String message, Runnable confirmCallback) {
        super(context);
        this.messageText = message;
        this.confirmCallback = confirmCallback;
    }

    // Binds the views and shows the reward amount without "+" and "元"
    @Override
    public void onCreate() {
        binding = DialogRewardConfirmBinding.bind(getPopupImplView());

        viewClick(binding.bt);

        // The message must be non-null. For example, "+ 0.5 元" loses its "+", then the text after
        // "元", then its spaces, leaving "0.5".
        if (messageText.startsWith("+")) {
            messageText = messageText.substring(1);
        }
        if (messageText.endsWith("元")) {
            // The -1 limit keeps empty trailing parts, so element 0 always exists and holds the
            // text before the first "元".
            String[] split = messageText.split("元", -1);
            messageText = split[0];
        }
        messageText = messageText.replaceAll(" ", "");
        // If nothing is left after stripping, the amount keeps whatever text the layout set.
        if (!TextUtils.isEmpty(messageText)) {
            binding.rewardMoney.setText(Html.fromHtml(messageText));
        }
    }

    @Override
    public void onDestroy() {
        binding = null;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_reward_confirm;
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }

    @Override
    public void onClick(View v) {
        if (v == binding.bt) {
            // dismiss() runs before the callback, and the callback is optional.
            dismiss();
            if (confirmCallback != null) {
                confirmCallback.run();
            }
        }
    }

}
