/*
 * Thin wrappers over android.util.Log, with a shared default tag for the methods that take none.
 */
package app.util2;

import android.util.Log;

/**
 * The app's own log lines, written to the Android log.
 */
public class Logger {

    public static final String TAG = "app";

    public static void info(String tag, String msg) {
        // String.valueOf turns a null message into the text null instead of passing null to Log.
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * Logs an error line; the message is a String.format pattern for the arguments.
     */
    public static void e(String format, Object... args) {
        String msg;
        try {
            msg = args == null || args.length == 0 ? format : String.format(format, args);
        } catch (RuntimeException ex) {
            msg = format;
        }
        Log.e(TAG, String.valueOf(msg));
    }
}
