// Stand-in for the dialog library's notification click listener (DialogV3 OnNotificationClickListener), written from the callers.
package dialog.listener;

public interface OnNotificationClickListener {
    void onClick();
}
