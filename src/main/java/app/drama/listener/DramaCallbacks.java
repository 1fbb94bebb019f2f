/*
 * Holds a static helper that takes a DramaListener and the DramaItem for an event.
 */
package app.drama.listener;

import com.obbevel.mygold.drama.DramaItem;

public final class DramaCallbacks {

    /**
     * 静态 helper
     */
    public static void dispatchDramaEvent(DramaListener listener,
                                          DramaItem item) {
    }
}
