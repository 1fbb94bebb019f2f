// Stand-in for Kuaishou (com.kwad.sdk) KsRewardVideoAd: plays through unseen: started, ended, reward verified, dismissed.
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.kwad.sdk.api.model.AdExposureFailedReason;

public class KsRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdClicked();
        void onPageDismiss();
        void onVideoPlayError(int code, int extra);
        void onVideoPlayEnd();
        void onVideoSkipToEnd(long playDuration);
        void onVideoPlayStart();
        void onRewardVerify();
        void onRewardStepVerify(int taskType, int currentTaskStatus);
        void onExtraRewardVerify(int extraRewardType);
    }

    private RewardAdInteractionListener listener;
    private boolean shown;

    public int getECPM() { return 0; }
    public void setBidEcpm(double ecpm) { }
    public boolean isAdEnable() { return !shown; }
    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) { }
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { this.listener = listener; }

    /**
     * Here no activity opens and no video plays, unlike the SDK; activity and config are ignored,
     * and start, end, reward and dismiss arrive together on the main loop.
     */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onVideoPlayStart();
            listener.onVideoPlayEnd();
            listener.onRewardVerify();
            listener.onPageDismiss();
        });
    }
}
