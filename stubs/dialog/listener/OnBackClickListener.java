// Stand-in for the dialog library's back-key listener (DialogV3 OnBackClickListener), written from the callers.
package dialog.listener;

public interface OnBackClickListener {
    /** true: the back key is handled here and the dialog stays. */
    boolean onBackClick();
}
