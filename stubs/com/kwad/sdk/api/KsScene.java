// Stand-in for Kuaishou (com.kwad.sdk) KsScene: an ad or content request for one placement id.
package com.kwad.sdk.api;

import java.util.Map;

public class KsScene {
    public static class Builder {
        /**
         * Here every setting, placement id included, is dropped.
         */
        public Builder(long posId) { }

        public Builder adNum(int adNum) { return this; }
        public Builder rewardCallbackExtraData(Map<String, String> extra) { return this; }
        public KsScene build() { return new KsScene(); }
    }
}
