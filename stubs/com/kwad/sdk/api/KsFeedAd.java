// Stand-in for Kuaishou (com.kwad.sdk) KsFeedAd: a feed ad (never delivered: feed ads answer no fill).
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public interface KsFeedAd {
    interface AdInteractionListener {
        void onAdClicked();
        void onAdShow();
        void onDislikeClicked();
        void onDownloadTipsDialogShow();
        void onDownloadTipsDialogDismiss();
    }

    int getECPM();
    void setBidEcpm(double ecpm);
    void setVideoSoundEnable(boolean enable);
    void setAdInteractionListener(AdInteractionListener listener);
    View getFeedView(Context context);
}
