// Stand-in for Baidu ads (com.baidu.mobads) SplashAd: loads at once; shown, it shows nothing and is dismissed.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

public class SplashAd extends BaiduAd {
    private final SplashInteractionListener listener;

    public SplashAd(Context context, String adPlaceId, SplashInteractionListener listener) { this.listener = listener; }

    public void load() { post(() -> { ready = true; listener.onADLoaded(); listener.onAdCacheSuccess(); }); }

    /**
     * Adds nothing to container; the real splash draws the ad into it.
     */
    public void show(ViewGroup container) {
        ready = false;
        post(() -> { listener.onAdPresent(); listener.onAdDismissed(); });
    }
}
