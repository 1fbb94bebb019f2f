/*
 * Advances pages on a timer using this handler's message queue. scheduleNext posts a delayed
 * message, and handleMessage advances the PageController and then reschedules from the new
 * position, so one call starts a loop that repeats itself. Each delay comes from intervals when it
 * holds a positive entry for the position, and from interval otherwise.
 */
package app.timer;

import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;

/**
 * Automatically advances pages, scheduling the next step after each advance.
 */
public class AutoPlayHandler extends Handler {

    public PageController listener;
    public SparseIntArray intervals;
    public boolean autoPlay = true;
    public long interval;

    public AutoPlayHandler(PageController listener, long interval) {
        this.listener = listener;
        this.interval = interval;
    }

    public final long intervalFor(int currentItem) {
        long iv = interval;
        if (intervals != null) {
            // A missing key returns -1, and zero or negative entries also fail the check, so all
            // of them fall back to interval; e.g. intervals {2→5000} with interval 3000 gives 5000
            // for item 2 and 3000 for item 3.
            long custom = intervals.get(currentItem, -1);
            if (custom > 0) {
                iv = custom;
            }
        }
        return iv;
    }

    public void scheduleNext(int currentItem) {
        final int what = 87108;
        sendEmptyMessageDelayed(what, intervalFor(currentItem));
    }

    @Override
    public void handleMessage(Message msg) {
        if (87108 == msg.what) {
            if (listener != null) {
                listener.advance();
                scheduleNext(listener.currentPosition());
            }
        }
    }

    public interface PageController {
        int currentPosition();

        void advance();
    }
}
