// Stand-in for HeyTap ads (com.heytap.msp) IHotSplashListener.
package com.heytap.msp.mobad.api.listener;

public interface IHotSplashListener {
    void onAdReady();
    void onAdShow(String transportData);
    void onAdClick();
    void onAdDismissed();
    void onAdFailed(int code, String msg);
}
