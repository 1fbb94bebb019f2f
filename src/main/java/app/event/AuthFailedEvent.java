package app.event;

/**
 * The server refused the login. Declares no fields; only the type itself carries meaning.
 */
public class AuthFailedEvent {
}
