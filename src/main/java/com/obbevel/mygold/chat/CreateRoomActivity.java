/*
 * Builds a form for creating a chat room and submits it to the ChatsServiceBackend API. On start
 * it launches SelectRoomTypeActivity to pick a type and, at the same time, fetches CreateRoomInfo,
 * which fills in the title, the default name and the button label. The agreement checkbox, the
 * name field, the type result and that fetch each call updateSubmitEnabled to recompute whether
 * submit is allowed. An optional avatar is picked, cropped and uploaded through FileUploader, and
 * the returned URL is kept in the avatar field. Submitting sends the avatar, name, description,
 * typeId and the param0 intent extra; on success the activity closes and posts a ValueHolder with
 * the new room's type and id on EventBus.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ImageEngineFactory;
import app.util2.ToastUtils;
import app.net.FileUploader;
import app.event.ValueHolder;

import java.io.File;
import java.util.List;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;


import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

public class CreateRoomActivity extends BaseActivity {
    /**
     * Null until getCreateRoomInfo succeeds; while it is null the submit button stays disabled and
     * the readme link does nothing.
     */
    public ChatsServiceBackend.CreateRoomInfo roomInfo;
    public FileUploader uploader;
    /**
     * Server URL of the uploaded avatar, set only after a successful upload; it is not a submit
     * condition, so a room can be created while it is still null.
     */
    public String avatar;
    /**
     * Set from the type picker's result; a null or empty value keeps submit disabled.
     */
    public String typeId;

    /**
     * Sends the form as a CreateRoomReq and reacts to the reply. The button is disabled first so
     * repeated taps cannot enqueue duplicate requests. Every failure path re-enables it, while
     * success leaves it disabled because the activity finishes.
     */
    public final void createRoom2() {
        View button = findViewById(R.id.button);
        button.setEnabled(false);
        EditText inputName = findViewById(R.id.name);
        EditText inputDesc = findViewById(R.id.desc);
        ChatsServiceBackend.CreateRoomReq req = new ChatsServiceBackend.CreateRoomReq();
        req.avatar = avatar;
        req.name = inputName.getText().toString();
        req.desc = inputDesc.getText().toString();
        req.type = typeId;
        // param0 is passed through from whatever started this activity and is null if that extra
        // was not supplied.
        req.param0 = getIntent().getStringExtra("param0");
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).createRoom(req).enqueue(new ApiCallback<ChatsServiceBackend.CreateRoomRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.CreateRoomRes> call, Throwable t) {

                findViewById(R.id.button).setEnabled(true);

                ToastUtils.show(CreateRoomActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.CreateRoomRes> call, Response<ChatsServiceBackend.CreateRoomRes> response) {
                ChatsServiceBackend.CreateRoomRes res = response.body();
                // An HTTP error and an empty body are both treated as network failures and get the
                // same toast.
                if (!response.isSuccessful() || res == null) {
                    findViewById(R.id.button).setEnabled(true);
                    ToastUtils.show(CreateRoomActivity.this, "网络异常，请稍后再试");
                    return;
                }

                // A nonzero error field is a server-side rejection; its message is shown, and a
                // null message becomes an empty toast instead of a crash.
                if (res.error != 0) {
                    findViewById(R.id.button).setEnabled(true);
                    ToastUtils.show(CreateRoomActivity.this, Strings.nullToEmpty(res.message));
                    return;
                }

                // finish() only schedules the close, so the event below is still posted; it
                // carries the new room's type and id in the same ("chat", type, id) shape that
                // FriendInfoActivity posts to open a chat.
                finish();
                EventBus.getDefault().post(new ValueHolder("chat", res.roomType, res.roomId));
            }
        });
    }

    /**
     * Recomputes the submit state from scratch. All of these must hold: checkbox_1 checked, typeId
     * not rejected by Strings.isNullOrEmpty, roomInfo loaded, and a name of at least 2 chars. Any new condition
     * needs its input to call this method as well.
     */
    public final void updateSubmitEnabled() {
        CheckBox checkbox1 = findViewById(R.id.checkbox_1);
        TextView button = findViewById(R.id.button);
        EditText inputName = findViewById(R.id.name);
        if (!checkbox1.isChecked()) {
            button.setEnabled(false);
            return;
        }

        if (Strings.isNullOrEmpty(typeId)) {
            button.setEnabled(false);
            return;
        }

        if (roomInfo == null) {
            button.setEnabled(false);
            return;
        }

        // Example: typing "a" keeps the button disabled, and "ab" enables it if the earlier checks
        // passed; length counts UTF-16 chars, not visible characters.
        if (inputName.getText().length() < 2) {
            button.setEnabled(false);
            return;
        }

        button.setEnabled(true);
    }

    /**
     * Fetches the server-provided form defaults. A failure only shows a toast and leaves roomInfo
     * null, so submit stays disabled; this class does not retry the fetch.
     */
    public final void loadData() {
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getCreateRoomInfo().enqueue(new ApiCallback<ChatsServiceBackend.CreateRoomInfo>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.CreateRoomInfo> call, Throwable t) {
                ToastUtils.show(CreateRoomActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.CreateRoomInfo> call, Response<ChatsServiceBackend.CreateRoomInfo> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(CreateRoomActivity.this, "网络异常，请稍后再试");
                    return;
                }

                // roomInfo is assigned before the name is filled in, so the updateSubmitEnabled
                // call that the name's TextWatcher makes during setText already sees it as loaded.
                roomInfo = response.body();
                ((TextView) findViewById(R.id.title)).setText(Strings.nullToEmpty(roomInfo.title));
                ((EditText) findViewById(R.id.name)).setText(Strings.nullToEmpty(roomInfo.name));
                ((TextView) findViewById(R.id.button)).setText(Strings.nullToEmpty(roomInfo.button));
                ImageView avatarImg = findViewById(R.id.avatar);
                // With no avatar URL from the server, the image view is left as it is.
                if (!Strings.isNullOrEmpty(roomInfo.avatar)) {
                    NetworkConfig.getPicasso().load(roomInfo.avatar).into(avatarImg);
                }
                // Explicit recompute now that roomInfo is non-null, so the result does not depend
                // on whether setText fired the watcher.
                updateSubmitEnabled();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set when BaseActivity's onCreate runs.
        customStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_room);

        // One uploader instance is reused for every avatar pick on this screen.
        uploader = new FileUploader();

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.upload_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadAvatar();
            }
        });

        findViewById(R.id.type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateRoomActivity.this, SelectRoomTypeActivity.class);
                // Uses request code 1, the same as the automatic launch at the end of onCreate;
                // onActivityResult does not check the request code, so both launches are handled
                // alike.
                startActivityForResult(intent, 1);
            }
        });

        findViewById(R.id.readme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until getCreateRoomInfo has succeeded, because the readme URL comes
                // from roomInfo.
                if(roomInfo != null)
                {
                    Intent i = new Intent(CreateRoomActivity.this, WebviewActivityPlus.class);
                    i.putExtra("url", roomInfo.readme);
                    startActivity(i);
                }
            }
        });

        CheckBox checkbox1 = findViewById(R.id.checkbox_1);
        checkbox1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitEnabled();
            }
        });

        EditText inputName = findViewById(R.id.name);
        inputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
            }
        });

        View button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRoom2();
            }
        });

        // The info fetch and the type picker run concurrently; whichever finishes last leaves the
        // button state correct, because both end in updateSubmitEnabled.
        loadData();

        // Ask for the room type right away
        Intent intent = new Intent(CreateRoomActivity.this, SelectRoomTypeActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker must return result code 1, not RESULT_OK (-1). A back press returns
        // RESULT_CANCELED (0) and is ignored, so any earlier typeId is kept.
        if(resultCode != 1 || data == null) {
            return;
        }
        TextView typeView = findViewById(R.id.type);
        // typeId can still be null if the extra is missing, and updateSubmitEnabled then treats it
        // as no type chosen.
        typeId = data.getStringExtra("typeId");
        typeView.setText(data.getStringExtra("typeName"));
        updateSubmitEnabled();
    }

    /**
     * Opens a single-image picker with camera, a fixed 1:1 crop scaled to 256×256 and compression,
     * then uploads the chosen file and shows it in the avatar view.
     */
    public void uploadAvatar() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageEngineFactory.create())
                .isWithVideoImage(false)
                .isGif(false)
                .isUseCustomCamera(false)
                .isWeChatStyle(true)
                .isEnableCrop(true)
                .isDragFrame(true)
                .scaleEnabled(true)
                .freeStyleCropEnabled(false)
                .showCropGrid(false)
                .showCropFrame(true)
                .rotateEnabled(false)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .selectionMode(PictureConfig.SINGLE)
                .isPreviewImage(true)
                .isCamera(true)
                .isCompress(true)
                .cutOutQuality(90)
                .minimumCompressSize(100)
                .cropImageWideHigh(256, 256)
                .withAspectRatio(1, 1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // An empty result selects nothing and leaves the current avatar in place.
                        if (result.isEmpty()) {
                            return;
                        }
                        LocalMedia media = result.get(0);
                        String path;
                        // Prefers the cropped file, then the compressed one, then the original, so
                        // the most processed version available is the one uploaded.
                        if (media.isCut()) {
                            path = media.getCutPath();
                        } else if (media.isCompressed()) {
                            path = media.getCompressPath();
                        } else {
                            path = media.getPath();
                        }

                        // A loading popup that the back key cannot dismiss covers the screen until
                        // the upload callback runs; both outcomes dismiss it.
                        final BasePopupView popup = new XPopup.Builder(CreateRoomActivity.this)
                                .popupAnimation(PopupAnimation.NoAnimation)
                                .enableDrag(false)
                                .hasShadowBg(Boolean.TRUE)
                                .dismissOnBackPressed(Boolean.FALSE)
                                .asLoading(null, R.layout.loading)
                                .show();

                        String filePath = path;
                        uploader.uploadFileAsync(CreateRoomActivity.this, path, media.getMimeType(), new FileUploader.UploadCallback() {
                            @Override
                            public void onResult(boolean success, String msg, String url) {
                                popup.dismiss();
                                if (success) {
                                    // Only the returned server URL is sent on submit, while the
                                    // preview is drawn from the local file.
                                    avatar = url;
                                    ImageView avatarImg = findViewById(R.id.avatar);
                                    File file = new File(filePath);
                                    NetworkConfig.getPicasso().load(file).into(avatarImg);
                                } else {
                                    // On failure the previous avatar URL and preview are left
                                    // unchanged.
                                    ToastUtils.show(CreateRoomActivity.this, msg);
                                }
                            }
                        });
                    }

                    // Cancelling the picker changes nothing.
                    @Override
                    public void onCancel() {

                    }
                });
    }
}
