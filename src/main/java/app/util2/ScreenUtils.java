/*
 * Converts between dp and pixels with a context's display density or the system density, and
 * reports the screen and status bar sizes in pixels.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes and conversions between dp and pixels. A dp value becomes round(dp × density)
 * pixels: at density 3, 50 dp is 150 px.
 */
public class ScreenUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 1.5 dp at
        // density 2.75 is 4.125, so the result is 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Converts with the system density, for callers that have no Context.
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float dpToPxF(Context context, float dp) {
        // There is no rounding here, for drawing code that needs fractional pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int pxToDp(Context context, float px) {
        // Rounds the same way: 100 px at density 3 is 33.33 dp, so the result is 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }
}
