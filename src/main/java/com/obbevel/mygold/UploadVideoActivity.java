/*
 * An activity that uploads a video with a user-entered title in three network steps: it asks the
 * backend for an upload URL and content type based on the file extension, PUTs the file bytes to
 * that URL with OkHttp, then registers the video with the backend using the title, URL, duration
 * and MD5 hash. onCreate reads the video path and duration from the intent, shows a first-frame
 * thumbnail and wires the buttons. The OK button writes the hash into the shared md5 field before
 * startUpload, because createVideo reads that field at the end of the chain. Failures at each step
 * surface as toasts, and success toasts and finishes the activity.
 */
package com.obbevel.mygold;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.UgcVideoServiceBackend;

import butterknife.internal.DebouncingOnClickListener;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import com.google.common.base.Strings;

public class UploadVideoActivity extends BaseActivity {

    /**
     * Receives the outcome of an upload step; on success errorMessage is empty, otherwise it
     * carries a prefixed description.
     */
    public interface UploadCallback {
        void onResult(boolean isSuccess, String errorMessage);
    }

    /**
     * Written by the OK handler from computeFileMd5 before startUpload and read by createVideo
     * when it builds its request; it is empty when hashing fails.
     */
    public String md5 = "";

    /**
     * Masks each byte to 0-255 and adds 0x100 so base 16 always yields three digits, then drops
     * the leading 1 to keep a zero-padded pair; byte 0x0a gives 10 + 256 = 266, which becomes
     * "10a" and then "0a". A 16-byte MD5 digest becomes 32 characters, and an empty array gives an
     * empty string.
     */
    public static String toHex(byte[] bytes) {

        final StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            ret.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }

