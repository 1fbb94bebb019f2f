// Stand-in for GroMore (com.bytedance.msdk) GMCustomServiceConfig: the network's slot id.
package com.bytedance.msdk.api.v2.ad.custom.bean;

public class GMCustomServiceConfig {
    private final String slotId;

    public GMCustomServiceConfig(String slotId) { this.slotId = slotId; }

    public String getADNNetworkSlotId() { return slotId; }
}
