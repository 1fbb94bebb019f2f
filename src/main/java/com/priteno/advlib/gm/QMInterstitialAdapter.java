package com.priteno.advlib.gm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.interstitial.GMCustomInterstitialAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.priteno.advlib.api.AiClkAdManager;
import com.priteno.advlib.core.AdRequestParam;
import com.priteno.advlib.core.IMultiAdObject;
import com.priteno.advlib.core.IMultiAdRequest;

/**
 * Interstitial adapter: loads with ad type 2 on a pool thread and shows through the ad object's
 * interaction-ad call.
 */
public class QMInterstitialAdapter extends GMCustomInterstitialAdapter {

    /**
     * Volatile because it is written in the load callback and read on the UI thread in showAd.
     */
    private volatile IMultiAdObject mRewardVideoAD;


    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public void load(Context context, GMAdSlotInterstitial adSlot, GMCustomServiceConfig gmCustomServiceConfig) {



        ThreadUtils.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        AdRequestParam param = new AdRequestParam.Builder()
                                .adslotID(gmCustomServiceConfig.getADNNetworkSlotId())
                                .adType(2)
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
                                                // -2.5 is reported as 0.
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
    public void showAd(final Activity activity) {

        // Showing is posted to the UI thread; if no ad has loaded, nothing is shown and no
        // callback fires.
        ThreadUtils.runOnUIThreadByThreadPool(new Runnable() {
            @Override
            public void run() {
                if (mRewardVideoAD != null) {
                    mRewardVideoAD.showInteractionAd(activity, new AdRequestParam.ADInteractionListener() {
                        @Override
                        public void onADExposed() {
                            callInterstitialShow();//展示
                        }

                        @Override
                        public void onAdFailed(String s) {

                        }

                        @Override
                        public void onAdClose(Bundle extraInfo) {
                            // Close is forwarded with the extra bundle ignored; show failures are
                            // not reported.
                            callInterstitialClosed();//关闭
                        }

                        @Override
                        public void onAdClick() {
                            callInterstitialAdClick();//点击
                        }
                    });




                }
            }
        });




    }
}
