/*
 * Wraps a loaded KsNativeAd as a GMCustomNativeAd for self-rendered native layouts. The
 * constructor copies the ad's text, app info, image URLs, rating and source into the base class.
 * It also maps the ad's material and interaction types to the base image mode and interaction
 * type. registerViewForInteraction moves the children of the host TTNativeAdView into a
 * NativeAdContainer and registers the click views with the ad. When the constructor set image mode
 * 5, it also places the ad's video view into the media view. Exposure, click and video events are
 * forwarded to the base class's call methods.
 */
package com.obbevel.mygold.ad.ks;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.format.TTMediaView;
import com.bytedance.msdk.api.format.TTNativeAdView;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.nativeAd.GMCustomNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdAppInfo;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMViewBinder;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotGDTOption;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import app.ad.ThreadUtils;

import java.util.LinkedList;
import java.util.List;

public class KsNativeAdRender extends GMCustomNativeAd {

    private static final String TAG = "GdtAdapter_DEMO_" + KsNativeAdRender.class.getSimpleName();
    private KsNativeAd nativeAd;
    private Context mContext;
    private GMAdSlotNative mGMAdSlotNative;

    /**
     * Marks children moved into the NativeAdContainer so that a later registerViewForInteraction
     * call can tell them apart from views added since.
     */
    private String VIEW_TAG = "view_tag";

    public KsNativeAdRender(Context context, KsNativeAd nativeAd, GMAdSlotNative gmAdSlotNative) {
        mContext = context;
        this.nativeAd = nativeAd;
        mGMAdSlotNative = gmAdSlotNative;

        // App metadata is copied field by field; the permission info text is stored as the privacy
        // agreement.
        GMNativeAdAppInfo appInfo = new GMNativeAdAppInfo();
        appInfo.setAppName(nativeAd.getAppName());
        appInfo.setAuthorName(nativeAd.getCorporationName());
        appInfo.setPackageSizeBytes(nativeAd.getAppPackageSize());
        appInfo.setPermissionsUrl(nativeAd.getPermissionInfoUrl());
        appInfo.setPrivacyAgreement(nativeAd.getPermissionInfo());
        appInfo.setVersionName(nativeAd.getAppVersion());

        setNativeAdAppInfo(appInfo);

        // Interaction type 1 takes the title from the app name and, at the end of the constructor,
        // sets base interaction type 4; any other value uses the product name and type 3.
        if (nativeAd.getInteractionType() == 1) {
            setTitle(nativeAd.getAppName());
        } else {
            setTitle(nativeAd.getProductName());
        }

        setDescription(this.nativeAd.getAdDescription());
        setActionText(this.nativeAd.getActionDescription());
        setIconUrl(this.nativeAd.getAppIconUrl());

        List<String> list = new LinkedList<>();
        List<KsImage> imageList = this.nativeAd.getImageList();
        // A null image list leaves an empty list, so setImageList never receives null.
        if (imageList != null) {
            for (KsImage ksImage : imageList) {
                list.add(ksImage.getImageUrl());
            }
        }
        setImageList(list);
        setStarRating(this.nativeAd.getAppScore());
        setSource(this.nativeAd.getAdSource());
        // Material types map to image modes 1 to 5, 2 to 3 and 3 to 4; any other value leaves the
        // image mode untouched. Mode 5 is the value registerViewForInteraction checks before
        // attaching the video view.
        if (this.nativeAd.getMaterialType() == 1) {
            setAdImageMode(5);
        } else if (this.nativeAd.getMaterialType() == 2) {
            // For material type 2 only the first image supplies the main image URL and size; an
            // empty list still sets mode 3, just without a main image.
            if (imageList != null && !imageList.isEmpty()) {
                setImageUrl(imageList.get(0).getImageUrl());
                setImageWidth(imageList.get(0).getWidth());
                setImageHeight(imageList.get(0).getHeight());
            }
            setAdImageMode(3);
        } else if (this.nativeAd.getMaterialType() == 3) {
            setAdImageMode(4);
        }

        if (this.nativeAd.getInteractionType() == 1) {
            setInteractionType(4);
        } else {
            setInteractionType(3);
        }
    }

