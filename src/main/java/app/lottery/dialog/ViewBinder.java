/*
 * Fills the withdraw progress layout from the grid dialog's stored result: amount, user name and
 * title go into their text views, and the close view dismisses this dialog. DrawListener only
 * builds it after checking that result is non-null.
 */
package app.lottery.dialog;

import android.view.View;
import android.widget.TextView;

import com.obbevel.jinmiao.R;

import com.kongzue.dialog.v3.CustomDialog;
import com.google.common.base.Strings;

public class ViewBinder implements CustomDialog.OnBindView {
  public final DrawListener drawListener;

  public ViewBinder(DrawListener drawListener) {
    this.drawListener = drawListener;
  }

  @Override public void onBind(CustomDialog dialog, View view) {
    view.findViewById(R.id.close).setOnClickListener(v -> dialog.doDismiss());
    ((TextView) view.findViewById(R.id.amount)).setText(drawListener.owner.result.amount);
    ((TextView) view.findViewById(R.id.name)).setText(drawListener.owner.result.username);
    ((TextView) view.findViewById(butterknife.R.id.title)).setText(drawListener.owner.result.title);
    TextView flag = view.findViewById(R.id.flag);
    // When lvFlag is null or empty, the flag is hidden but keeps its space in the layout;
    // otherwise it shows that text.
    if (Strings.isNullOrEmpty(drawListener.owner.result.lvFlag)) {
      flag.setVisibility(View.INVISIBLE);
    } else {
      flag.setText(drawListener.owner.result.lvFlag);
      flag.setVisibility(View.VISIBLE);
    }
  }
}
