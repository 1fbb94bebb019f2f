// Stand-in for GroMore (com.bytedance.msdk) GMSplashAd: loads at once; shown, it shows nothing and is dismissed.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.widget.FrameLayout;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

public class GMSplashAd extends TTLoadBase {
    private GMSplashAdListener listener;

    public GMSplashAd(Activity activity, String adUnitId) { super(adUnitId); }

    public void setAdSplashListener(GMSplashAdListener listener) { this.listener = listener; }

    public void loadAd(GMAdSlotSplash slot, GMSplashAdLoadCallback callback) { post(callback::onSplashAdLoadSuccess); }

    /**
     * The container is left untouched, while GroMore adds the splash view to it.
     */
    public void showAd(FrameLayout container) {
        post(() -> {
            showEcpm = new GMAdEcpmInfo(adUnitId);
            if (listener == null) return;
            listener.onAdShow();
            listener.onAdDismiss();
        });
    }
}
