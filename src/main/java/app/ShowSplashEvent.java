package app;

/**
 * Asks the main screen to show the splash ad. Declares no fields; only the type itself carries
 * meaning.
 */
public class ShowSplashEvent {
}
