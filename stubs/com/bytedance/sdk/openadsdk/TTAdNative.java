// Stand-in for Pangle (com.bytedance.sdk.openadsdk) TTAdNative: ad loading; feed ads sit in lists, so they answer no fill.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import java.util.List;

public class TTAdNative {
    public interface FeedAdListener {
        void onError(int code, String message);
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public void loadStream(AdSlot slot, FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(20001, "no fill"));
    }
}
