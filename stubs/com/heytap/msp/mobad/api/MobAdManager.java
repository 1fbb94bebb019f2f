// Stand-in for HeyTap ads (com.heytap.msp) MobAdManager: initialisation succeeds.
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.heytap.msp.mobad.api.listener.IInitListener;

public class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() { return INSTANCE; }

    /**
     * This gives a fixed text here, not the SDK's version name.
     */
    public String getSdkVerName() { return "stub"; }

    public void init(Context context, String appId, InitParams params, IInitListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }
}
