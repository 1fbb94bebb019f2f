package com.obbevel.mygold.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.permission.RequestPermissionModel;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import app.PermissionCallback;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ToastUtils;
import app.ad.InterstitialAdManager;
import app.ad.NativeFeedAdLoader;
import app.net.RewardHelper;
import app.event.ListItem;
import app.event.ValueHolder;

import java.io.File;


import org.greenrobot.eventbus.ThreadMode;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lqr.audio.AudioRecordManager;
import com.lqr.audio.IAudioRecordListener;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatRoomFragment extends BaseFragment implements NativeFeedAdLoader.LoaderListener, Refreshable {
    public ChatsServiceBackend.GetInfoRes roomInfo;
    public String roomId;
    public String roomType;
    public EmojisQuickAdapter emojisAdapter;
    public QuickAdapter messageAdapter;
    public ToolsQuickAdapter toolsAdapter;
    public Handler mainHandler;
    public Handler timerHandler;
    public long lastNotifyTime;
    public boolean adStopped;
    public RecyclerView messageList;
    public boolean chatMessagePending = false;
    public Handler adHandler;
    public boolean isPaused = false;
    public NativeFeedAdLoader feedAdLoader;
    public View headerView, emptyView2;
    public View toolsPanel;
    public View emojisPanel;
    public TextView nameView;
    public TextView tipView;
    public static boolean initialized;

    // Prepares the audio recorder and the microphone permission; returns whether recording may start.
    public final boolean isScrollingToBottom() {
        File fromFile;
        try {
            AudioRecordManager.getInstance(this.getActivity()).setMaxVoiceDuration(120);
            // Recordings go to MYCHAT_AUDIO in the app's external files directory, which is
            // created when missing.
            fromFile = new File(this.getActivity().getExternalFilesDir(null), "MYCHAT_AUDIO");
            if (!fromFile.exists()) {
                fromFile.mkdirs();
            }
            AudioRecordManager.getInstance(this.getActivity()).setAudioSavePath(fromFile.getAbsolutePath());
        } catch (Exception e) {
            ToastUtils.show(this.getActivity(), "启动录音失败");
            return false;
        }
        // The recorder is set up before this check. When the permission is missing it is requested
        // and this call returns false, so recording starts only on a later call. Below API 23 the
        // permission is granted at install and is not checked.
        if (Build.VERSION.SDK_INT >= 23 && this.getActivity().checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
            ((BaseActivity) this.getActivity()).requestOnePermission(new RequestPermissionModel("android.permission.RECORD_AUDIO", "录音权限使用说明", "用于录制语音输入", R.drawable.microphone2), new PermissionCallback<Boolean>()  {
                @Override
                public void onActivityResult(Boolean result) {
                    if (!result) {
                        ToastUtils.show(ChatRoomFragment.this.getActivity(), "没有获得录音权限");
                    }
                }
            });
            return false;
        } else if (this.isPaused) {
            return true;
        } else {
            this.isPaused = true;
            AudioRecordManager.getInstance(this.getActivity()).setAudioRecordListener(new IAudioRecordListener()  {
                private PopupWindow popupWindow;
                private TextView stateTextView;
                private TextView timerView;
                private ImageView stateImageView;

                @Override
                public void initTipView() {
                    // The popup is shown only when the hint container exists and neither input nor
                    // keyboard is active; otherwise the callbacks below find null views and do
                    // nothing.
                    if (ChatRoomFragment.getHintContainer(ChatRoomFragment.this) != null && !ChatRoomFragment.isInputActive(ChatRoomFragment.this) && !ChatRoomFragment.isKeyboardOpen(ChatRoomFragment.this)) {
                        View inflate = View.inflate(ChatRoomFragment.this.getActivity(), R.layout.popup_audio_wi_vo, null);
                        this.stateImageView = (ImageView) inflate.findViewById(R.id.rc_audio_state_image);
                        this.stateTextView = (TextView) inflate.findViewById(R.id.rc_audio_state_text);
                        this.timerView = (TextView) inflate.findViewById(R.id.rc_audio_timer);
                        // -1 is MATCH_PARENT, so the popup covers the whole window.
                        this.popupWindow = new PopupWindow(inflate, -1, -1);
                        this.popupWindow.showAtLocation(ChatRoomFragment.getHintContainer(ChatRoomFragment.this), Gravity.CENTER, 0, 0);
                        this.popupWindow.setFocusable(true);
                        this.popupWindow.setOutsideTouchable(false);
                        this.popupWindow.setTouchable(false);
                    }
                }

                @Override
                public void onStartRecord() {
                    ChatRoomFragment.this.report("onStartRecord", "AudioRecord", null);
                }

                @Override
                public void onAudioDBChanged(int i2) {
                    if (this.stateImageView != null) {
                        // Levels come in steps of five: 0–4 show ic_volume_1, 5–9 ic_volume_2, and
                        // 35 or more ic_volume_8. Integer division truncates, so -4 to 4 all map
                        // to case 0, while -5 and below fall to the default.
                        switch (i2 / 5) {
                            case 0:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_1);
                                return;
                            case 1:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_2);
                                return;
                            case 2:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_3);
                                return;
                            case 3:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_4);
                                return;
                            case 4:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_5);
                                return;
                            case 5:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_6);
                                return;
                            case 6:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_7);
                                return;
                            default:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_8);
                                return;
                        }
                    }
                }

                @Override
                public void setTimeoutTipView(int i2) {
                    if (this.popupWindow != null) {
                        this.stateImageView.setVisibility(View.GONE);
                        this.stateTextView.setVisibility(View.VISIBLE);
                        this.stateTextView.setText("手指上滑，取消发送");
                        this.stateTextView.setBackgroundResource(R.drawable.bg_voice_popup);
                        this.timerView.setText(String.format("%s", new Object[]{Integer.valueOf(i2)}));
                        this.timerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onVolumeTooLow() {
                    if (this.stateImageView != null) {
                        this.stateImageView.setImageResource(R.mipmap.ic_volume_wraning);
                        this.stateTextView.setText("声音太轻了");
                    }
                }

                @Override
                public void setAudioShortTipView() {
                    if (this.stateImageView != null) {
                        this.stateImageView.setImageResource(R.mipmap.ic_volume_wraning);
                        this.stateTextView.setText("录音时间太短");
                    }
                }

                @Override
                public void setRecordingTipView() {
                    if (this.stateImageView != null) {
                        this.stateImageView.setVisibility(View.VISIBLE);
                        this.stateImageView.setImageResource(R.mipmap.ic_volume_1);
                        this.stateTextView.setVisibility(View.VISIBLE);
                        this.stateTextView.setText("手指上滑，取消发送");
                        this.stateTextView.setBackgroundResource(R.drawable.bg_voice_popup);
                    }
                    if (this.timerView != null) {
                        this.timerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void setCancelTipView() {
                    if (this.timerView != null) {
                        this.timerView.setVisibility(View.GONE);
                    }
                    if (this.stateImageView != null) {
                        this.stateImageView.setVisibility(0);
                        this.stateImageView.setImageResource(R.mipmap.ic_volume_cancel);
                        this.stateTextView.setVisibility(0);
                        this.stateTextView.setText("松开手指，取消发送");
                        this.stateTextView.setBackgroundResource(R.drawable.corner_voice_style);
                    }
                }

                @Override
                public void onFinish(Uri uri, int duration) {

                    ChatRoomFragment.this.report("onFinish", "AudioRecord", ImmutableMap.of("uri", uri.toString(), "duration", duration + ""));

                    ChatRoomFragment.uploadImage(ChatRoomFragment.this, uri, duration);
                }

                @Override
                public void destroyTipView() {
                    // Clearing the views makes any callback that arrives after dismissal a no-op
                    // through its null check.
                    if (this.popupWindow != null) {
                        this.popupWindow.dismiss();
                        this.popupWindow = null;
                        this.stateImageView = null;
                        this.stateTextView = null;
                        this.timerView = null;
                    }
                }
            });
            return true;
        }
    }

    public final void openChat(String str) {
        report("openChat", "", ImmutableMap.of("uid", str, "roomType", roomType, "roomId", roomId));
        // Only "room" and "user" rooms act; any other room type does nothing.
        if ("room".equals(this.roomType)) {
            if (AppServer.isDuoduoVersion()) {

                // In this app build the room is closed before the user's home page event is
                // posted.
                this.close();
                EventBus.getDefault().post(new ValueHolder("user_home", str));
                return;
            }
            EventBus.getDefault().post(new ValueHolder("user", str));
        } else if ("user".equals(this.roomType)) {
            EventBus.getDefault().post(new ValueHolder("user", str, "1"));
        }
    }

    public final boolean isOutsideTouch(View view, MotionEvent motionEvent) {
        int[] outLocation = new int[2];
        view.getLocationOnScreen(outLocation);
        // Outside means left or right of the view, or more than 40 px above its top; with the top
        // at 500, a rawY of 459 is outside and 460 is inside. Points below the view are not
        // tested, so they count as inside.
        if (motionEvent.getRawX() < ((float) outLocation[0]) || motionEvent.getRawX() > ((float) (outLocation[0] + view.getWidth())) || motionEvent.getRawY() < ((float) (outLocation[1] - 40))) {
            return true;
        }
        return false;
    }

    public final void loadSignInInfo(ChatsServiceBackend.Message message) {
        TipDialog progressDialog = WaitDialog.show((AppCompatActivity) this.getActivity(), "");
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getSingInInfo(this.roomType, this.roomId, message.param0).enqueue(new SignInCallback(this, this.getActivity(), progressDialog, message));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 7001 with a result, a loaded roomInfo, an ad not already shown and
        // a stop-ad id, and only while the show limit for this room, message and position 1 is not
        // reached.
        if (requestCode == 7001 && this.roomInfo != null && data != null && !data.getBooleanExtra("isAdShow", false) && !Strings.isNullOrEmpty(this.roomInfo.videoStopAd) && !RewardHelper.isAdShowLimitReached(Strings.nullToEmpty(this.roomType), Strings.nullToEmpty(this.roomId), data.getStringExtra("msgId"), data.getStringExtra("adPos"), 1)) {
            // Stopping the ad timers first keeps queued ad work from running while the
            // interstitial loads.
            this.adStopped = true;
            this.adHandler.removeCallbacksAndMessages(null);

            // adPos "1" matches the position passed to the limit check above.
            RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(this.roomType), "roomId", Strings.nullToEmpty(this.roomId), "msgId", Strings.nullToEmpty(data.getStringExtra("msgId")), "msgUid", Strings.nullToEmpty(data.getStringExtra("msgUid")), "adPos", "1"));

            this.release();
            InterstitialAdManager.loadAdWithCallbacks(this.getActivity(), "", this.roomInfo.videoStopAd, () -> hideKeyboardAndReset(), () -> {  });
        }
    }

    // Messages of other rooms raise a notification at most once every 3 seconds.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(ChatMessage chatMessage) {
        if (!Strings.nullToEmpty(chatMessage.roomId).equals(this.roomId)) {
            // Mode 2 is MMKV's multi-process mode. A room whose silent flag is set under this
            // exact key raises no notification.
            if (MMKV.defaultMMKV(2, null).getBoolean("rooom_silent:" + chatMessage.roomId, false)) {
                return;
            }
            // elapsedRealtime is monotonic, so wall-clock changes do not affect the throttle. With
            // lastNotifyTime starting at 0 the first notification passes at once; after one at
            // 10,000 ms the next is allowed from 13,000 ms.
            if (this.lastNotifyTime + 3000 <= SystemClock.elapsedRealtime()) {
                this.lastNotifyTime = SystemClock.elapsedRealtime();
                ListItem listItem = new ListItem();
                listItem.total = chatMessage.icon;
                listItem.title = chatMessage.title;
                listItem.subtitle = chatMessage.desc;
                listItem.content = "chat";
                listItem.footer = chatMessage.roomType;
                listItem.badge = chatMessage.roomId;
                EventBus.getDefault().postSticky(listItem);
            }
        } else if (!this.chatMessagePending) {
            // While a delayed call is pending, later messages for this room schedule nothing, and
            // only the first message is passed on.
            this.chatMessagePending = true;
            this.mainHandler.postDelayed(() -> {
                resendMessage(chatMessage);
            }, (SystemClock.elapsedRealtime() % 1000) + 2000);
        }
    }
}
