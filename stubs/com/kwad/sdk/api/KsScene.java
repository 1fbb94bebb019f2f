// Stand-in for Kuaishou (com.kwad.sdk) KsScene: an ad or content request for one placement id.
package com.kwad.sdk.api;

import java.util.Map;

public class KsScene {
    private final long posId;
    private int adNum = 1;

    private KsScene(long posId) { this.posId = posId; }

    public long getPosId() { return posId; }

    public static class Builder {
        private final KsScene scene;

        public Builder(long posId) { scene = new KsScene(posId); }

        public Builder adNum(int adNum) { scene.adNum = adNum; return this; }
        public Builder rewardCallbackExtraData(Map<String, String> extra) { return this; }
        public KsScene build() { return scene; }
    }
}
