// Stand-in for GroMore (com.bytedance.msdk) GMNativeAd: a native ad (never delivered: native ads answer no fill).
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import java.util.List;

public interface GMNativeAd {
    boolean isExpressAd();
    void setNativeAdListener(GMNativeExpressAdListener listener);
    void render();
    View getExpressView();
    String getTitle();
    String getDescription();
    String getActionText();
    String getIconUrl();
    String getImageUrl();
    String getSource();
    int getAdImageMode();
    int getInteractionType();
    View getAdLogoView();
    GMAdEcpmInfo getShowEcpm();
    void registerView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews, GMViewBinder binder);
    void resume();
    void onPause();
    void destroy();
}
