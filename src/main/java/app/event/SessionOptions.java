/*
 * Mutable options object with an enabled flag plus optional token, user id, message and detail
 * strings. Each constructor sets enabled and a subset of the strings and leaves the rest null; the
 * no-argument one sets the false default again.
 */
package app.event;

public class SessionOptions {

    public boolean enabled = false;
    public String token;
    public String userId;
    public String message;
    public String detail;

    public SessionOptions() {
        this.enabled = false;
    }

    public SessionOptions(boolean enabled) {
        this.enabled = enabled;
    }

    public SessionOptions(boolean enabled, String message) {
        this.enabled = enabled;
        this.message = message;
    }

    public SessionOptions(boolean enabled, String message, String detail) {
        this.enabled = enabled;
        this.message = message;
        this.detail = detail;
    }

    public SessionOptions(String token, String userId, boolean enabled) {
        this.enabled = enabled;
        this.token = token;
        this.userId = userId;
    }
}
