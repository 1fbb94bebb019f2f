/*
 * Every public show and load method ends in showWithCallbacks. It either hands the ad code to
 * RewardAdManager.showAdForSlot or, when there is nothing to show, posts the close callbacks to
 * the main thread. The many overloads differ only in which scene and callbacks they pass, and
 * scene defaults to an empty string. preload only warms the slot for a later show with the same
 * code.
 */
package app.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Full-screen ads shown at a break (dialog closed, video stopped, page left). Each ad code has
 * one slot in RewardAdManager, so a preloaded ad is reused. The close callbacks always run, also
 * when the code is empty or the ad fails, so callers never wait for an ad that does not come.
 */
public class InterstitialAdManager {
    /**
     * Posting through the main looper runs the early-exit callbacks on the UI thread, after the
     * calling method has returned and never inside it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void preload(Activity activity, String adCode) {
        if (activity == null || TextUtils.isEmpty(adCode)) return;
        RewardAdManager.preloadCode(activity, adCode);
    }

    public static void show(Activity activity, String adCode) {
        show(activity, "", adCode, null);
    }

    public static void show(Activity activity, String scene, String adCode) {
        show(activity, scene, adCode, null);
    }

    public static void show(Activity activity, String scene, String adCode, Runnable onClosed) {
        showWithCallbacks(activity, scene, adCode, onClosed, null);
    }

    public static void showDirect(Activity activity, String adCode) {
        show(activity, "", adCode, null);
    }

    public static void showWithCallback(Activity activity, String scene, String adCode, Runnable onClosed) {
        show(activity, scene, adCode, onClosed);
    }

    /**
     * onClosed runs first once the ad has gone, then onFinished.
     */
    public static void showWithCallbacks(Activity activity, String scene, String adCode, Runnable onClosed, Runnable onFinished) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(adCode)) {
            // Posted rather than run directly, so a caller that sets up state after calling show
            // still sees the callbacks arrive later.
            mainHandler.post(() -> finish(onClosed, onFinished));
            return;
        }
        RewardAdManager.showAdForSlot(activity, adCode, scene, new AdController.AdCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onError(String error) {
            }

            // Only onComplete drives the callbacks, and it ignores isShow, so they run the same
            // way whether or not the ad appeared.
            @Override
            public void onComplete(boolean isShow) {
                finish(onClosed, onFinished);
            }
        });
    }

    public static void loadAd(Activity activity, String scene, String adCode) {
        show(activity, scene, adCode, null);
    }

    public static void loadAdWithCloseCallback(Activity activity, String scene, String adCode, Runnable onClosed) {
        show(activity, scene, adCode, onClosed);
    }

    public static void loadAdWithCallbacks(Activity activity, String scene, String adCode, Runnable onDismiss, Runnable onFinish) {
        showWithCallbacks(activity, scene, adCode, onDismiss, onFinish);
    }

    /**
     * Runs the two callbacks in a fixed order and skips whichever is null.
     */
    private static void finish(Runnable onClosed, Runnable onFinished) {
        if (onClosed != null) onClosed.run();
        if (onFinished != null) onFinished.run();
    }
}
