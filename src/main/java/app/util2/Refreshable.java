/*
 * Lets a container ask the current page to reload without knowing its type.
 */
package app.util2;

/**
 * A tab page that reloads its content when asked (for example when its tab is tapped again).
 */
public interface Refreshable {
    void refresh();
}
