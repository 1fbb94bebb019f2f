// Stand-in for GroMore (com.bytedance.msdk) GMCustomInterstitialAdapter: base class of a custom interstitial adapter.
package com.bytedance.msdk.api.v2.ad.custom.interstitial;

import android.app.Activity;
import android.content.Context;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomBaseAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

public abstract class GMCustomInterstitialAdapter extends GMCustomBaseAdapter {
    public abstract void load(Context context, GMAdSlotInterstitial slot, GMCustomServiceConfig config);
    public abstract void showAd(Activity activity);
    public GMAdConstant.AdIsReadyStatus isReadyStatus() { return loaded ? GMAdConstant.AdIsReadyStatus.AD_IS_READY : GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY; }
    /**
     * These report nothing here, while in GroMore they pass show, click and close events on to the
     * app's listener.
     */
    public void callInterstitialShow() { }
    public void callInterstitialAdClick() { }
    public void callInterstitialClosed() { }
}
