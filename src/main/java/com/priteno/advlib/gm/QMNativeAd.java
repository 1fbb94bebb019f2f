package com.priteno.advlib.gm;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.v2.ad.custom.nativeAd.GMCustomNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMViewBinder;
import com.priteno.advlib.core.IMultiAdObject;

import java.util.List;

/**
 * Self-rendered native ad: the host lays out its own views, and this class only binds exposure and
 * click events to them.
 */
public class QMNativeAd extends GMCustomNativeAd {

    private static final String TAG = QMNativeAd.class.getSimpleName();


    private IMultiAdObject iMultiAdObject;

    public QMNativeAd(IMultiAdObject iMultiAdObject) {
        this.iMultiAdObject = iMultiAdObject;


        // Field mapping runs in the constructor, before the ad is handed over.
        GroMoreUtils.setInfo(this, iMultiAdObject);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void registerViewForInteraction(ViewGroup viewGroup, List<View> views, List<View> views1, GMViewBinder gmViewBinder) {


        // A null ad or container skips binding, so no show or click is ever reported for this ad.
        if (iMultiAdObject == null || viewGroup == null) {
            return;
        }

        iMultiAdObject.bindEvent(viewGroup, views, new IMultiAdObject.ADEventListener() {
            @Override
            public void onAdFailed(String s) {


            }

            @Override
            public void onADExposed() {

                callNativeAdShow();//展示
            }

            @Override
            public void onAdClick() {

                callNativeAdClick();//点击


            }
        });

    }

    @Override
    public int getDownloadStatus() {
        // Download status is always reported as -1, and the download control methods below do
        // nothing.
        return -1;
    }

    @Override
    public void cancelDownload() {

    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public void pauseAppDownload() {

    }

    @Override
    public void resumeAppDownload() {

    }
}
