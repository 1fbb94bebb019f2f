// Stand-in for the dialog library's show listener (DialogV3 OnShowListener), written from the callers.
package dialog.listener;

import dialog.util.BaseDialog;

public interface OnShowListener {
    void onShow(BaseDialog dialog);
}
