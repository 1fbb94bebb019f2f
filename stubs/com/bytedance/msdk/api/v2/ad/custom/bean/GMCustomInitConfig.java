// Stand-in for GroMore (com.bytedance.msdk) GMCustomInitConfig: the network's app id.
package com.bytedance.msdk.api.v2.ad.custom.bean;

public class GMCustomInitConfig {
    private final String appId;

    public GMCustomInitConfig(String appId) { this.appId = appId; }

    public String getAppId() { return appId; }
}
