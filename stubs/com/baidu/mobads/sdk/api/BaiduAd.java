// Stand-in for Baidu ads (com.baidu.mobads): the common part of the full-screen ads (loaded state, bidding, price level).
package com.baidu.mobads.sdk.api;

import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;

abstract class BaiduAd {
    protected boolean ready;

    protected static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public boolean isReady() { return ready; }
    /**
     * Always "0" here; Baidu's SDK gives the loaded ad's price.
     */
    public String getECPMLevel() { return "0"; }
    public void biddingSuccess(String secondPrice) { }
    public void biddingFail(String reason, HashMap<String, Object> extra) { }
    public void destroy() { ready = false; }
}
