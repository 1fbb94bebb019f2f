// Stand-in for Kuaishou (com.kwad.sdk) KsAdSDK: initialisation succeeds; the load manager serves ads and the drama catalogue.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    /**
     * Always true here and both arguments are ignored, unlike the SDK.
     */
    public static boolean init(Context context, SdkConfig config) { return true; }

    public static String getSDKVersion() { return "stub"; }

    public static KsLoadManager getLoadManager() { return LOAD_MANAGER; }
}
