/*
 * Shows short, long and centred toasts. The variants that return the Toast let a caller cancel it,
 * and showReward chooses between a server message and the reward value.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen.
 */
public class ToastUtils {

    /**
     * Shows a short toast and returns it, so that a caller can cancel it before the next one.
     */
    public static Toast show(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    /**
     * Shows a short toast for a result: kind 0 for success, 1 for failure.
     */
    public static Toast show(Context context, int kind, String text) {
        return show(context, text);
    }

    /**
     * Shows a toast for the given duration, Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /**
     * Shows a short toast in the middle of the screen.
     */
    public static void showCenterToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Gravity CENTER with zero offsets centres the toast. On recent Android versions, text
        // toasts may ignore setGravity.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shows the server's reward message; with no message, the reward itself.
     */
    public static void showReward(Activity activity, String message, Object reward) {
        // TextUtils.isEmpty treats null and an empty string alike, so both fall through to the
        // reward. When message and reward are both missing, nothing is shown.
        if (!TextUtils.isEmpty(message)) {
            showCenterToast(activity, message);
        } else if (reward != null) {
            // The reward is turned into text with toString: an Integer 5 shows +5, and a Double
            // 0.5 shows +0.5.
            showCenterToast(activity, "+" + reward);
        }
    }
}
