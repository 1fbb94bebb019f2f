/*
 * Floating card that promotes a purchase. setData shows the description and, for a positive time,
 * a countdown with its tip; it also registers for order events. Tapping the buy area posts the
 * model's action on EventBus with a JSON PayModel whose source tag is empty. Tapping close hides
 * the card, cancels the countdown and unregisters, and a successful OrderStateEvent also hides it.
 * Detaching unregisters and cancels the countdown, while re-attaching registers again only when
 * data was set and the card is still visible.
 */
package com.obbevel.mygold.buy;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.obbevel.mygold.databinding.ViewBuyGuideFloatingWindowBinding;
import com.obbevel.mygold.utils.Reporter;

import app.event.ValueHolder;
import app.util2.EventBusHelper;
import app.util2.ScreenUtils;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;


import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BuyGuideFloatingWindow extends CardView implements ViewClickable {
    public BuyGuideFloatingWindow(Context context) {
        this(context, null);
    }


    public DramaTabBuyInfoModel buyInfo;
    public ViewBuyGuideFloatingWindowBinding binding;

    public BuyGuideFloatingWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuyGuideFloatingWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 16dp corners and 10dp elevation, converted to pixels as floats.
        setRadius(ScreenUtils.dpToPxF(context,16));
        setCardElevation(ScreenUtils.dpToPxF(context,10));
        binding = ViewBuyGuideFloatingWindowBinding.inflate(LayoutInflater.from(context),this);
        viewClick(binding.ivClose,binding.viewBuy);
        // When the countdown ends, both the timer and its tip disappear and the rest of the card
        // stays.
        binding.countdownView.setCountdownCallback(new Runnable() {
            @Override
            public void run() {
                if (binding!=null){
                    binding.countdownView.setVisibility(GONE);
                    binding.tvCountdownTip.setVisibility(GONE);
                }
            }
        });
        // An empty listener makes the card itself clickable, so taps on its background are
        // consumed and don't reach the views below it.
        setOnClickListener((v)->{

        });
    }

    @Override
    public void onClick(View v) {
        // Closing unregisters and hides the card, so onAttachedToWindow won't register it again.
        if (v == binding.ivClose){
            EventBusHelper.unregister(this);
            setVisibility(GONE);
            binding.countdownView.cancelCountdown();
            // 关闭
            Reporter.report("BuyGuideFloatingWindow","",0,0,"close","click",null);
        }else if(v == binding.viewBuy){
            // 点击购买跳转
            Reporter.report("BuyGuideFloatingWindow","",0,0,"button","click",null);
            // Without data or an action nothing is posted, even though the click has already been
            // reported.
            if (buyInfo==null||TextUtils.isEmpty(buyInfo.action)){
                return;
            }
            // The source tag is empty here, unlike BuyDiscountDialog, which sends its class name.
            PayModel payModel = new PayModel(buyInfo.pay_method, buyInfo.default_package_id,"");
            String r = new Gson().toJson(payModel);
            EventBus.getDefault().post(new ValueHolder(buyInfo.action, r));
        }
    }

    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this,views);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only while the card still has data and is visible, so a card closed by the
        // user or by a successful order stays unsubscribed.
        if (buyInfo!=null&&getVisibility()==VISIBLE){
            EventBusHelper.register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusHelper.unregister(this);
        if (binding!=null){
            binding.countdownView.cancelCountdown();
        }
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStateEvent(OrderStateEvent event) {
        // Any successful order hides the card, whatever its from tag; a failed order leaves it
        // showing.
        if (event.success){
            EventBusHelper.unregister(this);
            setVisibility(GONE);
        }
    }

    /**
     * Does nothing before the binding exists, and null data hides the card. Each call registers
     * through EventBusHelper and replaces buyInfo. A positive time restarts the countdown with
     * that value, and zero or less hides the countdown and its tip.
     */
    public void setData(DramaTabBuyInfoModel buyInfo) {
        if (binding==null){
            return;
        }
        if (buyInfo==null){
            setVisibility(GONE);
            return;
        }
        EventBusHelper.register(this);
        this.buyInfo =buyInfo;
        if (buyInfo.time>0){
            binding.countdownView.setVisibility(VISIBLE);
            binding.tvCountdownTip.setVisibility(VISIBLE);
            binding.countdownView.startCountdown(buyInfo.time);
        }else {
            binding.countdownView.setVisibility(GONE);
            binding.tvCountdownTip.setVisibility(GONE);
        }
        binding.tvDesc.setText(buyInfo.desc);
    }
}
