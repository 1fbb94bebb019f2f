// Stand-in for Kuaishou (com.kwad.sdk) KsLoadManager: reward and splash ads load at once; feed and native ads answer no fill;
// tube pages serve the drama catalogue.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;
import com.kwad.sdk.api.tube.KSTubeParam;
import java.util.Collections;
import java.util.List;

public class KsLoadManager {
    public interface FeedAdListener {
        void onError(int code, String msg);
        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String msg);
        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);
        void onRewardVideoResult(List<KsRewardVideoAd> ads);
        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);
        void onRequestResult(int adNumber);
        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /**
     * Feed and native loads always answer no fill in this stub, where the SDK requests ads.
     */
    public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) { post(() -> listener.onError(40003, "no fill")); }

    public void loadNativeAd(KsScene scene, NativeAdListener listener) { post(() -> listener.onError(40003, "no fill")); }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        List<KsRewardVideoAd> ads = Collections.singletonList(new KsRewardVideoAd());
        post(() -> { listener.onRewardVideoResult(ads); listener.onRewardVideoAdLoad(ads); });
    }

    /**
     * Splash loads always succeed with one ad here, without any request.
     */
    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        post(() -> { listener.onRequestResult(1); listener.onSplashScreenAdLoad(new KsSplashScreenAd()); });
    }

    public KsTubePage loadTubePage(KsScene scene, KSTubeParam param) { return new KsTubePage(param); }
}
