/*
 * Callback contract for download progress in bytes, completion and errors.
 */
package app.update;

public interface DownloadListener2 {

    void onProgress(int soFarBytes, int totalBytes);

    void onComplete();

    void onError(String message);

}
