/*
 * Full-screen purchase popup built from a DiscountDialogModel. onCreate fills the count text and
 * description, a banner of dramas, and up to two buttons, and it collects the first three banner
 * image URLs for follow-up dialogs. Button clicks go through handleAction, which shows a rewarded
 * ad, dismisses the popup, or posts a ValueHolder on EventBus with the action (for "buy", a JSON
 * PayModel tagged with fromTag). The ad callback's onError string is sent to requestAdUnlock, and
 * the server's answer may open a look-ad dialog before dismissing. While shown, the popup listens
 * for login and order events, and every handler reads the binding and model set in onCreate.
 */
package com.obbevel.mygold.buy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.databinding.DialogBuyDiscountBinding;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.view.imageview.view.LoadImageView;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import app.ad.AdController;
import app.ad.AdLauncher;
import app.ad.RewardAdManager;
import app.event.LoginState;
import app.event.ValueHolder;
import app.report.ReportHelper;
import app.report.ReportTarget;
import app.util2.ApiCallback;
import app.util2.DialogHelper;
import app.util2.EventBusHelper;
import app.util2.NetworkConfig;
import app.util2.ScreenUtils;
import app.util2.ToastUtils;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;
import app.util2.drawable.GradientBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;



import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;
import retrofit2.Response;

// 带折扣信息的购买页面
public class BuyDiscountDialog extends FullScreenPopupView implements ViewClickable, ReportTarget {
    /**
     * Filled at the end of onCreate with at most three image URLs, in banner order and already
     * free of empty ones. It is passed to both follow-up dialogs.
     */
    public List<String> imageUrls = new ArrayList<>();
    public DiscountDialogModel dialogModel; // 整个页面数据
    /**
     * Set by setButton0 and setButton1 from the buttons list. A later button of the same type
     * replaces an earlier one, and a slot whose type never arrives stays null.
     */
    public ButtonModel button0Model;
    public ButtonModel button1Model;
    public DialogBuyDiscountBinding binding;

    public BuyDiscountDialog(@NonNull Context context, DiscountDialogModel dialogModel) {
        super(context);
        this.dialogModel = dialogModel;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_buy_discount;
    }

    /**
     * Set to the simple class name in onCreate. It is sent as the PayModel source, and it is
     * compared with OrderStateEvent.from so that only orders started here close this popup.
     */
    public String fromTag;

