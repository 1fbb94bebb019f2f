/*
 * Thin entry point that passes the activity, scene and callback to RewardAdManager.showAd and
 * drops flag and extra.
 */
package app.ad;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the configured reward ad for a scene and reports through the callback.
 */
public class AdLauncher {

    /**
     * flag and extra are not used here; every caller passes true and null.
     */
    public static void showAd(AppCompatActivity activity, String scene, boolean flag, Object extra, AdController.AdCallback callback) {
        RewardAdManager.showAd(activity, scene, callback);
    }
}
