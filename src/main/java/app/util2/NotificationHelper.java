/*
 * Reports whether the user allows this app's notifications; a null activity counts as not allowed.
 */
package app.util2;

import android.app.Activity;

import androidx.core.app.NotificationManagerCompat;

public class NotificationHelper {

    public static boolean isEnabled(Activity activity) {
        return activity != null && NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }
}
