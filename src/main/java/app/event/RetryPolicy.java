package app.event;

/**
 * Declares no fields; only the type itself carries meaning: posting it asks for a retry.
 */
public class RetryPolicy {
    public boolean shouldRetry() {
        return true;
    }
}
