/*
 * Holds one process-wide flag for the content SDK and hands out its feed, news and grid widgets.
 * init may be called repeatedly until DPSdk returns a factory. From then on the flag stays true,
 * every readiness query returns it, and the widget methods build through the SDK's factory.
 */
package app.util2;

import android.content.Context;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.DPWidgetGridParams;
import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;

import org.greenrobot.eventbus.EventBus;

import app.event.UserProfile;

/**
 * Wraps the short-video and drama content SDK. It counts as initialised once the SDK hands out
 * its widget factory, which happens after the ad SDK's init succeeded. The first successful init
 * posts UserProfile, the signal the drama and video pages wait for.
 */
public class AdManager {
    private static volatile AdManager instance;
    private volatile boolean inited;

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) instance = new AdManager();
            }
        }
        return instance;
    }

    /**
     * Does nothing once initialised; otherwise checks the SDK again, so a later call can succeed.
     */
    public void init(Context context) {
        if (inited) return;
        // The context argument takes no part in the check.
        IDPWidgetFactory factory = DPSdk.factory();
        if (factory == null) {
            Logger.info("AdManager", "content sdk not ready");
            return;
        }
        // The flag is set before posting, so a subscriber that calls init again returns at once,
        // and the event goes out only on this first success.
        inited = true;
        Logger.info("AdManager", "content sdk ready");
        EventBus.getDefault().post(new UserProfile());
    }

    public void initConfig(Context context) {
        init(context);
    }

    public boolean isInited() {
        return inited;
    }

    public boolean isInitialized() {
        return inited;
    }

    public boolean isReady() {
        return inited;
    }

    public boolean isDpInitialized() {
        return inited;
    }

    public boolean isEnabled() {
        return inited;
    }

    public IDPWidget createDrawWidget(DPWidgetDrawParams params) {
        // Asks DPSdk for its factory on each call rather than keeping the one init saw.
        return DPSdk.factory().createDraw(params);
    }

    public IDPWidget createDraw(DPWidgetDrawParams params) {
        return createDrawWidget(params);
    }

    public IDPWidget createNewsWidget(DPWidgetNewsParams params) {
        return DPSdk.factory().createNewsTabs(params);
    }

    public IDPWidget buildGridWidget(DPWidgetGridParams params) {
        return DPSdk.factory().createGrid(params);
    }
}
