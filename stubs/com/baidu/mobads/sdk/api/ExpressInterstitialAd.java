// Stand-in for Baidu ads (com.baidu.mobads) ExpressInterstitialAd: loads at once; shown, it shows nothing and closes.
package com.baidu.mobads.sdk.api;

import android.app.Activity;

public class ExpressInterstitialAd extends BaiduAd {
    private ExpressInterstitialListener listener;

    public ExpressInterstitialAd(Activity activity, String adPlaceId) { }

    public void setLoadListener(ExpressInterstitialListener listener) { this.listener = listener; }

    /**
     * Never fails here; the real load may call onAdFailed or onNoAd.
     */
    public void load() { post(() -> { ready = true; listener.onADLoaded(); listener.onAdCacheSuccess(); }); }

    public void show(Activity activity) {
        ready = false;
        post(() -> { listener.onADExposed(); listener.onAdClose(); });
    }
}
