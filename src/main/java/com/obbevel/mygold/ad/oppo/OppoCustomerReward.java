/*
 * Adapts the ad network's rewarded video ad to the mediation SDK's custom reward adapter. load
 * builds the RewardVideoAd in a ThreadUtils.execute task with a listener that turns the network's
 * load, click, play and reward events into the adapter's call* callbacks, then loads it with
 * default RewardVideoAdParams. onAdSuccess sets isReady, which isReadyStatus pairs with a non-null
 * rewardVideoAd; showAd also checks the ad's own isReady before showing. receiveBidResult and
 * onDestroy act on the same rewardVideoAd and do nothing while it is null.
 */
package com.obbevel.mygold.ad.oppo;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.api.v2.ad.custom.GMCustomAdError;
import com.bytedance.msdk.api.v2.ad.custom.bean.GMCustomServiceConfig;
import com.bytedance.msdk.api.v2.ad.custom.reward.GMCustomRewardAdapter;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.obbevel.mygold.utils.Reporter;

import app.ad.ReferenceCallback;
import app.ad.ThreadUtils;

import java.util.Map;
import com.google.common.collect.ImmutableMap;

@Keep
public class OppoCustomerReward extends GMCustomRewardAdapter {
    /**
     * Replaced on every load and set to null by onDestroy.
     */
    private RewardVideoAd rewardVideoAd;
    /**
     * True only after onAdSuccess for the current load; load resets it to false.
     */
    private boolean isReady = false;
    /**
     * Stored for receiveBidResult, which reads its "ref" param when the price is 0.
     */
    private GMAdSlotRewardVideo adSlot;

    /**
     * Bidding type 1 makes onAdSuccess pass the ad's eCPM to callLoadSuccess; other types report
     * success without a price.
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public GMAdConstant.AdIsReadyStatus isReadyStatus() {
        if (rewardVideoAd != null && isReady) {
            return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
        }
        return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void load(final Context context, final GMAdSlotRewardVideo adSlot, final GMCustomServiceConfig gmCustomServiceConfig) {
        this.adSlot = adSlot;
        isReady = false;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {

                // Any Context is passed straight to the ad, with no Activity check, and the
                // listener is supplied to the constructor rather than set afterwards.
                rewardVideoAd = new RewardVideoAd(context, gmCustomServiceConfig.getADNNetworkSlotId(), new IRewardVideoAdListener() {
                    @Override
                    public void onAdClick(long l) {
                        callRewardClick();
                    }

                    @Override
                    public void onAdFailed(int i, String s) {
                        callLoadFail(new GMCustomAdError(i, s));
                    }

                    @Override
                    public void onAdFailed(String s) {
                        // The message-only failure carries no code and is reported with 0.
                        callLoadFail(new GMCustomAdError(0, s));
                    }

                    @Override
                    public void onAdSuccess() {
                        isReady = true;
                        if (isBidding()) {
                            // A negative eCPM is clamped to 0, so -2.0 is reported as 0.0.
                            double ecpm = rewardVideoAd.getECPM();
                            if (ecpm < 0) {
                                ecpm = 0;
                            }
                            callLoadSuccess(ecpm);
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onLandingPageClose() {
                        // Closing the landing page and closing the video both map to
                        // callRewardedAdClosed.
                        callRewardedAdClosed();
                    }

                    @Override
                    public void onLandingPageOpen() {

                    }

                    @Override
                    public void onReward(Object... objects) {
                        // The reward is built from the slot passed to load, which this parameter
                        // shadows, not from the network's event arguments. Amount and name come
                        // from that slot, or 0 and an empty name if it was null. Custom data is
                        // null, and rewardVerify always returns true.
                        callRewardVerify(new RewardItem() {
                            @Override
                            public float getAmount() {
                                if (adSlot !=null) {
                                    return adSlot.getRewardAmount();
                                } else {
                                    return 0f;
                                }
                            }

                            @Override
                            public String getRewardName() {
                                if (adSlot !=null) {
                                    return adSlot.getRewardName();
                                } else {
                                    return "";
                                }
                            }

                            @Override
                            public Map<String, Object> getCustomData() {
                                return null;
                            }

                            @Override
                            public boolean rewardVerify() {
                                return true;
                            }
                        });
                    }

                    @Override
                    public void onVideoPlayClose(long l) {
                        callRewardedAdClosed();
                    }

                    @Override
                    public void onVideoPlayComplete() {
                        callRewardVideoComplete();
                    }

                    @Override
                    public void onVideoPlayError(String s) {
                        callRewardVideoError();
                    }

                    @Override
                    public void onVideoPlayStart() {
                        callRewardedAdShow();
                    }
                });
                // Loading starts only after the listener is attached, with default-built params.
                RewardVideoAdParams rewardvideoParams = new RewardVideoAdParams.Builder()
                        .build();
                rewardVideoAd.loadAd(rewardvideoParams);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destruction goes through ThreadUtils.runOnMainThread. The null check and reset make a
        // second call a no-op.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd != null) {
                    rewardVideoAd.destroyAd();
                    rewardVideoAd = null;
                }
            }
        });
    }

    @Override
    public void receiveBidResult(final boolean win, double winEcpm, final int loseReason, final Map<String, Object> extra) {
        // Negative prices are clamped to 0 and the cast truncates, so 88.7 becomes 88; super
        // receives the clamped double.
        if (winEcpm < 0) {
            winEcpm = 0;
        }
        final int price = (int) winEcpm;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd != null) {
                    if (win) {
                        Reporter.report(getClass().getSimpleName(),"",0,0,"","sendWinNotification",
                                ImmutableMap.of("win", win+"",
                                        "price",price+"",
                                        "reason",loseReason+""));
                        rewardVideoAd.notifyRankWin(price);
                    } else {
                        int reason;
                        // Mediation loss reasons map as 1 to 1, 2 to 3 and anything else to 4.
                        switch (loseReason) {
                            case 1:
                                reason = 1;
                                break;
                            case 2:
                                reason = 3;
                                break;
                            default:
                                reason = 4;
                                break;
                        }

                        int refPrice = price;
                        // When the price is 0, a ReferenceCallback under "ref" in the slot params
                        // supplies the reference price if its dispatch() is positive. For example,
                        // dispatch() returning 200 sends 200 to notifyRankLoss, while the report
                        // still logs price 0.
                        if(price == 0 && adSlot != null && adSlot.getParams() != null){
                            ReferenceCallback ref = (ReferenceCallback) adSlot.getParams().get("ref");
                            if(ref != null && ref.dispatch() > 0) {
                                refPrice = ref.dispatch();
                            }
                        }

                        Reporter.report(getClass().getSimpleName(),"",0,0,"","sendLossNotification",
                                ImmutableMap.of("win", win+"",
                                        "price",price+"",
                                        "reason",loseReason+""));

                        rewardVideoAd.notifyRankLoss(reason, "other", refPrice);
                    }
                }
            }
        });
        super.receiveBidResult(win, winEcpm, loseReason, extra);
    }

    @Override
    public void showAd(final Activity activity) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // showAd does nothing until the network reports the ad ready, even if load has
                // been called.
                if (rewardVideoAd != null && rewardVideoAd.isReady()) {
                    rewardVideoAd.showAd();
                }
            }
        });

    }

}
