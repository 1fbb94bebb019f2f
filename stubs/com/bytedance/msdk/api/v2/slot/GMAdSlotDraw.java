// Stand-in for GroMore (com.bytedance.msdk) GMAdSlotDraw: a draw ad request.
package com.bytedance.msdk.api.v2.slot;

import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotGDTOption;

public class GMAdSlotDraw extends GMAdSlotBase {
    public static class Builder {
        private final GMAdSlotDraw slot = new GMAdSlotDraw();

        /**
         * Image size, ad count, bid notify and the GDT option are ignored here, while GroMore's
         * slot keeps them.
         */
        public Builder setImageAdSize(int width, int height) { return this; }
        public Builder setAdCount(int count) { return this; }
        public Builder setBidNotify(boolean notify) { return this; }
        public Builder setMuted(boolean muted) { slot.muted = muted; return this; }
        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption option) { return this; }
        public GMAdSlotDraw build() { return slot; }
    }
}
