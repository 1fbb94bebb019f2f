// Stand-in for the QM ad SDK (com.priteno.advlib.core) IMultiAdObject: a loaded interstitial or reward video; shown, it plays
// through unseen (reward: shown, completed, rewarded, closed; interstitial: exposed, closed).
package com.priteno.advlib.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class IMultiAdObject {
    public interface ADEventListener {
        void onADExposed();
        void onAdClick();
        void onAdFailed(String msg);
    }

    public interface MediaStateListener {
        void onVideoReady();
        void onVideoStart();
        void onVideoPause();
        void onVideoResume();
        void onVideoCompleted();
        void onVideoStop();
    }

    private final int adType;

    IMultiAdObject(int adType) { this.adType = adType; }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    /**
     * These getters return fixed values: zero eCPM, empty texts and image list, and a 0x0 media
     * size. A real ad object reports its own material.
     */
    public double getECPM() { return 0; }
    public String getTitle() { return ""; }
    public String getDesc() { return ""; }
    public String getAppName() { return ""; }
    public String getAppPackageName() { return ""; }
    public String getAppLogoUrl() { return ""; }
    public List<String> getImageUrls() { return new ArrayList<>(); }
    public int getInteractionType() { return 0; }
    public int getMaterialType() { return adType; }
    public Pair<Integer, Integer> getMediaSize() { return new Pair<>(0, 0); }
    public AppInformation getAppInformation() { return new AppInformation(); }

    /**
     * bindView and bindEvent render nothing and never call the listener, unlike the SDK.
     */
    public void bindView(ViewGroup container, ADEventListener listener) { }
    public void bindEvent(ViewGroup container, List<View> clickViews, ADEventListener listener) { }
    public void setOnMediaStateListener(MediaStateListener listener) { }

    public void showRewardVideo(Activity activity, AdRequestParam.ADRewardVideoListener listener) {
        post(() -> {
            Bundle bundle = new Bundle();
            listener.onAdShow(bundle);
            listener.onVideoComplete(bundle);
            listener.onReward(bundle);
            listener.onAdClose(bundle);
        });
    }

    public void showInteractionAd(Activity activity, AdRequestParam.ADInteractionListener listener) {
        post(() -> { listener.onADExposed(); listener.onAdClose(new Bundle()); });
    }
}
