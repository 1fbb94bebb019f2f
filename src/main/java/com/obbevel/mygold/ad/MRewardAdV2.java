/*
 * Drives one rewarded video from the mediation SDK's GMRewardAd through the BaseRewardAd
 * lifecycle. showAd builds the GMRewardAd on its first call and attaches a listener. It shows the
 * ad at once if it is ready, otherwise it loads it and shows it from the load callback when
 * showAfterLoad is set; hasShown keeps showRewardAd to a single call. Listener callbacks log each
 * stage with eCPM and play time, and set rewarded on reward verification or video completion. On
 * close, reportClosed turns rewarded into completeAd and anything else into cancelAd; the static
 * weak instance lets releaseInstance close the on-screen ad from outside.
 */
package com.obbevel.mygold.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.service.AppServer;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import app.ad.EcpmInfoJson;
import app.ad.EcpmLoadRank;
import app.net.RewardHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MRewardAdV2 extends BaseRewardAd {

    /**
     * Created lazily by the first showAd and set back to null by destroy.
     */
    public GMRewardAd rewardAd;
    public String adCode;
    public Map<String, String> extras;
    public boolean hasShown;
    /**
     * Holds the flag from the latest show request; the load callback reads this field rather than
     * the parameter it captured.
     */
    public boolean showAfterLoad = false;
    /**
     * Set when playback starts and still 0 before that, so clock values reported before a show
     * equal the raw elapsedRealtime.
     */
    public long showStartTime;
    /**
     * Set by onRewardVerify or onVideoComplete; reportClosed uses it to pick completion over
     * cancellation.
     */
    public boolean rewarded = false;
    /**
     * Makes reportClosed run once, whether it is reached from the SDK close callback or from
     * releaseInstance.
     */
    public boolean closeReported = false;

    /**
     * Returns a fresh empty map when extras is null, so callers can putAll the result without a
     * null check.
     */
    public Map<String, String> getExtras() {
        if (extras == null) {
            return new HashMap<>();
        }
        return extras;
    }

    // Ad currently on screen, so that it can be closed from outside
    public static WeakReference<MRewardAdV2> instance;
    public MRewardAdV2(String adCode) {
        this.adCode = adCode;
    }

    /**
     * After this, a later SDK close still reaches reportClosed, but closeReported turns it into a
     * no-op.
     */
    public static void releaseInstance() {
        if (instance == null) {
            return;
        }
        MRewardAdV2 it = instance.get();
        if (it != null) {
            it.reportClosed();
        }
        instance = null;
    }


    /**
     * Does nothing when rewardAd is null, that is before showAd or after destroy.
     */
    public final void reportClosed() {
        if (rewardAd != null) {
            if (closeReported) {
                return;
            }
            closeReported = true;
            Map<String, String> i = new HashMap<>();
            i.put("info", EcpmInfoJson.buildEcpmJson(rewardAd.getShowEcpm(), "RewardedVideo", adCode));
            i.put("clock", Long.toString(SystemClock.elapsedRealtime() - showStartTime));
            i.putAll(RewardHelper.getAdInfo());
            reportEvent("show", "onRewardedVideoAdClosed", i);
            // Both branches end in the base class's finished guard, so only the first outcome
            // reaches the listener.
            if (rewarded) {
                completeAd(EcpmInfoJson.buildEcpmJson(rewardAd.getShowEcpm(), "RewardedVideo", adCode));
            } else {
                cancelAd();
            }
        }
    }

    @Override
    public String getPlacement() {
        // Before showAd has created the ad, a null eCPM is passed to the JSON builder.
        return EcpmInfoJson.buildEcpmJson(rewardAd != null ? rewardAd.getBestEcpm() : null, "RewardedVideo", adCode);
    }

    @Override
    public void destroy() {
        if (rewardAd != null) {
            rewardAd.destroy();
        }
        // Once this runs, the next showAd builds and loads a new GMRewardAd.
        this.rewardAd = null;
    }

    @Override
    public void showAd(@NonNull Activity activity, boolean showAfterLoad) {
        // When the mediation config has not loaded, the ad is cancelled at once instead of waiting
        // for it.
        if (!GMMediationAdSdk.configLoadSuccess()) {
            reportEvent("show", "waitingConfigLoadSuccess", null);
            cancelAd();
            return;
        }

        boolean allowShow = true;
        // isExpired means finished, so an instance that has already completed or been cancelled
        // never shows again.
        if (isExpired()) {
            allowShow = false;
        }
        if (Strings.isNullOrEmpty(adCode)) {
            allowShow = false;
        }

        if (!allowShow) {
            cancelAd();
            return;
        }

        this.showAfterLoad = showAfterLoad;
        // For an existing ad that is not ready yet, this returns and relies on the pending load
        // callback, which reads the showAfterLoad value stored just above.
        if (rewardAd != null) {
            if (rewardAd.isReady()) {
                if (showAfterLoad && !hasShown) {
                    hasShown = true;
                    rewardAd.showRewardAd(activity);
                }
            }
            return;
        }
        rewardAd = new GMRewardAd(activity, adCode);
        // A final local for the listener, so callbacks keep using this ad even after destroy nulls
        // the field.
        final GMRewardAd ad = rewardAd;
        GMRewardedAdListener rewardedAdListener = new GMRewardedAdListener() {
            @Override
            public void onRewardVerify(@NonNull RewardItem rewardItem) {
                Map<String, String> params = new HashMap<>();
                params.put("info", EcpmInfoJson.buildEcpmJson(ad.getShowEcpm(), "RewardedVideo", adCode));
                params.put("name", rewardItem.getRewardName());
                params.put("amount", "" + rewardItem.getAmount());
                params.put("clock", Long.toString(SystemClock.elapsedRealtime() - showStartTime));
                params.putAll(RewardHelper.getAdInfo());
                reportEvent("show", "onRewardVerify", params);

                // Recording and uploading happen on the first reward signal only, because
                // onVideoComplete repeats the same step.
                if (!rewarded) {
                    RewardHelper.recordAdShown(EcpmInfoJson.buildEcpmJson(ad.getShowEcpm(), "RewardedVideo", adCode));
                    RewardHelper.uploadAdRecords(activity);
                }
                rewarded = true;
                // Changes the floating tips text only if the current activity contains that label.
                Activity current = Application.get().getCurrentActivity();
                if (current != null) {
                    TextView tipsLabel = current.findViewById(R.id.force_close_ad_float_tips);
                    if(tipsLabel != null) {
                        tipsLabel.setText(Html.fromHtml("感谢观看，<font color='#FFD400'>奖励已发放</font>"));
                    }
                }
            }

            @Override
            public void onRewardedAdShow() {
                showStartTime = SystemClock.elapsedRealtime();
                Map<String, String> params = new HashMap<>();
                params.put("info", EcpmInfoJson.buildEcpmJson(ad.getShowEcpm(), "RewardedVideo", adCode));
                params.putAll(RewardHelper.getAdInfo());
                reportEvent("show", "onRewardedVideoAdPlayStart", params);
                // Publishes this ad for releaseInstance while it is on screen; onRewardedAdClosed
                // clears it again.
                instance = new WeakReference<>(MRewardAdV2.this);
                // markShown cancels the show timeout, so the 30-second cancel no longer applies
                // once playback has started.
                markShown();
            }

            @Override
            public void onRewardedAdShowFail(@NonNull AdError showErr) {
                Map<String, String> params = new HashMap<>();
                params.put("msg", showErr == null ? "" : showErr.toString());
                params.put("clock", Long.toString(SystemClock.elapsedRealtime() - showStartTime));
                params.putAll(getExtras());
                reportEvent("show", "onRewardedVideoAdPlayFailed", params);
                cancelAd();
            }

            @Override
            public void onRewardClick() {
                Map<String, String> params = new HashMap<>();
                params.put("info", EcpmInfoJson.buildEcpmJson(ad.getShowEcpm(), "RewardedVideo", adCode));
                params.put("clock", Long.toString(SystemClock.elapsedRealtime() - showStartTime));
                params.putAll(RewardHelper.getAdInfo());
                reportEvent("show", "onRewardedVideoAdPlayClicked", params);

                reportClick();

                // Every click also triggers the application's install-permission request.
                Application.requireInstallPermission();
            }

            @Override
            public void onVideoError() {
                Map<String, String> params = new HashMap<>();
                params.put("info", EcpmInfoJson.buildEcpmJson(ad.getShowEcpm(), "RewardedVideo", adCode));
                params.put("clock", Long.toString(SystemClock.elapsedRealtime() - showStartTime));
                params.putAll(RewardHelper.getAdInfo());
                reportEvent("show", "onVideoError", params);
                cancelAd();
            }

            @Override
            public void onRewardedAdClosed() {
                // The reference is cleared before reportClosed, so the released ad cannot be
                // closed again through releaseInstance.
                instance = null;
                reportClosed();
            }

            @Override
            public void onVideoComplete() {
                Map<String, String> params = new HashMap<>();
                params.put("info", EcpmInfoJson.buildEcpmJson(ad.getShowEcpm(), "RewardedVideo", adCode));
                params.put("clock", Long.toString(SystemClock.elapsedRealtime() - showStartTime));
                reportEvent("show", "onRewardedVideoAdPlayEnd", params);

                if (!rewarded) {
                    RewardHelper.recordAdShown(EcpmInfoJson.buildEcpmJson(ad.getShowEcpm(), "RewardedVideo", adCode));
                    RewardHelper.uploadAdRecords(activity);
                }
                rewarded = true;
                Activity current = Application.get().getCurrentActivity();
                if (current != null) {
                    TextView tipsLabel = current.findViewById(R.id.force_close_ad_float_tips);
                    if(tipsLabel != null) {
                        tipsLabel.setText(Html.fromHtml("视频已播放完毕，<font color='#FFD400'>关闭后领奖</font>"));
                    }
                }
            }

            @Override
            public void onSkippedVideo() {
                Map<String, String> params = new HashMap<>();
                params.put("info", EcpmInfoJson.buildEcpmJson(ad.getShowEcpm(), "RewardedVideo", adCode));
                params.put("clock", Long.toString(SystemClock.elapsedRealtime() - showStartTime));
                reportEvent("show", "onSkippedVideo", params);
            }
        };

        rewardAd.setRewardAdListener(rewardedAdListener);
        if (rewardAd.isReady()) {
            if (showAfterLoad && !hasShown) {
                hasShown = true;
                rewardAd.showRewardAd(activity);
            }
        } else {
            // The slot asks for unmuted, full-volume, portrait playback tied to the app user id,
            // and attaches an EcpmLoadRank wrapping this ad under the key ref.
            GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                    .setMuted(false)
                    .setVolume(1.0f)
                    .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                    .setUserID(AppServer.getUid())
                    .setUseSurfaceView(false)
                    .setBidNotify(true)
                    .setExtraObject("ref", new EcpmLoadRank(rewardAd))
                    .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .build();

            rewardAd.loadAd(adSlot, new GMRewardedAdLoadCallback() {

                @Override
                public void onRewardVideoAdLoad() {
                    // Marks the ad loaded and clears the timeout before any show, so isReady is
                    // true until playback starts.
                    markLoaded();
                    reportEvent("show", "onRewardVideoAdLoad",
                            ImmutableMap.of("info", EcpmInfoJson.buildEcpmJson(rewardAd != null ? rewardAd.getBestEcpm() : null, "RewardedVideo", adCode)));

                    // A later show request may have arrived while loading, so read the current field
                    if (MRewardAdV2.this.showAfterLoad && rewardAd != null && !hasShown) {
                        hasShown = true;
                        rewardAd.showRewardAd(activity);
                    }
                }

                @Override
                public void onRewardVideoCached() {
                }

                @Override
                public void onRewardVideoLoadFail(@NonNull AdError loadAdError) {
                    // A load failure finishes the ad through cancelAd, and the listener gets its
                    // close callback with shown still false.
                    reportEvent("show", "onError", ImmutableMap.of("msg", loadAdError == null ? "" : loadAdError.toString()));
                    cancelAd();
                }
            });
        }
    }
}
