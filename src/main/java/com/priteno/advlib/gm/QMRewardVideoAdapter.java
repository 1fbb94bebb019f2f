package com.priteno.advlib.gm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.reward.GMCustomRewardAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.priteno.advlib.api.AiClkAdManager;
import com.priteno.advlib.core.AdRequestParam;
import com.priteno.advlib.core.IMultiAdObject;
import com.priteno.advlib.core.IMultiAdRequest;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Rewarded video adapter: loads with ad type 4 on a pool thread and maps the SDK's video callbacks
 * to reward callbacks.
 */
public class QMRewardVideoAdapter extends GMCustomRewardAdapter {

    private static final String TAG = "GMAdLoadManager" + "_QMCustomerRewardAdapter";

    /**
     * Kept from load so the reward item can report the slot's reward amount and name.
     */
    private GMAdSlotRewardVideo adSlot;


    /**
     * Volatile: written in the load callback, read by the readiness task and showAd, and cleared
     * in onDestroy.
     */
    private volatile IMultiAdObject mRewardVideoAD;


    public boolean isBidding() {
        return getBiddingType() == 1;
    }


    /**
     * Ready means only that a model has been stored; the ad itself is not queried.
     */
    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {


        // The null check runs as a pool task and the caller waits at most 500 ms.
        Future<GMAdConstant.AdIsReadyStatus> runOnThreadPool = ThreadUtils.runOnThreadPool(new Callable<GMAdConstant.AdIsReadyStatus>() {

            @Override
            public GMAdConstant.AdIsReadyStatus call() throws Exception {

                if (null != mRewardVideoAD) {
                    return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }

        });
        try {
            GMAdConstant.AdIsReadyStatus adIsReadyStatus = runOnThreadPool.get(500, TimeUnit.MILLISECONDS);
            // A null result, a timeout, an interruption or an error from the task all count as not
            // ready.
            if (adIsReadyStatus != null)
                return adIsReadyStatus;
            return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;


        } catch (Exception e) {
            e.printStackTrace();
            return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }



    @Override
    public void load(Context context, GMAdSlotRewardVideo adSlot, GMCustomServiceConfig serviceConfig) {

        // Stored on the caller's thread before the request starts, so it is set by the time
        // onReward can fire.
        this.adSlot = adSlot;


        ThreadUtils.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {

                        AdRequestParam param = new AdRequestParam.Builder()
                                .adslotID(serviceConfig.getADNNetworkSlotId())
                                .adType(4)
                                .adLoadListener(new AdRequestParam.ADLoadListener() {
                                    @Override
                                    public void onADLoaded(IMultiAdObject model) {

                                        // A null model is dropped without any success or failure
                                        // callback.
                                        if (null != model) {

                                            mRewardVideoAD = model;
                                            if (isBidding()) {
                                                //获取 ECPM
                                                double ecpm = mRewardVideoAD.getECPM();
                                                // A negative eCPM is clamped before bidding, e.g.
                                                // -0.5 is reported as 0.
                                                if (ecpm < 0) {
                                                    ecpm = 0;
                                                }
                                                callLoadSuccess(ecpm);
                                            } else {
                                                callLoadSuccess();
                                            }

                                        }

                                    }

                                    @Override
                                    public void onAdFailed(String message) {
                                        // Failures always use code 40000; a null message is
                                        // replaced with "no ad".
                                        if (message != null) {
                                            callLoadFail(new GMCustomAdError(40000, message));
                                        } else {
                                            callLoadFail(new GMCustomAdError(40000, "no ad"));
                                        }

                                    }
                                })
                                .build();

                        IMultiAdRequest iMultiAdRequest = AiClkAdManager.getInstance().createAdRequest();

                        if (iMultiAdRequest != null) {
                            iMultiAdRequest.invokeADV(param);
                        }

                    }
                }
        );




    }


    @Override
    public void onDestroy() {
        // After the ad is cleared, isReadyStatus reports not ready and showAd does nothing.
        super.onDestroy();
        //释放资源
        mRewardVideoAD = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Bid results are only passed on to the base class.
     */
    @Override
    public void receiveBidResult(boolean isWinBidding, double secondPriceCPM, int loseReason, Map<String, Object> extra) {
        //获取客户端bidding返回的胜败通知

        super.receiveBidResult(isWinBidding, secondPriceCPM, loseReason, extra);
    }


    @Override
    public void showAd(Activity activity) {

        // Runs on the caller's thread; with no loaded ad nothing is shown and no callback fires.
        if (null != mRewardVideoAD) {
            mRewardVideoAD.showRewardVideo(activity, new AdRequestParam.ADRewardVideoListener() {
                @Override
                public void onAdShow(Bundle extraInfo) {

                    callRewardedAdShow();//展示回调
                }

                @Override
                public void onAdClose(Bundle extraInfo) {

                    callRewardedAdClosed();//关闭
                }

                @Override
                public void onAdClick(Bundle extraInfo) {

                    callRewardClick();//点击
                }

                @Override
                public void onSkippedVideo(Bundle extraBundle) {

                    callRewardSkippedVideo();//视频跳过
                }

                @Override
                public void onReward(Bundle extraBundle) {



                    // 准备RewardItem对象
                    RewardItem mAdmobReward = new RewardItem() {
                        // Always true, so every onReward call is reported as a verified reward.
                        @Override
                        public boolean rewardVerify() {
                            return true;
                        }

                        @Override
                        public float getAmount() {
                            // Without a stored slot the amount is 0 and the name is an empty
                            // string.
                            return adSlot != null ? adSlot.getRewardAmount() : 0;
                        }

                        @Override
                        public String getRewardName() {
                            return adSlot != null ? adSlot.getRewardName() : "";
                        }

                        @Override
                        public Map<String, Object> getCustomData() {
                            // No custom data is attached to the reward.
                            return null;
                        }
                    };

                    callRewardVerify(mAdmobReward);//奖励验证
                }

                @Override
                public void onVideoComplete(Bundle extraBundle) {
                    callRewardVideoComplete();//完成
                }

                @Override
                public void onVideoError(Bundle errorBundle) {

                    callRewardVideoError();//出错
                }
            });
        }
    }
}
