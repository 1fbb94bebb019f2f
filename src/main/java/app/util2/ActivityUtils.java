/*
 * Liveness checks that callers run before touching an activity; isValid gives exactly the same
 * answer as isAlive.
 */
package app.util2;

import android.app.Activity;

public class ActivityUtils {

    /**
     * True for a non-null activity that is neither finishing nor destroyed.
     */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isValid(Activity activity) {
        return isAlive(activity);
    }
}
