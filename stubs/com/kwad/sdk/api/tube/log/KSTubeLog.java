// Stand-in for Kuaishou (com.kwad.sdk) KSTubeLog: a page-view log entry.
package com.kwad.sdk.api.tube.log;

import com.kwad.sdk.api.tube.KSTubeChannelData;

public class KSTubeLog {
    private int tubePageType;
    private KSTubeChannelData tube;

    public static KSTubeLog obtain() { return new KSTubeLog(); }

    public KSTubeLog setTubePageType(int type) { tubePageType = type; return this; }
    public KSTubeLog setKsTubeChannelData(KSTubeChannelData tube) { this.tube = tube; return this; }
}
