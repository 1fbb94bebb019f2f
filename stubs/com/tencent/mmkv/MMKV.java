// Stand-in for MMKV (com.tencent.mmkv), whose native library cannot load on a desktop JVM: the default store is kept in
// SharedPreferences ("mmkv.default") of the Context given to MMKV.initialize(Context); writes are kept at once, as MMKV's.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import java.io.File;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;
    private static Context context;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) { this.prefs = prefs; }

    public static String initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        return new File(context.getFilesDir(), "mmkv").getPath();
    }

    /**
     * mode and cryptKey are ignored, so there is one unencrypted store. Real MMKV encrypts with
     * cryptKey and honours MULTI_PROCESS_MODE.
     */
    public static MMKV defaultMMKV(int mode, String cryptKey) {
        if (context == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return new MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean def) { return prefs.getBoolean(key, def); }
    public int getInt(String key, int def) { return prefs.getInt(key, def); }
    public long getLong(String key, long def) { return prefs.getLong(key, def); }
    public String getString(String key, String def) { return prefs.getString(key, def); }

    public MMKV putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); return this; }
    public MMKV putInt(String key, int value) { prefs.edit().putInt(key, value).apply(); return this; }
    public MMKV putLong(String key, long value) { prefs.edit().putLong(key, value).apply(); return this; }
    public MMKV putString(String key, String value) { prefs.edit().putString(key, value).apply(); return this; }

    public boolean commit() { return true; }

    public boolean encode(String key, boolean value) { putBoolean(key, value); return true; }
    public boolean encode(String key, int value) { putInt(key, value); return true; }
    public boolean encode(String key, String value) { putString(key, value); return true; }

    public boolean encode(String key, Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
            return true;
        } finally {
            parcel.recycle();
        }
    }

    public boolean decodeBool(String key, boolean def) { return getBoolean(key, def); }
    public int decodeInt(String key) { return decodeInt(key, 0); }
    public int decodeInt(String key, int def) { return getInt(key, def); }
    public String decodeString(String key, String def) { return getString(key, def); }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> type, T def) {
        String stored = prefs.getString(key, null);
        if (stored == null) return def;
        byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return ((Parcelable.Creator<T>) type.getField("CREATOR").get(null)).createFromParcel(parcel);
        } catch (ReflectiveOperationException e) {
            return def;
        } finally {
            parcel.recycle();
        }
    }
}
