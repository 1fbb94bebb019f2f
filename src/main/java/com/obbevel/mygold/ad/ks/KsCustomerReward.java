/*
 * Serves a KsAdSDK rewarded video through the mediation framework's reward adapter. On the main
 * thread, load requests the ad with the user id and custom data as reward-callback extras and
 * keeps the first returned ad in mRewardVideoAD. It then reports cache and load results, attaching
 * the eCPM as a bid in bidding mode. isReadyStatus and showAd both need that ad to exist and be
 * enabled, and showAd maps each playback event to the matching mediation callback.
 * receiveBidResult and onDestroy use the same field, so once the adapter is destroyed, readiness
 * checks report not ready and no loss report is sent.
 */
package com.obbevel.mygold.ad.ks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.reward.GMCustomRewardAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.google.gson.Gson;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.Reporter;

import app.ad.ReferenceCallback;
import app.ad.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

@Keep
public class KsCustomerReward extends GMCustomRewardAdapter {
    private static final String TAG = "GdtAdapter_DEMO_" + KsCustomerReward.class.getSimpleName();
    /**
     * Set true as soon as a result arrives, and reset to false on an error or an empty result.
     */
    private boolean isLoadSuccess;
    private GMAdSlotRewardVideo adSlot;
    private int ksBidType;
    /**
     * Volatile because SDK callbacks write it while the task submitted by isReadyStatus and the
     * main-thread runnables read it.
     */
    private volatile KsRewardVideoAd mRewardVideoAD = null;


    /**
     * True only when getBiddingType() returns 1. In that case the load success carries the ad's
     * eCPM.
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {

        // The check runs as a ThreadUtils task, and the caller waits at most 500 ms for it.
        Future<GMAdConstant.AdIsReadyStatus> future = ThreadUtils.submit(new Callable<GMAdConstant.AdIsReadyStatus>() {
            @Override
            public GMAdConstant.AdIsReadyStatus call() throws Exception {
                if (mRewardVideoAD != null && mRewardVideoAD.isAdEnable()) {
                    return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });

        try {
            GMAdConstant.AdIsReadyStatus result = future.get(500, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    /**
     * 加载广告
     *
     * @param context       上下文
     * @param adSlot        聚合sdk的信息
     * @param adapterConfig 自定义Adapter里管理广告配置信息
     */
    @Override
    public void load(final Context context, GMAdSlotRewardVideo adSlot, final GMCustomServiceConfig adapterConfig) {
        this.adSlot = adSlot;

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // ksBidType is re-read from the app server config on every load, on the main
                // thread.
                ksBidType = AppServer.getConfig(context).ksBidType;

                KsLoadManager loadManager = KsAdSDK.getLoadManager();

                Map<String, String> paramMap = new HashMap<String, String>();
                // A null user id is sent as an empty string, and the slot's custom data is
                // serialized to JSON with Gson.
                paramMap.put("thirdUserId", Strings.nullToEmpty(adSlot.getUserID()));
                paramMap.put("extraData", new Gson().toJson(adSlot.getCustomData()));

                // Long.parseLong throws NumberFormatException if the configured slot id is not
                // numeric.
                KsScene scene = new KsScene.Builder(Long.parseLong(adapterConfig.getADNNetworkSlotId())) // 广告位id
                        .rewardCallbackExtraData(paramMap)
                        .build();
                loadManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        isLoadSuccess = false;
                        Log.i(TAG, "onNoAD errorCode = " + code + " errorMessage = " + msg);
                        callLoadFail(new GMCustomAdError(code, msg));
                    }

