/*
 * Wraps a KsFeedAd as a GMCustomNativeAd in template form, where the ad supplies its own rendered
 * view. render, posted through ThreadUtils.runOnMainThread, sets the bid eCPM and forwards click,
 * show and dislike events to the base class. It then stores the feed view in expressView and
 * reports render success. getExpressView returns that stored view, so it is null until render has
 * run.
 */
package com.obbevel.mygold.ad.ks;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.nativeAd.GMCustomNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.kwad.sdk.api.KsFeedAd;

import app.ad.ThreadUtils;

public class KsNativeExpressAd extends GMCustomNativeAd {
    private final static String TAG = "KsNativeExpressAd";
    /**
     * Filled only by render; stays null before that.
     */
    private View expressView;
    private KsFeedAd feedAd;
    private Context context;

    public KsNativeExpressAd(Context context, KsFeedAd ksFeedAd, GMAdSlotNative adSlot) {
        this.feedAd = ksFeedAd;
        this.context = context;
    }

    @Override
    public boolean hasDislike() {
        // Reports no dislike support to the base class; the feed ad's own dislike click is still
        // forwarded in render.
        return false;
    }

    /**
     * 返回渲染后的模板广告视图。
     */
    @Override
    public View getExpressView() {
        return expressView;
    }

    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {
        // Readiness depends only on having a feed ad, not on whether render has run.
        if (feedAd != null) {
            return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
        }
        return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    /**
     * 渲染广告
     */
    @Override
    public void render() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                feedAd.setBidEcpm(feedAd.getECPM());

                feedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        callNativeAdClick();
                    }

                    @Override
                    public void onAdShow() {
                        callNativeAdShow();
                    }

                    @Override
                    public void onDislikeClicked() {
                        callNativeDislikeShow();
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {

                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {

                    }
                });

                // The view is stored before callNativeRenderSuccess, so a caller reacting to
                // success can fetch it through getExpressView.
                expressView = feedAd.getFeedView(context);
                callNativeRenderSuccess(-1, -2);
            }
        });
    }
}
