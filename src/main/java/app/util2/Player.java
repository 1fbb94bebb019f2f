/*
 * Reports whether playback is running and the current position, for a reader that polls.
 */
package app.util2;

/**
 * A media player whose state the timer reads.
 */
public interface Player {
    boolean isPlaying();

    long getPosition();
}
