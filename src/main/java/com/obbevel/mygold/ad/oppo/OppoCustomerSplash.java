/*
 * Adapts the ad network's hot splash ad to the mediation SDK's custom splash adapter. load builds
 * a HotSplashAd in a ThreadUtils.execute task with fixed fetch timeout, title and description
 * params and a listener that maps its events onto the adapter's splash callbacks; no separate load
 * call follows construction. onAdReady sets isReady for isReadyStatus. showAd, receiveBidResult
 * and onDestroy all use the same hotSplashAd and do nothing while it is null.
 */
package com.obbevel.mygold.ad.oppo;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.splash.GMCustomSplashAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.heytap.msp.mobad.api.ad.HotSplashAd;
import com.heytap.msp.mobad.api.listener.IHotSplashListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.obbevel.mygold.utils.Reporter;

import app.ad.ReferenceCallback;
import app.ad.ThreadUtils;

import java.util.Map;
import com.google.common.collect.ImmutableMap;

@Keep
public class OppoCustomerSplash extends GMCustomSplashAdapter {

    /**
     * Passed to setFetchTimeout for every splash load.
     */
    private static final int FETCH_TIME_OUT = 3000;
    private HotSplashAd hotSplashAd;
    private boolean isReady = false;
    /**
     * This title and description are sent with every request through SplashAdParams.
     */
    private static final String APP_TITLE = "OPPO广告联盟";
    private static final String APP_DESC = "让天下没有难做的广告";

    /**
     * Kept for receiveBidResult, which falls back to its "ref" param when the price is 0.
     */
    private GMAdSlotSplash adSlot;

    /**
     * Bidding type 1 makes onAdReady pass the ad's eCPM to callLoadSuccess.
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {
        if (hotSplashAd != null && isReady) {
            return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
        }
        return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void load(final Context context, final GMAdSlotSplash adSlot, final GMCustomServiceConfig gmCustomServiceConfig) {
        this.adSlot = adSlot;
        isReady = false;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                SplashAdParams splashAdParams = new SplashAdParams.Builder()
                        .setFetchTimeout(FETCH_TIME_OUT)
                        .setTitle(APP_TITLE)
                        .setDesc(APP_DESC).build();

                hotSplashAd = new HotSplashAd(context, gmCustomServiceConfig.getADNNetworkSlotId(), new IHotSplashListener() {

                    @Override
                    public void onAdClick() {
                        callSplashAdClicked();
                    }

                    @Override
                    public void onAdDismissed() {
                        callSplashAdDismiss();
                    }

                    @Override
                    public void onAdFailed(int i, String s) {
                        callLoadFail(new GMCustomAdError(i, s));
                    }

                    // isReady is set before the success callback, so isReadyStatus already reports
                    // ready when the mediation SDK learns of the load.
                    @Override
                    public void onAdReady() {
                        isReady = true;
                        if (isBidding()) {
                            // The splash ad's eCPM is an int here; negatives are clamped to 0
                            // before callLoadSuccess.
                            int ecpm = hotSplashAd.getECPM();
                            if (ecpm < 0) {
                                ecpm = 0;
                            }
                            callLoadSuccess(ecpm);
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onAdShow(String i) {
                        callSplashAdShow();
                    }
                }, splashAdParams);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy runs through ThreadUtils.runOnMainThread and nulls the field, so a repeated
        // onDestroy does nothing.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (hotSplashAd != null) {
                    hotSplashAd.destroyAd();
                    hotSplashAd = null;
                }
            }
        });
    }

    @Override
    public void receiveBidResult(final boolean win, double winEcpm, final int loseReason, final Map<String, Object> extra) {
        // Negatives become 0 and the cast truncates, so 59.9 is sent as 59; super receives the
        // clamped double.
        if(winEcpm < 0) {
            winEcpm = 0;
        }
        final int price = (int) winEcpm;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (hotSplashAd != null) {
                    if (win) {
                        Reporter.report(getClass().getSimpleName(),"",0,0,"","sendWinNotification",
                                ImmutableMap.of("win", win+"",
                                        "price",price+"",
                                        "reason",loseReason+""));
                        hotSplashAd.notifyRankWin(price);
                    } else {

                        // A zero price takes the positive dispatch() value of the
                        // ReferenceCallback in the slot's "ref" param. Unlike the other formats,
                        // the loss report below logs this refPrice, so price 0 with dispatch()
                        // returning 75 logs and sends 75.
                        int refPrice = price;
                        if(price == 0 && adSlot != null && adSlot.getParams() != null){
                            ReferenceCallback ref = (ReferenceCallback) adSlot.getParams().get("ref");
                            if(ref != null && ref.dispatch() > 0) {
                                refPrice = ref.dispatch();
                            }
                        }

                        Reporter.report(getClass().getSimpleName(),"",0,0,"","sendLossNotification",
                                ImmutableMap.of("win", win+"",
                                        "price",refPrice+"",
                                        "reason",loseReason+""));

                        if (hotSplashAd != null) {
                            // The loss is always notified with reason 1, whatever loseReason the
                            // mediation SDK passed in.
                            hotSplashAd.notifyRankLoss(1, "other", refPrice);
                        }

                    }
                }
            }
        });

        super.receiveBidResult(win, winEcpm, loseReason, extra);
    }

    @Override
    public void showAd(final ViewGroup viewGroup) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (hotSplashAd != null) {
                    // The container's context must be an Activity; the ad is shown with that
                    // Activity, and any other context type makes the cast throw.
                    hotSplashAd.showAd((Activity) viewGroup.getContext());
                }
            }
        });
    }
}
