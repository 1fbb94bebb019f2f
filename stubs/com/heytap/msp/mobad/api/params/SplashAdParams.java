// Stand-in for HeyTap ads (com.heytap.msp) SplashAdParams.
package com.heytap.msp.mobad.api.params;

public class SplashAdParams {
    public static class Builder {
        /**
         * These setters ignore their arguments, unlike the SDK.
         */
        public Builder setFetchTimeout(int timeout) { return this; }
        public Builder setTitle(String title) { return this; }
        public Builder setDesc(String desc) { return this; }
        public SplashAdParams build() { return new SplashAdParams(); }
    }
}
