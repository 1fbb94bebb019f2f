// Stand-in for GroMore (com.bytedance.msdk) GMDrawAdLoadCallback.
package com.bytedance.msdk.api.v2.ad.draw;

import com.bytedance.msdk.api.AdError;
import java.util.List;

public interface GMDrawAdLoadCallback {
    void onAdLoadSuccess(List<GMDrawAd> ads);
    void onAdLoadFail(AdError error);
}
