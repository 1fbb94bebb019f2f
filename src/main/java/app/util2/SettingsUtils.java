/*
 * Sets boolean flags in a separate settings preferences file and logs when a dialog is dismissed.
 */
package app.util2;

import android.content.Context;

public class SettingsUtils {

    /**
     * Stores the key as set (for example once the privacy dialog is accepted).
     */
    public static void saveFlag(String key, Context context) {
        // Only true is ever stored. This file is not the one PrefsUtils uses, so PrefsUtils cannot
        // read these flags.
        context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean(key, true).apply();
    }

    public static void onDialogDismiss() {
        Logger.info("SettingsUtils", "dialog dismissed");
    }
}
