/*
 * Reads and writes strings and integer flags in one private preferences file. The string methods
 * take a context; the flag methods get theirs from Application.get().
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbevel.mygold.Application;

/**
 * Persistent key/value settings in one SharedPreferences file.
 */
public class PrefsUtils {
    private static final String NAME = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        // The application context is used so that no activity is held, and every call opens the
        // same file by name.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but the next getString already sees the new
        // value in memory.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Marks the key, so getFlag(key, ..) is true from now on.
     */
    public static void markShown(String key) {
        prefs(Application.get()).edit().putInt(key, 1).apply();
    }

    /**
     * True once the key has been stored with the given value (markShown stores 1).
     */
    public static boolean getFlag(String key, int value) {
        // An unset key reads as 0, so getFlag(key, 0) is true until markShown stores 1.
        return prefs(Application.get()).getInt(key, 0) == value;
    }
}
