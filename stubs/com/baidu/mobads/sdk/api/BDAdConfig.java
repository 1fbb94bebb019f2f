// Stand-in for Baidu ads (com.baidu.mobads) BDAdConfig: initialisation succeeds.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BDAdConfig {
    public interface BDAdInitListener {
        void success();
        void fail();
    }

    private BDAdInitListener listener;

    /**
     * Always reports success on the main thread; Baidu's SDK can report fail instead.
     */
    public void init() {
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::success);
    }

    public static class Builder {
        private final BDAdConfig config = new BDAdConfig();

        public Builder setAppsid(String appsid) { return this; }
        public Builder setAppName(String appName) { return this; }
        public Builder setWXAppid(String wxAppId) { return this; }
        public Builder setDebug(boolean debug) { return this; }
        public Builder setBDAdInitListener(BDAdInitListener listener) { config.listener = listener; return this; }
        public BDAdConfig build(Context context) { return config; }
    }
}
