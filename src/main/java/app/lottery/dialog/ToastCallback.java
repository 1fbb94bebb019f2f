/*
 * Receives the reward ad outcome for DrawListener: it cancels the waiting hint toast when the ad
 * shows or completes. It falls back to a draw request when the ad fails, passing its uuid, or
 * completes unearned, passing none.
 */
package app.lottery.dialog;

import android.widget.Toast;

import app.ad.AdController;

public class ToastCallback implements AdController.AdCallback {

  public final DrawListener drawListener;

  public final Toast toast;
  public ToastCallback(DrawListener drawListener, Toast toast) {
    this.drawListener = drawListener;
    this.toast = toast;
  }

  @Override
  public void onError(String uuid) {
    drawListener.owner.requestLottery(drawListener.luckyDrawView, uuid);
  }

  @Override
  public void onComplete(boolean earned) {
    if (toast != null) {
      toast.cancel();
    }

    if (!earned) {
      drawListener.owner.requestLottery(drawListener.luckyDrawView, null);
    }
  }

  @Override
  public void onShow() {
    if (toast != null) {
      toast.cancel();
    }
  }
}
