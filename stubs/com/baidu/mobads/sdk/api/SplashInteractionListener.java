// Stand-in for Baidu ads (com.baidu.mobads) SplashInteractionListener.
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onADLoaded();
    void onAdFailed(String msg);
    void onAdPresent();
    void onAdClick();
    void onAdDismissed();
    void onAdCacheSuccess();
    void onAdCacheFailed();
    void onLpClosed();
}
