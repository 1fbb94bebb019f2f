/*
 * Shows a centred popup that offers up to three server-defined choices, such as paying, watching
 * an ad or picking another payment way, along with a countdown and a link to an explanation page.
 * onCreate fills the views from unlockRes and sorts each button model into a slot by its type. A
 * click goes to onClick, which reports it and passes the button's action string to handleAction.
 * handleAction hands ad actions to the listener, closes the popup, or posts a ValueHolder to
 * EventBus, with a JSON PayModel for "buy". While shown, the popup also listens on EventBus for
 * buy-page-close and order-result events, notifies the listener through onOrderStateChanged and
 * dismisses itself.
 */
package com.obbevel.mygold.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lxj.xpopup.core.CenterPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.databinding.DialogUnlockBuyVipBinding;
import com.obbevel.mygold.service.ReadTimerBackend;

import app.ad.RewardAdManager;
import app.event.ValueHolder;
import app.report.ReportHelper;
import app.report.ReportTarget;
import ui.popup.edge.PopupCallback;
import app.util2.EventBusHelper;
import app.lib.core.util.GradientTextUtils;
import app.util2.ScreenUtils;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;
import app.util2.drawable.GradientBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//弹出对话框（可以关闭。试看、解锁、购买）
public class UnlockBuyVipDialog extends CenterPopupView implements ReportTarget, ViewClickable {
    public String imageUrl;
    public String headerText;
    public ReadTimerBackend.TryUnlockDramaRes unlockRes;
    public DialogUnlockBuyVipBinding binding;
    public PopupCallback listener;
    /**
     * These three slots are filled by setButton0/1/2 from the type of each entry in
     * unlockRes.buttons. A slot stays null when the server sends no button of that type, and
     * onClick then ignores clicks on that slot.
     */
    public ButtonModel firstButton;
    public ButtonModel secondButton;
    public ButtonModel thirdButton;
    /**
     * className goes into the PayModel as the order's origin and is later compared with
     * OrderStateEvent.from, so only orders started from this popup are reported and passed to the
     * listener.
     */
    public String className;

    /**
     * This constructor leaves unlockRes null, so onCreate dismisses at once unless the public
     * fields are set before the popup is shown.
     */
    public UnlockBuyVipDialog(@NonNull Context context) {
        super(context);
    }

    public UnlockBuyVipDialog(@NonNull Context context, String title, String imageUrl, ReadTimerBackend.TryUnlockDramaRes unlockRes, PopupCallback listener) {
        super(context);
        this.imageUrl = imageUrl;
        this.unlockRes = unlockRes;
        this.headerText = title;
        this.listener = listener;
        this.className = this.getClass().getSimpleName();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_unlock_buy_vip;
    }

