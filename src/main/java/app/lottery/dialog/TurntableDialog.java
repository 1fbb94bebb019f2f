/*
 * Wheel lottery dialog that spins and requests a result at the same time, showing the prize only
 * once both are done. The wheel's onLoadPage callback sets rotateFinished and the LotteryApi
 * response sets resultReady with result. Each then calls showResultIfReady, so whichever finishes
 * second triggers it. The withdraw button uses the same two flags.
 */
package app.lottery.dialog;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.answer.model.LotteryConfigModel;
import com.obbevel.kdvideo.answer.model.LotteryOpenResultModel;
import com.obbevel.kdvideo.answer.wheelsruflibrary.view.WheelSurfView;

import app.answer.callback.AnimationCallback;
import app.event.ValueHolder;
import app.lottery.LotteryApi;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import com.kongzue.dialog.v3.CustomDialog;
import org.greenrobot.eventbus.EventBus;

public class TurntableDialog extends BaseDialog {
  public LotteryConfigModel config;
  public TextView moneyView;
  public TextView withdrawView;
  public LotteryOpenResultModel result;

  public boolean resultReady;
  public boolean rotateFinished;

  public TurntableDialog(AppCompatActivity activity, LotteryConfigModel config) {
    super(activity, R.layout.dialog_turntable);
    this.config = config;
    this.show();
  }

  @Override public void bindView(CustomDialog dialog, View view) {
    // Any option count is accepted here; only a missing config or list closes the dialog at once.
    if (config != null && config.optionList != null) {
      moneyView = findView(R.id.tv_dialog_money);
      findView(R.id.img_dialog_close).setOnClickListener(this);
      withdrawView = findView(R.id.tv_dialog_withdraw);
      withdrawView.setText("正在抽奖");
      withdrawView.setOnClickListener(this);

      int size = config.optionList.size();
      Integer[] colors = new Integer[size];
      String[] labels = new String[size];

      List<Bitmap> bs = new ArrayList<>();
      // Segments alternate by index: even ones get the yellow color and withdrawal icon, odd ones
      // white and the prize icon. With 6 options, segments 0, 2 and 4 match, as do 1, 3 and 5.
      // Labels are all blank, so only colors and icons tell segments apart.
      for (int i = 0; i < size; i++) {
        labels[i] = "";
        if (i % 2 == 0) {
          colors[i] = Color.parseColor("#FFF8AA");
          bs.add(BitmapFactory.decodeResource(getResources(), R.mipmap.pop_homedraw_ic_withdrawal));
        } else {
          colors[i] = Color.parseColor("#ffffff");
          bs.add(BitmapFactory.decodeResource(getResources(), R.mipmap.pop_homedraw_ic_prize));
        }
      }

      // 生成bitmap 列表
      List<Bitmap> bitmaps = WheelSurfView.processIcons(bs);
      final WheelSurfView wheelSurfView = findView(R.id.wheelSurfView);
      //设置配置
      final WheelSurfView.Builder configBuilder = new WheelSurfView.Builder().setColors(colors)
          .setLabels(labels)
          .setIcons(bitmaps)
          .setType(1)
          .setCount(size);
      wheelSurfView.setConfig(configBuilder.build());
      wheelSurfView.setRotateListener(new AnimationCallback() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
        }

        @Override public void onImageReady(ImageView view) {

        }

        // Treated as the end of the rotation; the other two callbacks do nothing.
        @Override public void onLoadPage(int code, String msg) {
          rotateFinished = true;
          showResultIfReady();
        }
      });
      wheelSurfView.startRotate(1);

      // The type is fixed to "daily" instead of config.type, and no ad id is sent.
      LotteryApi.openLottery(activity, "", config.need, "daily", config.version,
          new LotteryApi.Callback<LotteryOpenResultModel>() {
            @Override public void onResponse(LotteryOpenResultModel res) {
              if (res != null) {
                resultReady = true;
                result = res;
                showResultIfReady();
              }
            }

            // Failure marks the result ready with result left null, which lets a withdraw tap
            // close the dialog once the spin has finished.
            @Override public void onFailure(Throwable throwable) {
              resultReady = true;
            }
          });
    } else {
      dialog.doDismiss();
    }
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.img_dialog_close:
        listener.doDismiss();
        report("clickClose", null);
        break;
      case R.id.tv_dialog_withdraw:
        report("clickWithdraw", null);
        // Until both flags are set, tapping only shows a toast. resultReady is set with a
        // non-null response or on failure, and the null check still guards the post.
        if (rotateFinished && resultReady) {
          if (result != null) {
            EventBus.getDefault().post(new ValueHolder(result.action, result.amount));
          }
          listener.doDismiss();
        } else {
          ToastUtils.show(activity, "正在抽奖中，请稍后", Toast.LENGTH_SHORT);
        }
        break;
    }
  }

  public final void showResultIfReady() {
    // With both flags set and a result present, "money" opens WithdrawSuccessDialog and "withdraw"
    // opens the progress view; both close the wheel. Any other type leaves the wheel open for the
    // withdraw button.
    if (resultReady && rotateFinished) {
      if (result != null) {
        if (TextUtils.equals(result.rewardType, "money")) {
          WithdrawSuccessDialog alert =
              new WithdrawSuccessDialog(activity, result.title, result.action);
          listener.doDismiss();
        } else if (TextUtils.equals(result.rewardType, "withdraw")) {
          // Same layout and bindings as ViewBinder, without the lvFlag field.
          CustomDialog.build(activity, R.layout.withdraw_progress_dlg, new CustomDialog.OnBindView() {
            @Override public void onBind(CustomDialog dialog, View view) {
              view.findViewById(R.id.close).setOnClickListener(v -> dialog.doDismiss());
              ((TextView) view.findViewById(R.id.amount)).setText(result.amount);
              ((TextView) view.findViewById(R.id.name)).setText(result.username);
              ((TextView) view.findViewById(butterknife.R.id.title)).setText(result.title);
            }
          }).setFullScreen(true).setCancelable(true).show();
          listener.doDismiss();
        }
      }
    }
  }
}
