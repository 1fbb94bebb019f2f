/*
 * Callback interface for a drama item's events: selected, started, paused, finished, liked and
 * unlocked.
 */
package app.drama.listener;

import com.obbevel.mygold.drama.DramaItem;

/**
 * 剧集回调规范
 */
public interface DramaListener {

    void onDramaSelected(DramaItem item);

    void onDramaStarted(DramaItem item);

    void onDramaPaused(DramaItem item);

    void onDramaFinished(DramaItem item);

    void onDramaLiked(DramaItem item);

    void onDramaUnlocked(DramaItem item);

}
