// Stand-in for Pangle (com.bytedance.sdk.openadsdk) TTFeedAd: a feed ad (never delivered: feed ads answer no fill).
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import java.util.List;

public interface TTFeedAd extends TTNativeAd {
    interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);
        void onVideoError(int errorCode, int extraCode);
        void onVideoAdStartPlay(TTFeedAd ad);
        void onVideoAdPaused(TTFeedAd ad);
        void onVideoAdContinuePlay(TTFeedAd ad);
        void onProgressUpdate(long current, long duration);
        void onVideoAdComplete(TTFeedAd ad);
    }

    void setVideoAdListener(VideoAdListener listener);
    double getVideoDuration();
    CharSequence getTitle();
    CharSequence getDescription();
    CharSequence getButtonText();
    CharSequence getSource();
    Bitmap getAdLogo();
    View getAdView();
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);
    void destroy();
}
