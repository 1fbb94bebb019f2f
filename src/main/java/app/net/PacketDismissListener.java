package app.net;

import f.k.a.a.d_2;

public class PacketDismissListener implements d_2 {

    public final PacketDialogCallback owner;

    public PacketDismissListener(PacketDialogCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        RewardHelper.showProgressDialog(owner.activity, owner.res);
    }
}
