/*
 * Shows an update prompt for an UpdateModel and, when the user taps update, downloads the package
 * while a percentage progress bar follows it. The constructor stores the model and shows the
 * dialog. bindView then wires the views and creates the DownloadListener2 that onClick hands to
 * UpdateChecker.downloadApk. An updateStatus of 1 exposes the close control and, once the download
 * starts, a background button that dismisses the dialog. Dismissing the dialog clears the stored
 * listener.
 */
package app.update;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.update.NumberProgressBar;
import com.obbevel.mygold.update.UpdateModel;

import app.lottery.dialog.BaseDialog;
import app.util2.Logger;
import app.util2.MathUtil;
import app.util2.ToastUtils;
import com.kongzue.dialog.v3.CustomDialog;

public class UpdateDialog extends BaseDialog {

    public UpdateModel updateModel;
    public TextView backgroundButton;
    public TextView updateButton;
    public NumberProgressBar progressBar;
    public DownloadListener2 downloadListener;

    /**
     * updateModel is assigned before show() so that it is available when the view is bound.
     */
    public UpdateDialog(AppCompatActivity activity, UpdateModel updateModel) {
        super(activity, R.layout.dialog_update);
        this.updateModel = updateModel;
        show();
    }

    private void clearListener(){
        downloadListener = null;
    }

    @Override
    public void bindView(CustomDialog dialog, View view) {
        // A null model dismisses the dialog before any view is looked up, so the button and
        // progress fields stay null.
        if (updateModel == null){
            dialog.doDismiss();
            return;
        }
        updateButton = view.findViewById(R.id.btn_update);
        backgroundButton = view.findViewById(R.id.btn_background_update);
        TextView contentView = view.findViewById(R.id.tv_update_info);

        contentView.setText(Html.fromHtml(updateModel.modifyContent));

        View closeView = view.findViewById(R.id.img_close);
        View lineView = view.findViewById(R.id.view_line);
        // Only updateStatus 1 shows the close icon and its divider; any other value hides both.
        if (updateModel.updateStatus == 1) {
            closeView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        progressBar = view.findViewById(R.id.npb_progress);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        downloadListener = new DownloadListener2() {
            @Override
            public void onProgress(int soFarBytes, int totalBytes) {
                if (progressBar != null){
                    // With divWithScale at scale 2, 512 of 2048 bytes gives 0.25, which times 100
                    // and cast to int becomes 25.
                    int value = (int) (MathUtil.divWithScale(soFarBytes, totalBytes, 2) * 100);
                    Logger.info("xxq","onProgress: 当前下载进度 value = "+value);
                    progressBar.setProgress(value);
                }
            }

            @Override
            public void onComplete() {
                if (progressBar != null){
                    progressBar.setProgress(100);
                }
                // This listener is the field inherited from BaseDialog, not the download listener,
                // so completion closes the dialog.
                if (listener != null){
                    listener.doDismiss();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(Application.get(),message);
                // Restores the update button so the user can tap again. The three views are set
                // together in bindView, so one null check covers them.
                if (updateButton != null){
                    updateButton.setVisibility(View.VISIBLE);
                    backgroundButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        };

        updateButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        // Dismissal nulls downloadListener, so any later update tap would pass null to
        // downloadApk.
        dialog.setOnDismissListener(() -> clearListener());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                report("clickUpdate",null);
                // A missing or empty downloadUrl makes the tap do nothing beyond the report.
                if (updateModel != null && !TextUtils.isEmpty(updateModel.downloadUrl)) {
                    if (updateModel.updateStatus == 1){
                        backgroundButton.setVisibility(View.VISIBLE);
                    }
                    updateButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Progress is reset to 0 of 100 so that a retry after an error starts from an
                    // empty bar.
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                    UpdateChecker.getInstance().downloadApk(updateModel.downloadUrl, downloadListener);
                }
                break;
            case R.id.btn_background_update:
                report("clickBackground",null);
                if (listener != null){
                    listener.doDismiss();
                }
                break;
            case R.id.img_close:
                if (listener != null){
                    listener.doDismiss();
                }
                report("clickClose",null);
                break;
        }
    }
}
