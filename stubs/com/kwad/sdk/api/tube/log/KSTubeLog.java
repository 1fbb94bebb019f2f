// Stand-in for Kuaishou (com.kwad.sdk) KSTubeLog: a page-view log entry (reported nowhere).
package com.kwad.sdk.api.tube.log;

import com.kwad.sdk.api.tube.KSTubeChannelData;

public class KSTubeLog {
    public static KSTubeLog obtain() { return new KSTubeLog(); }

    /**
     * Here both setters ignore their values.
     */
    public KSTubeLog setTubePageType(int type) { return this; }
    public KSTubeLog setKsTubeChannelData(KSTubeChannelData tube) { return this; }
}
