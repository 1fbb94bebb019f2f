/*
 * Lets the user view and edit their profile. Each resume reloads the profile from the backend into
 * the name, bio, avatar, user id, phone and real-name rows, and keeps the result in profile for
 * the phone-row click. The name and bio rows share one TextEditDialog, and its mode field decides
 * which row a result updates. An avatar change runs as a chain: a gallery pick with a square crop,
 * a request for an upload URL, an HTTP PUT of the cropped file to that URL, then the editavatar
 * call, with a loading popup closed by the result. A confirm dialog starts a WeChat authorization
 * request.
 */
package com.obbevel.mygold;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.comment.CircleImageView;
import com.obbevel.mygold.my.WxStateModel;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.PermissionCallback;
import app.bindphone.BindPhoneDialog;
import app.dialog.TextEditDialog;
import app.util2.ApiCallback;
import app.util2.ImageEngineFactory;
import app.util2.NetworkConfig;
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
import com.kongzue.dialog.v3.CustomDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.google.common.base.Strings;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last body returned by loadProfile; it stays null until the first successful response, and
     * onClick skips the phone dialog while it is null.
     */
    public UgcVideoServiceBackend.ProfileRes profile;
    /**
     * Created lazily by whichever of the name or bio rows is tapped first, then reused by both.
     * Its mode (0 for name, 1 for bio) must be set before each show, because the one listener
     * reads mode when the result arrives.
     */
    public TextEditDialog editDialog;
    /**
     * Filled by EditProfileActivity_ViewBinding during ButterKnife.bind in onCreate, so these
     * fields are usable only after that call.
     */
    @BindView(R.id.tv_bind_phone)
    public TextView tvBindPhone;
    @BindView(R.id.tv_has_real_name)
    public TextView tvHasRealName;
    @BindView(R.id.img_real_name)
    public ImageView imgRealName;

    /**
     * Looked up by hand in onCreate rather than bound; loadProfile writes the uid into it.
     */
    public TextView userIdView;

    /**
     * Reports the outcome of the avatar upload chain; success is true only after editavatar
     * answers with code 0, otherwise type carries the message to show.
     */
    public interface ResultCallback {
        void onComplete(boolean success, String type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editprofile);
        // Must run after setContentView so the annotated views exist; it also attaches the click
        // handlers for the phone and real-name rows.
        ButterKnife.bind(this);
        // The window is not resized or panned when the keyboard opens for the edit dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        final ImageButton backButton = (ImageButton)findViewById(R.id.back);
        final RelativeLayout avatarLayout = (RelativeLayout)findViewById(R.id.avatarlayout);
        final RelativeLayout authorLayout = (RelativeLayout)findViewById(R.id.authorlayout);
        final RelativeLayout descLayout = (RelativeLayout)findViewById(R.id.desclayout);
        final TextView authorView = (TextView)findViewById(R.id.author);
        final TextView descView = (TextView)findViewById(R.id.desc);
        userIdView = (TextView) findViewById(R.id.tv_user_id);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                finish();
            }
        });
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage permission is requested on every tap; the gallery opens only when it is
                // granted, otherwise a toast explains that files cannot be read.
                requestOnePermission(getRequestPermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE), new PermissionCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean aBoolean) {
                        if (aBoolean) {
                            pickAvatar();
                        } else {
                            ToastUtils.show(EditProfileActivity.this, "无法读取文件，请检查是否已授予存储空间权限");
                        }
                    }
                });
            }
        });
        authorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editDialog == null) {
                    editDialog = new TextEditDialog(EditProfileActivity.this);
                    Window dlgwindow = editDialog.getWindow();
                    dlgwindow.getAttributes();
                    // Asks for the keyboard to show as soon as the dialog opens.
                    dlgwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    editDialog.setListener(new TextEditDialog.EditResultListener() {
                        @Override
                        public void onEditSuccess(UgcVideoServiceBackend.EditAuthorRes res) {
                            // Code 0 means the edit was accepted; any other code shows the
                            // rejection toast and leaves the row unchanged. The accepted text
                            // comes back in res.author for both modes.
                            if (res.code == 0) {
                                // mode is read when the result arrives, so it reflects whichever
                                // row opened the dialog last.
                                if (editDialog.mode == 0) {
                                    TextView nameView = (TextView)findViewById(R.id.author);
                                    nameView.setText(res.author);
                                } else {
                                    TextView descView = (TextView)findViewById(R.id.desc);
                                    descView.setText(res.author);
                                }
                            } else {
                                ToastUtils.show(EditProfileActivity.this, "审核未通过");
                            }
                        }
                    });
                }
                // The dialog is prefilled with the current trimmed name and limited to 15
                // characters.
                editDialog.mode = 0;
                editDialog.text = authorView.getText().toString().trim();
                editDialog.setMaxLength(15);
                editDialog.show();
            }
        });

        descLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editDialog == null) {
                    editDialog = new TextEditDialog(EditProfileActivity.this);
                    Window dlgwindow = editDialog.getWindow();
                    dlgwindow.getAttributes();
                    dlgwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    editDialog.setListener(new TextEditDialog.EditResultListener() {
                        @Override
                        public void onEditSuccess(UgcVideoServiceBackend.EditAuthorRes res) {
                            if (res.code == 0) {
                                if (editDialog.mode == 0) {
                                    TextView nameView = (TextView)findViewById(R.id.author);
                                    nameView.setText(res.author);
                                } else {
                                    TextView descView = (TextView)findViewById(R.id.desc);
                                    descView.setText(res.author);
                                }
                            } else {
                                ToastUtils.show(EditProfileActivity.this, "审核未通过");
                            }
                        }
                    });
                }
                // Same shared dialog, switched to mode 1 with a 100-character limit; if this row
                // creates the dialog first, its listener behaves the same as the one from the name
                // row.
                editDialog.text = descView.getText().toString().trim();
                editDialog.mode = 1;
                editDialog.setMaxLength(100);
                editDialog.show();
            }
        });

        findViewById(R.id.rl_change_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeWxDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume, so returning from another screen, such as after binding a
        // phone, refreshes every row.
        loadProfile();
    }

    public final void showChangeWxDialog() {
        // Cancel only closes the dialog; confirm closes it and then starts the WeChat request.
        CustomDialog.show(EditProfileActivity.this, R.layout.dialog_change_wx, new CustomDialog.OnBindView() {
            @Override
            public void onBind(final CustomDialog dialog, View v) {
                v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.doDismiss();
                    }
                });
                v.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.doDismiss();
                        loginWechat();
                    }
                });
            }
        }).show();
    }

    public final void loginWechat() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        WxStateModel wxStateModel = new WxStateModel("", true);
        // The request state is the JSON form of a WxStateModel built here.
        req.state = new Gson().toJson(wxStateModel);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // sendReq returns false when the request cannot be handed to WeChat; that case is reported
        // as noinstall and a toast asks the user to install the app.
        boolean ok = api.sendReq(req);
        if (!ok) {
            report("loginWechat", "noinstall", null);
            ToastUtils.show(this, "无法打开微信，请先安装微信");
        }
    }

    public void pickAvatar() {
        try {
            // Single image selection with the camera allowed, a forced 1:1 crop under a circular
            // dimmed layer, and portrait orientation; the chosen item reaches onResult below.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageEngineFactory.create())
                    .isWithVideoImage(true)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .selectionMode(PictureConfig.SINGLE)
                    .isPreviewImage(true)
                    .isCamera(true)
                    .enableCrop(true)
                    .setCircleStrokeWidth(3)
                    .withAspectRatio(1, 1)
                    .circleDimmedLayer(true)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .rotateEnabled(false)
                    .scaleEnabled(true)
                    .isWeChatStyle(true)
                    .isDragFrame(true)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult( List<LocalMedia> result) {
                            // An empty selection ends the flow without uploading.
                            if (result.isEmpty()) {
                                return;
                            }

                            // Uses the cropped output rather than the original, since cropping is
                            // enabled; buildRequestBody accepts either a plain path or a URI
                            // string.
                            final String file = result.get(0).getCutPath();
                            uploadAvatarImage(file);
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (Exception ex) {
            // Any exception while building or opening the selector is reported with the permission
            // toast.
            ToastUtils.show(this, "权限不足");
        }
    }


    /**
     * Returns the text after the last dot, e.g. /a/photo.jpg gives jpg. A value with no dot, or
     * one ending in a dot such as photo., comes back unchanged, and an empty string stays empty.
     */
    public final String getFileExtension(String pathName){
        String ext=pathName;
        if (ext != null && ext.length() > 0) {
            int lastDot=ext.lastIndexOf('.');
            // lastDot < length-1 keeps a trailing dot from producing an empty extension.
            if(lastDot>-1&&lastDot<ext.length()-1){
                ext = ext.substring(lastDot+1);
            }
        }
        return ext;
    }

    /**
     * Builds the PUT body for the upload. A path with no scheme or with the file scheme is read
     * from disk. Any other scheme (content, android.resource) goes through the ContentResolver,
     * and if opening fails it falls back to a file. A null path throws IllegalArgumentException,
     * which uploadToOss turns into a failure message.
     */
    public final RequestBody buildRequestBody(final String contentType, final String path) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        // For a plain path such as /sdcard/a.jpg the scheme is null, so the last line reads
        // uri.getPath(), which is the same path.
        final Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme != null && !scheme.equals(ContentResolver.SCHEME_FILE)) {
            // content
            // android.resource
            AssetFileDescriptor descriptor = null;
            try {
                final ContentResolver resolver = getContentResolver();
                // Opened here to supply contentLength; an unreadable URI fails at this point and
                // drops to the fallback below.
                descriptor = resolver.openAssetFileDescriptor(uri, "r");
                final AssetFileDescriptor finalDescriptor = descriptor;
                return new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse(contentType);
                    }

                    @Override
                    public long contentLength() throws IOException {
                        // AssetFileDescriptor.getLength can return UNKNOWN_LENGTH (-1), which
                        // OkHttp treats as an unknown body length.
                        return finalDescriptor.getLength();
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // A fresh stream is opened on each write, so the body can be written again
                        // if OkHttp retries, and try-with-resources closes it afterwards.
                        try (Source source = Okio.source(resolver.openInputStream(uri))) {
                            sink.writeAll(source);
                        }
                    }
                };
            } catch (Exception ex) {
                // Closes a descriptor that was opened before the failure; a close error is ignored
                // because the fallback runs anyway.
                if (descriptor != null) {
                    try {
                        descriptor.close();
                    } catch (IOException closeEx) {
                    }
                }
            }

            // Fall back to treating the whole URI string as a file path
            File file = new File(uri.toString());
            return RequestBody.create(MediaType.parse(contentType), file);
        }

        return RequestBody.create(MediaType.parse(contentType), new File(uri.getPath()));
    }

    /**
     * Third step of the avatar chain, run after the PUT succeeds. It calls editavatar and reports
     * through callback. Success needs an HTTP success and code 0; after that, the returned avatar
     * URL, if non-empty, is loaded into the avatar view.
     */
    public final void updateAvatar(String url, ResultCallback callback) {
        final ApiCallback<UgcVideoServiceBackend.EditAvatarRes> apiCallback = new ApiCallback<UgcVideoServiceBackend.EditAvatarRes>(this) {
            @Override
            public void onFailure(retrofit2.Call<UgcVideoServiceBackend.EditAvatarRes> call, Throwable t) {
                if (callback != null) {
                    // Transport errors append the throwable's message to the network-error prefix.
                    callback.onComplete(false, "网络异常:" + t.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(retrofit2.Call<UgcVideoServiceBackend.EditAvatarRes> call, retrofit2.Response<UgcVideoServiceBackend.EditAvatarRes> response) {
                if (response.isSuccessful()) {
                    UgcVideoServiceBackend.EditAvatarRes res = response.body();
                    // Code 0 means the new avatar was accepted; any other code is reported as a
                    // failed avatar review.
                    if (res.code == 0) {
                        if (callback != null) {
                            // The callback fires before the image starts loading, so the loading
                            // popup closes without waiting for the picture.
                            callback.onComplete(true, "");
                        }
                        CircleImageView avatarView = (CircleImageView) findViewById(R.id.avatar);
                        if (!res.avatar.isEmpty()) {
                            NetworkConfig.getPicasso().load(res.avatar).into(avatarView);
                        }
                    }
                    else {
                        if (callback != null) {
                            callback.onComplete(false, "头像审核未通过");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(false, "网络异常:" + response.message());
                    }
                }
            }
        };
        // A new service proxy is created for each call from the shared Retrofit instance.
        UgcVideoServiceBackend backend = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        retrofit2.Call<UgcVideoServiceBackend.EditAvatarRes> task = backend.editavatar();
        task.enqueue(apiCallback);
    }

    /**
     * Second step of the chain: PUTs the file at imgpath to url with the server-given content type
     * through the cookie client, then calls updateAvatar on success. Failures are tagged 1 for
     * body building, 2 for transport errors and 3 for a non-success status, so the toasts can be
     * told apart.
     */
    public final void uploadToOss(String imgpath, String url, String contentType, ResultCallback callback) {
        try {
            // OkHttp runs its callbacks off the UI thread, so the caller's callback is wrapped to
            // deliver each result through notifyResult; a null callback stays null.
            final ResultCallback uiCallback = (callback != null) ? (success, type) -> notifyResult(callback, success, type) : null;

            RequestBody requestBody = null;
            try {
                requestBody = buildRequestBody(contentType, imgpath);
            } catch (Exception ex) {
                if (uiCallback != null) {
                    uiCallback.onComplete(false, "上传失败1:" + ex.getLocalizedMessage());
                } else {
                    // With no callback the body-building failure is toasted directly instead.
                    ToastUtils.show(this, "上传失败1:" + ex.getLocalizedMessage());
                }
                return;
            }
            Request request = new Request.Builder().url(url).put(requestBody).build();

            NetworkConfig.getCookieClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Results that arrive while the activity is finishing or destroyed are
                    // dropped, and no callback fires for them.
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    if (uiCallback != null) {
                        uiCallback.onComplete(false, "上传失败2:" + e.getLocalizedMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // Chains to editavatar; uiCallback is passed on, so updateAvatar's results
                        // still reach the UI thread.
                        updateAvatar(url, uiCallback);
                    } else {
                        if (uiCallback != null) {
                            uiCallback.onComplete(false, "上传失败3:" + response.message());
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Catches anything thrown while setting up the request, such as an invalid url
            // rejected by Request.Builder.
            ToastUtils.show(this, "上传失败");
        }
    }

    /**
     * runOnUiThread runs the callback at once when already on the UI thread, otherwise posts it.
     */
    private void notifyResult(ResultCallback callback, boolean success, String type) {
        runOnUiThread(() -> {
            callback.onComplete(success, type);
        });
    }

    /**
     * First step of the chain. It shows a modal loading popup that Back cannot dismiss, then asks
     * the backend for an upload URL and content type keyed by the file extension. Both are passed
     * to uploadToOss. The popup closes when the URL request fails, or when uploadToOss reports a
     * result.
     */
    public final void uploadAvatarImage(String imgpath) {
        try {
            BasePopupView loadingView = new XPopup.Builder(EditProfileActivity.this)
                    .popupAnimation(PopupAnimation.NoAnimation)
                    .enableDrag(false)
                    .hasShadowBg(true)
                    .dismissOnBackPressed(false)
                    .asLoading(null, R.layout.loading).show();

            final ApiCallback<UgcVideoServiceBackend.GetUploadPathRes> apiCallback = new ApiCallback<UgcVideoServiceBackend.GetUploadPathRes>(EditProfileActivity.this) {
                @Override
                public void onFailure(retrofit2.Call<UgcVideoServiceBackend.GetUploadPathRes> call, Throwable t) {
                    loadingView.smartDismiss();
                    ToastUtils.show(EditProfileActivity.this, "网络异常, 请稍后再试");
                }

                @Override
                public void onResponse(retrofit2.Call<UgcVideoServiceBackend.GetUploadPathRes> call, retrofit2.Response<UgcVideoServiceBackend.GetUploadPathRes> response) {
                    // Both a success status and a non-null body are required before url and
                    // contentType are used.
                    if (response.isSuccessful() && response.body() != null) {
                        // This callback runs on the UI thread through notifyResult; on failure its
                        // type string is the message to toast.
                        uploadToOss(imgpath, response.body().url, response.body().contentType, (success,type) -> {
                            if (success) {
                                loadingView.dismiss();
                            } else {
                                loadingView.dismiss();
                                ToastUtils.show(EditProfileActivity.this, type);
                            }
                        });
                    } else {
                        loadingView.smartDismiss();
                        ToastUtils.show(EditProfileActivity.this, "网络异常, 请稍后再试");
                    }
                }
            };
            UgcVideoServiceBackend backend = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
            // nullToEmpty makes a null path send an empty extension instead of throwing;
            // getFileExtension returns "" for "".
            final retrofit2.Call<UgcVideoServiceBackend.GetUploadPathRes> task = backend.getImgUploadPath(getFileExtension(Strings.nullToEmpty(imgpath)));
            task.enqueue(apiCallback);
        } catch (Exception e) {
            // Setup exceptions share the permission toast used by pickAvatar.
            ToastUtils.show(this, "权限不足");
        }
    }

    /**
     * Fetches userinfo, keeps the body in profile and copies it into the rows. An empty avatar,
     * name or bio leaves that row's current content. An empty mobile shows the unbound label, and
     * idcard_checked chooses the verified label and hides the real-name indicator.
     */
    public final void loadProfile() {
        final ApiCallback<UgcVideoServiceBackend.ProfileRes> apiCallback = new ApiCallback<UgcVideoServiceBackend.ProfileRes>(this) {
            @Override
            public void onFailure(retrofit2.Call<UgcVideoServiceBackend.ProfileRes> call, Throwable t) {
                ToastUtils.show(EditProfileActivity.this, "网络异常, 请稍后再试");
            }

            @Override
            public void onResponse(retrofit2.Call<UgcVideoServiceBackend.ProfileRes> call, retrofit2.Response<UgcVideoServiceBackend.ProfileRes> response) {
                if (response.isSuccessful()) {
                    // Stored before the rows are filled; the string fields are then read with
                    // isEmpty, so the response is expected to carry them as non-null.
                    profile = response.body();
                    userIdView.setText(profile.uid);

                    CircleImageView avatarView = (CircleImageView) findViewById(R.id.avatar);
                    if (!profile.avatar.isEmpty()) {
                        NetworkConfig.getPicasso().load(profile.avatar).into(avatarView);
                    }
                    TextView nameView = (TextView) findViewById(R.id.author);
                    if (!profile.author.isEmpty()) {
                        nameView.setText(profile.author);
                    }
                    TextView descView = (TextView) findViewById(R.id.desc);
                    if (!profile.desc.isEmpty()) {
                        descView.setText(profile.desc);
                    }
                    if (TextUtils.isEmpty(profile.mobile)) {
                        tvBindPhone.setText("未绑定");
                    } else {
                        tvBindPhone.setText(profile.mobile);
                    }
                    tvHasRealName.setText(profile.idcard_checked ? "已认证" : "未认证");
                    // INVISIBLE rather than GONE keeps the indicator's space in the layout once
                    // the user is verified.
                    imgRealName.setVisibility(profile.idcard_checked ? View.INVISIBLE : View.VISIBLE);
                } else {
                    ToastUtils.show(EditProfileActivity.this, "网络异常, 请稍后再试");
                }
            }
        };
        UgcVideoServiceBackend backend = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        retrofit2.Call<UgcVideoServiceBackend.ProfileRes> task = backend.userinfo();
        task.enqueue(apiCallback);
    }

    /**
     * Wired to the two rows by EditProfileActivity_ViewBinding; the other rows use the listeners
     * set in onCreate.
     */
    @Override
    @OnClick({R.id.rl_bind_phone, R.id.rl_real_name})
    public void onClick(View view) {
        int mId = view.getId();
        if (mId == R.id.rl_bind_phone) {
            report("bindPhoneClick", "click", null);

            // Nothing happens until loadProfile has stored a profile, because the dialog title
            // depends on whether a mobile number is already bound.
            if (profile != null) {
                String title = TextUtils.isEmpty(profile.mobile) ? "绑定手机号" : "更换手机号";
                // onPhoneBound reloads the profile, so the phone row can show the new number.
                new BindPhoneDialog(this, title).setListener(this::onPhoneBound);
            }
        } else if (mId == R.id.rl_real_name) {
            report("realNameClick", "click", null);

            showRealNameDialog();
        }
    }

    /**
     * The bound flag is ignored; the profile is reloaded in either case.
     */
    private void onPhoneBound(boolean bound) {
        loadProfile();
    }
}
