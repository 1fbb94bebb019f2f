/*
 * A plain holder of one feed ad's SDK objects, its inflated view, and public flags and times that
 * the lists read and write directly. Its only behaviour is wiring the ad view's close button.
 */
package app.util2;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.obbevel.jinmiao.R;

/**
 * One native feed ad rendered into a view, plus the bookkeeping of the lists that show it.
 * Created and released by NativeFeedAdLoader.
 */
public class CachedAd {
    public GMNativeAd nativeAd;
    public GMUnifiedNativeAd unifiedAd;
    public View view;
    /** elapsedRealtime when the ad was cached; the lists' ten-minute reuse limit counts from it. */
    public long cachedAt;

    public boolean shown;
    public boolean hasShown;
    public boolean hidden;
    public boolean visible;
    public int showCount;
    public int hashKey;
    public int positionTag;
    public int offset;
    public long showTime;
    public long bindTime;
    public long lastShowTime;

    /**
     * Registers the close handling for this activity: a tap on the ad's close button runs onClose.
     */
    public void bind(Activity activity, Runnable onClose) {
        if (view == null) return;
        View close = view.findViewById(R.id.native_ad_close);
        if (close != null) {
            // setOnClickListener replaces any earlier listener, so binding again for another
            // activity leaves only the latest handler.
            close.setOnClickListener(v -> {
                // The activity check keeps onClose from running for a page that is already
                // finishing.
                if (onClose != null && activity != null && !activity.isFinishing()) onClose.run();
            });
        }
    }

    public void setCloseCallback(Activity activity, Runnable onClose) {
        bind(activity, onClose);
    }

    /**
     * Does nothing beyond bind; the view is not added to any container here.
     */
    public void show(Activity activity, Runnable onClose) {
        bind(activity, onClose);
    }
}
