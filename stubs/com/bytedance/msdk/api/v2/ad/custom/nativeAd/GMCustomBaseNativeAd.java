// Stand-in for GroMore (com.bytedance.msdk) GMCustomBaseNativeAd: a native ad a custom adapter delivers.
package com.bytedance.msdk.api.v2.ad.custom.nativeAd;

public abstract class GMCustomBaseNativeAd {
    /**
     * The price is ignored here, while GroMore uses it in its bidding.
     */
    public void setBiddingPrice(double price) { }
}
