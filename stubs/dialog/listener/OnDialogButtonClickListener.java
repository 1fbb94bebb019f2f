// Stand-in for the dialog library's button listener (DialogV3 OnDialogButtonClickListener), written from the callers.
package dialog.listener;

import android.view.View;

import dialog.util.BaseDialog;

public interface OnDialogButtonClickListener {
    /** true: the dialog stays open. */
    boolean onClick(BaseDialog dialog, View v);
}
