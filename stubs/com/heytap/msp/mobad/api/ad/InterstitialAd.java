// Stand-in for HeyTap ads (com.heytap.msp) InterstitialAd: loads at once; shown, it shows nothing and closes.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd extends HeyTapAd {
    private IInterstitialAdListener listener;

    public InterstitialAd(Activity activity, String posId) { }

    public void setAdListener(IInterstitialAdListener listener) { this.listener = listener; }

    public void loadAd() { post(() -> { ready = true; listener.onAdReady(); }); }

    public void showAd() {
        ready = false;
        post(() -> { listener.onAdShow(); listener.onAdClose(); });
    }
}
