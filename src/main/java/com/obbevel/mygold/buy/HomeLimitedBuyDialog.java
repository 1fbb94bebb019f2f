/*
 * Shows a centered popup with a limited-time purchase offer from a DramaTabBuyInfoModel. onCreate
 * dismisses at once without a model; otherwise it binds the views, wires the clicks and fills the
 * type-0 price button (with an optional countdown) and the type-1 more-ways button. Button actions
 * run through handleAction, which posts a ValueHolder, plays a rewarded ad or dismisses. Closing
 * writes the countdown's remaining time back into the model and, for style 2, hands it to
 * resultCallback. The dialog is registered on EventBus from onShow to onDismiss, and any
 * successful OrderStateEvent dismisses it.
 */
package com.obbevel.mygold.buy;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lxj.xpopup.core.CenterPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.databinding.DialogHomeLimiteBuyBinding;
import com.obbevel.mygold.service.AppServer;

import app.ResultCallback;
import app.ad.AdController;
import app.ad.AdLauncher;
import app.event.ValueHolder;
import app.report.ReportHelper;
import app.report.ReportTarget;
import app.util2.EventBusHelper;
import app.util2.ScreenUtils;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeLimitedBuyDialog extends CenterPopupView implements ViewClickable, ReportTarget {

    public DialogHomeLimiteBuyBinding binding;
    /**
     * Called only from the close button, and only when buyInfo.style is 2.
     */
    public ResultCallback<DramaTabBuyInfoModel> resultCallback;
    public DramaTabBuyInfoModel buyInfo;
    public ButtonModel morePayButton;
    public ButtonModel limitedTimeButton;

    public HomeLimitedBuyDialog(@NonNull Context context, DramaTabBuyInfoModel buyInfo, ResultCallback<DramaTabBuyInfoModel> resultCallback) {
        super(context);
        this.buyInfo = buyInfo;
        this.resultCallback = resultCallback;
    }


    /**
     * Countdown-finished callback. The null check covers a tick arriving after onDismiss has
     * cleared binding.
     */
    private void hideCountdown() {
        if (this.binding == null) return;
        binding.countdownGroup.setVisibility(GONE);
    }

    /**
     * Type 0 shows the price text and the vip image. A time above 0 starts the countdown and sets
     * the title button from buyInfo.title; otherwise the countdown is hidden and the title keeps
     * the layout text.
     */
    private void setButton0(ButtonModel model) {
        binding.selectedPriceText.setVisibility(VISIBLE);
        binding.vipImage.setVisibility(VISIBLE);
        limitedTimeButton = model;

        binding.selectedPriceText.setText(model.title);
        if (model.time > 0) {
            binding.countdownGroup.setVisibility(VISIBLE);
            binding.titleButton.setText(buyInfo.title);
            binding.countdownView.startCountdown(model.time);
        } else {
            binding.countdownGroup.setVisibility(GONE);
        }
    }

    /**
     * Type 1 shows the HTML-rendered more-ways text only when the title is not empty; with an
     * empty title the text stays hidden and cannot be clicked.
     */
    private void setButton1(ButtonModel model) {
        morePayButton = model;

        if (!TextUtils.isEmpty(model.title)) {
            binding.moreWayText.setVisibility(VISIBLE);
            binding.moreWayText.setText(Html.fromHtml(model.title));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With no model there is nothing to show. Returning before the bind leaves binding null.
        if (buyInfo == null) {
            dismiss();
            return;
        }
        binding = DialogHomeLimiteBuyBinding.bind(getPopupImplView());
        viewClick(binding.explainText, binding.closeImage, binding.bottomButton, binding.moreWayText);

        // Hides the countdown row once the timer runs out.
        binding.countdownView.setCountdownCallback(this::hideCountdown);

        binding.explainText.setText(buyInfo.explain);

        // Buttons are applied in list order, so a later button of the same type wins. Only types 0
        // and 1 are handled here.
        if (buyInfo.buttons.size() > 0) {
            for (int i = 0; i < buyInfo.buttons.size(); i++) {
                ButtonModel model = buyInfo.buttons.get(i);
                switch (model.type) {
                    case 0:
                        setButton0(model);
                        break;
                    case 1:
                        setButton1(model);
                        break;
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        // Records the report, releases the binding and ends the EventBus subscription taken in
        // onShow.
        super.onDismiss();
        reportShown();
        binding = null;
        EventBusHelper.unregister(this);
    }

    @Override
    public void onShow() {
        // Registers this dialog on EventBus so it can receive order results while visible.
        super.onShow();
        reportDismissed();
        EventBusHelper.register(this);
    }

    /**
     * Same routing as the discount dialog, except that the PayModel for "buy" carries an empty
     * source string, so no dialog can match it by name.
     */
    public final void handleAction(String action) {
        switch (action) {
            case "buy":
                String value = "";
                if (TextUtils.equals(action, "buy") && buyInfo != null) {
                    final PayModel model = new PayModel(buyInfo.pay_method, buyInfo.default_package_id, "");
                    value = new Gson().toJson(model);
                }
                EventBus.getDefault().post(new ValueHolder(action, value));
                break;
            case "showAd":
            case "rewardAd":
            case "ad":
                showRewardAd();
                break;
            case "play":
            case "close":
                dismiss();
                break;
            default:
                EventBus.getDefault().post(new ValueHolder(action, ""));
        }
    }

    public final void showRewardAd() {
        // The dialog must be created with an AppCompatActivity context. An error or a completion
        // of the ad dismisses the dialog, and completion is reported by its flag first.
        AdLauncher.showAd((AppCompatActivity) getContext(), "HomeLimitedBuyDialog", true, null, new AdController.AdCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onError(String message) {
                dismiss();
            }

            @Override
            public void onComplete(boolean isComplete) {
                if (isComplete) {
                    reportClick("AdCancelShow", null);
                } else {
                    reportClick("AdCancelNotShow", null);
                }
                dismiss();
            }
        });

    }

    @Override
    public int getMaxWidth() {
        return ScreenUtils.getScreenWidth(getContext());
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_home_limite_buy;
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }

    @Override
    public void onClick(View view) {
        if (view == binding.explainText) {
            reportClick("explain", "click");
            if (buyInfo != null) {
                // 跳转过去
                Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
                intent.putExtra("url", buyInfo.url);
                getContext().startActivity(intent);
            }
        } else if (view == binding.closeImage) {
            // Saves the countdown's remaining time into buyInfo.time before handing the model to
            // the callback, so the receiver sees how much of the offer is left.
            reportClick("close", "click");
            buyInfo.time = binding.countdownView.getLeftTime();
            if (buyInfo != null && buyInfo.style == 2) {
                if (resultCallback != null) {
                    resultCallback.onResult(buyInfo);
                }
            }
            dismiss();
        } else if (view == binding.bottomButton) {
            if (limitedTimeButton != null) {
                Map<String, String> params = new HashMap<>();
                params.put("btAction", limitedTimeButton.action);
                params.put("button", limitedTimeButton.title);
                reportEventWithParams("limitedTimeOffer", "click", params);

                handleAction(limitedTimeButton.action);
            }
        } else if (view == binding.moreWayText) {
            if (morePayButton != null) {
                Map<String, String> params = new HashMap<>();
                params.put("btAction", morePayButton.action);
                params.put("button", morePayButton.title);
                reportEventWithParams("morePay", "click", params);
                handleAction(morePayButton.action);
                // "select" keeps the dialog open unless the user is already logged in; other
                // actions dismiss it.
                if (!TextUtils.equals(morePayButton.action, "select")) {
                    dismiss();
                } else if (AppServer.hasBaseLogged()) {// 已经登录了
                    dismiss();
                }
            }
        }
    }

    /**
     * Any successful order dismisses this dialog, whatever its origin; failures are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateEvent(OrderStateEvent event) {
        if (event.success) {
            dismiss();
        }

    }

    @Override
    public void reportClick(String sel, String value) {
        ReportHelper.report(this, sel, value);
    }

    @Override
    public void reportEventWithParams(String sel, String value, Map params) {
        ReportHelper.reportWithParams(this, sel, value, params);
    }

    @Override
    public void reportShown() {
        ReportHelper.reportDismissed(this);
    }

    @Override
    public void reportDismissed() {
        ReportHelper.reportShown(this);
    }
}
