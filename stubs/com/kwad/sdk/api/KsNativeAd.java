// Stand-in for Kuaishou (com.kwad.sdk) KsNativeAd: a native ad (never delivered: native ads answer no fill).
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import java.util.List;

public interface KsNativeAd {
    interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);
        void onAdShow(KsNativeAd ad);
        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
        void onDownloadTipsDialogShow();
        void onDownloadTipsDialogDismiss();
    }

    interface VideoPlayListener {
        void onVideoPlayReady();
        void onVideoPlayStart();
        void onVideoPlayPause();
        void onVideoPlayResume();
        void onVideoPlayComplete();
        void onVideoPlayError(int what, int extra);
    }

    int getECPM();
    void setBidEcpm(double ecpm);
    void reportAdExposureFailed(int status, AdExposureFailedReason reason);
    int getMaterialType();
    int getInteractionType();
    String getAdDescription();
    String getActionDescription();
    String getAdSource();
    String getAppIconUrl();
    String getAppName();
    String getAppVersion();
    long getAppPackageSize();
    float getAppScore();
    String getCorporationName();
    String getPermissionInfo();
    String getPermissionInfoUrl();
    String getProductName();
    List<KsImage> getImageList();
    View getVideoView(Context context, KsAdVideoPlayConfig config);
    void setVideoPlayListener(VideoPlayListener listener);
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener);
    void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews, AdInteractionListener listener);
}