    /**
     * With a null model, dismiss() is called and nothing else is set up; every later step assumes
     * dialogModel is non-null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        fromTag = getClass().getSimpleName();
        binding = DialogBuyDiscountBinding.bind(getPopupImplView());
        if (dialogModel == null) {
            dismiss();
            return;
        }
        // Horizontal gradient that fades from transparent to the divider colour and back to
        // transparent.
        binding.viewDivider.getHelper()
                .setGradient(
                        ContextCompat.getColor(this.getContext(), R.color.trans),
                        ContextCompat.getColor(this.getContext(), R.color.color_dcc1a8),
                        ContextCompat.getColor(this.getContext(), R.color.trans)
                ).apply();
        // 数字描述
        if (TextUtils.isEmpty(dialogModel.descNum)) {
            binding.tvDescNum.setVisibility(View.GONE);
        } else {
            binding.tvDescNum.setVisibility(View.VISIBLE);
            binding.tvDescNum.setText(dialogModel.descNum);
        }
        // 主标题描述
        binding.tvDesc.setText(dialogModel.desc);

        // banner数据处理
        // 去除无效图片链接
        if (dialogModel.dramas != null && dialogModel.dramas.size() > 0) {
            int size = dialogModel.dramas.size();
            for (int i = 0; i < size; i++) {
                DramaBannerModel bannerModel = dialogModel.dramas.get(i);
                if (TextUtils.isEmpty(bannerModel.image)) {
                    dialogModel.dramas.remove(i);
                    size--;
                    i--;
                }
            }
        }

        // The banner is created from the filtered dramas list, so page positions match the indexes
        // that updateBannerText reads from dialogModel.dramas.
        adapter = new ImageAdapter();
        binding.banner.setAdapter(adapter)
                .setIndicatorView(binding.indicatorView)
                .setRevealWidth(ScreenUtils.dp2px(65), ScreenUtils.dp2px(65))
                .setPageMargin(8)
                .setPageStyle(4, 0.85f)
                .create(dialogModel.dramas);

        binding.tvDramaDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on each text change, which updateBannerText causes per page. Text of more than
            // one line reads left-aligned, and a single line stays centred.
            @Override
            public void afterTextChanged(Editable s) {
                if (binding == null) {
                    return;
                }
                if (binding.tvDramaDesc.getLineCount() > 1) {
                    binding.tvDramaDesc.setGravity(Gravity.LEFT);
                } else {
                    binding.tvDramaDesc.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }
        });
        //当页面被选中的时候触发该方法
        binding.banner.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateBannerText(position);
            }
        });
        // The first page's title and description are filled directly instead of waiting for a
        // page-selected callback.
        if (dialogModel.dramas != null && dialogModel.dramas.size() > 0) {
            updateBannerText(0);
        }
        // When the countdown ends, only the countdown view is hidden; layoutCountdown around it
        // stays as it was.
        binding.countdownView.setCountdownCallback(new Runnable() {
            @Override
            public void run() {
                if (binding != null) {
                    binding.countdownView.setVisibility(View.GONE);
                }
            }
        });

        // Types other than 0 and 1 are ignored.
        if (dialogModel.buttons.size() > 0) {
            for (int i = 0; i < dialogModel.buttons.size(); i++) {
                ButtonModel buttonModel = dialogModel.buttons.get(i);
                if (buttonModel.type == 0) {
                    setButton0(buttonModel);
                } else if (buttonModel.type == 1) {
                    setButton1(buttonModel);
                }
            }
        }
        // Both button areas are bound even if their group stayed hidden; onClick then meets a null
        // model for an unset slot.
        viewClick(binding.viewButton1, binding.viewButton0);

        // Banner-area background with a 1dp stroke and 12dp corners, both converted to pixels. The
        // colour array and gradient type 2 are passed to GradientBuilder as they are.
        int[] bg = {Color.parseColor("#59704217"), Color.parseColor("#0070543E"), 0, 0};
        int strokeWidth = ScreenUtils.dp2px(1);
        int cornerRadius = ScreenUtils.dp2px(12);
        GradientBuilder gb = new GradientBuilder();
        gb.setColors(bg)
                .setStrokeWidth(strokeWidth)
                .setCornerRadius(cornerRadius)
                .setGradientType(2);
        binding.viewBannerBg.setBackground(gb.build());

        // Preloads a rewarded ad before any button is pressed. The context must be an Activity for
        // this cast and for the later casts in requestAdUnlock and showRewardAd.
        RewardAdManager.preload((Activity) getContext());

        // The loop stops as soon as three URLs have been taken; with fewer dramas, all of them are
        // used.
        if (dialogModel != null && dialogModel.dramas != null) {
            for (DramaBannerModel dramaBannerModel : dialogModel.dramas) {
                imageUrls.add(dramaBannerModel.image);
                if (imageUrls.size() == 3) {
                    break;
                }
            }
        }
    }

    /**
     * With a positive time, the countdown starts from that value and the title keeps its layout.
     * With zero or less, the countdown area is hidden and the title's right edge is pinned to
     * bt_bg_bottom so it takes the freed width. The desc is also kept in buttonDesc.
     */
    private void setButton0(ButtonModel buttonModel) {
        binding.groupButton0.setVisibility(View.VISIBLE);
        if (buttonModel.time > 0) {
            binding.layoutCountdown.setVisibility(View.VISIBLE);
            countdownSeconds = buttonModel.time;
            binding.countdownView.startCountdown(countdownSeconds);
        } else {
            binding.layoutCountdown.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.tvButton0Title.getLayoutParams();
            lp.rightToRight = R.id.bt_bg_bottom;
            binding.tvButton0Title.setLayoutParams(lp);
        }
        binding.tvButton0Title.setText(buttonModel.title);
        buttonDesc = buttonModel.desc;
        binding.tvButton0Desc.setText(buttonDesc);
        button0Model = buttonModel;
    }

    /**
     * Button 1 shows only its title; its desc and time are not used.
     */
    private void setButton1(ButtonModel buttonModel) {
        binding.groupButton1.setVisibility(View.VISIBLE);
        binding.tvButton1Title.setText(buttonModel.title);
        button1Model = buttonModel;
    }

