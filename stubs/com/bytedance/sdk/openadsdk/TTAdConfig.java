// Stand-in for Pangle (com.bytedance.sdk.openadsdk) TTAdConfig: the SDK settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public static class Builder {
        public Builder appId(String appId) { return this; }
        public Builder appName(String appName) { return this; }
        public Builder supportMultiProcess(boolean b) { return this; }
        public Builder useTextureView(boolean b) { return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder allowShowNotify(boolean b) { return this; }
        public Builder debug(boolean b) { return this; }
        public Builder asyncInit(boolean b) { return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        /**
         * Every setting is dropped here, while Pangle's config carries them to init.
         */
        public TTAdConfig build() { return new TTAdConfig(); }
    }
}
