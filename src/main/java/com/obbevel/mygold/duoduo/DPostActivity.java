/*
 * Lets the user compose a post from text, several images or one video plus an optional tag,
 * uploads any media, creates the post on the server and hands the created item back to the caller.
 * The pickers fill selectedMedia and set mediaType. The confirm button encodes per-file metadata
 * into one string and asks the backend for upload targets. Files are then PUT one at a time from
 * last to first, driven by pendingCount and uploadCallback, and after the final upload succeeds
 * submitVideo registers the post. Text-only posts skip the uploads and call submitVideo directly,
 * and success ends with result 1001 and finish.
 */
package com.obbevel.mygold.duoduo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.duoduo.DImageView;

import app.util2.ApiCallback;
import app.util2.ImageEngineFactory;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;


import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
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

/**
 * Keeps the posting flow's state in public fields shared by the pickers, the network callbacks and
 * the static helpers below.
 */
public class DPostActivity extends BaseActivity {

    /**
     * View references are bound in onCreate; the listeners and callbacks that touch them assume
     * onCreate has run.
     */
    public ImageView videoPreview;
    public ConstraintLayout videoContainer;
    public DImageView mediaView;
    public TextView okButton;
    public TextView tagText;
    public EditText editText;

    /**
     * Sent to createVideoV2; only video uploads set it, so image and text posts send whatever
     * value it holds, empty until a video was hashed.
     */
    public String fileMd5 = "";
    /**
     * Tag name returned by DSelectTagActivity; empty until one is chosen, and null if the returned
     * intent lacks the extra.
     */
    public String tag = "";
    /**
     * Copied from the edit box only when the confirm button is pressed.
     */
    public String content = "";
    public int mediaType = 0; // 0视频， 1图片, 2文本
    /**
     * Created only by fetchUploadPath, so it is null for a text-only post made before any media
     * upload.
     */
    public BasePopupView loadingPopup;
    /**
     * Count of steps not yet reported; the next file to upload sits at index pendingCount-1 in
     * both selectedMedia and uploadPaths, so files go from last to first.
     */
    public int pendingCount = 0;

    /**
     * Replaced wholesale by each picker result; the delete listener and the close button shrink it
     * in place.
     */
    public List<LocalMedia> selectedMedia = new LinkedList<LocalMedia>();
    /**
     * Filled from getUploadPathV2; entry i is expected to be the target for selectedMedia entry i.
     */
    public List<UgcVideoServiceBackend.GetUploadPathRes> uploadPaths = new LinkedList<UgcVideoServiceBackend.GetUploadPathRes>();

    /**
     * Overwritten by the createVideoV2 response body and read when building the finishing intent.
     */
    public FeedVideoItem UploadItem = new FeedVideoItem();

    /**
     * Receives the outcome of one step; err is empty on success and a user-facing message on
     * failure.
     */
    public interface UploadCallback {
        void onComplete(boolean ok, String err);
    }

