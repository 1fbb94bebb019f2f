/*
 * Chains the dialogs: when the packet dialog closes, the owner's activity and response are passed
 * on to open the withdraw progress dialog.
 */
package app.net;
import com.kongzue.dialog.interfaces.OnDismissListener;


public class PacketDismissListener implements OnDismissListener {

    public final PacketDialogCallback owner;

    public PacketDismissListener(PacketDialogCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        RewardHelper.showProgressDialog(owner.activity, owner.res);
    }
}
