// Stand-in for HeyTap ads (com.heytap.msp) InitParams: the SDK settings.
package com.heytap.msp.mobad.api;

public class InitParams {
    public static class Builder {
        public Builder setDebug(boolean debug) { return this; }
        public Builder setAppOUIDStatus(boolean status) { return this; }
        public InitParams build() { return new InitParams(); }
    }
}
