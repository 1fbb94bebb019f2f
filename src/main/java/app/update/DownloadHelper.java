/*
 * Starts a file download through the FileDownloader library and relays its completion, error and
 * byte-progress callbacks to an optional DownloadListener2, logging each event. The library is set
 * up with the application context on every call, just before the task is created, so callers need
 * no separate initialization step.
 */
package app.update;

import com.obbevel.mygold.Application;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import app.util2.Logger;

public class DownloadHelper {

    /**
     * The listener may be null; each callback checks for it, so the download still runs and only
     * logs.
     */
    public static void download(String url, String path, final DownloadListener2 listener){
        FileDownloader.setup(Application.get());
        FileDownloader.getImpl()
                .create(url)
                .setPath(path)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    public void completed(BaseDownloadTask task) {
                        Logger.info("xxq", "completed: 下载完成");
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        Logger.info("xxq", "error: = "+e.getMessage());
                        if (listener != null) {
                            // Only the throwable's message is passed on, and it can be null.
                            listener.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Logger.info("xxq", "progress: soFarBytes = "+soFarBytes+" totalBytes = "+totalBytes);
                        if (listener != null) {
                            listener.onProgress(soFarBytes,totalBytes);
                        }
                    }
                })
                .start();

    }



}
