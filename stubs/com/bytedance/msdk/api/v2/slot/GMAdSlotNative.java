// Stand-in for GroMore (com.bytedance.msdk) GMAdSlotNative: a native ad request.
package com.bytedance.msdk.api.v2.slot;

import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotBaiduOption;

public class GMAdSlotNative extends GMAdSlotBase {
    public static class Builder {
        private final GMAdSlotNative slot = new GMAdSlotNative();

        /**
         * Apart from extras and mute, these settings are dropped here, while GroMore's slot keeps
         * them for the request.
         */
        public Builder setAdmobNativeAdOptions(Object options) { return this; }
        public Builder setBidNotify(boolean notify) { return this; }
        public Builder setExtraObject(String key, Object value) { slot.params.put(key, value); return this; }
        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption option) { return this; }
        public Builder setImageAdSize(int width, int height) { return this; }
        public Builder setMuted(boolean muted) { slot.muted = muted; return this; }
        public Builder setVolume(float volume) { return this; }
        public Builder setAdCount(int count) { return this; }
        public GMAdSlotNative build() { return slot; }
    }
}
