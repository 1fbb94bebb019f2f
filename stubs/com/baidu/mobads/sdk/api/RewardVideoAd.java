// Stand-in for Baidu ads (com.baidu.mobads) RewardVideoAd: loads at once and plays through unseen: shown, completed, reward verified, closed.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class RewardVideoAd extends BaiduAd {
    public interface RewardVideoAdListener {
        void onAdLoaded();
        void onAdFailed(String msg);
        void onVideoDownloadSuccess();
        void onVideoDownloadFailed();
        void onAdShow();
        void onAdClick();
        void onAdSkip(float playProgress);
        void playCompletion();
        void onRewardVerify(boolean verified);
        void onAdClose(float playProgress);
    }

    private final RewardVideoAdListener listener;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener, boolean useSurfaceView) { this.listener = listener; }

    public void load() { post(() -> { ready = true; listener.onAdLoaded(); listener.onVideoDownloadSuccess(); }); }

    public void show() {
        ready = false;
        // Grants the reward unconditionally; the real ad can end early and pass false.
        post(() -> { listener.onAdShow(); listener.playCompletion(); listener.onRewardVerify(true); listener.onAdClose(1f); });
    }
}