    /**
     * Advances the chain after each step. Example with three images: pendingCount starts at 3 and
     * index 2 is uploaded; each success lowers it and uploads index 1, then index 0; index 0 is
     * uploaded while pendingCount is 1, so uploadToUrl calls submitVideo instead, and its success
     * brings the count to 0 and lands in the finishing branch.
     */
    public UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onComplete(boolean ok, String err) {
            // Decremented before the check; for a text-only post it goes from 0 to -1, which still
            // takes the finishing branch.
            pendingCount -= 1;

            if (ok && pendingCount > 0) {
                String path = selectedMedia.get(pendingCount-1).getRealPath();
                String url = uploadPaths.get(pendingCount-1).url;
                String contentType = uploadPaths.get(pendingCount-1).contentType;
                dispatchUpload(DPostActivity.this, path, url, contentType, uploadCallback);
            } else {
                // ok with a count of 0 is reached only after submitVideo succeeded, because upload
                // steps report success only while pendingCount was above 1.
                if (ok) {
                    ToastUtils.show(DPostActivity.this, "发布成功");
                    // The keyboard is hidden before finishing so it does not linger over the
                    // previous screen.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View v = getWindow().peekDecorView();
                    if (null != v) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    if (UploadItem != null) {
                        // Flattens each image into five consecutive strings: image, simage, width,
                        // height, isLong; two images give ten entries, and the extra is left out
                        // when there are none.
                        ArrayList<String> images = new ArrayList<String>();
                        for (UgcVideoServiceBackend.ImageItem t : UploadItem.images) {
                            images.add(t.image);
                            images.add(t.simage);
                            images.add(String.valueOf(t.width));
                            images.add(String.valueOf(t.height));
                            images.add(String.valueOf(t.isLong));
                        }
                        Intent intent = new Intent();
                        intent.putExtra("key", UploadItem.key);
                        intent.putExtra("img", UploadItem.img);
                        intent.putExtra("sImg", UploadItem.sImg);
                        intent.putExtra("title", UploadItem.title);
                        intent.putExtra("avatar", UploadItem.avatar);
                        intent.putExtra("author", UploadItem.author);
                        intent.putExtra("video", UploadItem.video);
                        intent.putExtra("stars", UploadItem.stars);
                        intent.putExtra("duration", UploadItem.duration);
                        intent.putExtra("date", UploadItem.date);
                        intent.putExtra("uid", UploadItem.uid);
                        intent.putExtra("rid", UploadItem.rid);
                        intent.putExtra("tag", UploadItem.tag);
                        if (images.size() > 0) {
                            intent.putStringArrayListExtra("images", images);
                        }
                        // Result code 1001 carries the created item back to the activity that
                        // started this one.
                        setResult(1001, intent);
                    }
                    finish();
                } else {
                    // A failed step leaves the activity open with the selection intact so confirm
                    // can be pressed again; the loading popup is closed if one was shown.
                    if ( loadingPopup != null) {
                        loadingPopup.dismiss();
                    }
                    ToastUtils.show(DPostActivity.this, err);
                }
            }
        }
    };

    /**
     * Posts the outcome to the main thread, because OkHttp delivers uploadToUrl's callbacks on a
     * background thread while uploadCallback touches views and pendingCount.
     */
    private void notifyResult(UploadCallback cb, boolean ok, String msg) {
        runOnUiThread(() -> cb.onComplete(ok, msg));
    }

    /**
     * Creates the post record from the current mediaType, tag, content and fileMd5, after any
     * uploads; on success the body is stored in UploadItem before cb runs, so the finishing branch
     * can read it.
     */
    public final void submitVideo(UploadCallback cb){
        NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).createVideoV2(mediaType, tag, content, fileMd5).enqueue(new ApiCallback<FeedVideoItem>(DPostActivity.this) {
            @Override
            public void onFailure(retrofit2.Call<FeedVideoItem> call, Throwable t) {
                if ( cb != null) {
                    cb.onComplete(false, "网络异常:" + t.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(retrofit2.Call<FeedVideoItem> call, retrofit2.Response<FeedVideoItem> response) {
                if ( response.isSuccessful() ) {
                    if ( cb != null) {
                        // UploadItem is replaced only when there is a callback to notify.
                        UploadItem = response.body();
                        cb.onComplete(true, "");
                    }
                } else {
                    // A failed response whose error body is JSON is reported as needing a bound
                    // phone number; any other failure, including one without an error body, gets a
                    // generic retry message.
                    String msg = "";
                    if ( response.errorBody() != null && response.errorBody().contentType() != null) {
                        msg = response.errorBody().contentType().toString();
                    }

                    // Parameters such as a charset may follow the type.
                    if ( msg.startsWith("application/json")) {
                        if ( cb != null) {
                            cb.onComplete(false, "请先绑定手机号");
                        }
                    } else {
                        if ( cb != null) {
                            cb.onComplete(false, "网络异常，请稍后再试");
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the confirm button enabled while the edit box has text or at least one file is
     * selected.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            if ( getEditText(DPostActivity.this).getText().length() > 0) {
                okButton.setEnabled(true);
            } else if (selectedMedia.size() > 0) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    };

    /**
     * Returns the text after the last dot, or the input unchanged when it is null, empty, has no
     * dot or ends with a dot. Examples: "/a/b.mp4" gives "mp4", "clip." gives "clip.", and
     * "/a.b/c" gives "b/c".
     */
    public final String getFileExtension(String path) {
        if (path == null || path.length() <= 0) {
            return path;
        }
        int find = path.lastIndexOf('.');
        if (find > -1 && find < (path.length() - 1)) {
            return path.substring(find + 1);
        } else {
            return path;
        }
    }

    /**
     * Streams the file through MD5 in 1024-byte chunks and returns the digest as lowercase hex
     * from BigInteger, which drops leading zero digits, so the result can be shorter than 32
     * characters. Any exception, such as a missing file, yields an empty string.
     */
    public final String computeMd5(String fileName) {
            byte[] buffer = new byte[1024];
            int numRead = 0;
            try {

                InputStream fis = new FileInputStream(fileName);
                MessageDigest md = MessageDigest.getInstance("MD5");

                while ((numRead = fis.read(buffer)) > 0) {
                    md.update(buffer, 0, numRead);
                }

                fis.close();

                byte[] b = md.digest();
                BigInteger bi = new BigInteger(1, b);
                return bi.toString(16);
            } catch (Exception e) {
                return "";
            }
    }

    /**
     * Static pass-throughs used by the listeners and callbacks; each only forwards to the given
     * activity instance.
     */
    public static EditText getEditText(DPostActivity activity) {
        return activity.editText;
    }

    public static String getContent(DPostActivity activity) {
        return activity.content;
    }

    /**
     * Returns the value just stored.
     */
    public static String setContent(DPostActivity activity, String v) {
        activity.content = v;
        return activity.content;
    }

    public static String extensionOf(DPostActivity activity, String v) {
        return activity.getFileExtension(v);
    }

    public static void fetchUploadPathFor(DPostActivity activity, String v) {
        activity.fetchUploadPath(v);
    }

    public static void submitVideoFor(DPostActivity activity, UploadCallback cb) {
        activity.submitVideo(cb);
    }


    /**
     * Builds the PUT body for a local media path. A path whose scheme is present and not file,
     * such as a content URI, is streamed through the ContentResolver: the asset descriptor
     * supplies the length and each writeTo opens a fresh stream, so the body can be written more
     * than once. A plain path or file URI is read from disk.
     */
    public final RequestBody buildRequestBody(String contentType, String originPath) throws IOException {
        if (originPath == null) {
            // A null path cannot be resolved to any source.
            throw new IllegalArgumentException();
        }


        AssetFileDescriptor afd = null;
        final String contentTypeV2 = contentType;
        final Uri uri = Uri.parse(originPath);
        final String uriScheme = uri.getScheme();
        if (uriScheme != null && !uriScheme.equals("file")) {
            try {
                final ContentResolver resolver = getContentResolver();
                final AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(uri, "r");
                afd = descriptor;
                return new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse(contentTypeV2);
                    }

                    @Override
                    public long contentLength() throws IOException {
                        // AssetFileDescriptor reports UNKNOWN_LENGTH (-1) when the size is not
                        // known, which OkHttp treats as an unknown length.
                        return descriptor.getLength();
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // try-with-resources closes the stream after each write.
                        try (Source source = Okio.source(resolver.openInputStream(uri))) {
                            sink.writeAll(source);
                        }
                    }
                };
            } catch (Exception exception) {

            }
            // Reached only when opening the descriptor failed; any descriptor already opened is
            // closed, then the whole URI string is treated as a file path.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException ignored) {
                    // Keep silent
                }
            }
            return RequestBody.create(MediaType.parse(contentType), new File(uri.toString()));
        }
        return RequestBody.create(MediaType.parse(contentType), new File(uri.getPath()));
    }

    /**
     * Opens the gallery for several images, with the camera allowed and cropping off; a non-empty
     * result replaces the selection, sets mediaType to 1 and shows the image grid instead of the
     * video preview.
     */
    public void pickImage() {
        try {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageEngineFactory.create())
                    .isWithVideoImage(false)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .queryMaxFileSize(10)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .isPreviewImage(true)
                    .isCamera(true)
                    .enableCrop(false)
                    .setCircleStrokeWidth(3)
                    .circleDimmedLayer(false)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .rotateEnabled(false)
                    .scaleEnabled(false)
                    .isWeChatStyle(true)
                    .isDragFrame(false)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // 回调异常
                            if (result.isEmpty()) {
                                // An empty result leaves the previous selection and mediaType
                                // untouched.
                                return;
                            }
                            selectedMedia = result;
                            mediaType = 1;
                            mediaView.setStyleV2(selectedMedia);
                            mediaView.setVisibility(View.VISIBLE);
                            videoContainer.setVisibility(View.GONE);
                            if (selectedMedia.size() > 0) {
                                okButton.setEnabled(true);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (Exception exception) {
            // Any exception while building or opening the picker is reported as missing
            // permission.
            ToastUtils.show(this, "权限不足");
        }
    }

    /**
     * Opens the gallery for one video of at most 610 seconds, without the camera; a non-empty
     * result replaces the selection, sets mediaType to 0 and shows the first frame as a preview.
     */
    public void pickVideo() {
        try {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofVideo())
                    .imageEngine(ImageEngineFactory.create())
                    .isWithVideoImage(true)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .queryMaxFileSize(100).selectionMode(PictureConfig.SINGLE)
                    .isPreviewVideo(true)
                    .isCamera(false)
                    .isWeChatStyle(true)
                    .videoMaxSecond(610)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // 回调异常
                            if (result.isEmpty()) {
                                return;
                            }

                            selectedMedia = result;
                            mediaType = 0;
                            // A failed setDataSource only shows a toast; the frame read below is
                            // still attempted and the selection is kept.
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            try {
                                media.setDataSource(DPostActivity.this, Uri.parse(selectedMedia.get(0).getRealPath()));
                            } catch (Exception ignored) {
                                ToastUtils.show(DPostActivity.this, "无法读取文件，请检查是否已授予存储空间权限");
                            }
                            // When no frame is returned, the previous preview image stays.
                            Bitmap bitmap = media.getFrameAtTime(0);
                            if (bitmap != null) {
                                videoPreview.setImageBitmap(bitmap);
                            }
                            videoContainer.setVisibility(View.VISIBLE);
                            mediaView.setVisibility(View.GONE);
                            if (selectedMedia.size() > 0) {
                                okButton.setEnabled(true);
                            }
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (Exception exception) {
            ToastUtils.show(DPostActivity.this, "权限不足");
        }
    }

    /**
     * Shows a loading popup that cannot be dismissed with back, asks the backend for one upload
     * target per file, then starts the chain with the last file. The popup stays up across
     * uploads; it is dismissed here on failure and by uploadCallback when a later step fails.
     */
    public final void fetchUploadPath(String exts) {

        loadingPopup = new XPopup.Builder(DPostActivity.this).popupAnimation(PopupAnimation.NoAnimation).enableDrag(false)
                .hasShadowBg(true)
                .dismissOnBackPressed(false)
                .asLoading(null, R.layout.loading)
                .show();

        // null becomes empty first; the encoded string is then sent unchanged unless it contains a
        // dot, in which case only the text after the last dot is sent.
        NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).getUploadPathV2(mediaType, getFileExtension(Strings.nullToEmpty(exts))).enqueue(new ApiCallback<List<UgcVideoServiceBackend.GetUploadPathRes>>(DPostActivity.this) {
            @Override
            public void onFailure(retrofit2.Call<List<UgcVideoServiceBackend.GetUploadPathRes>> call, Throwable t) {
                loadingPopup.smartDismiss();
                ToastUtils.show(DPostActivity.this,"网络异常, 请稍后再试");
            }

            @Override
            public void onResponse(retrofit2.Call<List<UgcVideoServiceBackend.GetUploadPathRes>> call, retrofit2.Response<List<UgcVideoServiceBackend.GetUploadPathRes>> response1) {
                if ( !(response1.isSuccessful() && response1.body() != null)) {
                    loadingPopup.smartDismiss();
                    ToastUtils.show(DPostActivity.this,"网络异常, 请稍后再试");
                    return;
                }

                uploadPaths = response1.body();
                // pendingCount is set to the number of targets and the first upload takes index
                // pendingCount-1, so the list is expected to hold one entry per selected file.
                pendingCount = uploadPaths.size();
                String path = selectedMedia.get(pendingCount-1).getRealPath();
                String url = uploadPaths.get(pendingCount-1).url;
                String contentType = uploadPaths.get(pendingCount-1).contentType;
                dispatchUpload(DPostActivity.this, path, url, contentType, uploadCallback);
            }
        });
    }

    /**
     * Forwards to uploadToUrl on the given activity.
     */
    public static void dispatchUpload(final DPostActivity activity, String path, String url, String contentType, UploadCallback callback) {
        activity.uploadToUrl(path, url, contentType, callback);
    }

    /**
     * PUTs one file to its target URL with the cookie client. On success it either reports success
     * so uploadCallback moves to the next file or, when pendingCount is 1, chains into submitVideo
     * with the same main-thread wrapper, so the post is created only after every file is stored.
     */
    public final void uploadToUrl(String path, String url, String contentType, UploadCallback cb) {
        final String uploadUrl = url;
        if (mediaType == 0) {
            // Only videos are hashed; with a single video selected the hash is of that file.
            fileMd5 = computeMd5(path);
        }
        // Wraps cb so results passed to it from OkHttp threads reach cb on the main thread.
        final UploadCallback a = cb == null ? null : (ok, err) -> this.notifyResult(cb, ok, err);
        String contentTypeV2 = contentType;
        RequestBody requestBody = null;
        try {
            requestBody = this.buildRequestBody(contentTypeV2, path);
        } catch (Exception exception) {
            // A body that cannot be built is reported straight to cb on the calling thread,
            // without the main-thread hop.
            if (cb != null) {
                cb.onComplete(false, "上传失败1:" + exception.getLocalizedMessage());
            } else {
                ToastUtils.show(this, "上传失败1:" + exception.getLocalizedMessage());
            }
            return;
        }

        @NonNull Request objRequest = new Request.Builder()
                .url(uploadUrl)
                .put(requestBody).build();

        Call call = NetworkConfig.getCookieClient().newCall(objRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Results arriving after the activity started finishing are dropped, so nothing
                // runs against torn-down views.
                if (DPostActivity.this.isDestroyed() || DPostActivity.this.isFinishing()) {
                } else {
                    if (a != null) {
                        a.onComplete(false, "上传失败2:" + e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (DPostActivity.this.isDestroyed() || DPostActivity.this.isFinishing()) {
                } else {
                    if ( response.isSuccessful()) {
                        // pendingCount 1 means this was the last file; creating the post is the
                        // final step, and its result takes pendingCount to 0.
                        if (pendingCount == 1) {
                            submitVideoFor(DPostActivity.this, a);
                        } else {
                            if ( a != null ) {
                                a.onComplete(true, "");
                            }
                        }
                    } else {
                        if ( a != null ) {
                            a.onComplete(false,"上传失败3:" + response.message());
                        }
                    }
                }
            }
        });


    }

    /**
     * DSelectTagActivity reports a chosen tag with result code 1002; the request code is not
     * checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1002 && data != null) {
            tag = data.getStringExtra("tag");
            // A missing extra sets tag to null and leaves the label as it was.
            if (tag != null) {
                tagText.setText(tag);
            }
        }
    }


    /**
     * Binds views, starts with confirm disabled and focus on the edit box, and wires the pickers,
     * tag selection, back, remove and confirm actions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        videoPreview = findViewById(R.id.video);
        videoContainer = findViewById(R.id.VideoView);
        mediaView = findViewById(R.id.imgView);
        okButton = findViewById(R.id.ok);
        okButton.setEnabled(false);

        tagText = findViewById(R.id.tag);
        editText = findViewById(R.id.edit);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.addTextChangedListener(this.textWatcher);

        // Removes the first selected item whose id matches and disables confirm once none remain;
        // text in the edit box is not considered here.
        mediaView.setDeleteListener(new DImageView.OnDeleteListener() {
            @Override
            public void onDelete(long id) {
                for (int k = 0; k < selectedMedia.size(); k++) {
                    if (selectedMedia.get(k).getId() == id) {
                        selectedMedia.remove(k);
                        if (selectedMedia.size() == 0) {
                            okButton.setEnabled(false);
                        }
                        break;
                    }
                }
            }
        });

        // Request code 1002 matches the result code onActivityResult checks for.
        findViewById(R.id.tagView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DPostActivity.this, DSelectTagActivity.class);
                DPostActivity.this.startActivityForResult(intent, 1002);
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = getWindow().peekDecorView();
                if (null != v) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                DPostActivity.this.finish();
            }
        });

        // Copies the text into content, then either encodes the selected files into one metadata
        // string for fetchUploadPath or, with no files and non-empty text, creates a text-only
        // post directly.
        findViewById(R.id.ok).setOnClickListener(new ui.click.ClickCallback() {
            @Override
            public void onClicked(View v) {
                report("click","upload", null);
                EditText editText = findViewById(R.id.edit);

                setContent(DPostActivity.this, editText.getText().toString());
                int size = selectedMedia.size();
                   if ( size > 0) {
                    if (mediaType == 0) {
                        // Video entries are extension and duration joined by underscores: one mp4
                        // with duration 15000 gives "mp4_15000".
                        String exts = "";
                        for (int k = 0; k < size; k++) {
                            long duration = selectedMedia.get(k).getDuration();
                            exts += (extensionOf(DPostActivity.this, selectedMedia.get(k).getRealPath()) + "_" + duration);
                            if (k != size - 1) {
                                exts += "_";
                            }
                        }

                        fetchUploadPathFor(DPostActivity.this, exts);
                    } else {
                        // Image entries are extension, width, height and a 1/0 long-image flag; a
                        // 1080x1920 jpg and a 720x720 png, neither long, give
                        // "jpg_1080_1920_0_png_720_720_0".
                        String exts = "";
                        for (int k = 0; k < size; k++) {
                            int w = selectedMedia.get(k).getWidth();
                            int h = selectedMedia.get(k).getHeight();
                            int isLong = selectedMedia.get(k).isLongImage ? 1 : 0;
                            exts += (extensionOf(DPostActivity.this, selectedMedia.get(k).getRealPath()) + "_" + w + "_" + h + "_" + isLong);
                            if (k != size - 1) {
                                exts += "_";
                            }
                        }

                        fetchUploadPathFor(DPostActivity.this, exts);
                    }
                } else if ( !getContent(DPostActivity.this).isEmpty()) {
                    // The text path has no upload step, so this wrapper posts the result to the
                    // main thread itself; mediaType 2 is set before the request because
                    // submitVideo reads it.
                    UploadCallback cb = uploadCallback == null ? null : (ok, err) -> {
                        runOnUiThread(() -> {
                            uploadCallback.onComplete(ok, err);
                        });
                    };

                    mediaType = 2;
                    submitVideoFor(DPostActivity.this, cb);
                }
            }
        });

        findViewById(R.id.addImg).setOnClickListener(new ui.click.ClickCallback() {
            @Override
            public void onClicked(View v) {
                pickImage();
            }
        });

        findViewById(R.id.addVideo).setOnClickListener(new ui.click.ClickCallback() {
            @Override
            public void onClicked(View v) {
                pickVideo();
            }
        });

        findViewById(R.id.VideoView).setOnClickListener(new ui.click.ClickCallback() {
            @Override
            public void onClicked(View v) {
                // Plays the selected video; the container is visible only after a video was
                // picked.
                PictureSelector.create(DPostActivity.this).externalPictureVideo(selectedMedia.get(0).getRealPath());
            }
        });

        findViewById(R.id.close).setOnClickListener(new ui.click.ClickCallback() {
            @Override
            public void onClicked(View v) {
                // Clears the selection and disables confirm even when text remains; mediaType is
                // left as it was.
                selectedMedia.clear();
                videoContainer.setVisibility(View.GONE);
                okButton.setEnabled(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
