// Stand-in for the QM ad SDK (com.priteno.advlib.core) AdRequestParam: an ad request (slot, type 2 interstitial, 3 banner/native, 4 reward video).
package com.priteno.advlib.core;

import android.os.Bundle;

public class AdRequestParam {
    public interface ADLoadListener {
        void onADLoaded(IMultiAdObject ad);
        void onAdFailed(String msg);
    }

    public interface ADInteractionListener {
        void onADExposed();
        void onAdClick();
        void onAdClose(Bundle bundle);
        void onAdFailed(String msg);
    }

    public interface ADRewardVideoListener {
        void onAdShow(Bundle bundle);
        void onAdClick(Bundle bundle);
        void onVideoComplete(Bundle bundle);
        void onVideoError(Bundle bundle);
        void onSkippedVideo(Bundle bundle);
        void onReward(Bundle bundle);
        void onAdClose(Bundle bundle);
    }

    int adType;
    ADLoadListener listener;

    public static class Builder {
        private final AdRequestParam param = new AdRequestParam();

        /**
         * The slot ID is dropped, so each request here is answered by its ad type alone.
         */
        public Builder adslotID(String slotId) { return this; }
        public Builder adType(int adType) { param.adType = adType; return this; }
        public Builder adLoadListener(ADLoadListener listener) { param.listener = listener; return this; }
        public AdRequestParam build() { return param; }
    }
}
