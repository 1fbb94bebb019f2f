package com.priteno.advlib.gm;

import android.content.Context;

import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.nativeAd.GMCustomBaseNativeAd;
import com.bytedance.msdk.api.v2.ad.custom.nativeAd.GMCustomNativeAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.priteno.advlib.api.AiClkAdManager;
import com.priteno.advlib.core.AdRequestParam;
import com.priteno.advlib.core.IMultiAdObject;
import com.priteno.advlib.core.IMultiAdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Native adapter: one request with ad type 3 yields one ad, wrapped as a template ad or a
 * self-rendered ad depending on isNativeAd.
 */
public class QMNativeAdapter extends GMCustomNativeAdapter {

    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public void load(Context context, GMAdSlotNative gmAdSlotNative, GMCustomServiceConfig gmCustomServiceConfig) {

        // The request is built and sent on the caller's thread, not on the thread pool.
        AdRequestParam param = new AdRequestParam.Builder()
                .adslotID(gmCustomServiceConfig.getADNNetworkSlotId())
                .adType(3)
                .adLoadListener(new AdRequestParam.ADLoadListener() {
                    @Override
                    public void onADLoaded(IMultiAdObject model) {

                        // On success the list always holds exactly one ad.
                        List<GMCustomBaseNativeAd> gmCustomBaseNativeAds = new ArrayList<>();


                        //模板渲染
                        if (!isNativeAd()) {
                            // The template ad needs the context to build its layout in render; the
                            // self-rendered ad does not.
                            GMCustomBaseNativeAd gmCustomBaseNativeAd = new QMExpressAd(context, model);
                            // In bidding mode the eCPM is set as the ad's bid price as is, without
                            // clamping.
                            if (isBidding())
                                gmCustomBaseNativeAd.setBiddingPrice(model.getECPM());//ecpm
                            gmCustomBaseNativeAds.add(gmCustomBaseNativeAd);
                        } else {//自渲染
                            GMCustomBaseNativeAd gmCustomBaseNativeAd = new QMNativeAd(model);
                            if (isBidding())
                                gmCustomBaseNativeAd.setBiddingPrice(model.getECPM());//ecpm
                            gmCustomBaseNativeAds.add(gmCustomBaseNativeAd);
                        }


                        callLoadSuccess(gmCustomBaseNativeAds);

                    }

                    @Override
                    public void onAdFailed(String message) {
                        // Load failures always carry code 9999 and the SDK's message as given.
                        callLoadFail(new GMCustomAdError(9999, message));
                    }
                })
                .build();

        IMultiAdRequest iMultiAdRequest = AiClkAdManager.getInstance().createAdRequest();


        if (iMultiAdRequest != null) {
            iMultiAdRequest.invokeADV(param);
        }


    }
}
