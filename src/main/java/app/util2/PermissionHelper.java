/*
 * Finds the manifest permissions that are not yet granted and requests them all in one system
 * dialog. The answer arrives in the activity's onRequestPermissionsResult with REQUEST_CODE.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    private static final int REQUEST_CODE = 0x5051;

    /**
     * Asks for every permission the manifest declares that is not granted yet. Permissions granted
     * at install time are never in that list, so only runtime permissions are asked for.
     */
    public static void requestPermissions(Activity activity) {
        if (activity == null) return;
        List<String> missing = new ArrayList<>();
        try {
            // GET_PERMISSIONS fills requestedPermissions with the manifest's uses-permission
            // entries; without this flag that array is null.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (!hasPermission(activity, permission)) missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // An empty request is skipped, so an app that already has every permission shows no
        // dialog.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public static void requestPermission(Activity activity) {
        requestPermissions(activity);
    }

    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
