// Stand-in for GroMore (com.bytedance.msdk) GMConfigUserInfoForSegment: holds the user's segment info.
package com.bytedance.msdk.api.v2;

import java.util.Map;

public class GMConfigUserInfoForSegment {
    private String userId, channel;
    private Map<String, String> customInfos;

    public void setUserId(String userId) { this.userId = userId; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setCustomInfos(Map<String, String> customInfos) { this.customInfos = customInfos; }
}
