/*
 * Handles the result of the update-check request. On failure it toasts the error message only when
 * showToast is set. A successful response with a body and a nonzero updateStatus posts an
 * UpdateDialogTask to the main thread. A zero status shows the up-to-date toast, again only when
 * showToast is set. Unsuccessful responses and responses with no body are dropped without any
 * feedback.
 */
package app.update;

import androidx.appcompat.app.AppCompatActivity;

import app.util2.ToastUtils;
import app.util2.executor.AppExecutors;

import com.obbevel.mygold.Application;
import com.obbevel.mygold.update.UpdateModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateCallback implements Callback<UpdateModel> {

  final UpdateChecker checker;
  final AppCompatActivity activity;
  final boolean showToast;

  public UpdateCallback(UpdateChecker checker, AppCompatActivity activity, boolean showToast) {
    this.checker = checker;
    this.activity = activity;
    this.showToast = showToast;
  }

  @Override
  public void onFailure(Call<UpdateModel> call, Throwable t) {
    if (showToast) {
      ToastUtils.show(Application.get(), t.getMessage());
    }
  }

  @Override
  public void onResponse(Call<UpdateModel> call, Response<UpdateModel> response) {
    if (response.isSuccessful() && response.body() != null) {
      UpdateModel updateModel = response.body();
      if (updateModel.updateStatus != 0) {
        // The task reads checker and activity back from this callback's fields, so they must stay
        // set until it runs.
        AppExecutors.getInstance().runOnMainThread(new UpdateDialogTask(this, updateModel));
      } else {
        if (showToast) {
          ToastUtils.show(Application.get(), "当前是最新版本");
        }
      }
    }
  }
}
