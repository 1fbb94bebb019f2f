/*
 * Keeps one RewardAdSlot per code id in a static map, and each slot holds the current reward ad
 * controller. preload and showAd use the code id from the server config, while preloadCode and
 * showAdForSlot take the code id explicitly. When loadAd replaces a slot's ad, the old one moves
 * to a static pendingAds list shared by all slots. Null or expired entries there are destroyed or
 * removed on the next load of any slot. showHintToast shows a centered long toast from a custom
 * layout.
 */
package app.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.ad.MRewardAdV2;
import com.obbevel.mygold.service.AppServer;

import app.util2.Logger;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RewardAdManager {

    public static class RewardAdSlot {
        public String codeId;
        public AdController ad;
        public long lastRequestTime = 0;

        public RewardAdSlot(String codeId) {
            this.codeId = codeId;
        }

        /**
         * After a removal the index is stepped back, so the element that shifted into that
         * position is not skipped.
         */
        public final void removeInvalidAds() {
            if (getPendingAds() == null || getPendingAds().size() == 0) return;
            for(int i = 0;i < getPendingAds().size();++i) {
                AdController c = (AdController) getPendingAds().get(i);
                if (c == null) {
                    getPendingAds().remove(i);
                    i--;
                } else if (c.isExpired()) {
                    Logger.info("xxq", "destroyRewardAdList: 移除");
                    c.destroy();
                    getPendingAds().remove(i);
                    i--;
                }
            }
        }

        public String getAdId() {
            if (ad == null) return null;
            else return ad.getPlacement();
        }

        /**
         * Skips the request if the current ad is ready and was requested within the last hour, or
         * if it is neither expired nor loading and was requested within the last 60 seconds. For
         * example, a ready ad requested 30 minutes ago is kept, while one requested 61 minutes ago
         * is moved to pending and replaced. A loading ad never counts as fresh here.
         */
        public void loadAd(Activity activity) {
            removeInvalidAds();
            boolean isOK = false;
            if (ad != null) {
                if (ad.isReady()) {
                    isOK = SystemClock.elapsedRealtime() < lastRequestTime + 60 * 60 * 1000;
                } else if (!ad.isExpired() && !ad.isLoading()) {
                    isOK = SystemClock.elapsedRealtime() < lastRequestTime + 60 * 1000;
                }
            }
            if (isOK) return;

            if (ad != null && !getPendingAds().contains(ad)) {
                getPendingAds().add(ad);
            }

            // The timestamp is set even when codeId is empty, in which case no new ad is created.
            lastRequestTime = SystemClock.elapsedRealtime();
            if (!Strings.isNullOrEmpty(codeId)) {
                ad = new MRewardAdV2(codeId);
                // Started with an empty scene, no callback and false as the last argument, unlike
                // showAd, which passes true.
                ad.show(activity, "", null, false);
            }
        }

        /**
         * When no usable ad exists, the old one is destroyed directly rather than moved to
         * pending, and a new ad is shown with an empty scene. An empty codeId reports failure
         * through a posted callback, so onComplete runs after this call returns.
         */
        public void showAd(Activity activity, String scene, AdController.AdCallback callback) {
            if (ad == null || ad.isLoading() || ad.isExpired()) {
                if (ad != null) ad.destroy();
                if (!Strings.isNullOrEmpty(codeId)) {
                    ad = new MRewardAdV2(codeId);
                    ad.show(activity, "", callback, true);
                } else {
                    new Handler().post(() -> callback.onComplete(false));
                }
            } else {
                ad.show(activity, scene, callback, true);
            }
        }
    }
    public static ArrayList getPendingAds() {
        return pendingAds;
    }
    public static Map<String, RewardAdSlot> slots = new ConcurrentHashMap<>();
    public static ArrayList<AdController> pendingAds = new ArrayList<>();

    public static String getAdId(String codeId) {
        return getSlot(codeId).getAdId();
    }

    /**
     * A null codeId is keyed as "", but the new slot keeps the null codeId, so that slot never
     * creates an ad.
     */
    public static RewardAdSlot getSlot(String codeId) {
        if (slots == null) slots = new ConcurrentHashMap<>();
        RewardAdSlot slot = slots.get(Strings.nullToEmpty(codeId));
        if (slot == null) {
            slot = new RewardAdSlot(codeId);
            slots.put(Strings.nullToEmpty(codeId), slot);
        }
        return slot;
    }

    public static void preload(Activity activity) {
        getSlot(AppServer.getConfig(activity).mRewardAd).loadAd(activity);
    }

    public static void preloadCode(Activity activity, String codeId) {
        Logger.info("xxq", "RewardAdManagerV2 preload: 预加载激励视频");
        getSlot(codeId).loadAd(activity);
    }

    public static void showAd(Activity activity, String scene, AdController.AdCallback callback) {
        getSlot(AppServer.getConfig(activity).mRewardAd).showAd(activity, scene, callback);
    }

    public static void showAdForSlot(Activity activity, String codeId, String scene, AdController.AdCallback callback) {
        getSlot(codeId).showAd(activity, scene, callback);
    }

    public static Toast showHint(Activity context) {
        return showHintToast(context, "");
    }


    /**
     * An empty text keeps the layout's own text; any other text is parsed as HTML before display.
     */
    public static Toast showHintToast(Activity context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.reward_video_toast, null);
        TextView textView = view.findViewById(butterknife.R.id.text);
        if (!Strings.isNullOrEmpty(text)) {
            textView.setText(Html.fromHtml(text));
        }
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }

}
