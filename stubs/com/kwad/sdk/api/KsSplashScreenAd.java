// Stand-in for Kuaishou (com.kwad.sdk) KsSplashScreenAd: its view is empty; shown, it starts and ends at once.
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.kwad.sdk.api.model.AdExposureFailedReason;

public class KsSplashScreenAd {
    public interface SplashScreenAdInteractionListener {
        void onAdClicked();
        void onAdShowError(int code, String msg);
        void onAdShowEnd();
        void onAdShowStart();
        void onSkippedAd();
        void onDownloadTipsDialogShow();
        void onDownloadTipsDialogDismiss();
        void onDownloadTipsDialogCancel();
    }

    public int getECPM() { return 0; }
    public void setBidEcpm(double ecpm) { }
    public boolean isAdEnable() { return true; }
    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) { }

    /**
     * Here the view is blank, unlike the SDK's ad view, and start and end are posted together,
     * with no countdown or skip.
     */
    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> { listener.onAdShowStart(); listener.onAdShowEnd(); });
        return new View(context);
    }
}
