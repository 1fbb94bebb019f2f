// Stand-in for GDT ads (com.qq.e) VideoOption: video playback options.
package com.qq.e.ads.cfg;

public class VideoOption {
    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) { return this; }
        public Builder setAutoPlayMuted(boolean muted) { return this; }
        public Builder setDetailPageMuted(boolean muted) { return this; }
        public Builder setEnableDetailPage(boolean enable) { return this; }
        public Builder setEnableUserControl(boolean enable) { return this; }
        /**
         * build() yields an empty VideoOption because every setter drops its argument; the GDT
         * builder keeps them.
         */
        public VideoOption build() { return new VideoOption(); }
    }
}
