// Stand-in for GroMore (com.bytedance.msdk) GMPrivacyConfig.
package com.bytedance.msdk.api.v2;

public abstract class GMPrivacyConfig {
    public boolean isCanUseAndroidId() { return true; }
    public String getAndroidId() { return null; }
    public boolean isLimitPersonalAds() { return false; }
}
