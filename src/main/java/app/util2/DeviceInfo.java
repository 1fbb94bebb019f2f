/*
 * Collects device and channel identifiers, falling back step by step: the Android id first,
 * otherwise an installation uuid. The uuid lives in a private preference file that also holds the
 * saved oaid and a stored switch value. Identifiers behind READ_PHONE_STATE are read only when
 * that permission is granted. The manufacturer checks compare build fields against fixed name
 * lists.
 */
package app.util2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.UUID;

/**
 * Device and channel ids sent with requests. Ids the system does not give out (no permission,
 * newer Android) come back as "".
 */
public class DeviceInfo {
    private static final String PREFS = "device_info";
    private static String userAgent = "";

    private static SharedPreferences prefs(Context context) {
        // The application context makes every caller, whether an activity or a service, read and
        // write the same preference file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The build's channel from the manifest meta-data UMENG_CHANNEL; "" when it has none.
     */
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is needed, or metaData would be null; a non-string value such as a
            // number is turned into its text.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get("UMENG_CHANNEL");
                if (value != null) return String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    public static String getAppChannel(Context context) {
        return getChannel(context);
    }

    /**
     * A random id made once and kept for this installation.
     */
    public static String getUuid(Context context) {
        SharedPreferences prefs = prefs(context);
        String uuid = prefs.getString("uuid", "");
        if (uuid.isEmpty()) {
            // apply writes in the background, and the new value is returned at once; later calls
            // read it back from the preferences.
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * Only makes sure the uuid exists, creating and saving it on the first call.
     */
    public static void saveUuid(Context context) {
        getUuid(context);
    }

    /**
     * The Android id, or the installation's uuid when there is none.
     */
    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        // Settings gives null, mapped to an empty string, when the device has no Android id, and
        // then the installation uuid stands in.
        return androidId.isEmpty() ? getUuid(context) : androidId;
    }

    public static String getDeviceCode(Context context) {
        return getDeviceId(context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // Without the permission the read would throw, so an empty string is returned without
        // asking the system.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // On recent Android versions this call can throw even with the permission; the catch
            // turns that into an empty string.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOaid(Context context) {
        return prefs(context).getString("oaid", "");
    }

    public static void saveOaid(Context context, String oaid) {
        // A null oaid is stored as an empty string, so getOaid never returns null.
        prefs(context).edit().putString("oaid", oaid == null ? "" : oaid).apply();
    }

    /**
     * A stored switch value; 0 until something stores one.
     */
    public static int getFixedValue(Context context) {
        return prefs(context).getInt("fixed_value", 0);
    }

    public static void setUserAgent(String ua) {
        userAgent = ua == null ? "" : ua;
    }

    private static boolean manufacturerIs(String... names) {
        // A match on either MANUFACTURER or BRAND is enough. Names are compared whole, ignoring
        // case, so a value with extra words around the name does not match.
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String b = Build.BRAND == null ? "" : Build.BRAND;
        for (String name : names) {
            if (m.equalsIgnoreCase(name) || b.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    public static boolean isOppoDevice() {
        return manufacturerIs("oppo", "realme", "oneplus");
    }

    public static boolean isVivoDevice() {
        return manufacturerIs("vivo", "iqoo");
    }

    public static boolean isXiaomiDevice() {
        return manufacturerIs("xiaomi", "redmi");
    }

    public static boolean isMeizuDevice() {
        return manufacturerIs("meizu");
    }

    public static boolean isSamsungDevice() {
        return manufacturerIs("samsung");
    }

    public static boolean isHuaweiDevice() {
        return manufacturerIs("huawei", "honor");
    }

    public static boolean isFlymeOs() {
        // Looks for the marker anywhere in the lowercased display string, so its case and position
        // do not matter.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
