// Stand-in for GroMore (com.bytedance.msdk) GMAdEcpmInfo: the price info of a shown ad (the stand-in network, price 0).
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {
    private final String ritId;

    public GMAdEcpmInfo(String ritId) { this.ritId = ritId; }

    /**
     * Fixed values; GroMore reports the serving network's real id, name and price.
     */
    public String getAdNetworkPlatformId() { return "0"; }
    public String getAdNetworkPlatformName() { return "stub"; }
    public String getCustomAdNetworkPlatformName() { return ""; }
    public String getAdNetworkRitId() { return ritId; }
    public String getLevelTag() { return ""; }
    public String getPreEcpm() { return "0"; }
    public String getReqBiddingType() { return "0"; }
    public String getErrorMsg() { return ""; }
    public String getRequestId() { return ""; }
}
