/*
 * Checks for, downloads and installs app updates through a single lazily created instance.
 * checkUpdate enqueues the update request with an UpdateCallback, which later calls
 * showUpdateDialog back on the main thread. downloadApk either reuses a file already at the
 * resolved path or downloads it, and hands the file to installApk in both cases. Listener
 * callbacks are forwarded only when a listener was given.
 */
package app.update;

import androidx.appcompat.app.AppCompatActivity;

import app.util2.ActivityUtils;
import app.util2.Logger;
import app.util2.NetworkConfig;
import app.util2.PathUtils;

import com.obbevel.mygold.Application;
import com.obbevel.mygold.update.UpdateModel;

import java.io.File;
import java.io.IOException;

public class UpdateChecker {

  public volatile static UpdateChecker instance;

  public static UpdateChecker getInstance() {
    // Double-checked locking: the volatile field makes the instance written inside the lock
    // visible to threads that read it without locking.
    if (instance == null) {
      synchronized (UpdateChecker.class) {
        if (instance == null) {
          instance = new UpdateChecker();
        }
      }
    }
    return instance;
  }

  public void checkUpdate(AppCompatActivity activity, boolean notifyEmpty) {
    UpdateService service = NetworkConfig.getApiRetrofit().create(UpdateService.class);
    service.fetchUpdateInfo().enqueue(new UpdateCallback(this, activity, notifyEmpty));
  }

  public void downloadApk(String url, DownloadListener2 listener) {
    String path = PathUtils.resolvePath(Application.get(), url);
    File target = new File(path);
    // Any file already at the path counts as a finished download; its contents are not checked.
    if (target.exists()) {
      if (listener != null) {
        listener.onComplete();
      }

      installApk(target);
    } else {
      DownloadHelper.download(url, path, new DownloadListener2() {
        @Override
        public void onProgress(int progress, int total) {
          if (listener != null) {
            listener.onProgress(progress, total);
          }
        }

        @Override
        public void onComplete() {
          if (listener != null) {
            listener.onComplete();
          }
          Logger.info("xxq", "下载 onComplete: ");
          // Runs after the forwarded onComplete, so the caller sees completion before installation
          // starts.
          installApk(target);
        }

        @Override
        public void onError(String msg) {
          if (listener != null) {
            listener.onError(msg);
          }
        }
      });
    }
  }

  public final void installApk(File target) {
    if (target.exists()) {
      // An IOException from the installer is only printed; callers get no signal that installation
      // failed.
      try {
        ApkInstaller.install(Application.get(), target);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public final void showUpdateDialog(AppCompatActivity activity, UpdateModel updateModel) {
    // The response can arrive after the activity is gone, so the dialog is skipped whenever
    // ActivityUtils.isAlive reports false.
    if (!ActivityUtils.isAlive(activity)) {
      return;
    }

    new UpdateDialog(activity, updateModel);
  }
}
