/*
 * Wraps window flags and system UI visibility bits to style the status and navigation bars.
 * setTranslucent is the base setup that apply and setTransparent(true) use. setLightMode then
 * flips only the icon bit, and the colour methods change only the bar background. The visibility
 * flags are read, changed and written back, so each call keeps the bits that other calls set.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styling of a page. The pages draw behind a transparent status bar and keep a
 * placeholder of its height at the top (see ViewUtils.fitStatusBar).
 */
public class StatusBarUtils {

    /**
     * Light mode (true) gives dark status bar icons, for pages with a light top; false gives
     * white icons, for dark pages such as the video players.
     */
    public static void setLightMode(Activity activity, boolean light) {
        // The light status bar flag exists from API 23 on, so older versions keep white icons.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Starting from the current flags keeps the layout bits that setTranslucent set.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Page setup after setContentView: the content is laid out behind a transparent status bar.
     */
    public static void apply(Activity activity) {
        setTranslucent(activity);
    }

    /**
     * Lets the content draw behind the status bar, which becomes transparent.
     */
    public static void setTranslucent(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor has no effect while FLAG_TRANSLUCENT_STATUS is set, so that flag is
        // cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window must draw the system bar backgrounds itself for the colour set below to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lays the content out under the status bar, and LAYOUT_STABLE keeps the
        // insets steady when the bars change. The top view therefore needs a placeholder such as
        // ViewUtils.fitStatusBar.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Transparent (true) lets the content show through the status bar; false gives it back its
     * own space.
     */
    public static void setTransparent(Activity activity, boolean transparent) {
        if (activity == null) {
            return;
        }
        if (transparent) {
            setTranslucent(activity);
        } else {
            View decor = activity.getWindow().getDecorView();
            // Only the fullscreen layout bit is removed. The bar colour stays as it was, and the
            // stable and light-icon bits remain.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        // The flag is added here too, so the colour shows even if setTranslucent was never called.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Colours the status bar and leaves the layout flags as they are.
     */
    public static void setColorOnly(Activity activity, int color) {
        setStatusBarColor(activity, color);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        // The colour shows only while the window draws the system bar backgrounds, a flag that
        // setTranslucent and setStatusBarColor add.
        activity.getWindow().setNavigationBarColor(color);
    }

    /**
     * Colours the status bar and gives it dark icons.
     */
    public static void setDarkStatusBarText(Activity activity, int color) {
        setStatusBarColor(activity, color);
        // The icons turn dark only on API 23 and up; on older versions only the colour changes.
        setLightMode(activity, true);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name. getIdentifier returns 0
        // when that name does not exist, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
