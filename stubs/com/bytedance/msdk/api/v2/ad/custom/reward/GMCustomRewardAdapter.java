// Stand-in for GroMore (com.bytedance.msdk) GMCustomRewardAdapter: base class of a custom reward video adapter.
package com.bytedance.msdk.api.v2.ad.custom.reward;

import android.app.Activity;
import android.content.Context;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomBaseAdapter;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

public abstract class GMCustomRewardAdapter extends GMCustomBaseAdapter {
    public abstract void load(Context context, GMAdSlotRewardVideo slot, GMCustomServiceConfig config);
    public abstract void showAd(Activity activity);
    public GMAdConstant.AdIsReadyStatus isReadyStatus() { return loaded ? GMAdConstant.AdIsReadyStatus.AD_IS_READY : GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY; }
    /**
     * These callbacks are empty here, while in GroMore they relay cache, show, click, completion,
     * reward, skip, error and close events to the app.
     */
    public void callAdVideoCache() { }
    public void callRewardedAdShow() { }
    public void callRewardClick() { }
    public void callRewardVideoComplete() { }
    public void callRewardVerify(RewardItem item) { }
    public void callRewardSkippedVideo() { }
    public void callRewardVideoError() { }
    public void callRewardedAdClosed() { }
}
