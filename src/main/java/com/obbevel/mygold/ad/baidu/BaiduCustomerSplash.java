/*
 * Wraps a SplashAd from the mobads SDK as a custom splash adapter, using the same pattern as the
 * reward adapter: load creates the ad on a ThreadUtils worker, and its listener turns SDK events
 * into callLoadSuccess, callLoadFail, show, click and dismiss calls. Cache results and
 * landing-page close are only logged. The volatile mSplashAD is shared by the worker,
 * isReadyStatus's 500 ms task and main-thread runnables. After load comes the bid result from
 * receiveBidResult, then showAd puts the ad into a container. onDestroy destroys the SDK ad on the
 * main thread and clears the reference.
 */
package com.obbevel.mygold.ad.baidu;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.splash.GMCustomSplashAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.obbevel.mygold.ad.gdt.Const;
import com.obbevel.mygold.utils.Reporter;

import app.ad.ReferenceCallback;
import app.ad.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import com.google.common.collect.ImmutableMap;

public class BaiduCustomerSplash extends GMCustomSplashAdapter {

    private static final String TAG = "BaiduSplash";

    /**
     * Written on the load worker and read and cleared on other threads; null means no ad is
     * available to check, show or bid with.
     */
    private volatile SplashAd mSplashAD;

    private boolean isLoadSuccess;

    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    /**
     * Saved by load so receiveBidResult can later read the "ref" entry from the slot params.
     */
    private GMAdSlotSplash adSlot;

    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {
        // The ready check runs on a ThreadUtils task and is awaited for at most 500 ms; a timeout
        // or any exception is treated as not ready.
        Future future = ThreadUtils.submit(new Callable<GMAdConstant.AdIsReadyStatus>() {
            @Override
            public GMAdConstant.AdIsReadyStatus call() throws Exception {
                if (mSplashAD != null && mSplashAD.isReady()) {
                    return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });
        try {
            GMAdConstant.AdIsReadyStatus status = (GMAdConstant.AdIsReadyStatus) future.get(500, TimeUnit.MILLISECONDS);
            if (status != null) return status;
            return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
            return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void load(Context context, GMAdSlotSplash adSlot, GMCustomServiceConfig serviceConfig) {
        this.adSlot = adSlot;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike the reward adapter, the splash ad is built without a surface-view flag,
                // and only its listener is passed alongside the slot id.
                mSplashAD = new SplashAd(context, serviceConfig.getADNNetworkSlotId(), new SplashInteractionListener() {

                    // The cache callbacks only log; they raise no call* events.
                    @Override
                    public void onAdCacheFailed() {
                        Log.i(TAG, "onAdCacheFailed");
                    }

                    @Override
                    public void onAdCacheSuccess() {
                        Log.i(TAG, "onAdCacheSuccess");
                    }

                    @Override
                    public void onAdClick() {
                        Log.i(TAG, "onAdClick");
                        callSplashAdClicked();
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.i(TAG, "onAdDismissed");
                        callSplashAdDismiss();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        // An SDK failure reason is passed through as the error message, and a null
                        // reason becomes the text "null" through the string concatenation.
                        isLoadSuccess = false;
                        callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, reason + ""));
                    }

                    @Override
                    public void onAdPresent() {
                        Log.i(TAG, "onAdPresent");
                        callSplashAdShow();
                    }

                    @Override
                    public void onLpClosed() {
                        Log.i(TAG, "onLpClosed");
                    }

                    @Override
                    public void onADLoaded() {
                        isLoadSuccess = true;
                        Log.i(TAG, "onADLoaded");
                        // The eCPM is always parsed and passed to callLoadSuccess(ecpm), whatever
                        // isBidding says. A value like "8" gives 8.0, a negative one is clamped to
                        // 0, and an unparsable string keeps 0.
                        String ecpmStr = mSplashAD.getECPMLevel();
                        double ecpm = 0;
                        try {
                            ecpm = Double.parseDouble(ecpmStr);
                            if (ecpm < 0) ecpm = 0;
                            Log.i(TAG, "ecpm:" + ecpm);
                        } catch (Exception e) {
                            Log.e(TAG, "ecpm:" + e.getMessage());
                        }
                        callLoadSuccess(ecpm);
                    }
                });
                // load follows the assignment, because onADLoaded reads mSplashAD for the eCPM.
                mSplashAD.load();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // The SDK ad is destroyed and cleared on the main thread; the null check lets repeated
        // onDestroy calls pass without effect.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashAD != null) {
                    mSplashAD.destroy();
                    mSplashAD = null;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void receiveBidResult(final boolean win, double winnerPrice, final int loseReason, Map<String, Object> adm) {
        Log.i(TAG, "receiveBidResultwin:" + win + "winnerPrice:" + winnerPrice + "loseReason:" + loseReason);
        // Clamping and truncation work as in the reward adapter, e.g. 12.7 becomes 12 and -5
        // becomes 0, and super receives the clamped value.
        if (winnerPrice < 0) winnerPrice = 0;

        final int price = (int) winnerPrice;


        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashAD != null) {
                    // On a win, a report is made and the truncated price is sent to the SDK as a
                    // string.
                    if (win) {
                        Reporter.report(getClass().getSimpleName(), "", 0, 0, "", "sendWinNotification", ImmutableMap.of("win", "" + win, "price", "" + price, "reason", "" + loseReason));
                        mSplashAD.biddingSuccess(price + "");
                    } else {
                        int currentPrice = price;
                        // Without a winner price, fall back to the reference price passed in the slot params
                        if (price == 0 && adSlot != null && adSlot.getParams() != null) {
                            // The "ref" value is cast to ReferenceCallback, and its dispatch()
                            // result is used only when price is 0 and that result is positive. For
                            // example, with price 0 and dispatch 15, the loss carries ecpm 15.
                            ReferenceCallback callback = (ReferenceCallback) adSlot.getParams().get("ref");
                            if (callback != null && callback.dispatch() > 0) {
                                currentPrice = callback.dispatch();
                            }
                        }

                        Log.i(TAG, "sendLossNotification" + "win:" + win + ",winnerPrice:" + currentPrice + ",loseReason:" + loseReason);
                        Reporter.report(getClass().getSimpleName(), "", 0, 0, "", "sendLossNotification", ImmutableMap.of("win", "" + win, "price", "" + price, "reason", "" + loseReason));
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("ecpm", (int)currentPrice);
                        // The loss goes to the SDK with the fixed code "203" and a single "ecpm"
                        // param.
                        mSplashAD.biddingFail("203", params);
                    }
                }
            }
        });
        super.receiveBidResult(win, winnerPrice, loseReason, adm);
    }

    @Override
    public void showAd(final ViewGroup container) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The ad needs both a loaded ad and a non-null container. The container is emptied
                // before the splash is shown into it.
                if (mSplashAD != null && container != null) {
                    container.removeAllViews();
                    mSplashAD.show(container);
                }
            }
        });
    }
}
