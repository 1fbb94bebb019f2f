// Stand-in for HeyTap ads (com.heytap.msp) IInterstitialAdListener.
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialAdListener {
    void onAdReady();
    void onAdShow();
    void onAdClick();
    void onAdClose();
    void onAdFailed(String msg);
    void onAdFailed(int code, String msg);
}
