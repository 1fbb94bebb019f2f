package app.util2;

import android.app.Activity;

import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Entry for the device's OAID. The MSA SDK hands the listener an IdSupplier once it has the
 * ids; the SDK's start call is not part of this code, so the listener is kept until it does.
 */
public class OaidHelper {

    public interface Listener {
        void onSupport(IdSupplier supplier);
    }

    private static Listener listener;

    public static void init(Activity activity, Listener l) {
        listener = l;
    }

    /**
     * Passes the SDK's supplier to the listener given to init.
     */
    public static void onSupport(IdSupplier supplier) {
        if (listener != null && supplier != null) listener.onSupport(supplier);
    }
}
