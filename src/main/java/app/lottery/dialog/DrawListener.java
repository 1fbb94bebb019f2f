/*
 * Drives one spin of the grid lottery for LuckyGridDialog. onStart either plays a reward ad first
 * or asks the owner for a draw straight away, and onFinish reacts to the result the owner stored.
 * When config.rewardAd is set, ToastCallback carries the ad outcome back into requestLottery;
 * otherwise the request carries no ad id.
 */
package app.lottery.dialog;

import android.text.TextUtils;
import android.widget.Toast;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.lottery.LuckyDrawView;

import app.ad.RewardAdManager;
import app.callback.TaskCallback;
import app.net.RewardHelper;
import app.net.SoundPlayer;
import com.kongzue.dialog.v3.CustomDialog;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;

public class DrawListener implements TaskCallback {
  public final CustomDialog dialog;
  public final LuckyDrawView luckyDrawView;
  public final LuckyGridDialog owner;

  public DrawListener(LuckyGridDialog owner, LuckyDrawView luckyDrawView, CustomDialog dialog) {
    this.owner = owner;
    this.luckyDrawView = luckyDrawView;
    this.dialog = dialog;
  }

  @Override public void onStart() {
    owner.report("clickStart", null);
    if (!Strings.isNullOrEmpty(owner.config.rewardAd)) {
      // Stored ad info is cleared before the new ad slot is shown.
      RewardHelper.setAdInfo(null);
      Toast hint = RewardAdManager.showHint(owner.activity);
      RewardAdManager.showAdForSlot(owner.activity, owner.config.rewardAd, "",
          new ToastCallback(this, hint));
    } else {
      SoundPlayer.playButtonSound(owner.activity, true);
      owner.requestLottery(luckyDrawView, null);
    }
  }

  @Override public void onFinish() {
    // owner.result is only assigned on a non-null response, so nothing happens here if the request
    // failed or returned null.
    if (owner.result != null) {
      SoundPlayer.playGoldSound(owner.activity, true);
      EventBus.getDefault().post(new WithdrawEvent("withdraw"));
      owner.descView.cancel();
      owner.descView.startCountdownKeepTemplate(owner.result.countDown, owner.result.notice);
      // "withdraw" replaces the grid with the progress view bound by ViewBinder, and "money" opens
      // WithdrawSuccessDialog, whose dismissal uploads ad records through DismissListener. Any
      // other type just closes the grid.
      if (TextUtils.equals(owner.result.rewardType, "withdraw")) {
        dialog.doDismiss();
        CustomDialog.build(owner.activity, R.layout.withdraw_progress_dlg, new ViewBinder(this))
            .setFullScreen(true)
            .setCancelable(true)
            .show();
      } else if (TextUtils.equals(owner.result.rewardType, "money")) {
        WithdrawSuccessDialog alert =
            new WithdrawSuccessDialog(owner.activity, owner.result.title, owner.result.action);
        alert.setListener(new DismissListener(this));
        dialog.doDismiss();
      } else {
        dialog.doDismiss();
      }
    }
  }
}
