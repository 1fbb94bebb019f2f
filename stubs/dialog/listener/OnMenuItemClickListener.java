// Stand-in for the dialog library's menu listener (DialogV3 OnMenuItemClickListener), written from the callers.
package dialog.listener;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
