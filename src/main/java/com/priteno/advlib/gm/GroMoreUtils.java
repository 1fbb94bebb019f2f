package com.priteno.advlib.gm;

import android.util.Pair;

import com.bytedance.msdk.api.v2.ad.custom.nativeAd.GMCustomNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdAppInfo;
import com.priteno.advlib.core.AppInformation;
import com.priteno.advlib.core.IMultiAdObject;

/**
 * Copies a loaded ad's fields onto a GroMore custom native ad, so template and self-rendered ads
 * share one mapping.
 */
public class GroMoreUtils {


    public static void  setInfo(GMCustomNativeAd gmCustomNativeAd, IMultiAdObject iMultiAdObject){
        AppInformation appInformation = iMultiAdObject.getAppInformation();

        GMNativeAdAppInfo gmNativeAdAppInfo = new GMNativeAdAppInfo();

        // Without app information the app info object is still attached, but with none of these
        // fields set.
        if(appInformation!=null) {
            gmNativeAdAppInfo.setAppName(iMultiAdObject.getAppName());
            gmNativeAdAppInfo.setAuthorName(appInformation.getDevelopers());
            gmNativeAdAppInfo.setPermissionsUrl(appInformation.getPermissionProtocolUrl());
            gmNativeAdAppInfo.setPrivacyAgreement(appInformation.getPrivacyProtocolUrl());
            gmNativeAdAppInfo.setVersionName(appInformation.getAppVersion());
        }
        gmCustomNativeAd.setPackageName(iMultiAdObject.getAppPackageName());
        gmCustomNativeAd.setNativeAdAppInfo(gmNativeAdAppInfo); // 应用信息
        gmCustomNativeAd.setTitle(iMultiAdObject.getTitle()); //素材标题
        gmCustomNativeAd.setDescription(iMultiAdObject.getDesc()); //素材描述
        gmCustomNativeAd.setIconUrl(iMultiAdObject.getAppLogoUrl());//app icon
        // Only the first image becomes the cover; a null or empty list leaves it unset, while
        // setImageList below still gets that list as is.
        if(iMultiAdObject.getImageUrls()!=null && iMultiAdObject.getImageUrls().size()>0) {
            gmCustomNativeAd.setImageUrl(iMultiAdObject.getImageUrls().get(0)); //封面图

        }


       Pair<Integer,Integer> size = iMultiAdObject.getMediaSize();

       // A null media size leaves width and height unset.
       if(size!=null)
       {
           gmCustomNativeAd.setImageWidth(size.first);
           gmCustomNativeAd.setImageHeight(size.second);
       }

       gmCustomNativeAd.setImageList(iMultiAdObject.getImageUrls());//展示素材

        gmCustomNativeAd.setSource("海量");

       // 根据素材类型设置展示模式
       if(iMultiAdObject.getMaterialType() == 9)
       {
           // Each material type maps to one fixed image mode; types other than 9, 4, 2 and 1 set
           // no mode at all.
           gmCustomNativeAd.setAdImageMode(15);
       }else if(iMultiAdObject.getMaterialType() == 4)
       {
           gmCustomNativeAd.setAdImageMode(5);
       }else if(iMultiAdObject.getMaterialType() == 2)
       {
           gmCustomNativeAd.setAdImageMode(3);
       }else if(iMultiAdObject.getMaterialType() == 1)
       {
           gmCustomNativeAd.setAdImageMode(2);
       }

       //设置交互类型
        if(iMultiAdObject.getInteractionType()==2)
        {
            // Interaction type 2 maps to 4 and 1 maps to 3; any other value is reported as -1.
            gmCustomNativeAd.setInteractionType(4);
        }else if(iMultiAdObject.getInteractionType()==1)
        {
            gmCustomNativeAd.setInteractionType(3);

        }
        else{
            gmCustomNativeAd.setInteractionType(-1);
        }
    }
}
