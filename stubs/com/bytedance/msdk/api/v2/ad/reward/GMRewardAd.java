// Stand-in for GroMore (com.bytedance.msdk) GMRewardAd: loads at once and plays through unseen: shown, completed, reward verified, closed.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import java.util.HashMap;
import java.util.Map;

public class GMRewardAd extends TTLoadBase {
    private GMRewardedAdListener listener;
    private GMAdSlotRewardVideo slot;
    private boolean ready;

    public GMRewardAd(Activity activity, String adUnitId) { super(adUnitId); }

    public void setRewardAdListener(GMRewardedAdListener listener) { this.listener = listener; }

    public void loadAd(GMAdSlotRewardVideo slot, GMRewardedAdLoadCallback callback) {
        this.slot = slot;
        post(() -> { ready = true; callback.onRewardVideoAdLoad(); });
        post(callback::onRewardVideoCached);
    }

    public boolean isReady() { return ready; }

    public GMAdEcpmInfo getBestEcpm() { return ready ? new GMAdEcpmInfo(adUnitId) : null; }

    public void showRewardAd(Activity activity) {
        ready = false;
        // The activity is ignored and nothing is displayed, while GroMore opens a full-screen
        // video and fires these callbacks as the user watches and closes it.
        post(() -> {
            showEcpm = new GMAdEcpmInfo(adUnitId);
            if (listener == null) return;
            listener.onRewardedAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(new RewardItem() {
                public boolean rewardVerify() { return true; }
                public float getAmount() { return slot == null ? 0 : slot.getRewardAmount(); }
                public String getRewardName() { return slot == null ? "" : slot.getRewardName(); }
                public Map<String, Object> getCustomData() { return new HashMap<>(); }
            });
            listener.onRewardedAdClosed();
        });
    }

    public void destroy() { listener = null; ready = false; }
}
