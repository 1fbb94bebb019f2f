// Stand-in for GroMore (com.bytedance.msdk) TTLoadBase: base of the reward and splash ads; the price info exists once shown.
package com.bytedance.msdk.api.base;

import android.os.Handler;
import android.os.Looper;
import com.bytedance.msdk.api.GMAdEcpmInfo;

public class TTLoadBase {
    protected final String adUnitId;
    protected GMAdEcpmInfo showEcpm;

    protected TTLoadBase(String adUnitId) { this.adUnitId = adUnitId; }

    protected static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public GMAdEcpmInfo getShowEcpm() { return showEcpm; }
}
