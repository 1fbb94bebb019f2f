/*
 * A single check callers make before starting a service, combining a null-context guard with the
 * application's own record of live activities.
 */
package app.util2;

import android.content.Context;

import com.obbevel.mygold.Application;

public class AppState {

    /**
     * Ready once the application is up and one of its activities is alive, so a service start
     * happens in the foreground.
     */
    public static boolean isReady(Context context) {
        return context != null && Application.get() != null && Application.get().hasAliveActivity();
    }
}
