/*
 * Declares the callback through which an OAID supplier would be delivered. init only writes a log
 * line and never calls the listener, so callers keep the id they already stored.
 */
package app.util2;

import android.app.Activity;

import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Entry for the device's OAID from the MSA SDK, which hands the listener an IdSupplier. The SDK's
 * start call is not part of this code, so no supplier arrives; the caller then behaves as on a
 * device without OAID support and keeps the stored id.
 */
public class OaidHelper {

    public interface Listener {
        void onSupport(IdSupplier supplier);
    }

    public static void init(Activity activity, Listener listener) {
        Logger.info("OaidHelper", "MSA SDK not started, no OAID supplier");
    }
}
