/*
 * Single-method generic callback that any result type can use as a lambda.
 */
package app;

/**
 * Receives one result of an asynchronous step. The result may be null where the step found
 * nothing.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