    /**
     * Undoes the registration made in onShow().
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // binding is null only when onCreate never ran; otherwise the banner loop is stopped.
        if (binding != null) {
            binding.banner.stopLoop();
        }
        EventBusHelper.unregister(this);
    }

    /**
     * Registers for the login and order events handled below. onDismiss() unregisters.
     */
    @Override
    public void onShow() {
        super.onShow();
        reportShown();
        EventBusHelper.register(this);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        EventBusHelper.unregister(this);
    }

    /**
     * Positions past the end of dramas and null entries are ignored. Each valid selection shows
     * that drama's title and description, then reports bannerPageSelected with the position as
     * text and the model's hash map.
     */
    public final void updateBannerText(int position) {
        if (binding == null || dialogModel == null || dialogModel.dramas == null) {
            return;
        }
        if (position >= dialogModel.dramas.size()) {
            return;
        }
        DramaBannerModel bannerModel = dialogModel.dramas.get(position);
        if (bannerModel != null) {
            binding.tvDramaTitle.setText(bannerModel.title);
            binding.tvDramaDesc.setText(bannerModel.desc);
        } else {
            return;
        }
        Reporter.report(getClass().getSimpleName(), "", 0, 0, position + "", "bannerPageSelected", bannerModel.getHashMap());
    }

    /**
     * Every page gets the same white gradient card with a 2dp stroke; only the image URL differs
     * from item to item.
     */
    public class ImageAdapter extends BaseBannerAdapter<DramaBannerModel> {
        public final int[] bgColors;
        public final int[] strokeColors;
        public int cornerRadius;

        public ImageAdapter() {
            bgColors = new int[]{Color.WHITE, ContextCompat.getColor(getContext(), R.color.white_0)};
            strokeColors = new int[]{0, 0};
            cornerRadius = ScreenUtils.dp2px(8); // item 圆角大小
        }

        @Override
        public void bindData(BaseViewHolder<DramaBannerModel> holder, DramaBannerModel data, int position, int pageSize) {
            LoadImageView loadImageView = (LoadImageView) holder.findViewById(R.id.img_drama_banner_item);
            loadImageView.setImage(data.image);
            TextView tv_bg = (TextView) holder.findViewById(R.id.tv_bg);
            GradientBuilder gb = new GradientBuilder();
            gb.setColors(bgColors)
                    .setStrokeColors(strokeColors)
                    .setStrokeWidth(ScreenUtils.dp2px(2))
                    .setCornerRadius(cornerRadius - 2)
                    .setGradientType(2)
                    .setStyle(4);
            tv_bg.setBackground(gb.build());
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.item_banner_drama;
        }
    }


    public ImageAdapter adapter;
    /**
     * Copy of button 0's desc. countdownSeconds holds button 0's time when that time is positive.
     */
    public String buttonDesc;
    public int countdownSeconds;

    /**
     * action must be non-null, because switching on a null String throws. The three ad keywords
     * share one path and "close" dismisses. Any other string, including unknown ones, is posted as
     * a ValueHolder. Only "buy" gets a payload: a JSON PayModel of pay_method, default_package_id
     * and fromTag. Every other action sends an empty string.
     */
    public final void handleAction(String action) {
        switch (action) {
            case "rewardAd":
            case "showAd":
            case "ad":
                showRewardAd();
                break;
            case "close":
                dismiss();
                break;
            default:
                String r = "";
                if (TextUtils.equals(action, "buy") && dialogModel != null) {
                    PayModel payModel = new PayModel(dialogModel.pay_method, dialogModel.default_package_id, fromTag);
                    r = new Gson().toJson(payModel);
                }
                EventBus.getDefault().post(new ValueHolder(action, r));
                break;
        }

    }

