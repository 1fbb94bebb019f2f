// Stand-in for Kuaishou (com.kwad.sdk) KSTubeResult: the dramas a tube request found.
package com.kwad.sdk.api.tube.request;

import com.kwad.sdk.api.tube.KSTubeChannelData;
import java.util.List;

public class KSTubeResult {
    public List<KSTubeChannelData> tubeList;
}
