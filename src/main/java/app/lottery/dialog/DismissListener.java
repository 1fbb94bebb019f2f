/*
 * Bridges a dialog's show and dismiss events: on show it registers itself with DialogHelper, and
 * on dismiss it uploads ad records using the lottery dialog's activity.
 */
package app.lottery.dialog;

import app.net.RewardHelper;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.DialogListener;

public class DismissListener implements DialogListener {
  public final DrawListener drawListener;

  public DismissListener(DrawListener drawListener) {
    this.drawListener = drawListener;
  }

  @Override public void onShow() {
    DialogHelper.bindListener(this);
  }

  @Override public void onDismiss() {
    // 上报AdRecords
    RewardHelper.uploadAdRecords(drawListener.owner.activity);
  }
}
