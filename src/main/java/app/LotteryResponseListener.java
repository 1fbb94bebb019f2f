/*
 * Callback for the lottery config request. A non-null answer is tagged with the lottery id and
 * opens the grid dialog, but only while the activity is still alive; a failure does nothing.
 */
package app;

import com.obbevel.kdvideo.answer.model.LotteryConfigModel;
import com.obbevel.mygold.BaseActivity;

import app.lottery.LotteryApi;
import app.lottery.dialog.LuckyGridDialog;

/**
 * Opens the nine-grid lottery once its options have loaded. Nothing is shown when the options
 * do not arrive.
 */
public class LotteryResponseListener implements LotteryApi.Callback<LotteryConfigModel> {

    public final BaseActivity activity;
    public final String lotteryId;
    public final String uuid;

    public LotteryResponseListener(BaseActivity activity, String lotteryId, String uuid) {
        this.activity = activity;
        this.lotteryId = lotteryId;
        this.uuid = uuid;
    }

    @Override
    public void onResponse(LotteryConfigModel res) {
        if (res != null && !activity.isFinishing()) {
            // The id goes into the config's need field, so the dialog reads it from the model it
            // is given.
            res.need = lotteryId;
            new LuckyGridDialog(activity, res);
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
    }
}
