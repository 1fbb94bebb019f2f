/*
 * Declares an empty marker interface with no methods.
 */
package app.timer;

public interface TimerBase {
}
