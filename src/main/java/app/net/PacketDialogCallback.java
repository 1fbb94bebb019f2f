package app.net;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import f.k.a.c.b_2;

public class PacketDialogCallback implements b_2.a_2 {

    public final AppCompatActivity activity;
    public final ChatsServiceBackend.ReportRewardRes res;

    public PacketDialogCallback(AppCompatActivity activity, ChatsServiceBackend.ReportRewardRes res) {
        this.activity = activity;
        this.res = res;
    }

    @Override
    public void b(final b_2 dialog, View view) {
        view.findViewById(R.id.img_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.g();
            }
        });
        view.findViewById(R.id.tv_dialog_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.g();
            }
        });
        dialog.z(new PacketDismissListener(this));

        TextView desc = view.findViewById(R.id.tv_dialog_desc);
        desc.setText(Html.fromHtml(res.wddlg));
    }
}
