/*
 * Nine-cell lottery dialog: eight prize options from the config plus a start button feed a
 * LuckyDrawView. Tapping start goes through DrawListener, which calls requestLottery. That starts
 * a spin, asks LotteryApi for a result, stores it in result and calls startSpin again with
 * hitIndex. DrawListener reads result and descView when the spin ends, so those fields are state
 * shared between the two classes.
 */
package app.lottery.dialog;

import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.answer.model.LotteryConfigModel;
import com.obbevel.kdvideo.answer.model.LotteryOpenResultModel;
import com.obbevel.kdvideo.answer.model.LuckyModel;
import com.obbevel.mygold.view.CountdownTextView;
import com.obbevel.mygold.view.lottery.LuckyDrawView;

import app.lottery.LotteryApi;

import java.util.List;
import com.kongzue.dialog.v3.CustomDialog;
import com.google.common.base.Strings;

public class LuckyGridDialog extends BaseDialog {
  public CountdownTextView descView;
  public LotteryConfigModel config;
  public LotteryOpenResultModel result;

  public LuckyGridDialog(AppCompatActivity activity, LotteryConfigModel config) {
    super(activity, R.layout.dialog_jiugongge);
    this.config = config;
    show();
  }

  @Override public void bindView(CustomDialog dialog, View view) {
   // Exactly eight options are required because the button takes the ninth cell; with any other
   // count or no config the dialog closes itself after one second.
   if (config != null && config.optionList != null && config.optionList.size() == 8){
     LuckyDrawView luckyDrawView = findView(R.id.rcy_lucky);
     findView(R.id.img_dialog_close).setOnClickListener(this);
     descView = findView(R.id.tv_desc);
     // When Strings.isNullOrEmpty(config.message) holds, a fixed hint is shown. Otherwise the message is rendered as
     // HTML.
     if (Strings.isNullOrEmpty(config.message)) {
       descView.setText("提示:每次提现机会，均可随机抽取一次提现金额");
     } else {
       descView.setText(Html.fromHtml(Strings.nullToEmpty(config.message)));
     }
     luckyDrawView.setLuckyListener(new DrawListener(this, luckyDrawView, dialog));
     List<LuckyModel> optionList = config.optionList;

     //在Index为4的地方插入
     LuckyModel btnInfo =
         new LuckyModel(config.button, "", "", 1);

     // This inserts into config.optionList itself, so that list now holds nine entries with the
     // button at position 4.
     optionList.add(4, btnInfo);
     luckyDrawView.setData(optionList);
   } else {
     view.postDelayed(dialog::doDismiss, 1000);
   }
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.img_dialog_close:
        listener.doDismiss();
        report("clickClose", null);
        break;
    }
  }

  public void requestLottery(LuckyDrawView drawView, String adUuid) {
    // The spin starts before the request is sent; startSpin is called again with res.hitIndex only
    // once a successful result arrives.
    drawView.startSpin(-1);
    LotteryApi.openLottery(activity, adUuid, config.need, config.type, config.version,
        new LotteryApi.Callback<LotteryOpenResultModel>() {
          @Override public void onResponse(LotteryOpenResultModel res) {
            if (res != null) {
              result = res;
              // A non-null but unsuccessful result is still stored before the dialog closes; a
              // null response leaves result and the spin untouched.
              if (res.success) {
                drawView.startSpin(res.hitIndex);
              } else {
                listener.doDismiss();
              }
            }
          }

          @Override public void onFailure(Throwable throwable) {
            listener.doDismiss();
          }
        });
  }
}
