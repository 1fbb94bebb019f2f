// Stand-in for Kuaishou (com.kwad.sdk) KsAdVideoPlayConfig: playback options of a native ad video.
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {
    public static class Builder {
        /**
         * These setters ignore their arguments here, unlike the SDK.
         */
        public Builder videoAutoPlayType(int type) { return this; }
        public Builder dataFlowAutoStart(boolean start) { return this; }
        public KsAdVideoPlayConfig build() { return new KsAdVideoPlayConfig(); }
    }
}
