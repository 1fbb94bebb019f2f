package app.update;

import com.obbevel.mygold.Application;

import f.l.a.a_2;
import f.l.a.m_2;
import f.l.a.r;
import app.util2.Logger;

public class DownloadHelper {

    /**
     * Starts downloading url to path. The listener is optional; each callback checks it for null.
     */
    public static void download(String url, String path, final DownloadListener2 listener){
        r.l(Application.get());
        r.d()
                .c(url)
                .F(path)
                .D(new m_2() {
                    @Override
                    public void completed(a_2 task) {
                        Logger.info("xxq", "completed: 下载完成");
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }

                    @Override
                    public void error(a_2 task, Throwable e) {
                        // e.getMessage() may be null, so onError can receive null.
                        Logger.info("xxq", "error: = "+e.getMessage());
                        if (listener != null) {
                            listener.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void progress(a_2 task, int soFarBytes, int totalBytes) {
                        // Logged on every progress callback.
                        Logger.info("xxq", "progress: soFarBytes = "+soFarBytes+" totalBytes = "+totalBytes);
                        if (listener != null) {
                            listener.onProgress(soFarBytes,totalBytes);
                        }
                    }
                })
                .start();

    }



}
