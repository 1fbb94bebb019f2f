/*
 * Collects photos of both sides of an ID card and submits them for verification. Tapping a card
 * image records the side in cardSide and opens a picker. The picked path goes through startUpload,
 * uploadImage, uploadFileTo/putFile and verifyIdCard/editIdCard in that order: get an upload URL,
 * PUT the file, then ask the backend to recognize that side. Each side that is recognized sets its
 * flag and shows its preview, and submit is enabled once both flags are true. Submitting calls
 * commitIdCard, which closes the screen when the backend returns code 0.
 */
package com.obbevel.mygold;

import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.EditProfileActivity.ResultCallback;
import com.obbevel.mygold.service.UgcVideoServiceBackend;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ImageEngineFactory;
import app.util2.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;


import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.google.common.base.Strings;

public class IdCardActivity extends BaseActivity {
    /**
     * The two card images act as pick buttons and also show each side's preview once recognition
     * succeeds.
     */
    public ImageView frontImage, backImage;
    public TextView submitButton;
    /**
     * Set by the last image tapped. It is sent with the upload-path and recognition requests, and
     * editIdCard reads it again when its response arrives.
     */
    public String cardSide;
    /**
     * Replaced by the real path of each picked image. editIdCard uses it as the preview source.
     */
    public String imagePath ="front";
    /**
     * Set only by editIdCard. Both flags must be true before submit is enabled.
     */
    public boolean frontUploaded = false;
    public boolean backUploaded = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card);

        ImageButton back = (ImageButton)findViewById(R.id.back);
        frontImage = (ImageView) findViewById(R.id.idcardhead);
        backImage = (ImageView) findViewById(R.id.idcardtail);
        submitButton = (TextView) findViewById(R.id.okbt);
        // Stays disabled until both sides have been recognized.
        submitButton.setEnabled(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the request so a second tap cannot submit twice. commitIdCard
                // re-enables it on every outcome except success.
                submitButton.setEnabled(false);
                submitIdCard(IdCardActivity.this);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The side must be set before the picker opens, because the upload chain reads it
                // later.
                cardSide = "front";
                openGallery2();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardSide = "back";
                openGallery2();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the final submit with no arguments, relying on what the backend already holds from the
     * two recognized uploads.
     */
    public final void commitIdCard()
    {
        NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).commitidcard().enqueue(new ApiCallback<UgcVideoServiceBackend.EditAvatarRes>(IdCardActivity.this) {
            @Override
            public void onFailure(retrofit2.Call<UgcVideoServiceBackend.EditAvatarRes> call, Throwable t) {
                // A transport failure re-enables submit and shows a network-error toast.
                submitButton.setEnabled(true);
                ToastUtils.show(IdCardActivity.this, "网络异常, 请稍后再试");
            }

            @Override
            public void onResponse(retrofit2.Call<UgcVideoServiceBackend.EditAvatarRes> call, retrofit2.Response<UgcVideoServiceBackend.EditAvatarRes> response2) {
                // Only code 0 counts as success and closes the screen. Any other code shows
                // nothing and re-enables submit.
                if (!response2.isSuccessful() || response2.body() == null)
                {
                    submitButton.setEnabled(true);
                    ToastUtils.show(IdCardActivity.this, "网络异常, 请稍后再试");
                }
                else if (response2.body().code == 0)
                {
                    ToastUtils.show(IdCardActivity.this, "验证成功");
                    finish();
                }
                else
                {
                    submitButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Asks the backend to recognize the side named by cardSide. Any failure clears that side's
     * flag and reports an error through the callback.
     */
    public final void editIdCard(final String uploadUrl, ResultCallback callback)
    {
        NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).editidcard(cardSide).enqueue(new ApiCallback<UgcVideoServiceBackend.EditAvatarRes>(IdCardActivity.this) {
            @Override
            public void onFailure(retrofit2.Call<UgcVideoServiceBackend.EditAvatarRes> call, Throwable t) {
                if (cardSide.equals("front"))
                    frontUploaded = false;
                else
                    backUploaded = false;
                if (callback != null)
                    callback.onComplete(false, "网络异常:" + t.getLocalizedMessage());
            }

            @Override
            public void onResponse(retrofit2.Call<UgcVideoServiceBackend.EditAvatarRes> call, retrofit2.Response<UgcVideoServiceBackend.EditAvatarRes> response2) {
                if (!response2.isSuccessful())
                {
                    if (cardSide.equals("front"))
                        frontUploaded = false;
                    else
                        backUploaded = false;

                    if (callback != null)
                        callback.onComplete(false, "网络异常:" + response2.message());
                }
                else
                {
                    // Code 0 means the side was recognized. Any other code is reported as
                    // "unrecognizable document".
                    if (response2.body().code == 0)
                    {
                        // The callback runs before the flag and preview updates; in uploadImage it
                        // dismisses the loading popup.
                        if (callback != null)
                            callback.onComplete(true, "");

                        if (cardSide.equals("front")) {
                            frontUploaded = true;
                            // The preview is loaded from the local picked file, not from the
                            // uploaded copy.
                            frontImage.setBackground(Drawable.createFromPath(imagePath));
                        }
                        else {
                            backUploaded = true;
                            backImage.setBackground(Drawable.createFromPath(imagePath));
                        }

                        // Both flags must be true. Apart from a failed submit, this is the only
                        // place the submit button is re-enabled.
                        if (backUploaded && frontUploaded)
                            submitButton.setEnabled(true);
                    }
                    else
                    {
                        if (cardSide.equals("front"))
                            frontUploaded = false;
                        else
                            backUploaded = false;

                        if (callback != null)
                            callback.onComplete(false, "证件无法识别");
                    }
                }
            }
        });
    }

    /**
     * Returns the text after the last dot, which here is the file extension. For example,
     * "/a/b.jpg" gives "jpg". "photo" and "name." come back unchanged, because there is no dot or
     * the dot is the last character. null and "" are returned as they are.
     */
    public final String getFileName(String pathandname){

        if (pathandname == null || pathandname.length() == 0)
            return pathandname;

        int start=pathandname.lastIndexOf(".");

        if(start != -1 && start < pathandname.length() - 1)
            return pathandname.substring(start + 1);
        else
            return pathandname;
    }

    /**
     * Builds the upload body from a path or URI string and throws IllegalArgumentException for
     * null.
     */
    public final RequestBody createRequestBody(String mediaType, String uriString) throws IOException
    {
        if (uriString == null) {
            throw new IllegalArgumentException();
        }

        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        // A plain path such as "/storage/x.jpg" has no scheme, so it is read as a file just like
        // file: URIs.
        if (scheme == null || scheme.equals("file")) {
            return RequestBody.create(MediaType.parse(mediaType), new File(uri.getPath()));
        }

        // Other schemes are read through the content resolver
        AssetFileDescriptor assetFileDescriptor = null;
        final ContentResolver resolver = getContentResolver();
        try
        {
            // The descriptor supplies the content length. The data itself is read from a fresh
            // input stream each time writeTo runs.
            assetFileDescriptor = resolver.openAssetFileDescriptor(uri, "r");
            final AssetFileDescriptor finalFd = assetFileDescriptor;
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse(mediaType);
                }

                @Override
                public long contentLength() {
                    return finalFd.getLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // try-with-resources closes the source after each write.
                    try (Source source = Okio.source(resolver.openInputStream(uri))) {
                        sink.writeAll(source);
                    }
                }
            };
        }
        catch (Exception e)
        {
            if (assetFileDescriptor != null)
            {
                try {
                    assetFileDescriptor.close();
                }
                catch (IOException ignored) {}
            }
            // If the resolver fails, it falls back to treating the whole URI string as a file
            // path.
            return RequestBody.create(MediaType.parse(mediaType), new File(uri.toString()));
        }
    }

    /**
     * Opens a single-image picker with preview and camera enabled. Any exception is shown as a
     * permission toast.
     */
    public void openGallery2() {
        try {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageEngineFactory.create())
                            .isWithVideoImage(true)
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .queryMaxFileSize(10)
                            .selectionMode(PictureConfig.SINGLE)
                            .isPreviewImage(true)
                            .isCamera(true)
                            .enableCrop(false)
                            .setCircleStrokeWidth(3)
                            .withAspectRatio(4, 8)
                            .circleDimmedLayer(false)
                            .showCropFrame(true)
                            .showCropGrid(true)
                            .rotateEnabled(true)
                            .scaleEnabled(true)
                            .isWeChatStyle(true)
                            .isDragFrame(true)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    // An empty result leaves the state unchanged and uploads
                                    // nothing.
                                    if (result.isEmpty()) {
                                        return;
                                    }

                                    LocalMedia media = result.get(0);
                                    // The real path becomes both the upload source and the later
                                    // preview source.
                                    imagePath = media.getRealPath();
                                    startUpload(IdCardActivity.this, imagePath);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
        } catch (Exception e) {
            ToastUtils.show(this, "权限不足");
        }
    }

    /**
     * PUTs the file to the given URL and then runs recognition. The caller's callback is wrapped
     * so that results from OkHttp's background thread reach it on the UI thread.
     */
    public final void putFile(String filePath, String url, String mediaType, ResultCallback callback)
    {
        try {
            ResultCallback resultCallback = null;
            if (callback != null)
            {
                resultCallback = (success, msg) -> notifyCallback(callback, success, msg);
            }

            RequestBody requestBody = null;
            try {
                // A body-build failure happens on the caller's thread, so it uses the unwrapped
                // callback, or a toast when there is no callback.
                requestBody = createRequestBody(mediaType, filePath);
            }catch (Exception e){
                // Reports the failure through the callback when the body cannot be built.
                if (callback != null)
                    callback.onComplete(false, "上传失败1:" + e.getLocalizedMessage());
                else
                    ToastUtils.show(this, "上传失败1:" + e.getLocalizedMessage());
                return;
            }

            final ResultCallback finalCallback = resultCallback;
            Request request = new Request.Builder().url(url).put(requestBody).build();
            NetworkConfig.getCookieClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // When the activity is finishing or destroyed, the result is dropped and the
                    // callback is never called.
                    if (IdCardActivity.this.isDestroyed() || IdCardActivity.this.isFinishing())
                        return;

                    if (finalCallback != null)
                        finalCallback.onComplete(false, "上传失败2:" + e.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (IdCardActivity.this.isDestroyed() || IdCardActivity.this.isFinishing())
                        return;

                    if (response.isSuccessful()) {
                        // The wrapped callback is passed on, so the recognition result also
                        // reaches uploadImage's handler on the UI thread.
                        verifyIdCard(IdCardActivity.this, url, finalCallback);
                    }
                    else {
                        if (finalCallback != null)
                            finalCallback.onComplete(false, "上传失败3:" + response.message());
                    }
                }
            });
        }
        catch (Exception e)
        {
            ToastUtils.show(this, "上传失败");
        }
    }

    /**
     * Posts the callback to the UI thread.
     */
    private void notifyCallback(ResultCallback callback, boolean ok, String reason)
    {
        runOnUiThread(() -> callback.onComplete(ok, reason));
    }

    /**
     * Shows a loading popup that cannot be closed with the back button. It then asks for an upload
     * URL and content type, sending the file extension and cardSide. Every reported outcome,
     * whether request failure, upload failure or recognition result, dismisses the popup.
     */
    public final void uploadImage(String path)
    {
        try {
            BasePopupView popup = new XPopup.Builder(IdCardActivity.this)
                    .popupAnimation(PopupAnimation.NoAnimation)
                    .enableDrag(false)
                    .hasShadowBg(Boolean.TRUE)
                    .dismissOnBackPressed(Boolean.FALSE)
                    .asLoading(null, R.layout.loading)
                    .show();

            final String finalPath = path;
            // A null path becomes "", and getFileName returns "" unchanged.
            NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).getUploadIdcard(getFileName(Strings.nullToEmpty(path)), cardSide).enqueue(new ApiCallback<UgcVideoServiceBackend.GetUploadPathRes>(IdCardActivity.this) {
                @Override
                public void onResponse(retrofit2.Call<UgcVideoServiceBackend.GetUploadPathRes> call, retrofit2.Response<UgcVideoServiceBackend.GetUploadPathRes> response2) {
                    if (!response2.isSuccessful() || response2.body() == null)
                    {
                        popup.smartDismiss();
                        ToastUtils.show(IdCardActivity.this, "网络异常, 请稍后再试");
                    }
                    else
                    {
                        final String finalPath2 = finalPath;
                        // This callback receives the combined outcome of the PUT and the
                        // recognition step. On failure, its message is shown as a toast.
                        uploadFileTo(IdCardActivity.this, finalPath2, response2.body().url, response2.body().contentType, (success, msg) -> {
                            if (success)
                                popup.dismiss();
                            else
                            {
                                popup.dismiss();
                                ToastUtils.show(IdCardActivity.this, msg);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<UgcVideoServiceBackend.GetUploadPathRes> call, Throwable t) {
                    popup.smartDismiss();
                    ToastUtils.show(IdCardActivity.this, "网络异常, 请稍后再试");
                }
            });
        } catch (Exception e) {
            ToastUtils.show(this, "权限不足");
        }
    }

    /**
     * Forwards to uploadImage as the first step of the upload chain.
     */
    public static void startUpload(IdCardActivity activity, String path)
    {
        activity.uploadImage(path);
    }

    /**
     * Forwards to putFile with the URL and content type returned by the backend.
     */
    public static void uploadFileTo(IdCardActivity activity, String path, String url, String contentType, ResultCallback callback)
    {
        activity.putFile(path, url, contentType, callback);
    }

    /**
     * Forwards to editIdCard once the PUT succeeds.
     */
    public static void verifyIdCard(IdCardActivity activity, String url, ResultCallback callback)
    {
        activity.editIdCard(url, callback);
    }

    /**
     * Forwards to commitIdCard when submit is tapped.
     */
    public static void submitIdCard(IdCardActivity activity)
    {
        activity.commitIdCard();
    }
}
