// Stand-in for GroMore (com.bytedance.msdk) GMConfigUserInfoForSegment: the user's segment info (not used for anything here).
package com.bytedance.msdk.api.v2;

import java.util.Map;

public class GMConfigUserInfoForSegment {
    public void setUserId(String userId) { }
    public void setChannel(String channel) { }
    public void setCustomInfos(Map<String, String> customInfos) { }
}
