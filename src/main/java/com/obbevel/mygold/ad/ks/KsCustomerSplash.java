/*
 * Adapts a KsAdSDK splash screen ad to the GMCustomSplashAdapter mediation contract. load reads
 * the network slot id from the service config and requests the ad through KsLoadManager inside
 * ThreadUtils.runOnMainThread. It stores the result in mSplashAD and reports success (with a
 * clamped eCPM when bidding) or failure to the base adapter. isReadyStatus, receiveBidResult and
 * showAd all read mSplashAD, so they act only between a successful load and onDestroy. showAd
 * attaches the ad's view to the given container and forwards its interaction callbacks as splash
 * events.
 */
package com.obbevel.mygold.ad.ks;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.splash.GMCustomSplashAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.Reporter;

import app.ad.ThreadUtils;
import app.ad.ReferenceCallback;
import app.common.base.collect.MapBuilder;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@Keep
public class KsCustomerSplash extends GMCustomSplashAdapter {
    /**
     * Set true only when onSplashScreenAdLoad receives a non-null ad; both failure paths set it
     * false.
     */
    private boolean isLoadSuccess;
    /**
     * Declared volatile because it is written in the load callback and onDestroy but read inside
     * the Callable submitted through ThreadUtils.submit and inside posted runnables, so writes
     * must be visible across threads.
     */
    private volatile KsSplashScreenAd mSplashAD;
    private static final String TAG = "GdtAdapter_DEMO_" + KsCustomerSplash.class.getSimpleName();
    /**
     * Refreshed from AppServer's config on every load call; it stays 0 until the first load.
     */
    private int ksBidType = 0;
    /**
     * Kept from load so receiveBidResult can look up a fallback loss price in the slot's params.
     */
    private GMAdSlotSplash adSlot;