    @Override
    public void onCreate() {
        // Without unlockRes nothing can be filled in, so dismiss() is called before any binding exists;
        // binding stays null and the click listeners are never bound, which is why hideCountdown
        // checks binding.
        if (unlockRes == null) {
            dismiss();
            return;
        }

        binding = DialogUnlockBuyVipBinding.bind(getPopupImplView());
        // All four views route through ViewClickHelper to onClick, which tells them apart by
        // identity against the binding's fields.
        this.viewClick(binding.explain, binding.morePayWay, binding.bt1, binding.bt2);
        binding.dramaCover.setImage(imageUrl);

        int[] colors = new int[2];
        colors[0] = Color.WHITE;
        colors[1] = ContextCompat.getColor(getContext(), R.color.white_0);
        int gradientBorder = ScreenUtils.dp2px(8.0F);
        GradientBuilder builder = new GradientBuilder();
        builder.setColors(colors)
                .setPositions(new int[]{0, 0})
                .setCornerRadius(ScreenUtils.dp2px(2.0F))
                .setStrokeWidth(gradientBorder - 1)
                .setGradientType(2)
                .setOrientation(4);

        binding.coverBorder.setBackground(builder.build());
        GradientTextUtils.apply(binding.title, headerText, Color.parseColor("#757575"), Color.parseColor("#0A0A0A"));
        binding.titleDesc.setText(unlockRes.desc);

        // When the countdown finishes, the whole time group is hidden, not just the counter.
        binding.countdown.setCountdownCallback(() -> {
            hideCountdown();
        });
        binding.countdown.startCountdown(unlockRes.time);

        binding.explain.setText(unlockRes.explain);
        binding.leftTime.setText(unlockRes.title);

        // The popup's context is cast to Activity, so showing it from a non-Activity context
        // throws ClassCastException here.
        RewardAdManager.preload((Activity) getContext());

        // Entries with a type other than 0, 1 or 2 are skipped. If two entries share a type, the
        // later one overwrites both the slot field and the shown text.
        if (unlockRes.buttons.size() > 0) {
            for (int i = 0; i < unlockRes.buttons.size(); i++) {
                ButtonModel button = unlockRes.buttons.get(i);
                if (button.type == 0) {
                    setButton0(button);
                } else if (button.type == 1) {
                    setButton1(button);
                } else if (button.type == 2) {
                    setButton2(button);
                }
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Registering on show and unregistering in onDismiss() keeps order and buy-page events from
        // reaching a dialog that is no longer shown.
        reportShown();
        if (listener != null)
            listener.onPopupShow(this);
        EventBusHelper.register(this);
    }

    @Override
    public void onDismiss() {
        reportDismissed();
        EventBusHelper.unregister(this);
    }

    private void hideCountdown() {
        if (binding != null) {
            binding.timeGroup.setVisibility(View.GONE);
        }
    }

    private void setButton0(ButtonModel model) {
        firstButton = model;
        binding.group0.setVisibility(View.VISIBLE);
        binding.selectedPrice.setText(Html.fromHtml(model.title));
    }

    private void setButton1(ButtonModel model) {
        secondButton = model;
        binding.group1.setVisibility(View.VISIBLE);
        binding.adLook.setText(Html.fromHtml(model.title));
    }

    private void setButton2(ButtonModel model) {
        thirdButton = model;
        binding.morePayWay.setVisibility(View.VISIBLE);
        binding.morePayWay.setText(Html.fromHtml(model.title));
    }

    /**
     * Ad actions only tell the listener through onPopupDismiss and leave closing to it. "close"
     * and "play" dismiss the popup. "buy" posts a JSON PayModel built from pay_method,
     * default_package_id and className. Any other action is posted with an empty payload; for
     * example, "vip" posts ValueHolder("vip", "").
     */
    public final void handleAction(String action) {
        switch (action) {
            case "ad":
            case "rewardAd":
            case "showAd":
                if (listener != null)
                    listener.onPopupDismiss(this);
                break;
            case "close":
            case "play":
                dismiss();
                break;

            case "buy":
                // extra stays the empty string when unlockRes is null, so the buy event is still
                // posted, just without payment details.
                String extra = "";
                if (unlockRes != null) {
                    PayModel model = new PayModel(unlockRes.pay_method, unlockRes.default_package_id, className);
                    extra = new Gson().toJson(model);
                }
                EventBus.getDefault().post(new ValueHolder(action, extra));
                break;
            default:
                EventBus.getDefault().post(new ValueHolder(action, ""));
                break;
        }
    }

    @Override
    public int getMaxWidth() {
        return ScreenUtils.getScreenWidth(getContext());
    }

    /**
     * ViPBuyFragment.closeAndNotify posts BuyPageCloseEvent(true). A false event is ignored, and
     * the popup stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyPageCloseEvent(BuyPageCloseEvent e) {
        if (e.isVip) {
            if (listener != null && unlockRes != null)
                listener.onOrderStateChanged(unlockRes.action, null, false, null);
            dismiss();
        }
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }

    @Override
    public void onClick(View v) {
        // btAction and button carry the chosen button's action and its raw title, that is, the
        // HTML string before Html.fromHtml.
        Map<String, String> map = new HashMap<>();
        if (v == binding.morePayWay) {
            if (thirdButton != null) {
                map.put("btAction", thirdButton.action);
                map.put("button", thirdButton.title);
                reportEventWithParams("morePay", "click", map);
                handleAction(thirdButton.action);
            }
        } else if (v == binding.bt1) {
            if (firstButton != null) {
                map.put("btAction", firstButton.action);
                map.put("button", firstButton.title);
                reportEventWithParams("pay", "click", map);
                handleAction(firstButton.action);
            }

        } else if (v == binding.bt2) {
            if (secondButton != null) {
                map.put("btAction", secondButton.action);
                map.put("button", secondButton.title);
                reportEventWithParams("ad", "click", map);
                handleAction(secondButton.action);
            }

        } else if (v == binding.explain) {
            reportClick("explain", "click");
            Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
            // unlockRes is non-null here because listeners are bound only after the null check in
            // onCreate().
            intent.putExtra("url", unlockRes.url);
            getContext().startActivity(intent);
        }

    }

    /**
     * Every successful order dismisses the popup, even one started elsewhere. Only when event.from
     * equals className is paySuccess reported and the listener given the cover image URL and the
     * event. Failed orders are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateEvent(OrderStateEvent event) {
        if (event.success) {
            if (TextUtils.equals(className, event.from)) {
                reportClick("paySuccess", "pay");
                ArrayList<String> list = new ArrayList<>();
                list.add(imageUrl);
                if (listener != null && unlockRes != null)
                    listener.onOrderStateChanged(unlockRes.action, list, true, event);
            }

            dismiss();
        }
    }

    /**
     * The four report methods forward to ReportHelper with this popup as the report target.
     */
    @Override
    public void reportClick(String target, String action) {
        ReportHelper.report(this, target, action);
    }

    @Override
    public void reportEventWithParams(String target, String action, Map map) {
        ReportHelper.reportWithParams(this, target, action, map);
    }

    @Override
    public void reportShown() {
        ReportHelper.reportShown(this);
    }

    @Override
    public void reportDismissed() {
        ReportHelper.reportDismissed(this);
    }

}
