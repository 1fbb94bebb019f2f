// Stand-in for GroMore (com.bytedance.msdk) GMCustomFullVideoAdapter: base class of a custom full-screen video adapter.
package com.bytedance.msdk.api.v2.ad.custom.fullvideo;

import android.app.Activity;
import android.content.Context;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomBaseAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

public abstract class GMCustomFullVideoAdapter extends GMCustomBaseAdapter {
    public abstract void load(Context context, GMAdSlotFullVideo slot, GMCustomServiceConfig config);
    public abstract void showAd(Activity activity);
    public GMAdConstant.AdIsReadyStatus isReadyStatus() { return loaded ? GMAdConstant.AdIsReadyStatus.AD_IS_READY : GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY; }
    /**
     * All these callbacks are empty; GroMore's versions pass each event on to mediation.
     */
    public void callAdVideoCache() { }
    public void callFullVideoAdShow() { }
    public void callFullVideoAdClick() { }
    public void callFullVideoComplete() { }
    public void callFullVideoSkippedVideo() { }
    public void callFullVideoAdClosed() { }
}
