// Stand-in for Baidu ads (com.baidu.mobads) ExpressInterstitialListener.
package com.baidu.mobads.sdk.api;

public interface ExpressInterstitialListener {
    void onADLoaded();
    void onAdFailed(int code, String msg);
    void onNoAd(int code, String msg);
    void onAdCacheSuccess();
    void onAdCacheFailed();
    void onVideoDownloadSuccess();
    void onVideoDownloadFailed();
    void onADExposed();
    void onADExposureFailed();
    void onAdClick();
    void onAdClose();
    void onLpClosed();
}
