/*
 * Buffers event lines in a static list and writes them to the log in batches. report joins its
 * fields with '|' into one line, adding extras only when non-empty and in the Map's own string
 * form. It appends the line under the list's lock and calls flush once the count reaches FLUSH_AT.
 * flush copies and clears the list under the lock, then logs outside it, so threads calling report
 * are not held up while lines are written.
 */
package com.obbevel.mygold.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Event reporter. Each event names its page, the referring page, a start and end time, an action,
 * a target and optional extra values. Events are collected and written to the log by flush(),
 * which also runs on its own once enough events have piled up.
 */
public final class Reporter {
    private static final String TAG = "Reporter";
    /**
     * The 50th buffered line triggers the flush, and a flush writes every buffered line. Without
     * an explicit flush call, lines therefore reach the log in groups of about 50.
     */
    private static final int FLUSH_AT = 50;

    private static final List<String> pending = new ArrayList<>();
    private static long lastUserAction = 0L;

    private Reporter() {
    }

    public static void report(String page, String referer, long start, long end, String action,
                              String target, Map<String, ?> extra) {
        StringBuilder line = new StringBuilder();
        line.append(page).append('|').append(referer).append('|').append(start).append('|')
                .append(end).append('|').append(action).append('|').append(target);
        if (extra != null && !extra.isEmpty()) {
            line.append('|').append(extra);
        }
        boolean full;
        synchronized (pending) {
            pending.add(line.toString());
            // The size is read inside the lock but flush runs outside it. flush checks for an
            // empty list again, so if two threads both see a full list, one writes the batch and
            // the other returns early.
            full = pending.size() >= FLUSH_AT;
        }
        if (full) {
            flush();
        }
    }

    /**
     * Event of a player screen: its scene and the referring page (a name) stand in the referer
     * field, the time of the event in both start and end.
     */
    public static void report(String page, String scene, String referer, long time, String action,
                              String target, Map<String, ?> extra) {
        // Example: scene "feed" and referer "home" give the referer field "feed|home", so this
        // line has one more '|'-separated field than one from the other overload.
        report(page, scene + "|" + referer, time, time, action, target, extra);
    }

    /**
     * Writes out the collected events.
     */
    public static void flush() {
        List<String> events;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (String event : events) {
            Log.i(TAG, event);
        }
    }

    /**
     * Notes that the user just did something (touched, answered, scrolled).
     */
    public static void markUserAction() {
        lastUserAction = SystemClock.elapsedRealtime();
    }
}