        return ret.toString();
    }

    /**
     * Posts the result to the main thread, since OkHttp runs its callbacks on a background thread
     * and the callbacks used here show toasts and touch the popup.
     */
    private void callbackOnUi(UploadCallback callback, boolean isSucess, String errorMessage) {
        runOnUiThread(() -> {
            callback.onResult(isSucess, errorMessage);
        });
    }

    /**
     * Sends title, filename, duration and the current md5 field to the backend. A transport
     * failure reports the exception message, and every non-successful HTTP status reports the same
     * fixed message, whatever the actual status.
     */
    public final void createVideo(String title, String filename, long duration, UploadCallback callback) {
        UgcVideoServiceBackend service = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        UgcVideoServiceBackend.CreateVideoReq req = new UgcVideoServiceBackend.CreateVideoReq();
        req.title = title;
        req.filename = filename;
        req.duration = duration;
        req.md5 = md5;
        service.createVideo(req).enqueue(new ApiCallback<UgcVideoServiceBackend.CreateVideoRes>(UploadVideoActivity.this) {
            @Override
            public void onFailure(retrofit2.Call<UgcVideoServiceBackend.CreateVideoRes> call, Throwable t) {
                if (callback != null) {
                    callback.onResult(false,"网络异常:" + t.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(retrofit2.Call<UgcVideoServiceBackend.CreateVideoRes> call, retrofit2.Response<UgcVideoServiceBackend.CreateVideoRes> response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onResult(true, "");
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, "文件已存在");
                    }
                }
            }
        });

    }

    /**
     * Returns the text after the last dot, so "clip.mp4" gives "mp4"; with no dot or only a
     * trailing dot the input comes back unchanged, and null or empty input is returned as is.
     */
    public final String getFileExtension(String fileName) {
        String extension = fileName;
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');

            if (i > -1 && i < fileName.length() - 1) {
                extension = fileName.substring(i + 1);
            }
        }

        return extension;
    }

    /**
     * Streams the file through an MD5 digest in 1 KB chunks and hex-encodes the result with toHex;
     * any exception, such as a path that cannot be opened, yields an empty string instead of
     * propagating.
     */
    public final String computeFileMd5(String filePath) {
        byte[] buffer = new byte[1024];
        int len;
        try {
            InputStream is = new FileInputStream(filePath);
            MessageDigest md = MessageDigest.getInstance("MD5");
            while ((len = is.read(buffer)) > 0) {
                md.update(buffer, 0, len);
            }
            is.close();

            byte[] bytes = md.digest();
            return toHex(bytes);
        } catch (Exception e) {
            return "";
        }

    }

    public final RequestBody buildRequestBody(String contentType, String uri) throws IOException {
        if (uri == null) {
            throw new IllegalArgumentException();
        }

        Uri u = Uri.parse(uri);
        String scheme = u.getScheme();
        // A bare path such as /sdcard/a.mp4 parses with no scheme, so it is read from the file
        // system just like a file URI.
        if (scheme == null || scheme.equals("file") ) {
            return RequestBody.create(MediaType.parse(contentType), new File(u.getPath()));
        }

        AssetFileDescriptor fd = null;
        try {
            ContentResolver resolver = getContentResolver();
            // The descriptor is opened only to learn the length reported by contentLength; the
            // bytes themselves come from a separate stream in writeTo.
            fd = resolver.openAssetFileDescriptor(u, "r");
            final AssetFileDescriptor fileDescriptor = fd;
            return new RequestBody() {

                @Override
                public MediaType contentType() {
                    return MediaType.parse(contentType);
                }

                @Override
                public long contentLength() throws IOException {
                    // getLength returns -1 when the provider does not know the size, which OkHttp
                    // treats as an unknown length.
                    return fileDescriptor.getLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // Opening a new stream on each call lets the body be written again if OkHttp
                    // retries, and try-with-resources closes the stream after each write.
                    try (Source source = Okio.source(resolver.openInputStream(u))) {
                        sink.writeAll(source);
                    }
                }
            };
        } catch (Exception e) {

        }

        // Reached only when the resolver path threw; any descriptor opened before the failure is
        // closed, then the whole URI string is tried as a file path.
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException ex) {
            }
        }

        // fallback
        return RequestBody.create(MediaType.parse(contentType), new File(u.toString()));
    }

    /**
     * Results from the network callbacks go through resultCallback, which re-posts them to the UI
     * thread, while a failure to build the body is reported directly on the calling thread, or as
     * a toast when no callback is given. The message prefixes end in 1, 2 or 3 to tell apart body
     * construction, transport failure and a non-successful HTTP status.
     */
    public final void uploadToUrl(String title, String uri, String url, String contentType, long duration, UploadCallback callback) {
        final UploadCallback uploadCallback = callback;
        final UploadCallback resultCallback = uploadCallback != null
                ? (isSuccess, errMessage) -> callbackOnUi(uploadCallback, isSuccess, errMessage)
                : null;

        RequestBody body;
        try {
            body = buildRequestBody(contentType, uri);
        } catch (Exception e) {
            if (uploadCallback != null) {
                uploadCallback.onResult(false, "上传失败1:" + e.getLocalizedMessage());
            } else {
                ToastUtils.show(this, "上传失败1:" + e.getLocalizedMessage());
            }
            return;
        }

        Request request = new Request.Builder().url(url).put(body).build();
        NetworkConfig.getCookieClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Once the activity is finishing or destroyed, neither handler reports anything,
                // so no toast or popup change follows after the screen is gone.
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                if (resultCallback != null) {
                    resultCallback.onResult(false, "上传失败2:" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                if (response.isSuccessful()) {
                    // The upload URL itself is registered as the filename, and resultCallback is
                    // passed on so the registration result also reaches the UI thread.
                    createVideo(title, url, duration, resultCallback);
                } else {
                    if (resultCallback != null) {
                        resultCallback.onResult(false, "上传失败3:" + response.message());
                    }
                }
            }
        });
    }

    /**
     * Shows a loading popup that cannot be dragged or dismissed with back, then requests an upload
     * location for the file's extension; Strings.nullToEmpty turns a null uri into an empty
     * string, so getFileExtension never receives null here.
     */
    public final void startUpload(String title, String uri, long duration) {
        BasePopupView loadingPopup = new XPopup.Builder(this)
                .popupAnimation(PopupAnimation.NoAnimation)
                .enableDrag(false).hasShadowBg(true).dismissOnBackPressed(false).asLoading(null, R.layout.loading).show();

        NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).getUploadPath(getFileExtension(Strings.nullToEmpty(uri))).enqueue(new ApiCallback<UgcVideoServiceBackend.GetUploadPathRes>(UploadVideoActivity.this) {

            // Success shows a toast and finishes the activity without dismissing the popup first;
            // failure dismisses the popup and shows the message.
            private void showResult(BasePopupView popupView, boolean ok, String errMessage) {
                if (ok) {
                    ToastUtils.show(UploadVideoActivity.this, "上传成功");
                    finish();
                } else {
                    popupView.dismiss();
                    ToastUtils.show(UploadVideoActivity.this, errMessage);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<UgcVideoServiceBackend.GetUploadPathRes> call, Throwable t) {
                loadingPopup.smartDismiss();
                ToastUtils.show(UploadVideoActivity.this, "网络异常, 请稍后再试");
            }

            @Override
            public void onResponse(retrofit2.Call<UgcVideoServiceBackend.GetUploadPathRes> call, retrofit2.Response<UgcVideoServiceBackend.GetUploadPathRes> response) {
                // A successful status with an empty body counts as a network error, because the
                // upload URL and content type both come from the body.
                if (!response.isSuccessful() || response.body() == null) {
                    loadingPopup.smartDismiss();
                    ToastUtils.show(UploadVideoActivity.this, "网络异常, 请稍后再试");
                    return;
                }

                uploadToUrl(title, uri, response.body().url, response.body().contentType, duration, (isSuccess, errMessage) -> {
                    showResult(loadingPopup, isSuccess, errMessage);
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);

        // The video extra is parsed as a URI both by the thumbnail retriever and by
        // buildRequestBody, but opened as a plain file path by computeFileMd5; duration defaults
        // to 0 when the extra is absent.
        final String videoPath = getIntent().getStringExtra("video");
        final long duration = getIntent().getLongExtra("duration", 0);
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("click", "close", null);
                finish();
            }
        });
        this.findViewById(R.id.ok).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                report("click", "upload", null);
                EditText text = findViewById(R.id.edit);
                // The hash has to be stored before startUpload, because createVideo reads md5 at
                // the end of the asynchronous chain instead of taking it as a parameter.
                md5 = computeFileMd5(videoPath);
                startUpload(text.getText().toString(), videoPath, duration);
            }
        });

        EditText text = findViewById(R.id.edit);
        TextView note =  findViewById(R.id.note);

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the hint's layout space while text is present,
                // so the surrounding views do not shift.
                if (s.length() != 0) {
                    note.setVisibility(View.INVISIBLE);
                } else {
                    note.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.video).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Opens the video in PictureSelector's external video preview.
                PictureSelector.create(UploadVideoActivity.this).externalPictureVideo(videoPath);
            }
        });

        // If setDataSource fails, only a storage-permission toast is shown and execution continues
        // to getFrameAtTime; a null frame leaves the image view unchanged.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, Uri.parse(videoPath));
        } catch (Exception e) {
            ToastUtils.show(this, "无法读取文件，请检查是否已授予存储空间权限");
        }
        // The argument is in microseconds, so 0 requests a frame near the start of the video for
        // the thumbnail.
        Bitmap bitmap = retriever.getFrameAtTime(0);
        ImageView image = findViewById(R.id.image);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
    }

    /**
     * Only delegates; the OkHttp upload callbacks check isDestroyed and isFinishing themselves
     * before reporting.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
