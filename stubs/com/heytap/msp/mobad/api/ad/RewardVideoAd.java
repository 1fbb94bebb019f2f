// Stand-in for HeyTap ads (com.heytap.msp) RewardVideoAd: loads at once and plays through unseen: started, completed, rewarded, closed.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class RewardVideoAd extends HeyTapAd {
    private final IRewardVideoAdListener listener;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) { this.listener = listener; }

    public boolean isReady() { return ready; }

    public void loadAd(RewardVideoAdParams params) { post(() -> { ready = true; listener.onAdSuccess(); }); }

    public void showAd() {
        ready = false;
        // No video plays in this stub, unlike the SDK; the callbacks fire together.
        post(() -> { listener.onVideoPlayStart(); listener.onVideoPlayComplete(); listener.onReward(); listener.onVideoPlayClose(0); });
    }
}
