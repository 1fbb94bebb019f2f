// Stand-in for GroMore (com.bytedance.msdk) GMUnifiedDrawAd: a draw ad sits in a list, so every load answers no fill.
package com.bytedance.msdk.api.v2.ad.draw;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotDraw;

public class GMUnifiedDrawAd {
    public GMUnifiedDrawAd(Context context, String adUnitId) { }

    /**
     * Every load fails with no fill, posted to the main thread, where GroMore requests draw ads
     * from its networks.
     */
    public void loadAd(GMAdSlotDraw slot, GMDrawAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoadFail(new AdError(20001, "no fill")));
    }
}
