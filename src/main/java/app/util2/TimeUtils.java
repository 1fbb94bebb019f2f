/*
 * Reads the wall clock, which can jump when the device time is changed.
 */
package app.util2;

/**
 * The wall clock, in milliseconds since the epoch.
 */
public class TimeUtils {

    public static long now() {
        return System.currentTimeMillis();
    }
}
