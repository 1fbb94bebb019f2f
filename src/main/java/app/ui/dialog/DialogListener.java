/*
 * Callback pair for a dialog being shown and being dismissed.
 */
package app.ui.dialog;

public interface DialogListener {
    void onDismiss();
    void onShow();
}
