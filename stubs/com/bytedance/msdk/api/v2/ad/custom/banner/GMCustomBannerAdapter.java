// Stand-in for GroMore (com.bytedance.msdk) GMCustomBannerAdapter: base class of a custom banner adapter.
package com.bytedance.msdk.api.v2.ad.custom.banner;

import android.content.Context;
import android.view.View;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomBaseAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

public abstract class GMCustomBannerAdapter extends GMCustomBaseAdapter {
    public abstract void load(Context context, GMAdSlotBanner slot, GMCustomServiceConfig config);
    public abstract View getAdView();
    /**
     * Empty here; GroMore's versions report these events to mediation.
     */
    public void callBannerAdShow() { }
    public void callBannerAdClicked() { }
}