    /**
     * Sends lastAd as the body's ad field to the unlock-by-ad endpoint. Unsuccessful HTTP
     * responses and null bodies are dropped without any message, and this onFailure override does
     * nothing.
     */
    public final void requestAdUnlock(String lastAd) {
        BuyServiceBackend.PaymentAdCompleteBody paymentAdCompleteBody = new BuyServiceBackend.PaymentAdCompleteBody();
        paymentAdCompleteBody.ad = lastAd;
        NetworkConfig.getApiRetrofit().create(BuyServiceBackend.class).paymentAdComplete(paymentAdCompleteBody).enqueue(new ApiCallback<DiscountDialogModel>((Activity) getContext()) {
            @Override
            public void onResponse(Call<DiscountDialogModel> call, Response<DiscountDialogModel> response) {
                if (response.isSuccessful()) {
                    DiscountDialogModel responseModel = response.body();
                    if (responseModel != null) {
                        // On error 0, a follow-up dialog is shown only if show is true, and dismiss() is
                        // called either way. Any other error only shows the server message.
                        if (responseModel.error == 0) { // 状态码是0正常，其他自己处理错误信息即可
                            if (responseModel.show == true) {
                                DialogHelper.showDiscountLookAdDialog(BuyDiscountDialog.this.getContext(), responseModel, imageUrls);
                            }
                            BuyDiscountDialog.this.dismiss();
                        } else {
                            ToastUtils.show(BuyDiscountDialog.this.getContext(), responseModel.message);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<DiscountDialogModel> call, Throwable t) {

            }
        });
    }

    /**
     * Shows the ad under the name BuyDiscount, and the context must be an AppCompatActivity.
     * onError forwards its string to requestAdUnlock. onComplete with _showing true shows a toast
     * saying that skipping the ad does not unlock, and reports AdCancelShow; otherwise it reports
     * AdCancelNotShow.
     */
    public final void showRewardAd() {
        Activity activity = (Activity) getContext();
        AdLauncher.showAd((AppCompatActivity) activity, "BuyDiscount", true, null, new AdController.AdCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onError(String s) {
                requestAdUnlock(s);
            }

            @Override
            public void onComplete(boolean _showing) {
                if (_showing) {
                    ToastUtils.show(getContext(), "跳过广告无法解锁");
                    reportClick("AdCancelShow", null);
                } else {
                    reportClick("AdCancelNotShow", null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (binding == null) {
            return;
        }
        // Views other than the two button areas are ignored. Each button reports its action before
        // handling it.
        if (v == binding.viewButton1) {
            Map<String, String> params = new HashMap<>();
            params.put("btAction", button1Model.action); // 区分点击的是哪个按钮
            reportEventWithParams("button1", "click", params);
            if (button1Model != null) {
                handleAction(button1Model.action);
            }
        } else if (v == binding.viewButton0) {
            if (button0Model != null) {
                Map<String, String> params = new HashMap<>();
                params.put("btAction", button0Model.action); // 区分点击的是哪个按钮
                reportEventWithParams("button0", "click", params);
                handleAction(button0Model.action);
            }
        }
    }

    /**
     * Routes clicks from the given views to this popup's onClick through ViewClickHelper.
     */
    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }

    /**
     * Every login carrying a response is reported with isVip. Only a VIP result calls dismiss().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginState event) {
        if (event != null && event.isLoggedIn()) {
            if (event.response != null) {
                boolean isVip = event.response.isVip;
                Map<String, String> params = new HashMap<>();
                params.put("isVip", isVip + "");
                reportEventWithParams("paySuccess", "loginSuccess", params);
                if (isVip) {
                    dismiss();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateEvent(OrderStateEvent event) {
        // Orders from other tags are ignored. A matching order is reported as paySuccess even when
        // success is false, and dismiss() follows either way. Only success opens the follow-up dialog.
        if (TextUtils.equals(fromTag, event.from)) {
            reportClick("paySuccess", "pay");
            if (event.success) {
                DialogHelper.showPayLookAdDialog(getContext(), event, imageUrls, null);
            }
            dismiss();
        }

    }

    /**
     * All four ReportTarget methods forward to the matching ReportHelper call, with this popup as
     * the target.
     */
    @Override
    public void reportClick(String eventName, String eventType) {
        ReportHelper.report(this, eventName, eventType);

    }

    @Override
    public void reportEventWithParams(String eventName, String eventType, Map params) {
        ReportHelper.reportWithParams(this, eventName, eventType, params);

    }

    @Override
    public void reportDismissed() {
        ReportHelper.reportDismissed(this);
    }

    @Override
    public void reportShown() {
        ReportHelper.reportShown(this);
    }
}
