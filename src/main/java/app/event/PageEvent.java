package app.event;

/**
 * Declares no fields or methods; only the type itself carries meaning.
 */
public class PageEvent {
}