    /**
     * Bidding is decided only by the base adapter's bidding type being 1; load uses this to pick
     * the callLoadSuccess overload that carries a price.
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {
        // The readiness check runs as a Callable through ThreadUtils.submit, and the caller blocks
        // on the returned Future.
        Future<GMAdConstant.AdIsReadyStatus> future = ThreadUtils.submit(new Callable<GMAdConstant.AdIsReadyStatus>() {
            @Override
            public GMAdConstant.AdIsReadyStatus call() throws Exception {
                if (mSplashAD != null && mSplashAD.isAdEnable()) {
                    return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
                } else {
                    return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
            }
        });

        GMAdConstant.AdIsReadyStatus statues = GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        try {
            // Waits at most 500 ms; a timeout, an interruption or an exception thrown in the
            // Callable falls into the catch and yields not ready instead of propagating, and a
            // null result is also mapped to not ready.
            statues = future.get(500L, TimeUnit.MILLISECONDS);
            if (statues == null) {
                statues = GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
            return statues;
        } catch (Exception e) {
            e.printStackTrace();
            statues = GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            return statues;
        }
    }

    @Override
    public void load(Context context, GMAdSlotSplash adSlot, GMCustomServiceConfig serviceConfig) {
        this.adSlot = adSlot;
        ksBidType = AppServer.getConfig(context).ksBidType;
        ThreadUtils.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        KsLoadManager ksLoadManager = KsAdSDK.getLoadManager();
                        long posId = 0L;
                        // The slot id string must parse as a long; it becomes the KsScene position
                        // id.
                        posId = Long.parseLong(serviceConfig.getADNNetworkSlotId());
                        KsScene scene = new KsScene.Builder(posId).build();
                        ksLoadManager.loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                isLoadSuccess = false;
                                Log.i(TAG, "onNoAD errorCode = " + errorCode + " errorMessage = " + errorMessage);
                                callLoadFail(new GMCustomAdError(errorCode, errorMessage));
                            }

                            @Override
                            public void onRequestResult(int i) {

                            }

                            @Override
                            public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ad) {
                                Log.i(TAG, "onADLoaded");
                                if (ad == null) {
                                    isLoadSuccess = false;
                                    // A null ad is reported as a load failure with code -1, so the
                                    // base adapter still receives a result for the request.
                                    callLoadFail(new GMCustomAdError(-1, "splash ad is null"));
                                    return;
                                }
                                isLoadSuccess = true;
                                // mSplashAD is assigned before callLoadSuccess so any
                                // isReadyStatus or showAd triggered by the success already sees
                                // the ad.
                                mSplashAD = ad;

                                if (isBidding()) {
                                    double price = mSplashAD.getECPM();
                                    // A negative eCPM is clamped to 0 before being reported as the
                                    // bid price, e.g. -1 becomes 0.0 while 35.5 passes through
                                    // unchanged.
                                    if (price < 0) {
                                        price = 0;
                                    }

                                    Log.e(TAG, "ecpm:" + price);
                                    callLoadSuccess(price);
                                } else {
                                    callLoadSuccess();
                                }
                            }
                        });
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Clearing the ad makes isReadyStatus report not ready and turns later showAd and
        // receiveBidResult runnables into no-ops.
        mSplashAD = null;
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
        Log.i(TAG, "receiveBidResultwin:" + win + "winnerPrice:" + winnerPrice + "loseReason:" + loseReason);

        // Negative winner prices are clamped to 0 and then truncated to int, e.g. 12.9 becomes 12
        // and -3.0 becomes 0.
        if (winnerPrice < 0) {
            winnerPrice = 0;
        }
        int price = (int) winnerPrice;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is reported if no ad was loaded or it was already destroyed by the time
                // the runnable runs.
                if (mSplashAD != null) {
                    if (win) {
                        Reporter.report(getClass().getSimpleName(), "", 0L, 0L, "", "sendWinNotification",
                                MapBuilder.of("win", win + "", "price", price + "", "reason", loseReason + ""));
                    } else {
                        int lossPrice = price;
                        // When the winner price is 0, a ReferenceCallback stored under the "ref"
                        // key of the slot params can supply a substitute: with dispatch()
                        // returning 50 the loss is reported at 50, while a result of 0 or less
                        // keeps 0.
                        if (lossPrice == 0 && adSlot != null && adSlot.getParams() != null) {
                            ReferenceCallback ref = (ReferenceCallback) adSlot.getParams().get("ref");
                            if (ref != null && ref.dispatch() > 0) {
                                lossPrice = ref.dispatch();
                            }
                        }
                        Log.i(TAG, "sendLossNotification" + "win:" + win + ",winnerPrice:" + lossPrice + ",loseReason:" + loseReason);
                        Reporter.report(getClass().getSimpleName(), "", 0L, 0L, "", "sendLossNotification",
                                MapBuilder.of("win", win + "", "price", lossPrice + "", "reason", loseReason + ""));

                        AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                        adExposureFailedReason.winEcpm = lossPrice;
                        // The loss price is passed to the ad as the winning eCPM inside
                        // AdExposureFailedReason.
                        mSplashAD.reportAdExposureFailed(2, adExposureFailedReason);
                    }
                }
            }
        });

        // The base adapter is told right away, not inside the posted runnable, and gets the
        // clamped double price rather than the truncated int.
        super.receiveBidResult(win, winnerPrice, loseReason, extra);
    }

    @Override
    public void showAd(final ViewGroup container) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Showing needs both a loaded ad and a container; otherwise the call does nothing
                // and no show or failure event is raised.
                if (mSplashAD != null && container != null) {
                    // Existing children are removed so the splash view becomes the container's
                    // only child.
                    container.removeAllViews();
                    // 获取开屏广告视图，并添加到容器中
                    View view = mSplashAD.getView(container.getContext(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            Log.i(TAG, "onADClicked");
                            callSplashAdClicked();
                        }

                        @Override
                        public void onAdShowStart() {
                            Log.i(TAG, "onADExposure");
                            callSplashAdShow();
                        }

                        // Show errors are not forwarded, so the base adapter gets no splash event
                        // from this callback.
                        @Override
                        public void onAdShowError(int i, String s) {

                        }

                        @Override
                        public void onAdShowEnd() {
                            Log.i(TAG, "onADDismissed");
                            callSplashAdDismiss();
                        }

                        @Override
                        public void onSkippedAd() {
                            callSplashAdSkip();
                        }

                        @Override
                        public void onDownloadTipsDialogShow() {

                        }

                        @Override
                        public void onDownloadTipsDialogDismiss() {

                        }

                        @Override
                        public void onDownloadTipsDialogCancel() {
                        }
                    });
                    // 竞价广告，需要在曝光时调用此方法
                    mSplashAD.setBidEcpm(mSplashAD.getECPM());
                    // Added with MATCH_PARENT in both directions so the splash view covers the
                    // whole container.
                    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        });
    }
}
