/*
 * Static helper offering bindListener, which takes a DialogListener.
 */
package app.ui.dialog;

public final class DialogHelper {
    public static void bindListener(DialogListener listener) {
    }
}
