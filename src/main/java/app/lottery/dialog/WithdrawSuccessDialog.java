/*
 * Result dialog for a "money" prize that shows itself on construction, with title rendered as HTML
 * and the description view hidden. Close only dismisses and reports. Both lottery dialogs open it,
 * and the grid dialog attaches DismissListener so that ad records are uploaded when it closes.
 */
package app.lottery.dialog;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;

import app.event.ValueHolder;
import org.greenrobot.eventbus.EventBus;
import com.kongzue.dialog.v3.CustomDialog;

public class WithdrawSuccessDialog extends BaseDialog {

  public String title ,action;

  public WithdrawSuccessDialog(AppCompatActivity activity, String title, String action) {
    super(activity, R.layout.dialog_quick_withdraw_success);
    this.title = title;
    this.action = action;
    // Because show() runs inside the constructor, callers get a visible dialog just by creating
    // one.
    this.show();
  }

  @Override public void bindView(CustomDialog dialog, View view) {
    TextView titleView = findView(R.id.tv_dialog_title);
    findView(R.id.tv_desc).setVisibility(View.GONE);
    // Html.fromHtml turns markup in title into styled text.
    titleView.setText(Html.fromHtml(title));
    findView(R.id.tv_sure).setOnClickListener(this);
    findView(R.id.img_dialog_close).setOnClickListener(this);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.img_dialog_close:
        listener.doDismiss();
        report("clickClose",null);
        break;
      case R.id.tv_sure:
        // Only the confirm button posts a ValueHolder carrying action through EventBus.getDefault().post; the close
        // button posts nothing.
        EventBus.getDefault().post(new ValueHolder(action));
        listener.doDismiss();
        // The report is sent after doDismiss, and it uses the same startTime field as every other
        // report from this dialog.
        report("tvSure",null);
        break;
    }
  }
}
