/*
 * Drops repeat clicks: onClick lets a click through only if none has passed within
 * MIN_INTERVAL_MS, measured with the uptime clock so changes to the wall clock have no effect.
 * Each instance keeps its own time, so two views sharing one instance also share the limit.
 */
package ui.click;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes single clicks on to onClicked: a second click on the same
 * listener within MIN_INTERVAL_MS of the last one passed on is dropped, so a double tap does
 * not open a page or send a request twice.
 */
public abstract class ClickCallback implements View.OnClickListener {

    public static final long MIN_INTERVAL_MS = 500;

    private long lastClickTime;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // lastClickTime 0 means no click yet, so the first click always passes. Example: clicks at
        // 1000, 1300 and 1600 ms. The click at 1300 is dropped, and the one at 1600 passes because
        // dropped clicks do not update the time.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onClicked(view);
    }

    public abstract void onClicked(View view);
}
