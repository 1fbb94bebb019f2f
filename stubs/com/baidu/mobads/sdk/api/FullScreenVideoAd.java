// Stand-in for Baidu ads (com.baidu.mobads) FullScreenVideoAd: loads at once and plays through unseen: shown, completed, closed.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class FullScreenVideoAd extends BaiduAd {
    public interface FullScreenVideoAdListener {
        void onAdLoaded();
        void onAdFailed(String msg);
        void onVideoDownloadSuccess();
        void onVideoDownloadFailed();
        void onAdShow();
        void onAdClick();
        void onAdSkip(float playProgress);
        void playCompletion();
        void onAdClose(float playProgress);
    }

    private final FullScreenVideoAdListener listener;

    public FullScreenVideoAd(Context context, String adPlaceId, FullScreenVideoAdListener listener) { this.listener = listener; }

    public void load() { post(() -> { ready = true; listener.onAdLoaded(); listener.onVideoDownloadSuccess(); }); }

    /**
     * Shows nothing and never skips; the real ad plays a video the user may skip.
     */
    public void show() {
        ready = false;
        post(() -> { listener.onAdShow(); listener.playCompletion(); listener.onAdClose(1f); });
    }
}