                    @Override
                    public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                        Log.i(TAG, "onVideoCached");
                        // This callback only signals that the video is cached. An empty list
                        // returns without any callback.
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        // Stores the ad here too, so isReadyStatus and showAd can use it as soon
                        // as it is cached.
                        mRewardVideoAD = list.get(0);
                        callAdVideoCache();
                    }

                    @Override
                    public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {
                        isLoadSuccess = true;
                        Log.i(TAG, "onADLoad");
                        // A null or empty result overrides the flag set just above and fails the
                        // load with code -1.
                        if (list == null || list.isEmpty()) {
                            isLoadSuccess = false;
                            Log.i(TAG, "returnEmpty");
                            callLoadFail(new GMCustomAdError(-1, "returnEmpty"));
                            return;
                        }

                        mRewardVideoAD = list.get(0);

                        if (isBidding()) {
                            double price = mRewardVideoAD.getECPM();
                            // A negative eCPM is passed as 0, so -1.0 gives callLoadSuccess(0.0).
                            if (price < 0) price = 0;
                            Log.e(TAG, "ecpm:" + price);
                            callLoadSuccess(price);
                        } else {
                            callLoadSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * 广告销毁的回调
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Clearing the ad makes isReadyStatus report not ready, and makes showAd and
        // receiveBidResult do nothing afterwards.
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
    public void showAd(Activity activity) {
        Log.i(TAG, "自定义的showAd");
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown and no callback fires if the ad was never loaded, was destroyed
                // or is no longer enabled.
                if (mRewardVideoAD != null && mRewardVideoAD.isAdEnable()) {
                    mRewardVideoAD.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            Log.i(TAG, "onADClick");
                            callRewardClick();
                        }

                        @Override
                        public void onPageDismiss() {
                            Log.i(TAG, "onADClose");
                            callRewardedAdClosed();
                        }

                        //激励验证
                        @Override
                        public void onRewardVerify() {
                            Log.i(TAG, "onReward");
                            callRewardVerify(new RewardItem() {
                                @Override
                                public boolean rewardVerify() {
                                    // The reward is always reported as verified once the SDK calls
                                    // onRewardVerify.
                                    return true;
                                }

                                @Override
                                public float getAmount() {
                                    // Amount and name come from the slot given to load. They fall
                                    // back to 0 and an empty name if load was never called.
                                    if (adSlot != null) {
                                        return adSlot.getRewardAmount();
                                    }
                                    return 0;
                                }

                                @Override
                                public String getRewardName() {
                                    if (adSlot != null) {
                                        return adSlot.getRewardName();
                                    }
                                    return "";
                                }

                                @Override
                                public Map<String, Object> getCustomData() {
                                    return new HashMap<>();
                                }
                            });
                        }

                        @Override
                        public void onVideoPlayEnd() {
                            Log.i(TAG, "onVideoComplete");
                            callRewardVideoComplete();
                        }

                        @Override
                        public void onVideoPlayError(int code, int extra) {
                            callRewardVideoError();
                        }

                        @Override
                        public void onVideoPlayStart() {
                            Log.i(TAG, "onADShow");
                            callRewardedAdShow();
                        }

                        @Override
                        public void onVideoSkipToEnd(long l) {
                            Log.i(TAG, "onVideoSkipToEnd");
                            callRewardSkippedVideo();
                        }

                        // Step and extra rewards are received but not forwarded to the mediation
                        // framework.
                        @Override
                        public void onRewardStepVerify(int i, int i1) {

                        }

                        @Override
                        public void onExtraRewardVerify(int i) {
                        }
                    });

                    // The ad's own eCPM is set as its bid eCPM just before showing.
                    mRewardVideoAD.setBidEcpm(mRewardVideoAD.getECPM());
                    mRewardVideoAD.showRewardVideoAd(activity, null);
                }
            }
        });
    }


    @Override
    public void receiveBidResult(final boolean win, final double winnerPrice, final int loseReason, final Map<String, Object> extra) {
        Log.i(TAG, "receiveBidResult" + "win:" + win + "winnerPrice:" + winnerPrice + "loseReason:" + loseReason);

        // Negative prices become 0 and fractions are dropped, so 8.75 becomes 8.
        final double finalWinnerPrice = winnerPrice < 0 ? 0 : winnerPrice;
        final int price = (int)finalWinnerPrice;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs only while an ad is held. A win is only reported through Reporter.
                if (mRewardVideoAD != null) {
                    if (win) {
                        //竞价成功
                        Reporter.report(getClass().getSimpleName(), "", 0, 0, "", "sendWinNotification", ImmutableMap.of("win", "" + win, "price", "" + price, "reason", "" + loseReason));
                    } else {
                        //竞价失败
                        int lossWinEcpm = price;
                        // With a zero winner price, a positive value from the ReferenceCallback
                        // under "ref" in the slot params replaces it. For example, price 0 with
                        // dispatch() returning 15 reports 15.
                        if (lossWinEcpm == 0 && adSlot != null && adSlot.getParams() != null) {
                            ReferenceCallback ref = (ReferenceCallback)adSlot.getParams().get("ref");
                            if (ref != null && ref.dispatch() > 0) {
                                lossWinEcpm = ref.dispatch();
                            }
                        }


                        Log.i(TAG, "sendLossNotification" + "win:" + win + ",winnerPrice:" + lossWinEcpm + ",loseReason:" + loseReason);
                        // Unlike the win report, this records the loss price after any
                        // substitution.
                        Reporter.report(getClass().getSimpleName(), "", 0, 0, "", "sendLossNotification", ImmutableMap.of("win", "" + win, "price", "" + lossWinEcpm, "reason", "" + loseReason));

                        AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                        adExposureFailedReason.winEcpm = lossWinEcpm;
                        // Reports the loss to KsAdSDK with the winning eCPM in the reason object.
                        mRewardVideoAD.reportAdExposureFailed(2, adExposureFailedReason);

                    }
                }
            }
        });

        // The parent receives the clamped double price at once, without waiting for the
        // main-thread report above.
        super.receiveBidResult(win, finalWinnerPrice, loseReason, extra);
    }
}
