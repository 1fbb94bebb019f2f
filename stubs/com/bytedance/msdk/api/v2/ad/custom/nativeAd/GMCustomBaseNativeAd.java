// Stand-in for GroMore (com.bytedance.msdk) GMCustomBaseNativeAd: a native ad a custom adapter delivers, with its bid price.
package com.bytedance.msdk.api.v2.ad.custom.nativeAd;

public abstract class GMCustomBaseNativeAd {
    protected double biddingPrice;

    public void setBiddingPrice(double price) { biddingPrice = price; }
}
