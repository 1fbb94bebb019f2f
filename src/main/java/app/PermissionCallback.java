/*
 * One-method callback, so callers can pass it as a lambda.
 */
package app;

/**
 * Receives the user's answer to a runtime permission request.
 */
public interface PermissionCallback<T> {
    void onActivityResult(T granted);
}
