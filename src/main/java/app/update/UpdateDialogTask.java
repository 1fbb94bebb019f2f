/*
 * Carries an update result to the main thread and, when run, asks the callback's checker to show
 * the update dialog for the callback's activity.
 */
package app.update;

import com.obbevel.mygold.update.UpdateModel;

public class UpdateDialogTask implements Runnable {

    private final UpdateCallback callback;
    private final UpdateModel model;

    public UpdateDialogTask(UpdateCallback callback, UpdateModel updateInfo) {
      this.callback = callback;
      model = updateInfo;
    }

    @Override
    public void run() {
      callback.checker.showUpdateDialog(callback.activity, model);
    }
}
