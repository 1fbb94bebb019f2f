// Stand-in for GroMore (com.bytedance.msdk) GMCustomNativeAd: a custom native ad (never rendered: native ads answer no fill).
package com.bytedance.msdk.api.v2.ad.custom.nativeAd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdAppInfo;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMViewBinder;
import java.util.List;

public abstract class GMCustomNativeAd extends GMCustomBaseNativeAd {
    private int adImageMode;

    /**
     * These setters, all but setAdImageMode, store nothing here, while GroMore keeps the values to
     * build the native ad the app reads.
     */
    public void setTitle(String title) { }
    public void setDescription(String description) { }
    public void setActionText(String actionText) { }
    public void setIconUrl(String iconUrl) { }
    public void setImageUrl(String imageUrl) { }
    public void setImageList(List<String> imageList) { }
    public void setImageWidth(int imageWidth) { }
    public void setImageHeight(int imageHeight) { }
    public void setAdImageMode(int adImageMode) { this.adImageMode = adImageMode; }
    public int getAdImageMode() { return adImageMode; }
    public void setInteractionType(int interactionType) { }
    public void setSource(String source) { }
    public void setPackageName(String packageName) { }
    public void setStarRating(double starRating) { }
    public void setNativeAdAppInfo(GMNativeAdAppInfo appInfo) { }
    public Activity getActivity() { return null; }

    public void render() { }
    public View getExpressView() { return null; }
    public boolean hasDislike() { return false; }
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, GMViewBinder binder) { }
    public GMAdConstant.AdIsReadyStatus isReadyStatus() { return GMAdConstant.AdIsReadyStatus.AD_IS_READY; }
    public String getVideoUrl() { return null; }
    public int getDownloadStatus() { return 0; }
    public void pauseAppDownload() { }
    public void resumeAppDownload() { }
    public void cancelDownload() { }
    public void onPause() { }
    public void onResume() { }
    public void onDestroy() { }

    /**
     * These callbacks are empty here, while in GroMore they relay show, click, render and video
     * events to the app's listeners.
     */
    public void callNativeAdShow() { }
    public void callNativeAdClick() { }
    public void callNativeDislikeShow() { }
    public void callNativeRenderSuccess(float width, float height) { }
    public void callNativeVideoStart() { }
    public void callNativeVideoPause() { }
    public void callNativeVideoResume() { }
    public void callNativeVideoCompleted() { }
    public void callNativeVideoError(GMCustomAdError error) { }
}
