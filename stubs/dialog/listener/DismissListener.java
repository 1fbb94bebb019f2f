// Stand-in for the dialog library's dismiss listener (DialogV3 OnDismissListener), written from the callers.
package dialog.listener;

public interface DismissListener {
    void onDismiss();
}
