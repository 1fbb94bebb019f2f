/*
 * Picks the newest last-known fix across the enabled providers and saves its latitude and
 * longitude as strings through PrefsUtils.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Saves the last known coarse location, when the permission is already granted; it never asks.
 */
public class LocationHelper {

    public static void fetchAndSaveLocation(Activity activity) {
        if (activity == null) return;
        // Either permission is enough; the method stops only when both are missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers, and the newest fix by time wins:
            // with fixes at 1000 and 1500 ms, the one at 1500 is kept.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            // A permission revoked in the meantime throws here, and nothing is saved.
            return;
        }
        // With no fix at all, previously saved coordinates stay as they were.
        if (best == null) return;
        PrefsUtils.putString(activity, "location_lat", String.valueOf(best.getLatitude()));
        PrefsUtils.putString(activity, "location_lng", String.valueOf(best.getLongitude()));
    }
}
