/*
 * Uploads a file path or content URI to a URL that the server issues, and skips the transfer when
 * the server already has content with the same MD5. uploadFileAsync hashes the file on the shared
 * single-thread executor, then posts back to the handler to request an upload path. The reply
 * either supplies the known URL at once or leads to an HTTP PUT of the bytes. Each path ends in at
 * most one UploadCallback.onResult call, and no result is delivered when callback is null.
 */
package app.net;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;

import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileUploader {
    /**
     * Static, so every FileUploader instance shares one worker thread, and queued files are hashed
     * one at a time in submission order.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the path request and the PUT results are posted to that thread.
     */
    public Handler handler = new Handler();

    /**
     * On success message is empty and contentUrl holds the file's URL; on failure contentUrl is
     * empty and message holds the error text shown to the user.
     */
    public interface UploadCallback {
        void onResult(boolean success, String message, String contentUrl);
    }

    /**
     * Each byte becomes two lowercase hex digits: adding 0x100 gives a three-digit value whose
     * leading 1 is cut off, which keeps the zero padding. Byte 0x0a becomes 266, "10a", then "0a";
     * byte -1 masks to 255, becomes 511, "1ff", then "ff".
     */
    public static String toHexString(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            builder.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
        }
        return builder.toString();
    }

    private void runFetchUploadPath(Activity activity, String md5, String filePath, String metaData, UploadCallback callback) {
        fetchUploadPath(activity, md5, filePath, metaData, callback);
    }

    /**
     * Runs on the executor thread, so reading the whole file stays off the handler's thread and
     * only the network request is posted back. mimeType is forwarded as the metaData of the path
     * request.
     */
    private void hashAndFetchUploadPath(final Activity activity, final String filepath, final String mimeType, final UploadCallback callback) {
        String md5 = computeFileMd5(activity, filepath);
        handler.post(() -> runFetchUploadPath(activity, md5, filepath, mimeType, callback));
    }

    /**
     * The md5 is sent as computed, including the empty string that computeFileMd5 returns on
     * failure. A failed call, a non-2xx reply and a missing body all report failure with the same
     * fixed message.
     */
    public final void fetchUploadPath(Activity activity, String md5, String filePath, String metaData, UploadCallback callback) {
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getUploadPath(md5, metaData).enqueue(new ApiCallback<ChatsServiceBackend.GetUploadPathRes>(activity) {
            @Override
            public void onFailure(retrofit2.Call<ChatsServiceBackend.GetUploadPathRes> call, Throwable t) {
                if (callback != null) {
                    callback.onResult(false, "网络异常, 请稍后再试", "");
                }
            }

            @Override
            public void onResponse(retrofit2.Call<ChatsServiceBackend.GetUploadPathRes> call2, retrofit2.Response<ChatsServiceBackend.GetUploadPathRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    if (callback != null) {
                        callback.onResult(false, "网络异常, 请稍后再试", "");
                    }
                } else {
                    // exist == 1 means the server already stores this content, so its url becomes
                    // the result and no bytes are sent. Any other value uses the url and
                    // contentType from the same reply for the PUT.
                    if (response.body().exist == 1) {
                        if (callback != null) {
                            callback.onResult(true, "", response.body().url);
                        }
                    } else {
                        startUpload(FileUploader.this, activity, filePath, response.body().url, response.body().contentType, callback);
                    }
                }
            }
        });
    }

    /**
     * Accepts a plain path, a file: URI or any URI the ContentResolver can open. Every failure,
     * from a missing file to an unavailable algorithm, is caught and yields an empty string rather
     * than an exception.
     */
    public final String computeFileMd5(Context context, String filePath) {
        InputStream is;
        byte[] buffer=new byte[1024];
        int len;

        try {
            Uri uri = Uri.parse(filePath);
            String scheme =uri.getScheme();
            // A bare path such as /sdcard/a.jpg parses with no scheme, so it is read from disk
            // like a file: URI; every other scheme goes through the ContentResolver.
            if (scheme == null || scheme.equals("file")) {
                is = new FileInputStream(new File(uri.getPath()));
            } else {
                is = context.getContentResolver().openInputStream(uri);
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while ((len = is.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            is.close();
            return toHexString(digest.digest());
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * A null src throws IllegalArgumentException, and a URI that cannot be opened throws from
     * openAssetFileDescriptor; uploadToUrl reports both as a failure to open the local file.
     */
    public final RequestBody buildRequestBody(Context context, String type, String src) throws IOException {
        if (src == null) throw new IllegalArgumentException();

        final Uri uri = Uri.parse(src);
        // 如果是本地资源
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            return RequestBody.create(MediaType.parse(type), new File(uri.getPath()));
        } else {
            final ContentResolver resolver = context.getContentResolver();
            // Used only for contentLength; the bytes come from a separate stream that writeTo
            // opens.
            AssetFileDescriptor fileDescriptor = resolver.openAssetFileDescriptor(uri, "r");

            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(type);
                }

                @Override
                public long contentLength() throws IOException {
                    return fileDescriptor.getLength();
                }

                @Override
                public void writeTo(BufferedSink bufferedSink) throws IOException {
                    // A fresh stream on each call lets OkHttp write the body more than once, and
                    // try-with-resources closes the stream after each write.
                    try (Source source = Okio.source(resolver.openInputStream(uri))) {
                        bufferedSink.writeAll(source);
                    }
                }
            };
        }
    }

    /**
     * Errors while building the body are reported at once on the calling thread. OkHttp delivers
     * network results on its own threads, so each result is posted to the handler before the
     * callback runs.
     */
    public final void uploadToUrl(Activity activity, String path, final String url, final String mime, final UploadCallback callback) {
        RequestBody body;
        try {
            body = buildRequestBody(activity, mime, path);
        } catch (Exception ex) {
            if (callback != null) {
                callback.onResult(false, "打开本地文件失败:" + ex.getLocalizedMessage(), "");
            }
            return;
        }

        Request request = new Request.Builder().url(url).put(body).build();
        Call call = NetworkConfig.getCookieClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getHandler(FileUploader.this).post(() -> {
                    if (callback != null) {
                        callback.onResult(false, "上传失败2:" + e.getLocalizedMessage(), "");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    getHandler(FileUploader.this).post(() -> {
                        if (callback != null) {
                            // The result URL is the url the bytes were PUT to; nothing is read
                            // from the response body.
                            callback.onResult(true, "", url);
                        }
                    });
                } else {
                    getHandler(FileUploader.this).post(() -> {
                        if (callback != null) {
                            callback.onResult(false, "上传失败3:" + response.message(), "");
                        }
                    });
                }
            }
        });
    }

    public void uploadFileAsync(Activity activity, String filepath, String metaData, UploadCallback callback) {
        executor.submit(()-> hashAndFetchUploadPath(activity, filepath, metaData, callback));
    }

    public static void startUpload(FileUploader uploader, Activity activity, String filePath, String url, String contentType, UploadCallback callback) {
        uploader.uploadToUrl(activity, filePath, url, contentType, callback);
    }

    public static Handler getHandler(FileUploader uploader) {
        return uploader.handler;
    }
}
