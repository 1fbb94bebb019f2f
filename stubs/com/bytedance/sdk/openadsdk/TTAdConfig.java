// Stand-in for Pangle (com.bytedance.sdk.openadsdk) TTAdConfig: the SDK settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private String appId, appName;

    public String getAppId() { return appId; }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) { config.appId = appId; return this; }
        public Builder appName(String appName) { config.appName = appName; return this; }
        public Builder supportMultiProcess(boolean b) { return this; }
        public Builder useTextureView(boolean b) { return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder allowShowNotify(boolean b) { return this; }
        public Builder debug(boolean b) { return this; }
        public Builder asyncInit(boolean b) { return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public TTAdConfig build() { return config; }
    }
}
