package app.ad;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the configured reward ad for a scene and reports through the callback.
 */
public class AdLauncher {

    /**
     * preload asks for the next ad once this one is shown. extra is not used here; every caller
     * passes null.
     */
    public static void showAd(AppCompatActivity activity, String scene, boolean preload, Object extra, AdController.AdCallback callback) {
        RewardAdManager.showAd(activity, scene, new AdController.AdCallback() {
            @Override
            public void onShow() {
                if (callback != null) callback.onShow();
                if (preload) RewardAdManager.preload(activity);
            }

            @Override
            public void onError(String error) {
                if (callback != null) callback.onError(error);
            }

            @Override
            public void onComplete(boolean isShow) {
                if (callback != null) callback.onComplete(isShow);
            }
        });
    }
}
