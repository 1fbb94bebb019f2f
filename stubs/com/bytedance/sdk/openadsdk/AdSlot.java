// Stand-in for Pangle (com.bytedance.sdk.openadsdk) AdSlot: an ad request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    public static class Builder {
        public Builder setCodeId(String codeId) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setAdCount(int count) { return this; }
        /**
         * This builds an empty slot and drops the settings, unlike Pangle's slot, which carries
         * them.
         */
        public AdSlot build() { return new AdSlot(); }
    }
}
