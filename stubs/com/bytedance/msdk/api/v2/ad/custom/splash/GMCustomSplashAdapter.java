// Stand-in for GroMore (com.bytedance.msdk) GMCustomSplashAdapter: base class of a custom splash adapter.
package com.bytedance.msdk.api.v2.ad.custom.splash;

import android.content.Context;
import android.view.ViewGroup;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomBaseAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

public abstract class GMCustomSplashAdapter extends GMCustomBaseAdapter {
    public abstract void load(Context context, GMAdSlotSplash slot, GMCustomServiceConfig config);
    public abstract void showAd(ViewGroup container);
    public GMAdConstant.AdIsReadyStatus isReadyStatus() { return loaded ? GMAdConstant.AdIsReadyStatus.AD_IS_READY : GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY; }
    /**
     * Empty here, while GroMore passes these show, click, skip and dismiss events on to the app.
     */
    public void callSplashAdShow() { }
    public void callSplashAdClicked() { }
    public void callSplashAdSkip() { }
    public void callSplashAdDismiss() { }
}
