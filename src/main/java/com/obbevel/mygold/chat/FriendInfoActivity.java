/*
 * Shows a user's profile for the uid passed in the intent and offers chat, copy-id and
 * delete-contact actions. Profile data is fetched in onResume, so it loads on first show and again
 * each time the screen returns to the foreground, unless skipResume suppresses one reload. The
 * fetched GetFriendInfoRes fills in the name and avatar and decides whether the delete button
 * shows; a failed fetch closes the screen. Deleting goes through a confirmation dialog, then
 * requestDeleteFriend and deleteFriend2, and closes the screen on success.
 */
package com.obbevel.mygold.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ImageEngineFactory;
import app.util2.ToastUtils;
import app.event.ValueHolder;
import app.util2.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;


import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;

public class FriendInfoActivity extends BaseActivity {
    /**
     * True when launched from a chat screen; the chat button then just finishes to return there
     * instead of posting a new chat event.
     */
    public boolean openFromChat;
    public String uid;
    /**
     * Null until a load succeeds, and set back to null by a response with no body; the avatar
     * preview checks for this.
     */
    public ChatsServiceBackend.GetFriendInfoRes friendInfo;
    /**
     * One-shot flag: when true, the next onResume clears it and skips the reload.
     */
    public boolean skipResume;

    /**
     * A zero error field means the contact was removed, and the screen closes; otherwise the
     * server's message is shown as a toast.
     */
    public final void deleteFriend2() {
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).deleteFriend(uid).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.show(FriendInfoActivity.this, "网络异常请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(FriendInfoActivity.this, "网络异常请稍后再试");
                    return;
                }

                if (response.body().error == 0) {
                    finish();
                } else {
                    ToastUtils.show(FriendInfoActivity.this, response.body().message);
                }
            }
        });
    }

    /**
     * Any failure, whether network, HTTP or an empty body, shows a toast and finishes the
     * activity, so the profile never stays open half-filled.
     */
    public final void loadFriendInfo() {
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getFriendInfo(uid).enqueue(new ApiCallback<ChatsServiceBackend.GetFriendInfoRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetFriendInfoRes> call, Throwable t) {
                ToastUtils.show(FriendInfoActivity.this, "网络异常,请稍后再试");
                finish();
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetFriendInfoRes> call, Response<ChatsServiceBackend.GetFriendInfoRes> response) {
                friendInfo = response.body();
                if (!response.isSuccessful() || friendInfo == null) {
                    ToastUtils.show(FriendInfoActivity.this, "网络异常,请稍后再试");
                    finish();
                    return;
                }

                ((TextView) findViewById(R.id.name)).setText(Strings.nullToEmpty(friendInfo.name));

                ImageView avatar = findViewById(R.id.avatar);
                if (!Strings.isNullOrEmpty(friendInfo.avatar)) {
                    NetworkConfig.getPicasso().load(friendInfo.avatar).into(avatar);
                }

                // Delete is offered only for existing contacts. Visibility is set in both
                // directions because a reload on resume can change the answer.
                if (friendInfo.isFriend) {
                    findViewById(R.id.delete).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.delete).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        customStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);

        StatusBarUtils.apply(this);
        // uid may be null if the extra is absent; the copy action checks for this, but the
        // requests send it as is.
        uid = getIntent().getStringExtra("uid");
        openFromChat = getIntent().getBooleanExtra("openFromChat", false);

        ImageView avatarImage = findViewById(R.id.avatar);
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friendInfo == null || Strings.isNullOrEmpty(friendInfo.avatar)) {
                    return;
                }
                List<LocalMedia> selectList = new ArrayList<>();
                // The remote avatar URL is wrapped as a single LocalMedia so the picture library's
                // external preview can show it at index 0.
                selectList.add(new LocalMedia(friendInfo.avatar, 0, false, 0, 0, 0));
                PictureSelector.create(FriendInfoActivity.this)
                        .themeStyle(R.style.picture_WeChat_style)
                        .isGif(true)
                        .isNotPreviewDownload(true)
                        .imageEngine(ImageEngineFactory.create())
                        .openExternalPreview(0, selectList);
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
                finish();
            }
        });

        findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openFromChat) {
                    finish();
                } else {
                    // Does not finish this screen; the event uses the same ("chat", type, id)
                    // shape that CreateRoomActivity posts with a room type and id.
                    EventBus.getDefault().post(new ValueHolder("chat", "user", uid));
                }
            }
        });

        TextView number = findViewById(R.id.number);
        number.setText(uid);

        findViewById(R.id.number_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("copy", "ButtonClick", null);
                // Nothing is copied for an empty uid. Clipboard errors are caught and only logged,
                // so a failed copy shows no toast.
                if (!Strings.isNullOrEmpty(uid)) {
                    try {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText(uid, uid));
                        ToastUtils.show(FriendInfoActivity.this, "已复制到剪切板");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.show(FriendInfoActivity.this,
                        "删除联系人",
                        "删除后无法再收到对方的消息，同时将删除聊天记录",
                        "确定" + "删除联系人",
                        "取消")
                        .setOnOkButtonClickListener((baseDialog, v1) -> {
                            // The delete request is sent only on confirm; the cancel listener does
                            // nothing else.
                            requestDeleteFriend(FriendInfoActivity.this);
                            return false;
                        })
                        .setOnCancelButtonClickListener((baseDialog, v12) -> {
                            return false;
                        })
                        .setButtonPositiveTextInfo(new TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color)))
                        .setButtonTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)));
            }
        });
    }

    /**
     * Static entry point that forwards to deleteFriend2 on the given activity.
     */
    public static void requestDeleteFriend(FriendInfoActivity activity) {
        activity.deleteFriend2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate does not load anything, so this is both the first fetch and every later
        // refresh.
        if (skipResume) {
            skipResume = false;
            return;
        }
        loadFriendInfo();
    }

}
