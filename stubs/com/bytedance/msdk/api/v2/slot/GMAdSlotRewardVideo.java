// Stand-in for GroMore (com.bytedance.msdk) GMAdSlotRewardVideo: a reward video request.
package com.bytedance.msdk.api.v2.slot;

import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotGDTOption;
import java.util.HashMap;
import java.util.Map;

public class GMAdSlotRewardVideo extends GMAdSlotBase {
    private String userId;
    private boolean useSurfaceView;
    private final Map<String, String> customData = new HashMap<>();

    public String getUserID() { return userId; }
    public boolean isUseSurfaceView() { return useSurfaceView; }
    public Map<String, String> getCustomData() { return customData; }
    /**
     * Fixed values here, while GroMore's slot returns the reward amount and name its builder was
     * given.
     */
    public float getRewardAmount() { return 1; }
    public String getRewardName() { return "reward"; }

    public static class Builder {
        private final GMAdSlotRewardVideo slot = new GMAdSlotRewardVideo();

        public Builder setMuted(boolean muted) { slot.muted = muted; return this; }
        /**
         * Volume, GDT option, bid notify and orientation are dropped here, while GroMore's slot
         * keeps them.
         */
        public Builder setVolume(float volume) { return this; }
        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption option) { return this; }
        public Builder setUserID(String userId) { slot.userId = userId; return this; }
        public Builder setUseSurfaceView(boolean use) { slot.useSurfaceView = use; return this; }
        public Builder setBidNotify(boolean notify) { return this; }
        public Builder setExtraObject(String key, Object value) { slot.params.put(key, value); return this; }
        public Builder setOrientation(int orientation) { return this; }
        public GMAdSlotRewardVideo build() { return slot; }
    }
}
