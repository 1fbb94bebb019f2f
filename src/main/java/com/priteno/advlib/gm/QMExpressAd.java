package com.priteno.advlib.gm;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.msdk.api.v2.ad.custom.nativeAd.GMCustomNativeAd;
import com.priteno.advlib.core.IMultiAdObject;

//返回模板广告对象

public class QMExpressAd extends GMCustomNativeAd {

    /**
     * Template-rendered native ad: the ad object draws itself into a LinearLayout created in
     * render.
     */
    private static final String TAG = QMExpressAd.class.getSimpleName();
    private final IMultiAdObject iMultiAdObject;
    private final Context mContext;

    private     LinearLayout viewGroup;

    public QMExpressAd(Context context, IMultiAdObject iMultiAdObject) {
        this.iMultiAdObject = iMultiAdObject;
        this.mContext = context;
        // Field mapping runs in the constructor, so title, images and modes are set before the ad
        // is handed over.
        GroMoreUtils.setInfo(this,iMultiAdObject);
        // Video callbacks are hooked only for material types 4 and 9; stop and ready events are
        // not forwarded.
        if (iMultiAdObject.getMaterialType() == 4 || iMultiAdObject.getMaterialType() == 9) {
            iMultiAdObject.setOnMediaStateListener(new IMultiAdObject.MediaStateListener() {
                @Override
                public void onVideoStop() {

                }

                @Override
                public void onVideoCompleted() {
                    callNativeVideoCompleted();//视频完成
                }

                @Override
                public void onVideoPause() {

                    callNativeVideoPause();//视频暂停
                }

                @Override
                public void onVideoReady() {

                }

                @Override
                public void onVideoResume() {
                    callNativeVideoResume();//视频继续
                }

                @Override
                public void onVideoStart() {
                    callNativeVideoStart();//视频开始
                }
            });
        }
    }

    @Override
    public View getExpressView() {
        // Stays null until render has run, so no view is returned before rendering.
        if (viewGroup != null)
            return viewGroup;
        return null;
    }

    @Override
    public boolean hasDislike() {
        return false;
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
    public void render() {


        // A missing ad or context makes render a no-op, and getExpressView keeps returning null.
        if (iMultiAdObject == null || mContext == null) {
            return;
        }
        // Each render replaces the layout with a new one and binds the ad into it again.
        viewGroup = new LinearLayout(mContext);

        iMultiAdObject.bindView(viewGroup, new IMultiAdObject.ADEventListener() {
            @Override
            public void onAdFailed(String message) {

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
        callNativeRenderSuccess(-1, -2);


    }




}
