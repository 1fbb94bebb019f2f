// Stand-in for GroMore (com.bytedance.msdk) GMMediationAdSdk: the config is always loaded.
package com.bytedance.msdk.api.v2;

import android.os.Handler;
import android.os.Looper;

public class GMMediationAdSdk {
    public static boolean configLoadSuccess() { return true; }

    /**
     * Posts configLoad immediately; GroMore calls it only once its config is fetched.
     */
    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::configLoad);
    }

    public static void unregisterConfigCallback(GMSettingConfigCallback callback) { }

    public static void setUserInfoForSegment(GMConfigUserInfoForSegment info) { }

    public static void updatePrivacyConfig(GMPrivacyConfig config) { }
}
