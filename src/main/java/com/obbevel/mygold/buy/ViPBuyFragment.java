/*
 * Runs a VIP purchase page as a fragment. On its first resume it loads price data and fills the
 * title, countdown, subtitles, payment-method toggles and a price list, and choosing a price
 * updates the package id and payment method. The pay button posts a ValueHolder with buy.action
 * and a JSON PayModel to EventBus. Order results tagged with pageName lead to onPayResult, which
 * shows a follow-up dialog whose callback posts BuyPageCloseEvent(true) and finishes the activity.
 * The back key and back image both go through handleBack, which can show a retain dialog once
 * before leaving, and a login event for a VIP user closes the page.
 */
package com.obbevel.mygold.buy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.MainActivityV2;
import com.obbevel.mygold.PrivacyWebActivity;
import com.obbevel.mygold.databinding.FragmentBuyVipBinding;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.ItemDecoration.SpacesItemDecoration;

import app.event.LoginState;
import app.event.ValueHolder;
import app.util2.ApiCallback;
import app.util2.DialogHelper;
import app.lib.core.util.GradientTextUtils;
import app.util2.Logger;
import app.util2.NetworkConfig;
import app.util2.ScreenUtils;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class ViPBuyFragment extends BaseFragment implements ViewClickable {
    /**
     * The reference is kept so that onLoginEvent can dismiss a still-visible retain dialog before
     * finishing the activity.
     */
    public BasePopupView retainPopup;//流失弹窗

    /**
     * Holds "Alipay" or "WeChat" and is sent in the PayModel. The server's pay_method replaces it
     * on load, the selected price's pay_method replaces it on each selection, and the two toggles
     * replace it on click.
     */
    public String payMethod = "Alipay";//默认支付宝
    /**
     * buy stays null until the first successful response, and each click handler that reads it
     * checks for null first. Its default_package_id is overwritten by setSelectedPrice, so the pay
     * button always sends the package that is currently selected.
     */
    public BuyServiceBackend.Buy buy;//上面的vip价格信息
    /**
     * loadBuyInfo declares a local variable with the same name, which only records whether any
     * price came with select set; this field is written only by setSelectedPrice.
     */
    public BuyServiceBackend.VipPrice selectedPrice;
    public FragmentBuyVipBinding binding;//页面相关的控件
    public VipPriceAdapter priceAdapter;//价格Adapter
    public String pageName;
    public OnBackPressedCallback backCallback;
    /**
     * loadBuyInfo runs only on the first resume. The response handler sets this back to true when
     * the view was destroyed in the meantime, so the next resume loads again.
     */
    public boolean isFirstResume = true;
    public boolean retainShown = false;//只能弹一次流失弹窗

    /**
     * While the fragment is hidden, its back callback is disabled so that back presses reach other
     * handlers.
     */
    @Override
    public void onHidden() {
        super.onHidden();
        if (backCallback != null) backCallback.setEnabled(false); // ✅ 关闭备选 callback
    }

    @Override
    public void onShown() {
        super.onShown();
        if (backCallback != null) backCallback.setEnabled(true);  // ✅ 显示时重启
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The callback starts out enabled. Registering it with the fragment as lifecycle owner
        // ties its removal to the fragment's lifecycle.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Logger.info("xxq", "ViPBuyFragment: 拿到返回键");
                handleBack();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            loadBuyInfo();
        }
        isFirstResume = false;
    }

    @Override
    public void onClick(View v) {
        // The protocol page opens even when buy is still null, just without a url extra.
        if (v == binding.serviceProtocolText) {
            report("serviceProtocol", "click", null);
            Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
            if (buy != null)
                intent.putExtra("url", buy.url);
            getContext().startActivity(intent);
        } else if (v == binding.bottomBackgroundText) {
            report("pay", "click", null);
            // The pay event is posted only once buy has loaded. pageName inside the payload is the
            // value onOrderStateEvent later matches against event.from.
            if (buy != null) {
                PayModel model = new PayModel(payMethod, buy.default_package_id, pageName);
                String payload = new Gson().toJson(model);
                EventBus.getDefault().post(new ValueHolder(buy.action, payload));
            }

        } else if (v == binding.alipayLayout) {
            report("Alipay", "click", null);
            payMethod = "Alipay";
            binding.wechatCheck.setBackgroundResource(R.mipmap.icon_pay_no_selected);
            binding.alipayCheck.setBackgroundResource(R.mipmap.icon_pay_selected);
        } else if (v == binding.wechatLayout) {
            report("WeChat", "click", null);
            payMethod = "WeChat";
            binding.alipayCheck.setBackgroundResource(R.mipmap.icon_pay_no_selected);
            binding.wechatCheck.setBackgroundResource(R.mipmap.icon_pay_selected);
        } else if (v == binding.backImage) {
            handleBack();
        } else if (v == binding.priceDescText) {
            report("explain", "click", null);
            if (buy != null) {
                Intent intent = new Intent(getContext(), PrivacyWebActivity.class);
                intent.putExtra("url", buy.agreement_url);
                getContext().startActivity(intent);
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentBuyVipBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on binding is null, which is why the network callback, hideCountdownView and
        // setSelectedPrice all check it before touching views.
        binding = null;
    }

    /**
     * isVip is reported as the string "true" or "false". A VIP login closes any open retain dialog
     * and finishes the hosting activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginState event) {
        if (event == null)
            return;

        if (event.isLoggedIn()) {
            UsersServiceBackend.LoginResponse res = event.response;
            if (res != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("isVip", res.isVip + "");
                report("paySuccess", "loginSuccess", map);
                if (res.isVip) {
                    if (retainPopup != null && retainPopup.isShow()) {
                        retainPopup.dismiss();
                    }
                    finishActivity();
                }
            }
        }
    }

    /**
     * Only events whose from equals pageName get through. Unlike the popup, this handler does not
     * check event.success, so onPayResult receives every matching event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateEvent(OrderStateEvent event) {
        if (TextUtils.equals(pageName, event.from)) {
            report("paySuccess", "pay", null);
            onPayResult(event);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.fitStatusBar(binding.statusBarView);
        // pageName is set only here, so it is null before the view exists.
        pageName = this.getClass().getSimpleName();
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(getActivity(), 0, 0, 0);
        spacesItemDecoration.setParam(R.color.transparent, ScreenUtils.dp2px(12.0F), 12.0F, 12.0F);
        priceAdapter = new VipPriceAdapter();
        binding.vipRecyclerView.setAdapter(priceAdapter);
        binding.vipRecyclerView.addItemDecoration(spacesItemDecoration);
        // Item clicks can only happen after setList, which runs only once buy is set, so
        // onPriceItemClick can read buy.
        priceAdapter.setOnItemClickListener((adapter, view1, position) -> {
            onPriceItemClick(adapter, view1, position);
        });
        viewClick(binding.serviceProtocolText, binding.bottomBackgroundText,
                binding.alipayLayout, binding.wechatLayout, binding.backImage,
                binding.priceDescText
        );
        binding.countdownView.setCountdownCallback(() -> {
            hideCountdownView();
        });
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }

    /**
     * The item is highlighted before the bounds check. A position beyond VipPrices still moves the
     * highlight but leaves the selected price and package unchanged.
     */
    private void onPriceItemClick(BaseQuickAdapter adapter, View view, int position) {
        priceAdapter.setSelectedPosition(position);
        if (buy.VipPrices != null && buy.VipPrices.size() > position) {
            BuyServiceBackend.VipPrice price = buy.VipPrices.get(position);
            setSelectedPrice(price);
        }
    }

    private void hideCountdownView() {
        if (binding != null) {
            binding.countDownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭页面并通知监听者
     * 关闭页面
     */
    private void closeAndNotify() {
        EventBus.getDefault().post(new BuyPageCloseEvent(true));
        finishActivity();
    }

    /**
     * The retain dialog appears at most once, only after buy has loaded with show_dialog set; the
     * dialog_* fields fill the RetainModel. A pay result from the dialog goes to onPayResult, and
     * its other callback finishes the activity. Any back press without a dialog finishes the
     * activity directly.
     */
    public final void handleBack() {
        report("back", "click", null);
        if (buy != null && buy.show_dialog && !retainShown) {
            RetainModel model = new RetainModel();
            model.title = buy.dialog_title;
            model.button = buy.button;
            model.oldPrice = buy.dialog_price;
            model.newPrice = buy.dialog_discount_price;
            //立减的价格
            model.reductionPrice = buy.dialog_new_price;
            model.default_package_id = buy.dialog_package_id;
            model.pay_method = buy.dialog_pay_method;
            model.countdown = buy.dialog_countdown;
            model.dialog_cancel_text = buy.dialog_cancel_text;
            if (!TextUtils.isEmpty(buy.dialogAction)) {
                model.action = buy.dialogAction;
            } else {
                // With an empty dialogAction, the retain dialog falls back to the page's own pay
                // action.
                model.action = buy.action;
            }
            retainPopup = DialogHelper.showRetainDialog((AppCompatActivity) getActivity(), model, event -> {
                onPayResult(event);
            }, () -> {
                finishActivity();
            });
            retainShown = true;
        } else {
            finishActivity();
        }
    }

    /**
     * When the fragment is hosted in MainActivityV2 nothing is finished, so the page stays in
     * place; any other host activity is closed.
     */
    public final void finishActivity() {
        if (getActivity() != null && !(getActivity() instanceof MainActivityV2))
            getActivity().finish();
    }

    /**
     * On failure nothing happens. isFirstResume is already false by then, so later resumes do not
     * reload.
     */
    public final void loadBuyInfo() {
        BuyServiceBackend api = NetworkConfig.getApiRetrofit().create(BuyServiceBackend.class);
        Call<BuyServiceBackend.Buy> call = api.info2();
        call.enqueue(new ApiCallback<BuyServiceBackend.Buy>(getActivity()) {
            @Override
            public void onResponse(Call<BuyServiceBackend.Buy> call, Response<BuyServiceBackend.Buy> response) {
                if (binding == null) {
                    isFirstResume = true;
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    buy = response.body();
                    // A countdown of 0 stops any running timer and hides the row; any other value
                    // shows the row and starts counting from it.
                    if (buy.countdown == 0) {
                        binding.countdownView.cancelCountdown();
                        binding.countDownLayout.setVisibility(View.GONE);
                    } else {
                        binding.countDownLayout.setVisibility(View.VISIBLE);
                        binding.countdownView.startCountdown(buy.countdown);
                    }
                    GradientTextUtils.apply(binding.titleText, buy.title, Color.parseColor("#FFF6D9"), Color.parseColor("#FFCF9E"));
                    binding.titleDescText.setText(buy.title_v2);
                    // The server's payment method is applied here first, and the setSelectedPrice
                    // call below can override it.
                    payMethod = buy.pay_method;
                    if (buy.pay_method.equals("Alipay")) {
                        binding.wechatCheck.setBackgroundResource(R.mipmap.icon_pay_no_selected);
                        binding.alipayCheck.setBackgroundResource(R.mipmap.icon_pay_selected);
                    } else {
                        binding.alipayCheck.setBackgroundResource(R.mipmap.icon_pay_no_selected);
                        binding.wechatCheck.setBackgroundResource(R.mipmap.icon_pay_selected);
                    }
                    // The rest of the page fills only when the price list is non-empty. Up to
                    // three prices wrap their height, and more fill the parent; for example, 4
                    // prices give MATCH_PARENT.
                    if (buy.VipPrices != null && buy.VipPrices.size() > 0) {
                        int count = buy.VipPrices.size();
                        if (count <= 3) {
                            ViewUtils.setLayoutHeight(binding.vipRecyclerView, ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            ViewUtils.setLayoutHeight(binding.vipRecyclerView, ViewGroup.LayoutParams.MATCH_PARENT);
                        }

                        // show_pay sets both rows, but setSelectedPrice runs after it and sets
                        // their visibility again, so the selected price decides what is finally
                        // shown.
                        if (buy.show_pay) {
                            binding.alipayLayout.setVisibility(View.VISIBLE);
                            binding.wechatLayout.setVisibility(View.VISIBLE);
                        } else {
                            binding.alipayLayout.setVisibility(View.GONE);
                            binding.wechatLayout.setVisibility(View.GONE);
                        }

                        String text1;
                        String text2;
                        String text3;
                        // The server subtitles are used only when there are exactly three; any
                        // other count, or null, falls back to the built-in texts.
                        if (buy.subTitleList != null && buy.subTitleList.size() == 3) {
                            ArrayList<String> subTitles = buy.subTitleList;
                            text1 = subTitles.get(0);
                            text2 = subTitles.get(1);
                            text3 = subTitles.get(2);
                        } else {
                            text1 = "免除剧集广告";
                            text2 = "更新快人一步";
                            text3 = "特权VIP短剧";
                        }

                        binding.subtitle1Text.setText(text1);
                        binding.subtitle2Text.setText(text2);
                        binding.subtitle3Text.setText(text3);

                        priceAdapter.setList(buy.VipPrices);
                        BuyServiceBackend.VipPrice selectedPrice = null;
                        for (int i = 0; i < count; i++) {
                            BuyServiceBackend.VipPrice price = buy.VipPrices.get(i);
                            if (price.select) {
                                priceAdapter.setSelectedPosition(i);
                                setSelectedPrice(price);
                                selectedPrice = price;
                                break;
                            }
                        }
                        // No price had select set, so the first one becomes the selection; the
                        // list is non-empty here, so index 0 exists.
                        if (selectedPrice == null) {
                            priceAdapter.setSelectedPosition(0);
                            setSelectedPrice(buy.VipPrices.get(0));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BuyServiceBackend.Buy> call, Throwable t) {

            }
        });
    }

    //选中价格
    public final void setSelectedPrice(BuyServiceBackend.VipPrice price) {
        // setSelectedPrice returns early after the view is destroyed, so a late response cannot
        // write into a null binding.
        if (price == null || binding == null) {
            return;
        }
        selectedPrice = price;
        if (buy != null) {
            // Writing price.id into buy makes the pay button and the PayModel use the chosen
            // package.
            buy.default_package_id = price.id;
        }

        // An "Alipay" price shows only the Alipay row. Any other value selects WeChat and shows
        // both rows.
        if (price.pay_method.equals("Alipay")) {
            payMethod = "Alipay";
            binding.wechatCheck.setBackgroundResource(R.mipmap.icon_pay_no_selected);
            binding.alipayCheck.setBackgroundResource(R.mipmap.icon_pay_selected);
            binding.alipayLayout.setVisibility(View.VISIBLE);
            binding.wechatLayout.setVisibility(View.GONE);
        } else {
            payMethod = "WeChat";
            binding.alipayCheck.setBackgroundResource(R.mipmap.icon_pay_no_selected);
            binding.wechatCheck.setBackgroundResource(R.mipmap.icon_pay_selected);
            binding.alipayLayout.setVisibility(View.VISIBLE);
            binding.wechatLayout.setVisibility(View.VISIBLE);
        }
        binding.selectedPriceText.setText(price.price);
        if (TextUtils.isEmpty(price.explain)) {
            // INVISIBLE rather than GONE keeps the layout space when a price has no explanation.
            binding.priceDescText.setVisibility(View.INVISIBLE);
        } else {
            binding.priceDescText.setText(Html.fromHtml(price.explain));
            binding.priceDescText.setVisibility(View.VISIBLE);
        }
    }

    public final void onPayResult(OrderStateEvent event) {
        // No extra argument is passed. Once that dialog's callback runs, the page posts the close
        // event and finishes.
        DialogHelper.showPayLookAdDialog(getContext(), event, null, () -> {
            closeAndNotify();
        });
    }
}
