// Stand-in for GroMore (com.bytedance.msdk) GMAdSlotSplash: a splash request.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotSplash extends GMAdSlotBase {
    public static class Builder {
        private final GMAdSlotSplash slot = new GMAdSlotSplash();

        /**
         * Image size, preload, volume, timeout and bid notify are ignored here, while GroMore's
         * slot keeps them.
         */
        public Builder setImageAdSize(int width, int height) { return this; }
        public Builder setSplashPreLoad(boolean preload) { return this; }
        public Builder setMuted(boolean muted) { slot.muted = muted; return this; }
        public Builder setVolume(int volume) { return this; }
        public Builder setTimeOut(int timeout) { return this; }
        public Builder setBidNotify(boolean notify) { return this; }
        public Builder setExtraObject(String key, Object value) { slot.params.put(key, value); return this; }
        public GMAdSlotSplash build() { return slot; }
    }
}
