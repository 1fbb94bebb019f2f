// Stand-in for the QM ad SDK (com.priteno.advlib.core) IMultiAdRequest: interstitial and reward video requests load at once;
// banner and native requests answer no fill.
package com.priteno.advlib.core;

import android.os.Handler;
import android.os.Looper;

public class IMultiAdRequest {
    public void invokeADV(AdRequestParam param) {
        if (param.listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (param.adType == 2 || param.adType == 4) param.listener.onADLoaded(new IMultiAdObject(param.adType));
            else param.listener.onAdFailed("no fill");
        });
    }
}
