/*
 * Binds the withdraw-packet dialog for one reward response. The close image and the button both
 * only dismiss it, and the dismiss listener then opens the withdraw progress dialog for the same
 * response, so every way of closing this dialog leads to that one.
 */
package app.net;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.kongzue.dialog.v3.CustomDialog;


public class PacketDialogCallback implements CustomDialog.OnBindView {

    public final AppCompatActivity activity;
    public final ChatsServiceBackend.ReportRewardRes res;

    public PacketDialogCallback(AppCompatActivity activity, ChatsServiceBackend.ReportRewardRes res) {
        this.activity = activity;
        this.res = res;
    }

    @Override
    public void onBind(final CustomDialog dialog, View view) {
        view.findViewById(R.id.img_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.doDismiss();
            }
        });
        view.findViewById(R.id.tv_dialog_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.doDismiss();
            }
        });
        dialog.setOnDismissListener(new PacketDismissListener(this));

        TextView desc = view.findViewById(R.id.tv_dialog_desc);
        // showWithdrawPacketDialog builds this dialog only when wddlg is non-empty, so the HTML
        // rendered here is never empty.
        desc.setText(Html.fromHtml(res.wddlg));
    }
}
