/*
 * Shows a centered popup offering a reduced price, with an optional countdown and a choice between
 * Alipay and WeChat. The constructor stores the model and callbacks, and onCreate fills the texts
 * and preselects model.pay_method. The main button does not pay by itself. It posts a ValueHolder
 * with model.action and a JSON PayModel built from the selected method, the default package id and
 * this class's name. While shown, the dialog is registered on EventBus. A successful
 * OrderStateEvent dismisses it, and passes the event to resultCallback only when the event's from
 * equals this class's name.
 */
package com.obbevel.mygold.buy;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lxj.xpopup.core.CenterPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.databinding.DialogBuyRetainBinding;

import app.ResultCallback;
import app.report.ReportHelper;
import app.report.ReportTarget;
import app.event.ValueHolder;
import app.util2.EventBusHelper;
import app.util2.ScreenUtils;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;
import app.util2.ViewUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 挽留弹窗
 */
public class RetainDialog extends CenterPopupView implements ReportTarget, ViewClickable {

    public RetainModel model;
    public ResultCallback<OrderStateEvent> resultCallback;
    public DialogBuyRetainBinding binding;
    /**
     * Set to this class's simple name. It goes out as the PayModel's from value, and
     * onOrderStateEvent compares incoming events against it.
     */
    public String fromPage;
    /**
     * Runs only when the user taps close, not when a payment success dismisses the dialog.
     */
    public Runnable dismissCallback;




    public RetainDialog(@NonNull Context context, RetainModel model, ResultCallback<OrderStateEvent> callback, Runnable dismissCallback) {
        super(context);
        this.model = model;
        // With a null model, dismiss is requested and the callbacks are not stored.
        if (model == null){
            dismiss();
            return;
        }
        fromPage = getClass().getSimpleName();
        this.resultCallback = callback;
        this.dismissCallback = dismissCallback;
    }

    /**
     * Called when the countdown ends. The null check covers the binding being cleared in
     * onDismiss.
     */
    private void hideCountDown(){
        if (binding != null) {
            binding.countDownLayout.setVisibility(GONE);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        binding = DialogBuyRetainBinding.bind(getPopupImplView());

        viewClick(binding.closeText, binding.button, binding.alipayLayout, binding.wechatLayout);

        binding.titleText.setText(model.title);
        binding.button.setText(model.button);
        binding.countdownView.setCountdownCallback(() -> {
            // 倒计时结束后隐藏倒计时
            hideCountDown();
        });
        int countdown = model.countdown;
        // A positive countdown starts and shows the timer; zero or a negative value hides it.
        if (countdown > 0) {
            binding.countdownView.startCountdown(countdown);
            binding.countDownLayout.setVisibility(VISIBLE);
        } else {
            binding.countDownLayout.setVisibility(GONE);
        }


        binding.leftText.setText(model.oldPrice);
        // The old price gets a "元" suffix on both sides, while the reduction and new price are
        // shown as given.
        binding.leftText.setText(model.oldPrice + "元");
        binding.rightText.setText(model.oldPrice + "元");
        binding.centerText.setText(model.reductionPrice);
        binding.bottomText2.setText(model.newPrice);

        // selectPayMethod also writes the choice back into the model, so the main button sends the
        // latest selection.
        selectPayMethod(model.pay_method);

        // A custom cancel text turns close into a plain text button: wrap-content size, no stroke,
        // and the close image hidden.
        if (!TextUtils.isEmpty(model.dialog_cancel_text)) {
            binding.closeText.setText(model.dialog_cancel_text);
            ViewUtils.setSize(binding.closeText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            binding.closeText.getHelper().setStrokeColor(ContextCompat.getColor(getContext(), R.color.trans))
                    .setStrokeWidth(0)
                    .apply();
            binding.closeImage.setVisibility(GONE);
        }

    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        binding = null;
        reportDismissed();
        // Paired with the register call in onShow, so order events are received only while the
        // dialog is visible.
        EventBusHelper.unregister(this);
    }





    @Override
    public void onShow() {
        super.onShow();
        reportShown();
        EventBusHelper.register(this);
    }

    /**
     * Needs the binding from onCreate. Any value other than "Alipay" shows WeChat as selected, and
     * tapping the WeChat row stores "Wechat".
     */
    public final void selectPayMethod(String payMethod){
        model.pay_method = payMethod;
        if (TextUtils.equals(payMethod, "Alipay")) {
            binding.wechatCheck.setBackgroundResource(R.mipmap.icon_pay_no_selected);
            binding.alipayCheck.setBackgroundResource(R.mipmap.icon_pay_selected);
        } else {
            binding.alipayCheck.setBackgroundResource(R.mipmap.icon_pay_no_selected);
            binding.wechatCheck.setBackgroundResource(R.mipmap.icon_pay_selected);
        }
    }

    @Override
    public int getMaxWidth() {
        // The popup may be as wide as the screen.
        return ScreenUtils.getScreenWidth(getContext());
    }

    @Override
    public void onClick(View view) {
        if (view == binding.closeText) {
            this.dismiss();
            reportClick("close", "click");

            if (this.dismissCallback != null) {
                this.dismissCallback.run();
            }
        } else if (view == binding.button) {
            // Nothing is posted when the action is empty, but the click is still reported. The
            // dialog stays open until a success event arrives.
            if (this.model != null && !TextUtils.isEmpty(model.action)) {

                PayModel payModel = new PayModel(this.model.pay_method, this.model.default_package_id, fromPage);
                EventBus.getDefault().post(new ValueHolder(this.model.action, new Gson().toJson(payModel)));
            }
            reportClick("button", "click");
        } else if (view == binding.alipayLayout) {
            selectPayMethod("Alipay");
            reportClick("Alipay", "click");
        } else if (view == binding.wechatLayout) {
            selectPayMethod("Wechat");
            reportClick("Wechat", "click");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateEvent(OrderStateEvent event) {
        // Failure events are ignored. A success from another page still dismisses this dialog but
        // skips the callback and the paySuccess report.
        if (event.success) {
            if (TextUtils.equals(fromPage, event.from)) {
                reportClick("paySuccess", "pay");
                if (resultCallback != null) {
                    resultCallback.onResult(event);
                }
            }
            dismiss();
        }
    }

    @Override
    public void reportClick(String com, String action) {
        // Reporting methods all delegate to ReportHelper with this dialog as the target.
        ReportHelper.report(RetainDialog.this, com, action);
    }

    @Override
    public void reportEventWithParams(String com, String action, Map params) {
        ReportHelper.reportWithParams(RetainDialog.this, com, action, params);
    }

    @Override
    public void reportDismissed() {
        ReportHelper.reportDismissed(RetainDialog.this);
    }

    @Override
    public void reportShown() {
        ReportHelper.reportShown(RetainDialog.this);
    }
    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_buy_retain;
    }

    @Override
    public void viewClick(@NonNull View... views) {
        ViewClickHelper.bind(RetainDialog.this, views);
    }

}
