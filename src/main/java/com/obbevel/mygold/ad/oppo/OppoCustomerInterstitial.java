/*
 * Wraps the ad network's interstitial ad as a custom interstitial adapter for the mediation SDK.
 * load creates the ad inside a ThreadUtils.execute task, wires its listener to the adapter's call*
 * callbacks and starts loading. onAdReady sets isReady, which together with a non-null
 * mInterstitialAd makes isReadyStatus report ready. showAd, receiveBidResult and onDestroy all act
 * on the same mInterstitialAd and do nothing while it is null, so they depend on load having
 * created it.
 */
package com.obbevel.mygold.ad.oppo;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.interstitial.GMCustomInterstitialAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.obbevel.mygold.ad.gdt.Const;
import com.obbevel.mygold.utils.Reporter;

import app.ad.ReferenceCallback;
import app.ad.ThreadUtils;

import java.util.Map;
import com.google.common.collect.ImmutableMap;

@Keep
public class OppoCustomerInterstitial extends GMCustomInterstitialAdapter {

    /**
     * Created on each load that gets an Activity and cleared by onDestroy; null means there is
     * nothing to show, notify or destroy.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set only by the listener's onAdReady and reset to false at the start of every load, so a
     * reused adapter is not ready while a new load is in flight.
     */
    private boolean isReady = false;
    /**
     * Kept from load so receiveBidResult can read the "ref" entry of its params.
     */
    private GMAdSlotInterstitial adSlot;

    /**
     * Bidding type 1 makes onAdReady report an eCPM with the success callback; any other value
     * reports success without a price.
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {
        if (mInterstitialAd != null && isReady) {
            return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
        }
        return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void load(final Context context, final GMAdSlotInterstitial adSlot, final GMCustomServiceConfig gmCustomServiceConfig) {
        this.adSlot = adSlot;
        isReady = false;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The interstitial needs an Activity. Any other Context fails the load at once
                // with Const.LOAD_ERROR, and no ad object is made.
                if (context instanceof Activity) {
                    mInterstitialAd = new InterstitialAd((Activity) context, gmCustomServiceConfig.getADNNetworkSlotId());
                    mInterstitialAd.setAdListener(new IInterstitialAdListener() {
                        @Override
                        public void onAdClick() {
                            callInterstitialAdClick();
                        }

                        @Override
                        public void onAdClose() {
                            callInterstitialClosed();
                        }

                        @Override
                        public void onAdFailed(int code, String message) {
                            callLoadFail(new GMCustomAdError(code, message));
                        }

                        @Override
                        public void onAdReady() {
                            isReady = true;
                            if (isBidding()) {
                                // A negative eCPM is clamped to 0 before it reaches
                                // callLoadSuccess, so -1.0 is sent as 0.0.
                                double ecpm = mInterstitialAd.getECPM();
                                if (ecpm < 0) {
                                    ecpm = 0;
                                }
                                callLoadSuccess(ecpm);
                            } else {
                                callLoadSuccess();
                            }
                        }

                        @Override
                        public void onAdShow() {
                            callInterstitialShow();
                        }

                        @Override
                        public void onAdFailed(String s) {
                            // The message-only failure has no code, so it is reported with -1.
                            callLoadFail(new GMCustomAdError(-1, s));
                        }
                    });
                    mInterstitialAd.loadAd();
                } else {
                    callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "context is not Activity"));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The null check and reset let onDestroy run more than once without destroying the
                // ad twice.
                if (mInterstitialAd != null) {
                    mInterstitialAd.destroyAd();
                    mInterstitialAd = null;
                }

            }
        });
    }

    @Override
    public void receiveBidResult(final boolean win, double winEcpm, final int loseReason, final Map<String, Object> extra) {
        // Negative prices become 0 and the int cast drops the fraction, so 123.9 is sent as 123
        // and -5.0 as 0. The clamped double also goes to super.
        if (winEcpm < 0) {
            winEcpm = 0;
        }
        final int price = (int) winEcpm;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null) {
                    if (win) {
                        Reporter.report(getClass().getSimpleName(),"",0,0,"","sendWinNotification",
                                ImmutableMap.of("win", win+"",
                                        "price",price+"",
                                        "reason",loseReason+""));
                        mInterstitialAd.notifyRankWin(price);
                    } else {
                        int reason;
                        // Loss reasons are mapped for the network: 1 stays 1, 2 becomes 3, and
                        // every other value, including 0, becomes 4.
                        switch (loseReason) {
                            case 1:
                                reason = 1;
                                break;
                            case 2:
                                reason = 3;
                                break;
                            default:
                                reason = 4;
                                break;
                        }
                        int refPrice = price;
                        // A zero price is replaced by the positive dispatch() value of the
                        // ReferenceCallback stored under "ref" in the slot params, if there is
                        // one. For example, price 0 with dispatch() returning 150 sends 150 to
                        // notifyRankLoss, while the report below still logs 0.
                        if(price == 0 && adSlot != null && adSlot.getParams() != null){
                            ReferenceCallback ref = (ReferenceCallback) adSlot.getParams().get("ref");
                            if(ref != null && ref.dispatch() > 0) {
                                refPrice = ref.dispatch();
                            }
                        }
                        Reporter.report(getClass().getSimpleName(),"",0,0,"","sendLossNotification",
                                ImmutableMap.of("win", win+"",
                                        "price",price+"",
                                        "reason",loseReason+""));
                        mInterstitialAd.notifyRankLoss(reason, "other", refPrice);
                    }
                }
            }
        });
        super.receiveBidResult(win, winEcpm, loseReason, extra);
    }

    @Override
    public void showAd(final Activity activity) {
        // The show call is routed through ThreadUtils.runOnMainThread; a null mInterstitialAd
        // makes it a no-op.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null) {
                    mInterstitialAd.showAd();
                }
            }
        });
    }
}
