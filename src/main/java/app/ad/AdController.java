/*
 * Declares what an ad object exposes: ready, loading and expired state, a placement id, showing in
 * an activity with result callbacks, and teardown.
 */
package app.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

public interface AdController {  // 广告控制器，定义了广告的展示、销毁、状态检查等行为
    boolean isReady();
    boolean isLoading();
    boolean isExpired();
    String getPlacement();  // 获取广告位置标识

    void show(@NonNull Activity activity, String placement, AdCallback adCallback, boolean b);
    void destroy();
    interface AdCallback{
        void onShow();
        void onError(String error);
        void onComplete(boolean isShow);
    }
}
