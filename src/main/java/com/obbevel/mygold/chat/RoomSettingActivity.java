/*
 * Shows and edits one chat room's settings, for the room given by the "type" and "id" extras. Each
 * onResume calls loadRoomInfo, which stores the server reply in info and fills the views, with
 * different rows shown to the owner and to members. Name, avatar and tag edits all go through
 * submitRoomUpdate, which sets skipNextRefresh and reloads the room after a successful reply. The
 * delete row picks its dialog from info.owner and info.status. Every confirmation sends
 * deleteRoom2, except the join case, which calls requestJoinRoom. The silent switch keeps its
 * state in MMKV and also sends it to the backend.
 */
package com.obbevel.mygold.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.tencent.mmkv.MMKV;

import app.util2.StatusBarUtils;
import app.net.FileUploader;
import app.event.ValueHolder;
import app.util2.ApiCallback;
import app.util2.ImageEngineFactory;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;


import java.util.ArrayList;
import java.util.List;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.InputInfo;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;

public class RoomSettingActivity extends BaseActivity {

    /**
     * Both come from the launching intent and are copied into every backend request and into the
     * intents for child screens; either can be null if the extra is missing, which is why several
     * display and report paths wrap them in Strings.nullToEmpty.
     */
    public String roomId, roomType;

    // Set while a room update is pending, so the next onResume does not reload the room info
    public boolean skipNextRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already true while the base class's
        // onCreate runs.
        skipEnterReport = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_setting);
        StatusBarUtils.apply(this);
        roomType = getIntent().getStringExtra("type");
        roomId = getIntent().getStringExtra("id");

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("back", "ButtonClick", null);

                finish();
            }
        });

        findViewById(R.id.update_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadAvatar();
            }
        });

        findViewById(R.id.update_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRoomTypePicker();
            }
        });

        findViewById(R.id.update_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRoomDescEditor();
            }
        });

        findViewById(R.id.update_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is capped at 12 characters on a single line by the InputInfo settings.
                InputDialog.show(RoomSettingActivity.this,
                        "修改群名称",
                        "输入群名称，不超过12个字",
                        "确定",
                        "取消").setInputInfo(new InputInfo().setMAX_LENGTH(12).setMultipleLines(false)).setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog submiterDialog, View v, String input) {
                        // A null or empty name never reaches updateName, so the server is never
                        // asked to clear the name.
                        if (Strings.isNullOrEmpty(input)) {
                           return true;
                        }

                        updateName(input);
                        return false;
                    }
                });
            }
        });


        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // info stays null until the first loadRoomInfo reply arrives, so taps before then
                // do nothing.
                if (info == null) {
                    return;
                }

                // The owner dissolves the room; for others, status 0 means quit, status 2 means
                // cancel a pending application, and any other status joins directly without a
                // confirmation dialog.
                if (info.owner) {
                    String msg = "解散群聊";
                    MessageDialog.show(RoomSettingActivity.this,
                            "解散群聊",
                            "解散后此群将关闭，所有成员均无法再看到此群内的消息",
                            "确定" + msg,
                            "取消").setOnOkButtonClickListener(this::onDeleteRoomConfirm).setOnCancelButtonClickListener((dialog, v) -> false).setButtonPositiveTextInfo(new TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color))).setButtonTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128,128,128)));

                } else {
                    if (info.status == 0) {
                        //quit
                        String msg = "退出群聊";
                        MessageDialog.show(RoomSettingActivity.this,
                                "退出群聊",
                                "退出后将不能再收到此群信息，加入需要重新申请",
                                "确定" + msg,
                                "取消").setOnOkButtonClickListener(this::onQuitRoomConfirm).setOnCancelButtonClickListener((dialog, v) -> false).setButtonPositiveTextInfo(new TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color))).setButtonTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128,128,128)));

                    } else if (info.status == 2) {
                        String msg = "取消申请";
                        MessageDialog.show(RoomSettingActivity.this,
                                "取消申请",
                                "正在等待群主审核，是否取消申请？",
                                "确定" + msg,
                                "取消").setOnOkButtonClickListener(this::onCancelRequestConfirm).setOnCancelButtonClickListener((dialog, v) -> false).setButtonPositiveTextInfo(new TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color))).setButtonTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128,128,128)));

                    } else {
                        requestJoinRoom();
                    }
                }
            }

            // All three confirmation handlers send the same deleteRoom2 request; only the dialog
            // wording differs between owner, member and applicant.
            private boolean onDeleteRoomConfirm(BaseDialog dialog, View v) {
                deleteRoom2();
                return false;
            }

            private boolean onQuitRoomConfirm(BaseDialog dialog, View v) {
                deleteRoom2();
                return false;
            }

            private boolean onCancelRequestConfirm(BaseDialog dialog, View v) {
                deleteRoom2();
                return false;
            }
        });

        findViewById(R.id.manage_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only posts an event tagged "members" with the room type and id; nothing in this
                // activity handles it.
                EventBus.getDefault().post(new ValueHolder("members", roomType, roomId));
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialog.build(RoomSettingActivity.this, R.layout.share_withwechat_dlg, new CustomDialog.OnBindView() {
                    @Override
                    public void onBind(CustomDialog dialog, View view) {
                        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.doDismiss();
                            }
                        });

                        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.doDismiss();
                                // Falls back to an empty share text when the room info has not
                                // loaded yet.
                                EventBus.getDefault().post(new ValueHolder("share_wx", info == null ? "" : info.shareText));
                            }
                        });

                    }
                }).show();
            }
        });

        ((ImageView)findViewById(R.id.avatar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preview opens only when an avatar URL is known; the single-item list is shown
                // starting at index 0.
                if (info != null && !Strings.isNullOrEmpty(info.avatar)) {
                    List<LocalMedia> selectList = new ArrayList<>();
                    selectList.add(new LocalMedia(info.avatar, 0, false, 0, 0, 0));
                    PictureSelector.create(RoomSettingActivity.this)
                            .themeStyle(R.style.picture_WeChat_style)
                            .isGif(true)
                            .isNotPreviewDownload(true)
                            .imageEngine(ImageEngineFactory.create())
                            .openExternalPreview(0, selectList);

                }
            }
        });

        findViewById(R.id.number_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report("copy", "ButtonClick", null);

                // Copies the room number as both label and text; any exception from the clipboard
                // service is caught and printed, so a copy failure leaves the screen running.
                if (!Strings.isNullOrEmpty(roomId)) {
                    try {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(roomId, roomId);
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.show(RoomSettingActivity.this, "已复制到剪切板");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        SwitchCompat silent = (SwitchCompat)findViewById(R.id.silent);
        // The stored state is applied before the listener is attached, so this setChecked does not
        // trigger a report or a server call. The key joins the prefix with roomId, so a null id
        // gives the key "rooom_silent:null".
        boolean state = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("rooom_silent:" + roomId, false);
        silent.setChecked(state);
        silent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                report(state ? "isSilent" : "notSilent", "keepSilent", ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId)));

                // The reply is ignored either way, so the local value below is stored even when
                // the request fails.
                NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).keepSilent(roomType, roomId, state).enqueue(new ApiCallback<Void>(RoomSettingActivity.this) {
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {

                    }
                });
                // commit writes synchronously, so the next onCreate for this room reads the new
                // value.
                MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("rooom_silent:" + roomId, state).commit();
            }
        });


    }



    /**
     * Leaves the screen only when the server returns status 0. A non-zero status shows the
     * server's message; a non-2xx reply or empty body shows the generic network toast.
     */
    public final void deleteRoom2() {
        ChatsServiceBackend.DeleteRoomReq req = new ChatsServiceBackend.DeleteRoomReq();
        req.roomId = roomId;
        req.roomType = roomType;
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).deleteRoom(req).enqueue(new ApiCallback<ChatsServiceBackend.DeleteRoomRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.DeleteRoomRes> call, Throwable t) {
                ToastUtils.show(RoomSettingActivity.this, "网络异常请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.DeleteRoomRes> call, Response<ChatsServiceBackend.DeleteRoomRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().status == 0) {
                        RoomSettingActivity.this.finish();
                    } else {
                        ToastUtils.show(RoomSettingActivity.this, response.body().message);
                    }
                } else {
                    ToastUtils.show(RoomSettingActivity.this, "网络异常请稍后再试");
                }
            }
        });
    }




    public final void requestJoinRoom() {
        // Without a base login, the WeChat login flow starts and no join request is sent.
        if (!AppServer.hasBaseLogged()) {
            loginWithWechat();
            return;
        }

        ChatsServiceBackend.RequestRoomReq req = new ChatsServiceBackend.RequestRoomReq();
        req.roomId = roomId;
        req.roomType = roomType;
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).joinRoom(req).enqueue(new ApiCallback<ChatsServiceBackend.JoinRoomRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.JoinRoomRes> call, Throwable t) {
                ToastUtils.show(RoomSettingActivity.this, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.JoinRoomRes> call, Response<ChatsServiceBackend.JoinRoomRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A non-zero error shows the server message in a dialog and leaves the screen
                    // as it was.
                    if (response.body().error != 0) {
                        MessageDialog.show(RoomSettingActivity.this, "提示", response.body().message, "确定");
                    } else {
                        // hasJoin true opens the chat room with the same type and id and closes
                        // this screen. Otherwise the application is pending, and the reload
                        // refreshes info.status and the delete row's label.
                        if (response.body().hasJoin) {
                            Intent intent = new Intent(RoomSettingActivity.this, ChatRoomActivity.class);
                            intent.putExtra("type", roomType);
                            intent.putExtra("id", roomId);
                            RoomSettingActivity.this.startActivity(intent);
                            RoomSettingActivity.this.finish();
                        } else {
                            ToastUtils.show(RoomSettingActivity.this, "已发起申请");
                            loadRoomInfo();
                        }
                    }
                } else {
                    ToastUtils.show(RoomSettingActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set by submitRoomUpdate. For example, after the tag picker returns, onActivityResult
        // submits the update first, and this resume then skips its reload; the update reply
        // reloads instead.
        if (skipNextRefresh) {
            skipNextRefresh = false;
            return;
        }



        // Runs on every other resume, including the first one after onCreate, so the screen always
        // shows fresh data when it comes back into view.
        loadRoomInfo();
    }



    public final void loadRoomInfo() {
        // Any transport failure or unusable reply closes the screen, because the views cannot be
        // filled without info.
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getRoomInfo(roomType, roomId, true).enqueue(new ApiCallback<ChatsServiceBackend.GetInfoRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetInfoRes> call, Throwable t) {
                ToastUtils.show(RoomSettingActivity.this, "网络异常,请稍后再试");
                RoomSettingActivity.this.finish();
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetInfoRes> call, Response<ChatsServiceBackend.GetInfoRes> response) {
                // info is replaced before the check, so an unsuccessful reply, whose body is null,
                // also sets info to null before the screen closes.
                info = response.body();
                if (!response.isSuccessful() || info == null) {
                    ToastUtils.show(RoomSettingActivity.this, "网络异常,请稍后再试");
                    RoomSettingActivity.this.finish();
                    return;
                }

                TextView nameView = (TextView)findViewById(R.id.name);
                nameView.setText(Strings.nullToEmpty(info.name));

                ImageView imageView = (ImageView)findViewById(R.id.avatar);
                if (!Strings.isNullOrEmpty(info.avatar)) {
                    NetworkConfig.getPicasso().load(info.avatar).into(imageView);
                }

                TextView numberView = (TextView)findViewById(R.id.number);
                numberView.setText(Strings.nullToEmpty(roomId));

                TextView descView = (TextView)findViewById(R.id.type_text);
                // INVISIBLE rather than GONE keeps the tag's space in the layout when the room has
                // no tag.
                if (Strings.isNullOrEmpty(info.tag)) {
                    descView.setVisibility(View.INVISIBLE);
                } else {
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(info.tag);
                }
                TextView roomDescView = (TextView)findViewById(R.id.desc_text);
                roomDescView.setText(Strings.nullToEmpty(info.desc));

                // Only the owner sees the avatar and name edit rows, the tag edit marker and the
                // income box. The description row's visibility is not changed here.
                if (info.owner) {
                    findViewById(R.id.update_image).setVisibility(View.VISIBLE);
                    findViewById(R.id.update_name).setVisibility(View.VISIBLE);

                    findViewById(R.id.income_box).setVisibility(View.VISIBLE);

                    findViewById(R.id.update_type_enable).setVisibility(View.VISIBLE);

                    TextView dayIncome = (TextView)findViewById(R.id.day_income);
                    dayIncome.setText(Strings.nullToEmpty(info.todayIncome));

                    TextView totalIncome = (TextView)findViewById(R.id.total_income);
                    totalIncome.setText(Strings.nullToEmpty(info.totalIncome));

                    TextView deleteText = (TextView)findViewById(R.id.delete_text);
                    deleteText.setText("解散群聊");
                } else {
                    findViewById(R.id.update_image).setVisibility(View.GONE);
                    findViewById(R.id.update_name).setVisibility(View.GONE);
                    findViewById(R.id.update_type_enable).setVisibility(View.GONE);

                    TextView deleteText = (TextView)findViewById(R.id.delete_text);
                    // The label follows the same status mapping as the delete click handler: 0
                    // quit, 2 cancel application, anything else join.
                    if (info.status == 0) {
                        deleteText.setText("退出群聊");
                    } else if (info.status == 2) {
                        deleteText.setText("取消申请");
                    } else {
                        deleteText.setText("加入群聊");
                    }

                    findViewById(R.id.income_box).setVisibility(View.GONE);
                }

                TextView newMessage = (TextView)findViewById(R.id.new_message);
                // New-member text is hidden, keeping its space, when the server sends none.
                if (Strings.isNullOrEmpty(info.newMembers)) {
                    newMessage.setVisibility(View.INVISIBLE);
                } else {
                    newMessage.setVisibility(View.VISIBLE);
                    newMessage.setText(info.newMembers);
                }

                TextView membersView = (TextView)findViewById(R.id.member_text);
                // For example, members 35 and maxMembers 500 display as 群成员(35/500).
                membersView.setText("群成员(" + info.members + "/" + info.maxMembers + ")");
            }
        });
    }

    /**
     * Called with the URL returned by the avatar upload; the request carries only the avatar, room
     * id and room type.
     */
    public final void updateAvatar(String url) {
        ChatsServiceBackend.UpdateRoomReq req = new ChatsServiceBackend.UpdateRoomReq();
        req.avatar = url;
        req.roomId = roomId;
        req.roomType = roomType;
        submitRoomUpdate(req);
    }

    public final void openRoomDescEditor() {
        Intent intent = new Intent(this, RoomDescActivity.class);
        intent.putExtra("type", roomType);
        intent.putExtra("id", roomId);
        // Request code 2 is not checked on return; onActivityResult reloads when the result code
        // is 2 and data is non-null.
        startActivityForResult(intent, 2);
    }

    public final void submitRoomUpdate(ChatsServiceBackend.UpdateRoomReq req) {
        // Set before the request is queued, so a resume that follows straight away, such as after
        // returning from the tag picker, skips its reload.
        skipNextRefresh = true;

        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).updateRoom(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.show(RoomSettingActivity.this, "网络异常,请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // On error 0 the room is reloaded to show the change; a non-zero error shows
                    // the server's message and leaves the views unchanged.
                    if (response.body().error == 0) {
                        ToastUtils.show(RoomSettingActivity.this, "修改成功");
                        loadRoomInfo();
                    } else {
                        ToastUtils.show(RoomSettingActivity.this, response.body().message);
                    }

                } else {
                    ToastUtils.show(RoomSettingActivity.this, "网络异常请稍后再试");
                }
            }
        });
    }

    public final void updateName(String name) {
        ChatsServiceBackend.UpdateRoomReq req = new ChatsServiceBackend.UpdateRoomReq();
        // Only the name is set, alongside the room identifiers.
        req.name = name;
        req.roomId = roomId;
        req.roomType = roomType;
        submitRoomUpdate(req);
    }

    /**
     * The last room info from loadRoomInfo; null before the first reply and after an unsuccessful
     * one. Click handlers check it before use.
     */
    public ChatsServiceBackend.GetInfoRes info;

    public final void openRoomTypePicker() {
        // Only the owner can open the picker; before info loads, the tap is ignored.
        if (info == null || !info.owner) {
            return;
        }

        Intent intent = new Intent(this, SelectRoomTypeActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by result code alone. Code 1 with data sends the picked "typeId" as
        // the new tag, and code 2 with data just reloads the room.
        if (resultCode == 1 && data != null) {
            String typeId = data.getStringExtra("typeId");

            ChatsServiceBackend.UpdateRoomReq req = new ChatsServiceBackend.UpdateRoomReq();
            req.roomId = roomId;
            req.roomType = roomType;
            req.tag = typeId;
            submitRoomUpdate(req);
        } else if (resultCode == 2 && data != null) {
            loadRoomInfo();
        }
    }

    public FileUploader avatarUploader;


    public final void uploadAvatar() {
        // Created on first use and reused for later uploads from this screen.
        if (avatarUploader == null) {
            avatarUploader = new FileUploader();
        }

        // Single selection with camera allowed, cropped to a square 256x256 frame at quality 90
        // and compressed, so the uploaded file is a small square avatar.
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
                .selectionMode(1)
                .isPreviewImage(true)
                .isCamera(true)
                .isCompress(true)
                .cutOutQuality(90)
                .minimumCompressSize(100)//kb
                .cropImageWideHigh(256, 256)
                .withAspectRatio(1,1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // An empty result uploads nothing, and only the first item is used.
                        if (result.isEmpty()) {
                            return;
                        }

                        LocalMedia media = result.get(0);

                        // Prefers the cropped file, then the compressed one, then the original, so
                        // the most processed version is the one uploaded.
                        String path = "";
                        if (media.isCut()) {
                            path = media.getCutPath();
                        } else if (media.isCompressed()) {
                            path = media.getCompressPath();
                        } else {
                            path = media.getPath();
                        }

                        // Back press cannot close the loading popup; it is dismissed in the upload
                        // callback whether the upload succeeds or fails.
                        BasePopupView popup = new XPopup.Builder(RoomSettingActivity.this).popupAnimation(PopupAnimation.NoAnimation).enableDrag(false).hasShadowBg(Boolean.TRUE).dismissOnBackPressed(Boolean.FALSE).asLoading(null, R.layout.loading).show();
                        avatarUploader.uploadFileAsync(RoomSettingActivity.this, path, media.getMimeType(), new FileUploader.UploadCallback() {
                            @Override
                            public void onResult(boolean success, String errorMessage, String url) {
                                popup.dismiss();
                                if (success) {
                                    // A successful upload passes the file URL to updateAvatar,
                                    // which goes through submitRoomUpdate and reloads on success;
                                    // a failure shows the uploader's error message.
                                    updateAvatar(url);
                                } else {
                                    ToastUtils.show(RoomSettingActivity.this, errorMessage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
