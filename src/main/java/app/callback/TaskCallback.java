/*
 * Start and finish hooks with no arguments; nothing here enforces their order.
 */
package app.callback;

/**
 * Start and end of a running task, such as one spin of the lucky draw.
 */
public interface TaskCallback {
    void onStart();

    void onFinish();
}
