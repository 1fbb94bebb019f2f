// Stand-in for GroMore (com.bytedance.msdk) GMUnifiedNativeAd: a native ad sits in a list, so every load answers no fill.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

public class GMUnifiedNativeAd {
    public GMUnifiedNativeAd(Context context, String adUnitId) { }

    /**
     * Every load answers no fill on the main thread, where GroMore requests native ads.
     */
    public void loadAd(GMAdSlotNative slot, GMNativeAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoadedFail(new AdError(20001, "no fill")));
    }

    public void destroy() { }
}
