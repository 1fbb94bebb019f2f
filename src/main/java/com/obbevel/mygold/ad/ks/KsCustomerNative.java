/*
 * Loads one KsAdSDK feed ad for a mediation native slot and reports bid outcomes back to KsAdSDK.
 * On the main thread, load chooses either the self-rendered path, which wraps the ad in
 * KsNativeAdRender, or the template path, which wraps it in KsNativeExpressAd. In bidding mode it
 * attaches the ad's eCPM as the bid price. The loaded ad and slot stay in fields so that
 * receiveBidResult can later report a lost auction on the self-rendered ad.
 */
package com.obbevel.mygold.ad.ks;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.nativeAd.GMCustomBaseNativeAd;
import com.bytedance.msdk.api.v2.ad.custom.nativeAd.GMCustomNativeAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.obbevel.mygold.ad.gdt.Const;
import com.obbevel.mygold.utils.Reporter;

import app.ad.ReferenceCallback;
import app.ad.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.google.common.collect.ImmutableMap;

@Keep
public class KsCustomerNative extends GMCustomNativeAdapter {
    private static final String TAG = "KsCustomerNative";
    /**
     * Set only by the self-rendered path. receiveBidResult does nothing while this is null, so
     * template-rendered loads never reach the loss report.
     */
    public KsNativeAd ad;
    /**
     * The wrapper built by the template path and handed to callLoadSuccess.
     */
    public KsNativeExpressAd expressAd;
    /**
     * Kept from load so receiveBidResult can look up the "ref" param when the winner price is
     * zero.
     */
    public GMAdSlotNative adSlot;

    /**
     * True only when getBiddingType() returns 1. In that case the ad's eCPM is attached as the bid
     * price.
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public void load(final Context context, final GMAdSlotNative adSlot, final GMCustomServiceConfig serviceConfig) {
        this.adSlot = adSlot;

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                KsLoadManager loadManager = KsAdSDK.getLoadManager();
                // The mediation slot id must be numeric, because Long.parseLong throws
                // NumberFormatException otherwise. Only one ad is requested, so each callback uses
                // just the first list entry.
                KsScene scene = new KsScene.Builder(Long.parseLong(serviceConfig.getADNNetworkSlotId())) // 广告位id
                        .adNum(1) // 请求广告数量
                        .build();

                if (isNativeAd()) {            //自渲染
                    Log.i(TAG, "自渲染");
                    loadManager.loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            Log.i(TAG, "onNoAD errorCode = " + code + " errorMessage = " + msg);
                            callLoadFail(new GMCustomAdError(code, msg));
                        }

                        @Override
                        public void onNativeAdLoad(@Nullable List<KsNativeAd> adList) {
                            // A null or empty list is reported as a load failure with
                            // Const.LOAD_ERROR, not as a success with no ads.
                            if (adList == null || adList.isEmpty()) {
                                callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                                return;
                            }
                            List<GMCustomBaseNativeAd> nativeAdList = new ArrayList<>();
                            KsNativeAd nativeAd = adList.get(0);
                            // Kept so that a later losing bid can be reported on this ad.
                            ad = nativeAd;
                            GMCustomBaseNativeAd customNativeAd = new KsNativeAdRender(context, nativeAd, adSlot);

                            if (isBidding()) {
                                double price = nativeAd.getECPM();
                                // A negative eCPM is clamped to 0 before it becomes the bid, so -1
                                // becomes 0.0.
                                if (price < 0) price = 0;
                                Log.e(TAG, "ecpm:" + price);
                                customNativeAd.setBiddingPrice(price);
                            }

                            nativeAdList.add(customNativeAd);
                            callLoadSuccess(nativeAdList);
                        }
                    });
                } else if (isExpressRender()) {           //模板渲染
                    Log.i(TAG, "模板渲染");
                    loadManager.loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            Log.i(TAG, "onNoAD errorCode = " + code + " errorMessage = " + msg);
                            callLoadFail(new GMCustomAdError(code, "no ad"));

                        }

                        @Override
                        public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                            List<GMCustomBaseNativeAd> nativeAdList = new ArrayList<>();
                            if (list == null || list.isEmpty()) {
                                callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "no ad"));
                                return;
                            }

                            KsFeedAd nativeExpressADData = list.get(0);
                            // Video sound is on exactly when the slot is not muted.
                            nativeExpressADData.setVideoSoundEnable(adSlot.isMuted() == false);
                            expressAd = new KsNativeExpressAd(context, nativeExpressADData, adSlot);

                            if (isBidding()) {
                                double price = nativeExpressADData.getECPM();
                                if (price < 0) price = 0;
                                Log.e(TAG, "ecpm:" + price);
                                expressAd.setBiddingPrice(price);
                            }

                            nativeAdList.add(expressAd);
                            callLoadSuccess(nativeAdList);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void receiveBidResult(final boolean win, final double winnerPrice, final int loseReason, final Map<String, Object> extra) {
        Log.i(TAG, "receiveBidResult" + "win:" + win + "winnerPrice:" + winnerPrice + "loseReason:" + loseReason);

        // Negative winner prices become 0 and the rest are truncated to an int, so 12.9 becomes 12
        // and -3.5 becomes 0.
        final double finalWinnerPrice = winnerPrice < 0 ? 0 : winnerPrice;
        final int price = (int)finalWinnerPrice;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread and only if a self-rendered ad was loaded. A win is only
                // logged through Reporter.
                if (ad != null) {
                    if (win) {
                        //竞价成功
                        Reporter.report(getClass().getSimpleName(), "", 0, 0, "", "sendWinNotification", ImmutableMap.of("win", "" + win, "price", "" + price, "reason", "" + loseReason));
                    } else {
                        //竞价失败
                        int lossWinEcpm = price;
                        // When the auction gave no winner price, a positive value from the
                        // ReferenceCallback stored under "ref" in the slot params is used instead.
                        // The cast throws ClassCastException if that param holds another type.
                        if (lossWinEcpm == 0 && adSlot != null && adSlot.getParams() != null) {
                            ReferenceCallback ref = (ReferenceCallback)adSlot.getParams().get("ref");
                            if (ref != null && ref.dispatch() > 0) {
                                lossWinEcpm = ref.dispatch();
                            }
                        }


                        Log.i(TAG, "sendLossNotification" + "win:" + win + ",winnerPrice:" + lossWinEcpm + ",loseReason:" + loseReason);
                        Reporter.report(getClass().getSimpleName(), "", 0, 0, "", "sendLossNotification", ImmutableMap.of("win", "" + win, "price", "" + price, "reason", "" + loseReason));

                        AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                        adExposureFailedReason.winEcpm = lossWinEcpm;
                        // Tells KsAdSDK that the ad lost, passing the chosen winning eCPM in the
                        // reason object.
                        ad.reportAdExposureFailed(2, adExposureFailedReason);
                    }
                }
            }
        });

        // Forwarded with the clamped but untruncated price right after the runnable is posted, so
        // the parent can see the result before the loss report runs.
        super.receiveBidResult(win, finalWinnerPrice, loseReason, extra);
    }
}
