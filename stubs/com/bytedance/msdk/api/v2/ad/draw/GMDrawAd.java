// Stand-in for GroMore (com.bytedance.msdk) GMDrawAd: a draw ad (never delivered: draw ads answer no fill).
package com.bytedance.msdk.api.v2.ad.draw;

import android.view.View;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMVideoListener;

public interface GMDrawAd {
    void setDrawAdListener(GMDrawExpressAdListener listener);
    void setVideoListener(GMVideoListener listener);
    void render();
    View getExpressView();
    GMAdEcpmInfo getBestEcpm();
    GMAdEcpmInfo getShowEcpm();
    void resume();
    void onPause();
    void destroy();
}
