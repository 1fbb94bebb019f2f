// Stand-in for GroMore (com.bytedance.msdk) GMCustomNativeAdapter: base class of a custom native adapter.
package com.bytedance.msdk.api.v2.ad.custom.nativeAd;

import android.content.Context;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomBaseAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import java.util.List;

public abstract class GMCustomNativeAdapter extends GMCustomBaseAdapter {
    public abstract void load(Context context, GMAdSlotNative slot, GMCustomServiceConfig config);
    public boolean isNativeAd() { return true; }
    public boolean isExpressRender() { return false; }
    /**
     * The ads are dropped here and only the loaded flag is set, while GroMore hands them on to the
     * app.
     */
    public void callLoadSuccess(List<? extends GMCustomBaseNativeAd> ads) { loaded = true; }
}
