/*
 * Always answers with an empty string, posted to the activity's UI thread, and only when a
 * callback is given.
 */
package app.common.base;

import android.app.Activity;

/**
 * Auth code for a withdrawal. No auth SDK call is part of this code, so the result is empty,
 * which the caller sends as "" and leaves to the server.
 */
public class AuthHelper {

    public interface AuthCallback {
        void onResult(String result);
    }

    public static void requestAuthCode(Activity activity, AuthCallback callback) {
        if (callback != null) activity.runOnUiThread(() -> callback.onResult(""));
    }
}
