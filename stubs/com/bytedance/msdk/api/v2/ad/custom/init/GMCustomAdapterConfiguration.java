// Stand-in for GroMore (com.bytedance.msdk) GMCustomAdapterConfiguration: base class of a custom network's initialiser.
package com.bytedance.msdk.api.v2.ad.custom.init;

import android.content.Context;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomInitConfig;
import java.util.Map;

public abstract class GMCustomAdapterConfiguration {
    public abstract void initializeADN(Context context, GMCustomInitConfig config, Map<String, Object> localExtra);
    public abstract String getNetworkSdkVersion();
    public abstract String getAdapterSdkVersion();
    /**
     * callInitSuccess does nothing in this stub, while in GroMore it tells the mediation layer
     * that the custom network has finished initialising.
     */
    public void callInitSuccess() { }
}
