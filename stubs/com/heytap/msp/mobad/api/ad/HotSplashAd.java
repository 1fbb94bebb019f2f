// Stand-in for HeyTap ads (com.heytap.msp) HotSplashAd: loads at once when made; shown, it shows nothing and is dismissed.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.content.Context;
import com.heytap.msp.mobad.api.listener.IHotSplashListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

public class HotSplashAd extends HeyTapAd {
    private final IHotSplashListener listener;

    public HotSplashAd(Context context, String posId, IHotSplashListener listener, SplashAdParams params) {
        this.listener = listener;
        post(() -> { ready = true; listener.onAdReady(); });
    }

    public void showAd(Activity activity) {
        ready = false;
        post(() -> { listener.onAdShow(""); listener.onAdDismissed(); });
    }
}
