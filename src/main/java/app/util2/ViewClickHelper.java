/*
 * Attaches one click listener to many views at once.
 */
package app.util2;

import android.view.View;

public class ViewClickHelper {

    /**
     * Sets the listener on every view given; null views are skipped.
     */
    public static void bind(View.OnClickListener listener, View... views) {
        // A null array, as from passing (View[]) null, does nothing.
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
