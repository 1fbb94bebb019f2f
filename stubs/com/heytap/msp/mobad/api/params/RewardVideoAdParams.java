// Stand-in for HeyTap ads (com.heytap.msp) RewardVideoAdParams.
package com.heytap.msp.mobad.api.params;

public class RewardVideoAdParams {
    public static class Builder {
        public RewardVideoAdParams build() { return new RewardVideoAdParams(); }
    }
}
