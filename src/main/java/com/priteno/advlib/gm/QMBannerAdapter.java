package com.priteno.advlib.gm;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.banner.GMCustomBannerAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.priteno.advlib.api.AiClkAdManager;
import com.priteno.advlib.core.AdRequestParam;
import com.priteno.advlib.core.IMultiAdObject;
import com.priteno.advlib.core.IMultiAdRequest;

/**
 * Banner adapter: loads one ad with ad type 3 and returns a LinearLayout that the ad is bound into
 * when getAdView is called.
 */
public class QMBannerAdapter extends GMCustomBannerAdapter {

    private GMAdSlotBanner mAdSlot;

    private LinearLayout mBannerView;

    private Context mContext;

    private IMultiAdObject adModel;

    /**
     * Returns null until onADLoaded has stored a model; each call binds the model into the same
     * layout again.
     */
    @Override
    public View getAdView() {
        //返回一个View当做输出
        if (adModel == null) return null;
        // Exposure and click are forwarded as banner show and click; bind failures are not
        // reported.
        adModel.bindView(mBannerView, new IMultiAdObject.ADEventListener() {
            @Override
            public void onAdFailed(String message) {

            }

            @Override
            public void onADExposed() {
                callBannerAdShow();//AD展示
            }

            @Override
            public void onAdClick() {
                callBannerAdClicked();//点击
            }

        });

        return mBannerView;
    }


    /**
     * Only a bidding type of 1 counts as bidding; every other value takes the plain load-success
     * path.
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }



    @Override
    public void load(Context context, GMAdSlotBanner gmAdSlotBanner, GMCustomServiceConfig gmCustomServiceConfig) {



        // The whole request, including storing context and slot, runs on a pool thread, so load
        // returns at once and results arrive through the listener.
        ThreadUtils.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        mContext = context;
                        mAdSlot = gmAdSlotBanner;

                        AdRequestParam param = new AdRequestParam.Builder()
                                .adslotID(gmCustomServiceConfig.getADNNetworkSlotId())
                                .adType(3)
                                .adLoadListener(new AdRequestParam.ADLoadListener() {
                                    @Override
                                    public void onADLoaded(IMultiAdObject model) {



                                        // Each loaded ad gets a new, empty layout.
                                        mBannerView = new LinearLayout(context);

                                        adModel = model;


                                        if (isBidding()) {

                                            //获取 ECPM
                                            double ecpm = model.getECPM();

                                            // A negative eCPM is clamped before being reported as
                                            // the bid price, e.g. -1.0 is sent as 0.
                                            if (ecpm < 0) {
                                                ecpm = 0;
                                            }

                                            callLoadSuccess(ecpm);
                                        } else {
                                            callLoadSuccess();
                                        }

                                    }

                                    @Override
                                    public void onAdFailed(String message) {
                                        // Load failures always carry code 9999 and the SDK's
                                        // message as given.
                                        callLoadFail(new GMCustomAdError(9999, message));
                                    }
                                })
                                .build();

                        IMultiAdRequest iMultiAdRequest = AiClkAdManager.getInstance().createAdRequest();


                        // If no request can be created, neither success nor failure is reported.
                        if (iMultiAdRequest != null) {
                            iMultiAdRequest.invokeADV(param);
                        }
                    }
                }
        );




    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
