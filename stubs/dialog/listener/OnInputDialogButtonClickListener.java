// Stand-in for the dialog library's input button listener (DialogV3 OnInputDialogButtonClickListener), written from the callers.
package dialog.listener;

import android.view.View;

import dialog.util.BaseDialog;

public interface OnInputDialogButtonClickListener {
    /** true: the dialog stays open. */
    boolean onClick(BaseDialog dialog, View v, String inputStr);
}
