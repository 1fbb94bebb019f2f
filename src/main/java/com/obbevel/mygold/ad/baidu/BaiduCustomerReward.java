/*
 * Wraps a RewardVideoAd from the mobads SDK as a custom reward adapter for the msdk mediation
 * layer. load builds the ad on a ThreadUtils worker, and its listener forwards each SDK event to
 * the matching call* method of GMCustomRewardAdapter. The mRewardVideoAD field is shared by the
 * load worker, the task in isReadyStatus and the runnables posted to the main thread. Until load
 * has created the ad, or after onDestroy clears it, isReadyStatus reports not ready and showAd and
 * receiveBidResult leave the ad alone. In bidding mode the ad's eCPM goes up with the load
 * success, and the bid outcome is later passed back to the SDK as a win or a loss.
 */
package com.obbevel.mygold.ad.baidu;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.reward.GMCustomRewardAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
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

public class BaiduCustomerReward extends GMCustomRewardAdapter {

    private static final String TAG = "BaiduCustomerReward";

    /**
     * Volatile because the load worker writes it while isReadyStatus's task and main-thread
     * runnables read it; null means not loaded yet or already destroyed.
     */
    private volatile RewardVideoAd mRewardVideoAD;

    private boolean isLoadSuccess;

    /**
     * Only a bidding type of 1 counts as bidding; onAdLoaded uses this to choose between
     * callLoadSuccess(ecpm) and plain callLoadSuccess().
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    /**
     * Kept from load so receiveBidResult can later read the "ref" entry from the slot params.
     */
    private GMAdSlotRewardVideo adSlot;

    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {
        // The readiness check runs as a ThreadUtils task, and the caller waits at most 500 ms for
        // it; a timeout, an interruption or an exception inside the task lands in the catch and
        // reports not ready.
        Future future = ThreadUtils.submit(new Callable<GMAdConstant.AdIsReadyStatus>() {
            @Override
            public GMAdConstant.AdIsReadyStatus call() throws Exception {
                if (mRewardVideoAD != null && mRewardVideoAD.isReady()) {
                    return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
                } else {
                    return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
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
    public void load(Context context, GMAdSlotRewardVideo adSlot, GMCustomServiceConfig serviceConfig) {
        // Stored before the worker starts, so the slot is already set when a later bid result
        // arrives.
        this.adSlot = adSlot;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The ad is created and loaded on the worker thread, and the surface-view choice
                // is taken from the slot, which must be non-null here.
                mRewardVideoAD = new RewardVideoAd(context, serviceConfig.getADNNetworkSlotId(), new RewardVideoAd.RewardVideoAdListener() {

                    @Override
                    public void onRewardVerify(boolean b) {
                        Log.i(TAG, "onReward");
                        // The reward name and amount come from the slot, defaulting to "" and 0
                        // without one, while the verify flag is passed through from the SDK
                        // unchanged.
                        callRewardVerify(new RewardItem() {

                            @Override
                            public String getRewardName() {
                                if (adSlot != null) {
                                    return adSlot.getRewardName();
                                }
                                return "";
                            }

                            @Override
                            public float getAmount() {
                                if (adSlot != null) {
                                    return adSlot.getRewardAmount();
                                }
                                return 0;
                            }

                            @Override
                            public boolean rewardVerify() {
                                return b;
                            }

                            @Override
                            public Map<String, Object> getCustomData() {
                                return null;
                            }
                        });
                    }

                    @Override
                    public void onVideoDownloadFailed() {
                        // A failed video download and onAdFailed both end in callLoadFail with
                        // Const.LOAD_ERROR.
                        isLoadSuccess = false;
                        callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "onVideoDownloadFailed"));
                    }

                    @Override
                    public void playCompletion() {
                        Log.i(TAG, "onVideoComplete");
                        callRewardVideoComplete();
                    }

                    @Override
                    public void onAdClose(float v) {
                        Log.i(TAG, "onADClose");
                        callRewardedAdClosed();
                    }

                    @Override
                    public void onAdLoaded() {
                        isLoadSuccess = true;
                        Log.i(TAG, "onADLoad");
                        // The eCPM arrives as a string: "12.5" gives 12.5 and "-3" is clamped to
                        // 0, while a null or non-numeric value throws inside parseDouble and
                        // leaves ecpm at 0, so callLoadSuccess is always reached.
                        if (isBidding()) {
                            String ecpmStr = mRewardVideoAD.getECPMLevel();
                            double ecpm = 0;
                            try {
                                ecpm = Double.parseDouble(ecpmStr);
                                if (ecpm < 0) ecpm = 0;
                                Log.i(TAG, "ecpm:" + ecpm);
                            } catch (Exception e) {
                                Log.e(TAG, "ecpm:" + e.getMessage());
                            }
                            callLoadSuccess(ecpm);
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onAdSkip(float v) {
                        Log.i(TAG, "onAdSkip " + v);
                        callRewardSkippedVideo();
                    }

                    @Override
                    public void onVideoDownloadSuccess() {
                        Log.i(TAG, "onVideoCached");
                        callAdVideoCache();
                    }

                    @Override
                    public void onAdClick() {
                        Log.i(TAG, "onADClick");
                        callRewardClick();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        isLoadSuccess = false;
                        callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, reason + ""));
                    }

                    @Override
                    public void onAdShow() {
                        Log.i(TAG, "onADShow");
                        callRewardedAdShow();
                    }
                }, adSlot.isUseSurfaceView());
                // load is called only after the field is assigned, because onAdLoaded reads
                // mRewardVideoAD to get the eCPM.
                mRewardVideoAD.load();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Once the reference is cleared, isReadyStatus reports not ready and any later showAd or
        // bid runnable skips the ad.
        mRewardVideoAD = null;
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
        // Negative prices are clamped before the int truncation: -1 becomes 0 and 35.9 becomes 35.
        // super.receiveBidResult also receives the clamped winnerPrice.
        if (winnerPrice < 0) winnerPrice = 0;

        final int price = (int) winnerPrice;

        // The SDK bidding calls run on the main thread, and only if the ad still exists when the
        // runnable executes.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardVideoAD != null) {
                    if (win) {
                        Reporter.report(getClass().getSimpleName(), "", 0, 0, "", "sendWinNotification", ImmutableMap.of("win", "" + win, "price", "" + price, "reason", "" + loseReason));
                        // A win is reported and then sent to the SDK as the truncated price in
                        // string form, e.g. "35".
                        mRewardVideoAD.biddingSuccess(price + "");
                    } else {
                        int currentPrice = price;
                        // Without a winner price, fall back to the reference price passed in the slot params
                        if (price == 0 && adSlot != null && adSlot.getParams() != null) {
                            // The "ref" value must be a ReferenceCallback, or the cast throws. A
                            // positive dispatch() result replaces the price: with price 0 and
                            // dispatch 20, the loss carries ecpm 20. A nonzero winner price leaves
                            // "ref" unread.
                            ReferenceCallback callback = (ReferenceCallback) adSlot.getParams().get("ref");
                            if (callback != null && callback.dispatch() > 0) {
                                currentPrice = callback.dispatch();
                            }
                        }

                        Log.i(TAG, "sendLossNotification" + "win:" + win + ",winnerPrice:" + currentPrice + ",loseReason:" + loseReason);
                        Reporter.report(getClass().getSimpleName(), "", 0, 0, "", "sendLossNotification", ImmutableMap.of("win", "" + win, "price", "" + price, "reason", "" + loseReason));
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("ecpm", (int)currentPrice);
                        // The loss is sent with the fixed code "203" and a params map whose only
                        // entry is "ecpm".
                        mRewardVideoAD.biddingFail("203", params);
                    }
                }
            }
        });
        super.receiveBidResult(win, winnerPrice, loseReason, adm);
    }

    @Override
    public void showAd(final Activity activity) {
        Log.i(TAG, "自定义的showAd");
        // Showing is posted to the main thread and does nothing if the ad was never created or was
        // already destroyed.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardVideoAD != null) {
                    mRewardVideoAD.show();
                }
            }
        });
    }
}
