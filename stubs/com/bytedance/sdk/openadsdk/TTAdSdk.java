// Stand-in for Pangle (com.bytedance.sdk.openadsdk) TTAdSdk: initialisation succeeds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    private static boolean initSuccess;
    private static final TTAdManager MANAGER = context -> new TTAdNative();

    public interface InitCallback {
        void success();
        void fail(int code, String message);
    }

    /**
     * Context and config are ignored and fail is never called, unlike Pangle, whose init can fail.
     */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        initSuccess = true;
        new Handler(Looper.getMainLooper()).post(callback::success);
    }

    public static boolean isInitSuccess() { return initSuccess; }

    public static TTAdManager getAdManager() { return MANAGER; }
}
