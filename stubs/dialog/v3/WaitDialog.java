// Stand-in for the dialog library's wait dialog (DialogV3 WaitDialog), written from the callers.
package dialog.v3;

import android.content.Context;

public class WaitDialog {
    public static TipDialog show(Context context, String message) {
        return TipDialog.showWait(context, message);
    }
}
