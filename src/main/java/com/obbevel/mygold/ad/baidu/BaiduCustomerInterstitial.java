/*
 * Wraps a Baidu ExpressInterstitialAd as a mediation interstitial adapter. It follows the same
 * load, ready-check, bid-result and show flow as the full-screen video adapter, with all of it
 * built around one volatile ad field. Three things differ. Every successful load reports a price.
 * A failed exposure is reported as a load failure. onDestroy destroys the Baidu ad on the main
 * thread before clearing the field. load must run first, or the other methods find a null field
 * and do nothing.
 */
package com.obbevel.mygold.ad.baidu;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.interstitial.GMCustomInterstitialAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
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

/**
 * 该类作用：自定义adn  插屏。
 */

public class BaiduCustomerInterstitial extends GMCustomInterstitialAdapter {
    private final static String TAG = "BaiduInterstitial";

    // 竞价类型为 1 时表示竞价广告位
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    /**
     * Holds the slot from load so that, after a lost bid, receiveBidResult can look up its "ref"
     * params entry.
     */
    private GMAdSlotInterstitial adSlot;
    private boolean isLoadSuccess;
    /**
     * Volatile because it is assigned on a ThreadUtils worker and later read or cleared from other
     * threads, including the main thread.
     */
    private volatile ExpressInterstitialAd mUnifiedInterstitialAD;

    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {
        // The ad's isReady is queried on a worker thread while this method waits for the answer
        // below.
        Future future = ThreadUtils.submit(new Callable<GMAdConstant.AdIsReadyStatus>() {
            @Override
            public GMAdConstant.AdIsReadyStatus call() throws Exception {
                if (mUnifiedInterstitialAD != null && mUnifiedInterstitialAD.isReady()) {
                    return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });
        try {
            // Any timeout past 500 ms, or any exception, falls through to AD_IS_NOT_READY, so this
            // method never waits longer than that.
            GMAdConstant.AdIsReadyStatus result = (GMAdConstant.AdIsReadyStatus) future.get(500, TimeUnit.MILLISECONDS);
            if (result != null) return result;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void load(final Context context, final GMAdSlotInterstitial gmAdSlotFullVideo, final GMCustomServiceConfig serviceConfig) {//拉取广告
        this.adSlot = gmAdSlotFullVideo;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity) {
                    // This ad type needs an Activity, which is why the context is cast only after
                    // the instanceof check. A non-Activity context fails the load with
                    // Const.LOAD_ERROR.
                    mUnifiedInterstitialAD = new ExpressInterstitialAd((Activity) context, serviceConfig.getADNNetworkSlotId());
                    // The listener is attached before load() so that no callback from the request
                    // can be missed.
                    mUnifiedInterstitialAD.setLoadListener(new ExpressInterstitialListener() {
                        @Override
                        public void onNoAd(int i, String s) {
                            isLoadSuccess = false;
                            // The Baidu error code is passed through unchanged as the mediation
                            // error code.
                            callLoadFail(new GMCustomAdError(i, "" + s));

                        }

                        @Override
                        public void onAdCacheFailed() {
                            // Cache failure and cache success are only logged and do not change
                            // the load result.
                            Log.e(TAG, "onAdCacheFailed");
                        }

                        @Override
                        public void onADLoaded() {
                            isLoadSuccess = true;
                            Log.i(TAG, "onADLoaded");
                            // A price is always parsed here, unlike the video adapter, which
                            // checks isBidding first. For example, "20" gives 20.0, a negative
                            // value gives 0, and unparsable text keeps 0, so callLoadSuccess
                            // always receives a number.
                            String ecpmLevel = mUnifiedInterstitialAD.getECPMLevel();
                            double bidEcpm = 0;
                            try {
                                bidEcpm = Double.parseDouble(ecpmLevel);
                                if (bidEcpm < 0) {
                                    bidEcpm = 0;
                                }
                                Log.i(TAG, "ecpm:" + bidEcpm);
                            } catch (Exception e) {
                                Log.e(TAG, "ecpm:" + e.getMessage());
                            }
                            callLoadSuccess(bidEcpm);
                        }

                        @Override
                        public void onAdCacheSuccess() {

                            Log.i(TAG, "onAdCacheSuccess");
                        }

                        @Override
                        public void onLpClosed() {
                            Log.i(TAG, "onLpClosed");

                        }

                        @Override
                        public void onADExposed() {
                            callInterstitialShow();
                        }

                        @Override
                        public void onADExposureFailed() {
                            Log.i(TAG, "onADExposureFailed");
                            // A failed exposure happens after loading, yet it is reported through
                            // callLoadFail with Const.RENDER_FAIL, because no show-failure call is
                            // used here.
                            callLoadFail(new GMCustomAdError(Const.RENDER_FAIL, "onADExposureFailed"));

                        }

                        @Override
                        public void onAdClick() {
                            callInterstitialAdClick();
                        }

                        @Override
                        public void onAdClose() {
                            callInterstitialClosed();
                        }

                        @Override
                        public void onVideoDownloadSuccess() {
                            Log.i(TAG, "onVideoDownloadSuccess");
                        }

                        @Override
                        public void onVideoDownloadFailed() {
                            Log.e(TAG, "onVideoDownloadFailed");
                        }

                        @Override
                        public void onAdFailed(int i, String s) {
                            // Uses the same pass-through of Baidu's code and message as onNoAd.
                            callLoadFail(new GMCustomAdError(i, "" + s));
                        }
                    });

                    //至此，加载流程完毕。
                    mUnifiedInterstitialAD.load();
                } else {
                    callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "context is not Activity"));

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Destroying and clearing are queued to the main thread. Until that runnable runs, other
        // threads can still see the old ad.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mUnifiedInterstitialAD != null) {
                    mUnifiedInterstitialAD.destroy();
                    mUnifiedInterstitialAD = null;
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
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        Log.i(TAG, "receiveBidResult" + "win:" + win + "winnerPrice:" + winnerPrice + "loseReason:" + loseReason);
        // A negative winner price becomes 0 before the int cast; for example, 7.8 is sent as "7".
        if (winnerPrice < 0) {
            winnerPrice = 0;
        }
        final int finalWinnerPrice = (int) winnerPrice;
        // The Baidu bid notification runs on the main thread and is skipped if no ad is held.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mUnifiedInterstitialAD != null) {
                    if (win) {
                        Reporter.report(this.getClass().getSimpleName(), "", 0, 0, "", "sendWinNotification", ImmutableMap.of("win", "" + win, "price", "" + finalWinnerPrice, "reason", "" + loseReason));
                        mUnifiedInterstitialAD.biddingSuccess("" + finalWinnerPrice);
                    } else {
                        int ecpm = finalWinnerPrice;
                        // With a zero price, a positive value from the slot's ReferenceCallback is
                        // sent as the loss ecpm instead. The report still logs the original 0.
                        if (finalWinnerPrice == 0) {
                            if (adSlot != null && adSlot.getParams() != null) {
                                final ReferenceCallback ref = (ReferenceCallback) adSlot.getParams().get("ref");
                                if (ref != null && ref.dispatch() > 0) {
                                    ecpm = ref.dispatch();
                                }
                            }
                        }
                        Log.i(TAG, "sendLossNotification" + "win:" + win + ",winnerPrice:" + ecpm + ",loseReason:" + loseReason);
                        Reporter.report(this.getClass().getSimpleName(), "", 0, 0, "", "sendLossNotification", ImmutableMap.of("win", "" + win, "price", "" + finalWinnerPrice, "reason", "" + loseReason));
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("ecpm", ecpm);
                        // The fixed code "203" is passed instead of loseReason.
                        mUnifiedInterstitialAD.biddingFail("203", map);
                    }
                }
            }
        });
        // Runs right away on the caller's thread, with the clamped double price, whether or not
        // the main-thread notification has run yet.
        super.receiveBidResult(win, winnerPrice, loseReason, extra);
    }

    @Override
    public void showAd(final Activity activity) {
        // Shows on the main thread with the Activity given here, not the one used at load; it does
        // nothing if no ad is held.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mUnifiedInterstitialAD != null)
                    mUnifiedInterstitialAD.show(activity);
            }
        });
    }
}
