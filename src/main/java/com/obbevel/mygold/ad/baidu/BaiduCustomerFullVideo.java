/*
 * Wraps a Baidu FullScreenVideoAd as a mediation full-screen video adapter. load builds the ad on
 * a ThreadUtils worker and stores it in a volatile field. Baidu listener events are turned into
 * the matching call* notifications. isReadyStatus, showAd and receiveBidResult all read that
 * field, and they do nothing useful until load has run. onDestroy clears the field, so later calls
 * see no ad.
 */
package com.obbevel.mygold.ad.baidu;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.fullvideo.GMCustomFullVideoAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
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
 * 该类作用：自定义adn  全屏视频。
 */

public class BaiduCustomerFullVideo extends GMCustomFullVideoAdapter {
    private final static String TAG = "GdtAdapter_DEMO_" + BaiduCustomerFullVideo.class.getSimpleName();

    // 竞价类型为 1 时表示竞价广告位
    public boolean isBidding() {
        // Decides in onAdLoaded whether a parsed price goes with the load-success notification.
        return getBiddingType() == 1;
    }

    /**
     * Kept so receiveBidResult can read the "ref" entry from the slot's params after a lost bid.
     */
    private GMAdSlotFullVideo adSlot;
    private boolean isLoadSuccess;
    /**
     * Volatile because load writes it on a worker thread, while isReadyStatus, showAd,
     * receiveBidResult and onDestroy read or clear it on other threads.
     */
    private volatile FullScreenVideoAd mUnifiedInterstitialAD;

    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {
        // The readiness check runs on a ThreadUtils worker, and the caller blocks below waiting
        // for it.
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
            // Waits at most 500 ms. A timeout, an interruption or an exception from call() lands
            // in the catch, so a slow check reports AD_IS_NOT_READY rather than blocking longer.
            GMAdConstant.AdIsReadyStatus result = (GMAdConstant.AdIsReadyStatus) future.get(500, TimeUnit.MILLISECONDS);
            if (result != null) return result;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void load(final Context context, final GMAdSlotFullVideo gmAdSlotFullVideo, final GMCustomServiceConfig serviceConfig) {//拉取广告
        this.adSlot = gmAdSlotFullVideo;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The ad is built only for an Activity context; any other context fails the load
                // with Const.LOAD_ERROR and leaves the field null.
                if (context instanceof Activity) {
                    String slotId = serviceConfig.getADNNetworkSlotId();
                    // The listener is passed to the constructor, so it is in place before load()
                    // starts the request.
                    mUnifiedInterstitialAD = new FullScreenVideoAd(context, slotId, new FullScreenVideoAd.FullScreenVideoAdListener() {
                        @Override
                        public void onAdClose(float v) {
                            callFullVideoAdClosed();
                        }

                        @Override
                        public void onAdSkip(float v) {
                            callFullVideoSkippedVideo();
                        }

                        @Override
                        public void playCompletion() {
                            callFullVideoComplete();
                        }

                        @Override
                        public void onAdLoaded() {
                            isLoadSuccess = true;
                            Log.i(TAG, "onADLoad");
                            // For a bidding slot the price comes from getECPMLevel. For example,
                            // "35.5" gives 35.5 and "-2" is clamped to 0. A null or non-numeric
                            // value throws, is logged, and leaves 0, so callLoadSuccess(0) is
                            // still sent.
                            if (isBidding()) {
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
                            } else {
                                // A non-bidding slot reports success without a price.
                                callLoadSuccess();
                            }
                        }

                        @Override
                        public void onAdShow() {
                            callFullVideoAdShow();
                        }

                        @Override
                        public void onAdClick() {
                            callFullVideoAdClick();
                        }

                        @Override
                        public void onVideoDownloadFailed() {
                            // A failed video download is reported as a load failure with
                            // Const.VIDEO_ERROR, even if onAdLoaded has already reported success.
                            callLoadFail(new GMCustomAdError(Const.VIDEO_ERROR, "onVideoDownloadFailed"));
                        }

                        @Override
                        public void onVideoDownloadSuccess() {
                            callAdVideoCache();
                        }

                        @Override
                        public void onAdFailed(String s) {
                            // The empty-string prefix turns a null message into the text "null"
                            // instead of passing null.
                            callLoadFail(new GMCustomAdError(Const.LOAD_ERROR, "" + s));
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
        // Only drops the reference, on the calling thread. Afterwards isReadyStatus returns
        // not-ready, and showAd and receiveBidResult skip their work.
        mUnifiedInterstitialAD = null;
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
        // A negative price is clamped to 0 and then truncated to an int: -3.0 gives 0, and 12.9
        // gives 12.
        if (winnerPrice < 0) {
            winnerPrice = 0;
        }
        final int finalWinnerPrice = (int) winnerPrice;
        // Runs on the main thread. The null check inside means a bid result that arrives after
        // onDestroy, or before a load succeeds, sends nothing to Baidu.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mUnifiedInterstitialAD != null) {
                    if (win) {
                        Reporter.report(this.getClass().getSimpleName(), "", 0, 0, "", "sendWinNotification", ImmutableMap.of("win", "" + win, "price", "" + finalWinnerPrice, "reason", "" + loseReason));
                        mUnifiedInterstitialAD.biddingSuccess("" + finalWinnerPrice);
                    } else {
                        int ecpm = finalWinnerPrice;
                        // After a loss reported with price 0, the ecpm sent to Baidu is replaced
                        // by the slot's ReferenceCallback value when that value is positive. For
                        // example, 0 with dispatch() returning 40 sends 40, while the Reporter
                        // call below still records 0.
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
                        // The fixed code "203" is sent whatever loseReason was, and the resolved
                        // ecpm goes in the extra map.
                        mUnifiedInterstitialAD.biddingFail("203", map);
                    }
                }
            }
        });
        // Called on the current thread straight away, without waiting for the main-thread
        // notification above, and it gets the clamped but not truncated price.
        super.receiveBidResult(win, winnerPrice, loseReason, extra);
    }

    @Override
    public void showAd(final Activity activity) {
        Log.i(TAG, "自定义的showAd");
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if load never built an ad or onDestroy has cleared it; the activity
                // argument is not used.
                if (mUnifiedInterstitialAD != null)
                    mUnifiedInterstitialAD.show();
            }
        });
    }
}
