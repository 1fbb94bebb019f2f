// Stand-in for GroMore (com.bytedance.msdk): the common part of the custom-adapter base classes (load result, bidding type, lifecycle).
package com.bytedance.msdk.api.v2.ad.custom;

import java.util.Map;

public abstract class GMCustomBaseAdapter {
    protected boolean loaded;

    public int getBiddingType() { return 0; }
    /**
     * Only sets a flag; GroMore's version reports the result to mediation.
     */
    public void callLoadSuccess() { loaded = true; }
    public void callLoadSuccess(double ecpm) { loaded = true; }
    public void callLoadFail(GMCustomAdError error) { loaded = false; }
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) { }
    public void onPause() { }
    public void onResume() { }
    public void onDestroy() { }
}