    /**
     * Copies the slot's GDT option fields into a VideoOption; a null option yields the builder's
     * defaults.
     */
    public VideoOption getGMVideoOption(GMAdSlotGDTOption gdtOption) {
        VideoOption.Builder builder = new VideoOption.Builder();
        if (gdtOption != null) {
            builder.setAutoPlayPolicy(gdtOption.getGDTAutoPlayPolicy());
            builder.setAutoPlayMuted(gdtOption.isGDTAutoPlayMuted());
            builder.setDetailPageMuted(gdtOption.isGDTDetailPageMuted());
            builder.setEnableDetailPage(gdtOption.isGDTEnableDetailPage());
            builder.setEnableUserControl(gdtOption.isGDTEnableUserControl());
        }
        return builder.build();
    }

    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {
        // Ready whenever an ad was passed to the constructor; nothing in this class clears it.
        if (nativeAd != null) {
            return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
        }
        return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickView, List<View> creativeView, GMViewBinder gmViewBinder) {
        ThreadUtils.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Registration is skipped without an ad or container, and likewise for
                        // containers that are not a TTNativeAdView.
                        if (nativeAd == null || container == null) {
                            return;
                        }
                        if (container instanceof TTNativeAdView) {
                            // The bid eCPM is set from the ad's own eCPM each time views are
                            // registered.
                            nativeAd.setBidEcpm(nativeAd.getECPM());
                            // 将子视图包裹进 NativeAdContainer，已包裹时移除未打标记的视图
                            TTNativeAdView ttNativeAdView = (TTNativeAdView) container;
                            NativeAdContainer nativeAdContainer;
                            // A NativeAdContainer as the first child means an earlier call already
                            // wrapped the layout, so it is reused rather than nested.
                            if (ttNativeAdView.getChildAt(0) instanceof NativeAdContainer) {
                                nativeAdContainer = (NativeAdContainer) ttNativeAdView.getChildAt(0);
                                int i = 0;
                                // Untagged children are removed without advancing i, because
                                // removal shifts the next child into slot i. For example, children
                                // [A tagged, X, B tagged] keep A at i=0, remove X at i=1, then
                                // keep B, now at i=1, leaving [A, B]. Null children are stepped
                                // over.
                                while (i < nativeAdContainer.getChildCount()) {
                                    View view = nativeAdContainer.getChildAt(i);
                                    if (view != null) {
                                        Object tag = view.getTag();
                                        if (tag == null || !(tag instanceof String) || !((String) tag).equals(VIEW_TAG)) {
                                            nativeAdContainer.removeView(view);
                                            continue;
                                        }
                                    }
                                    i++;
                                }
                            } else {
                                nativeAdContainer = new NativeAdContainer(mContext);
                                int childCount = ttNativeAdView.getChildCount();
                                // Each pass moves the host's current first child to the end of the
                                // new container, so the original order is kept; childCount is
                                // re-read because each removal shrinks the host.
                                while (childCount > 0) {
                                    View childAt = ttNativeAdView.getChildAt(0);
                                    childAt.setTag(VIEW_TAG);
                                    int index = nativeAdContainer.getChildCount();
                                    // The child must leave its old parent before addView, which
                                    // throws for a view that still has one; removeViewInLayout
                                    // detaches it without requesting a layout.
                                    ttNativeAdView.removeViewInLayout(childAt);
                                    nativeAdContainer.addView(childAt, index, childAt.getLayoutParams());
                                    childCount = ttNativeAdView.getChildCount();
                                }
                                // After the loop the host is empty, and the wrapper becomes its
                                // only child, filling it.
                                ttNativeAdView.removeAllViews();
                                ttNativeAdView.addView(nativeAdContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            }

                            // Creative views are registered as ordinary click views alongside
                            // clickView; either list may be null.
                            List<View> clickViewList = new LinkedList<>();
                            if (clickView != null) {
                                clickViewList.addAll(clickView);
                            }
                            if (creativeView != null) {
                                clickViewList.addAll(creativeView);
                            }

                            KsNativeAd.AdInteractionListener mListener = new KsNativeAd.AdInteractionListener() {
                                @Override
                                public void onAdShow(KsNativeAd ksNativeAd) {
                                    Log.d(TAG, "onADExposed");

                                    callNativeAdShow();
                                }

                                @Override
                                public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                                    Log.d(TAG, "onVideoClicked");

                                    callNativeAdClick();
                                }

                                @Override
                                public void onDownloadTipsDialogShow() {

                                }

                                @Override
                                public void onDownloadTipsDialogDismiss() {

                                }

                                @Override
                                public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                                    return false;
                                }
                            };

                            // The overload taking an Activity is used whenever the base class can
                            // supply one.
                            if (getActivity() != null) {
                                nativeAd.registerViewForInteraction(getActivity(), nativeAdContainer, clickViewList, mListener);
                            } else {
                                nativeAd.registerViewForInteraction(nativeAdContainer, clickViewList, mListener);
                            }

                            // The media view is looked up by the binder's mediaViewId inside the
                            // host view; if no such view exists, the video steps are skipped.
                            FrameLayout mediaView = (TTMediaView) ttNativeAdView.findViewById(gmViewBinder.mediaViewId);

                            if (mediaView != null) {
                                if (getAdImageMode() == 5) {
                                    // Clearing earlier content means repeated registration leaves
                                    // only one video view.
                                    mediaView.removeAllViews();

                                    // A fresh play config is built for each registration, and the
                                    // resulting video view fills the media view.
                                    KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                                            .dataFlowAutoStart(true)
                                            .videoAutoPlayType(1).build();

                                    mediaView.addView(nativeAd.getVideoView(mContext, videoPlayConfig), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                                    nativeAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                                        @Override
                                        public void onVideoPlayStart() {
                                            Log.d(TAG, "onVideoStart");

                                            callNativeVideoStart();
                                        }

                                        @Override
                                        public void onVideoPlayPause() {
                                            Log.d(TAG, "onVideoPause");

                                            callNativeVideoPause();
                                        }

                                        @Override
                                        public void onVideoPlayResume() {
                                            Log.d(TAG, "onVideoResume");

                                            callNativeVideoResume();
                                        }

                                        @Override
                                        public void onVideoPlayComplete() {
                                            Log.d(TAG, "onVideoCompleted");

                                            callNativeVideoCompleted();
                                        }

                                        @Override
                                        public void onVideoPlayReady() {

                                        }

                                        @Override
                                        public void onVideoPlayError(int i, int i1) {
                                            Log.i(TAG, "onVideoError errorCode = " + i + " errorMessage = " + i1);

                                            // The SDK reports two integers: the first becomes the
                                            // error code and the second is turned into the message
                                            // string, e.g. (3, 7) gives code 3 and message "7".
                                            callNativeVideoError(new GMCustomAdError(i, i1 + ""));
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
        );
    }
}
