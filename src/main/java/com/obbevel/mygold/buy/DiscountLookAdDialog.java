/*
 * Shows a centered popup that offers a discount after watching an ad. It is built either from a
 * DiscountDialogModel (buttons, an explanation link) or from an OrderStateEvent's title,
 * description and button text. onCreate binds the layout, arranges one or three cover images,
 * hides the optional views, and then shows only what the model supplies, storing each button of
 * type 0, 1 or 2 in its own field. Clicks report an event and pass the button's action string to
 * handleAction, which posts a ValueHolder on EventBus, launches a rewarded ad or dismisses. The
 * dialog is registered on EventBus from onShow to onDismiss, so a successful OrderStateEvent
 * closes it.
 */
package com.obbevel.mygold.buy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lxj.xpopup.core.CenterPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.databinding.DialogLookAdCompleteBinding;
import com.obbevel.mygold.service.AppServer;

import app.ad.AdController;
import app.ad.AdLauncher;
import app.event.ValueHolder;
import app.report.ReportHelper;
import app.report.ReportTarget;
import app.util2.DialogHelper;
import app.util2.EventBusHelper;
import app.util2.ScreenUtils;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;
import app.util2.drawable.GradientBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscountLookAdDialog extends CenterPopupView implements ViewClickable, ReportTarget {

    /**
     * Assigned in onCreate and set to null in onDismiss, so the views are only reachable between
     * those two calls.
     */
    public DialogLookAdCompleteBinding binding;
    /**
     * Only a size of 1 or 3 rearranges the covers; null hides all three cards, and any other size
     * leaves the inflated layout as it is.
     */
    public List<String> imageUrls;
    public String source;
    public DiscountDialogModel discountModel;
    /**
     * Run only on the buttonTwo path when no type-2 button was set, after the dialog has been
     * dismissed.
     */
    public Runnable completeCallback;

    /**
     * Filled from discountModel.buttons by type. While one is null, a click on its view does
     * nothing, except buttonTwo, which falls back to the event-driven action.
     */
    public ButtonModel limitedTimeButton;
    public ButtonModel morePayButton;
    public ButtonModel lookDramaButton;
    /**
     * Set in onCreate to this class's simple name; it is sent as the PayModel source and later
     * compared with OrderStateEvent.from.
     */
    public String sourceName;
    /**
     * Copied from an OrderStateEvent by the second constructor; an empty value leaves the layout's
     * own text in place.
     */
    public String dialogTitle;
    public String dialogDesc;
    public String dialogButtonAction;
    public String dialogButton;

    /**
     * Model-driven constructor. The dialog text fields stay null, so the layout's text shows
     * unless type-2 or explanation data replaces it.
     */
    public DiscountLookAdDialog(@NonNull Context context, String source, DiscountDialogModel model, List<String> imageUrls) {
        super(context);
        this.imageUrls = imageUrls;
        this.source = source;
        this.discountModel = model;
    }

    /**
     * Event-driven constructor. discountModel stays null, so onCreate returns before any button
     * setup; a null event leaves every text field unset.
     */
    public DiscountLookAdDialog(@NonNull Context context, String source, OrderStateEvent event, List<String> imageUrls, Runnable completeCallback) {
        super(context);
        this.imageUrls = imageUrls;
        this.source = source;
        this.completeCallback = completeCallback;
        if (event != null) {
            this.dialogTitle = event.dialogTitle;
            this.dialogDesc = event.dialogDesc;
            this.dialogButtonAction = event.dialogButtonAction;
            this.dialogButton = event.dialogButton;
        }
    }

    /**
     * Type 0 is the limited-time pay row. A time above 0 starts the countdown with that value;
     * otherwise the countdown is hidden and the title's right edge is re-anchored to bt_bg_bottom
     * so it can use the freed space.
     */
    private void setButton0(ButtonModel model) {
        binding.payGroup.setVisibility(VISIBLE);
        limitedTimeButton = model;
        if (model.time > 0) {
            binding.countdownGroup.setVisibility(VISIBLE);
            binding.countdownView.startCountdown(model.time);
        } else {
            binding.countdownGroup.setVisibility(GONE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.discountTitleText.getLayoutParams();
            layoutParams.rightToRight = R.id.bt_bg_bottom;
            binding.discountTitleText.setLayoutParams(layoutParams);
        }
        binding.discountTitleText.setText(model.title);
        binding.buttonDescText.setText(model.desc);
    }


    /**
     * Type 1 is the "more ways" button, rendered from HTML. With an empty title it stays hidden,
     * as onCreate left it, so it cannot be clicked even though the model is stored.
     */
    private void setButton1(ButtonModel model) {
        morePayButton = model;
        if (!TextUtils.isEmpty(model.title)) {
            binding.moreWayButton.setVisibility(VISIBLE);
            binding.moreWayButton.setText(Html.fromHtml(model.title));
        }
    }

    /**
     * Type 2 overrides the ad button text. Storing the model also switches the buttonTwo click
     * from the callback path to the action path.
     */
    private void setButton2(ButtonModel model) {
        lookDramaButton = model;
        if (!TextUtils.isEmpty(model.title)) {
            binding.adLookText.setText(Html.fromHtml(model.title));
        }
    }

    @Override
    public void onCreate() {
        // This must run first, because every later step and onClick read the views through
        // binding.
        binding = DialogLookAdCompleteBinding.bind(getPopupImplView());
        viewClick(binding.descText, binding.buttonTwo, binding.bottomBgButton, binding.moreWayButton);
        sourceName = this.getClass().getSimpleName();

        // Builds a rounded gradient background for bgTwoText, going from white to white_0, with a
        // 1dp stroke and a corner radius one pixel less than 5dp.
        int endColor = Color.WHITE;
        int startColor = ContextCompat.getColor(getContext(), R.color.white_0);

        int[] colors = {endColor, startColor};
        int cornerRadius = ScreenUtils.dp2px(5.0F);
        int[] positions = new int[]{0, 0};
        int strokeWidth = ScreenUtils.dp2px(1.0F);

        GradientBuilder gradient = new GradientBuilder();
        gradient.setColors(colors)
                .setPositions(positions)
                .setStrokeWidth(strokeWidth)
                .setCornerRadius(cornerRadius - 1)
                .setGradientType(2)
                .setOrientation(4);
        binding.bgTwoText.setBackground(gradient.build());

        // With one image, the middle card shows it and the outer cards and shapes are hidden. With
        // three images, the images are filled into cards one to three in list order.
        if (imageUrls != null) {
            if (imageUrls.size() == 1) {
                binding.coverTwoImage.setImage(imageUrls.get(0));
                binding.cardOne.setVisibility(GONE);
                binding.shapeOneText.setVisibility(GONE);
                binding.cardTwo.setVisibility(VISIBLE);
                binding.coverThreeImage.setVisibility(GONE);
                binding.shapeThreeText.setVisibility(GONE);

            } else if (imageUrls.size() == 3) {
                binding.coverOneImage.setImage(imageUrls.get(0));
                binding.coverTwoImage.setImage(imageUrls.get(1));
                binding.coverThreeImage.setImage(imageUrls.get(2));
                binding.cardOne.setVisibility(VISIBLE);
                binding.shapeOneText.setVisibility(VISIBLE);
                binding.cardOne.setVisibility(VISIBLE);
                binding.cardThree.setVisibility(VISIBLE);
                binding.shapeThreeText.setVisibility(VISIBLE);
            }
        } else {
            binding.cardOne.setVisibility(GONE);
            binding.cardTwo.setVisibility(GONE);
            binding.cardThree.setVisibility(GONE);
        }

        // Resets the optional views for both constructors before the model decides which of them
        // come back.
        binding.payGroup.setVisibility(GONE);
        binding.moreWayButton.setVisibility(GONE);
        binding.descText.setVisibility(GONE);

        // Event-supplied texts replace the layout text; a type-2 button later in onCreate can
        // still overwrite adLookText.
        if (!TextUtils.isEmpty(dialogTitle)) {
            binding.titleText.setText(dialogTitle);
        }

        if (!TextUtils.isEmpty(dialogDesc)) {
            binding.titleDescText.setText(dialogDesc);
        }
        if (!TextUtils.isEmpty(dialogButton)) {
            binding.adLookText.setText(dialogButton);
        }

        // Event-built dialogs stop here, leaving the pay row, more-ways button and description
        // hidden.
        if (discountModel == null) {
            return;
        }

        if (!TextUtils.isEmpty(discountModel.explain)) {
            binding.descText.setVisibility(VISIBLE);
            binding.descText.setText(discountModel.explain);
        }

        // Buttons are applied in list order, so a later button of the same type replaces the
        // earlier field and text. Types other than 0, 1 and 2 are ignored.
        if (discountModel.buttons.size() > 0) {
            for (int i = 0; i < discountModel.buttons.size(); i++) {
                ButtonModel model = discountModel.buttons.get(i);
                switch (model.type) {
                    case 0:
                        setButton0(model);
                        break;
                    case 1:
                        setButton1(model);
                        break;
                    case 2:
                        setButton2(model);
                        break;

                }
            }
        }
    }

    @Override
    public void onDismiss() {
        // Undoes onShow by ending the EventBus subscription, records the report and releases the
        // view binding.
        EventBusHelper.unregister(this);
        reportShown();
        binding = null;
    }

    @Override
    public void onShow() {
        reportDismissed();
        EventBusHelper.register(this);
    }

    /**
     * For "buy", posts a ValueHolder carrying JSON of the pay method, the default package and
     * sourceName, or an empty value without a model. Ad actions show a rewarded ad, "play" and
     * "close" dismiss, and any other action (for example "select") is posted with an empty value
     * for a subscriber elsewhere.
     */
    public final void handleAction(String action) {
        switch (action) {
            case "buy":
                String value = "";
                if (TextUtils.equals(action, "buy") && discountModel != null) {
                    final PayModel model = new PayModel(discountModel.pay_method, discountModel.default_package_id, sourceName);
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

    /**
     * Casts the context to AppCompatActivity, so the dialog must be created with one. An error or
     * a completion dismisses the dialog; completion first reports AdCancelShow or AdCancelNotShow
     * depending on the flag.
     */
    public final void showRewardAd() {
        AdLauncher.showAd((AppCompatActivity) getContext(), "DiscountLookAdDialog", true, null, new AdController.AdCallback() {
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
        // Lets the popup span the full screen width instead of the library's narrower default.
        return ScreenUtils.getScreenWidth(getContext());
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_look_ad_complete;
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }

    @Override
    public void onClick(View view) {
        // Opens PrivacyWebActivity with the model's url; event-built dialogs only report the
        // click.
        if (view == binding.descText) {
            reportClick("renew", "click");
            if (discountModel != null) {
                // 跳转过去
                Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
                intent.putExtra("url", discountModel.url);
                getContext().startActivity(intent);
            }
        } else if (view == binding.buttonTwo) {
            // Without a type-2 button: report, run the event's action if any, dismiss, then run
            // completeCallback. With one: report its action and title, run the action, and leave
            // closing to that action.
            if (lookDramaButton == null) {
                reportClick("lookDrama", "click");
                if (!TextUtils.isEmpty(dialogButtonAction)) {
                    handleAction(dialogButtonAction);
                }
                dismiss();
                if (completeCallback != null) {
                    completeCallback.run();
                }
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("btAction", lookDramaButton.action);
                params.put("button", lookDramaButton.title);
                reportEventWithParams("lookDrama", "click", params);

                handleAction(lookDramaButton.action);
            }

        } else if (view == binding.bottomBgButton) {
            if (limitedTimeButton != null) {
                Map<String, String> params = new HashMap<>();
                params.put("btAction", limitedTimeButton.action);
                params.put("button", limitedTimeButton.title);
                reportEventWithParams("limitedTimeOffer", "click", params);

                handleAction(limitedTimeButton.action);
            }
        } else if (view == binding.moreWayButton) {
            if (morePayButton != null) {
                Map<String, String> params = new HashMap<>();
                params.put("btAction", morePayButton.action);
                params.put("button", morePayButton.title);
                reportEventWithParams("morePay", "click", params);
                handleAction(morePayButton.action);
                // A "select" action keeps the dialog open unless the user is already logged in;
                // every other action dismisses it after being handled.
                if (!TextUtils.equals(morePayButton.action, "select")) {
                    dismiss();
                } else if (AppServer.hasBaseLogged()) {// 已经登录了
                    dismiss();
                }
            }
        }
    }

    /**
     * Delivered on the main thread and only acts on success. When the payment came from this
     * dialog's class, it reports and opens the pay-look-ad dialog with the same images. Any
     * successful order dismisses this dialog, whichever screen started it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateEvent(OrderStateEvent event) {
        if (event.success) {
            if (TextUtils.equals(sourceName, event.from)) {
                reportClick("paySuccess", "pay");
                DialogHelper.showPayLookAdDialog(getContext(), event, imageUrls, null);
            }

            dismiss();
        }

    }

    /**
     * All reporting forwards to ReportHelper with this dialog as the target.
     */
    @Override
    public void reportClick(String sel, String value) {
        ReportHelper.report(this, sel, value);
    }

    @Override
    public void reportEventWithParams(String sel, String value, Map params) {
        ReportHelper.reportWithParams(this, sel, value, params);
    }

    /**
     * Called from onDismiss and forwards to ReportHelper.reportDismissed.
     */
    @Override
    public void reportShown() {
        ReportHelper.reportDismissed(this);
    }

    /**
     * Called from onShow and forwards to ReportHelper.reportShown.
     */
    @Override
    public void reportDismissed() {
        ReportHelper.reportShown(this);
    }
}
