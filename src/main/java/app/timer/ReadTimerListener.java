/*
 * Four argument-free hooks with no defaults, so an implementer must supply all four.
 */
package app.timer;

/**
 * Events of the reading timer: it starts or pauses turning, completes a round, or is tapped.
 */
public interface ReadTimerListener {
    void onTimerStart();

    void onTimerPause();

    /**
     * Called once for every full turn of the timer.
     */
    void onRoundComplete();

    void onTimerClick();
}
