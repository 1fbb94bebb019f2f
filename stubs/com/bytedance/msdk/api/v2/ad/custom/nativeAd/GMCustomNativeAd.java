// Stand-in for GroMore (com.bytedance.msdk) GMCustomNativeAd: the creative of a custom native ad and its events.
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
    protected String title, description, actionText, iconUrl, imageUrl, source, packageName;
    protected List<String> imageList;
    protected int imageWidth, imageHeight, adImageMode, interactionType;
    protected double starRating;
    protected GMNativeAdAppInfo appInfo;
    protected Activity activity;

    public void setTitle(String title) { this.title = title; }
    public void setDescription(String description) { this.description = description; }
    public void setActionText(String actionText) { this.actionText = actionText; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setImageList(List<String> imageList) { this.imageList = imageList; }
    public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
    public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }
    public void setAdImageMode(int adImageMode) { this.adImageMode = adImageMode; }
    public int getAdImageMode() { return adImageMode; }
    public void setInteractionType(int interactionType) { this.interactionType = interactionType; }
    public void setSource(String source) { this.source = source; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setStarRating(double starRating) { this.starRating = starRating; }
    public void setNativeAdAppInfo(GMNativeAdAppInfo appInfo) { this.appInfo = appInfo; }
    public Activity getActivity() { return activity; }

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
