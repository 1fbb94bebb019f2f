package com.obbevel.mygold.chat;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.TasksServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import app.ad.NativeFeedAdLoader;
import app.event.ApiError;
import app.event.ValueHolder;
import app.net.FileUploader;
import app.net.SoundPlayer;
import app.net.VoicePlayDialog;
import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.NotificationHelper;
import app.util2.Refreshable;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.util2.calendar.CalendarEvent;
import app.util2.calendar.CalendarHelper;
import java.util.LinkedList;
import java.util.List;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.v3.CustomDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

public class ChatRoomFragment extends BaseFragment
        implements NativeFeedAdLoader.LoaderListener, Refreshable {
    public static boolean isActive;
    public View headerView;
    public View footerView;
    public View emptyView;
    public TextView referenceText;
    public ChatsServiceBackend.GetInfoRes roomInfo;
    public LottieAnimationView giftAnimation;
    public View adContainer;
    public View balanceAnchor;
    public ChatsServiceBackend.RequireQttFAdRes qttAdInfo;
    public View rootView;
    public TextView countView;
    public int adIntervalSeconds;
    public RecyclerView messageList2;
    public EditText inputEdit;
    public OnItemClickListener itemClickListener;
    public QuickAdapter messageAdapter;
    public ToolsQuickAdapter toolsAdapter;
    public EmojisQuickAdapter emojisAdapter;
    public boolean footerVisible;
    public FileUploader adHelper;
    public String roomType;
    public String roomId;
    public boolean inited;
    public Handler timerHandler;
    public ChatsServiceBackend.Message selectedMessage;
    public String defaultShareText;
    public long lastClickTime;
    public View emptyView3;
    public CustomDialog adCache;
    public List<ChatsServiceBackend.Message> messages = new LinkedList<>();
    public boolean inputVisible = false;
    public long lastActionTime = 0L;
    public boolean isFirstLoad = false;
    public CalendarInfo calendarInfo = null;

    public static class CalendarInfo {
        public String type;
        public String title;
        public String desc;
        public String local;
        public String rule;
        public int start;
        public int end;
    }

    /**
     * The flag is stored even when footerView is not created yet.
     */
    public void setFooterVisible(boolean visible) {
        this.footerVisible = visible;
        if (footerView == null) return;
        if (visible) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }


    /**
     * The input flag is set before the adapter refresh, so rebinding sees it.
     */
    public final void showMessageList() {
        this.inputVisible = true;
        this.messageAdapter.notifyDataSetChanged();

        this.headerView.setVisibility(View.VISIBLE);
        emptyView3.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    /**
     * A non-empty text argument wins over defaultShareText. With neither set, share info is
     * fetched from the server instead of opening the dialog.
     */
    public final void shareRoom(final String text) {
        String shareText = defaultShareText;
        if (!Strings.isNullOrEmpty(text)) {
            shareText = text;
        }

        if (Strings.isNullOrEmpty(shareText)) {
            BasePopupView loadingPopup = new XPopup.Builder(getActivity())
                    .popupAnimation(PopupAnimation.NoAnimation)
                    .enableDrag(false).hasShadowBg(true)
                    .dismissOnBackPressed(false)
                    .asLoading(null, R.layout.loading).show();

            NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class)
                    .getShareInfo(roomType, roomId).enqueue(new ApiCallback<ChatsServiceBackend.GetShareRes>(getActivity()) {
                @Override
                public void onFailure(Call<ChatsServiceBackend.GetShareRes> call, Throwable t) {
                    loadingPopup.dismiss();
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                }

                @Override
                public void onResponse(Call<ChatsServiceBackend.GetShareRes> call, Response<ChatsServiceBackend.GetShareRes> response) {
                    loadingPopup.dismiss();

                    // A response with a non-zero error code is shown as the same network toast as
                    // a transport failure.
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().error != 0) {
                            ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                            return;
                        }

                        ChatRoomFragment.setLastAction(ChatRoomFragment.this, response.body().text);
                        ChatRoomFragment.updateStatus(ChatRoomFragment.this, ChatRoomFragment.getLastAction(ChatRoomFragment.this));
                    } else {
                        ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                    }
                }
            });
        } else {
            showShareDialog(shareText);
        }
    }

    /**
     * Share is only posted to the event bus as a "share_wx" ValueHolder; this dialog does not send
     * it itself.
     */
    public final void showShareDialog(final String shareText) {
        CustomDialog.build((AppCompatActivity) getActivity(), R.layout.share_withwechat_dlg, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View view) {
                view.findViewById(R.id.close).setOnClickListener(v -> dialog.doDismiss());
                view.findViewById(R.id.button).setOnClickListener(n -> {
                    dialog.doDismiss();

                    EventBus.getDefault().post(new ValueHolder("share_wx", shareText));
                });
            }
        }).show();
    }

    /**
     * The message is marked read and its unread dot hidden before the dialog opens. Only a flagged
     * message in a room with loaded info gets the reward ad.
     */
    public final void showMessageDetail(final ChatsServiceBackend.Message message, View anchor) {
        markMessageRead(message);

        if (anchor != null) {
            View unreadFlag = anchor.findViewById(R.id.unread_flag);
            unreadFlag.setVisibility(View.GONE);
        }

        // Other audio is muted so it does not overlap playback in the dialog.
        SoundPlayer.mute();
        String thirdSdkRewardAd = null;

        if (message.showAd && roomInfo != null) {
            thirdSdkRewardAd = roomInfo.voiceDlgAd;
        }

        VoicePlayDialog.show((AppCompatActivity) getActivity(), message, thirdSdkRewardAd,
                reaction -> handleReaction(message, reaction), true);
    }

    /**
     * The isFirstLoad flag blocks a second up-fetch while one is in flight. Every exit must clear
     * setUpFetching, and every callback must reset the flag, or paging stops for good.
     */
    public final void loadOlderMessages() {
        if (this.isFirstLoad) {
            messageAdapter.getUpFetchModule().setUpFetching(false);
            return;
        }

        if (this.messages.isEmpty()) {
            messageAdapter.getUpFetchModule().setUpFetching(false);
            return;
        }

        // The request is anchored at the offset of the oldest loaded message, which is the list
        // head.
        int lastId = messages.get(0).offset;
        Logger.i("upFetch start " + lastId);

        this.isFirstLoad = true;
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getMessages(roomType, roomId, lastId, -10).enqueue(new ApiCallback<ChatsServiceBackend.GetMessagesRes>(getActivity()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMessagesRes> call, Throwable t) {
                messageAdapter.getUpFetchModule().setUpFetching(false);
                isFirstLoad = false;

                ToastUtils.show(getActivity(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMessagesRes> call, Response<ChatsServiceBackend.GetMessagesRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().items != null && !response.body().items.isEmpty()) {
                        ChatRoomFragment.updateMessages(ChatRoomFragment.this, response.body().items);

                        Logger.i("upFetch end " + response.body().items.size());
                        messageAdapter.getUpFetchModule().setUpFetching(false);
                    } else {
                        messageAdapter.getUpFetchModule().setUpFetching(false);
                    }
                    isFirstLoad = false;
                } else {
                    messageAdapter.getUpFetchModule().setUpFetching(false);
                    isFirstLoad = false;
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                }
            }
        });
    }


    /**
     * The reminder needs a calendarInfo. Pass false to skip the permission check; a refused write
     * then throws, and the catch below reports it.
     */
    public final void addCalendarReminder(boolean requestPermission) {
        if (calendarInfo == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23 && requestPermission
                && getActivity().checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // Returns without inserting. The grant result arrives under request code 2.
            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 2);
            return;
        }
        // Start and end are seconds. The cast to long comes before the multiply, because
        // 1,700,000,000 * 1000 overflows int.
        CalendarEvent eventRemind = new CalendarEvent
                (Strings.nullToEmpty(calendarInfo.title), Strings.nullToEmpty(calendarInfo.desc), Strings.nullToEmpty(calendarInfo.local),
                        (long) calendarInfo.start * 1000, (long) calendarInfo.end * 1000, 0, calendarInfo.rule);

        try {
            // A result of 0 counts as success. Only then does the server get told which calendar
            // type was added.
            if (CalendarHelper.insertEvent(getActivity(), eventRemind) == 0) {
                report("OK", "WRITE_CALENDAR", null);
                ToastUtils.show(getActivity(), "已为你添加提醒");
                NetworkConfig.getApiRetrofit().create(TasksServiceBackend.class).updateCalendar(calendarInfo.type).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        EventBus.getDefault().post(new ApiError());
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
            } else {
                report("fail", "WRITE_CALENDAR", null);
                ToastUtils.show(getActivity(), "添加提醒失败");
            }
        } catch (Exception e) {
            report("Exception", "WRITE_CALENDAR", ImmutableMap.of("msg", e.getMessage()));
            ToastUtils.show(getActivity(), "添加提醒失败");
        }
    }

    /**
     * Items of type "modify" are never appended. Their value holds a JSON Message whose non-null
     * strings and non-zero numbers overwrite every loaded message with the same offset. Because
     * null and 0 mean unchanged, an update cannot clear a field or set a size to zero. Malformed
     * JSON makes Gson throw, and nothing here catches it.
     */
    public final void applyModifiedMessages(List<ChatsServiceBackend.Message> items) {
        List<ChatsServiceBackend.Message> newItems = new LinkedList<>();

        for (ChatsServiceBackend.Message i : items) {
            if (!"modify".equals(i.type)) {
                newItems.add(i);
                continue;
            }

            if (Strings.isNullOrEmpty(i.value)) {
                continue;
            }

            Gson gson = new Gson();
            ChatsServiceBackend.Message update = gson.fromJson(i.value, ChatsServiceBackend.Message.class);

            if (update == null) {
                continue;
            }

            for (int k = 0; k < messages.size(); ++k) {
                ChatsServiceBackend.Message old = messages.get(k);

                if (update.offset != old.offset) {
                    continue;
                }

                if (update.type != null) {
                    old.type = update.type;
                }

                if (update.text != null) {
                    old.text = update.text;
                }

                if (update.desc != null) {
                    old.desc = update.desc;
                }

                if (update.value != null) {
                    old.value = update.value;
                }

                if (update.action != null) {
                    old.action = update.action;
                }

                if (update.param0 != null) {
                    old.param0 = update.param0;
                }

                if (update.param1 != null) {
                    old.param1 = update.param1;
                }

                if (update.file != null) {
                    old.file = update.file;
                }

                if (update.width != 0) {
                    old.width = update.width;
                }

                if (update.height != 0) {
                    old.height = update.height;
                }

                if (update.duration != 0) {
                    old.duration = update.duration;
                }

                // Adapter positions count header views, so the list index is shifted by the header
                // count.
                messageAdapter.notifyItemChanged(k + messageAdapter.getHeaderLayoutCount());
            }
        }

        // Both lists get the same items in the same order, so list index k stays equal to adapter
        // position minus the header count.
        messages.addAll(newItems);
        messageAdapter.addData(newItems);
    }

    /**
     * Only older pages come through here. Their "modify" items are dropped, not applied.
     */
    public final void prependMessages(List<ChatsServiceBackend.Message> items) {
        List<ChatsServiceBackend.Message> newItems = new LinkedList<>();

        for (ChatsServiceBackend.Message i : items) {
            if (!"modify".equals(i.type)) {
                newItems.add(i);
            }
        }

        messages.addAll(0, newItems);
        messageAdapter.addData(0, newItems);

    }

    /**
     * Types not listed leave only the "name: " prefix. The text goes through Html.fromHtml, so
     * markup in a message renders.
     */
    public final void quoteMessage(ChatsServiceBackend.Message message) {
        selectedMessage = message;
        String name = Strings.nullToEmpty(message.name) + ": ";
        if ("text".equals(message.type)) {
            name += message.text;
        } else if ("voice".equals(message.type)) {
            name += "[语音]";
        } else if ("redpacket".equals(message.type)) {
            name += "[红包]";
        } else if ("image".equals(message.type)) {
            name += "[图片]";
        } else if ("video".equals(message.type)) {
            name += "[视频]";
        }

        referenceText.setText(Html.fromHtml(name));

        emptyView.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        // The delay lets focus settle on the input before the keyboard is asked for.
        inputEdit.postDelayed(() -> showKeyboard(), 100);
    }

    /**
     * Sizes are worked in dp: start at the image width raised to minWidth, widen until height
     * reaches minHeight, cap at maxWidth, then cap height at maxHeight. Example with a 100x200 dp
     * image, min 150x100 and max 300x250: width 150 gives height 300, so the maxHeight cap sets
     * 125x250, and the ratio limit then widens it to about 187x250. The maxHeight cap can leave
     * width below minWidth.
     */
    public final Size computeAdSize(int sourceWidth, int sourceHeight, int minWidth, int minHeight,
                                    int maxWidth, int maxHeight, boolean limitRatio) {
        float imageWidth = ScreenUtils.pxToDp(getContext(), sourceWidth);
        float imageHeight = ScreenUtils.pxToDp(getContext(), sourceHeight);

        float width = minWidth;
        if (!(imageWidth < width)) {
            width = imageWidth;
        }

        if (imageHeight * width / imageWidth < minHeight) {
            width = minHeight * imageWidth / imageHeight;
        }

        if (width > maxWidth) {
            width = maxWidth;
        }

        float height = imageHeight * width / imageWidth;

        if (height > maxHeight) {
            width = imageWidth * maxHeight / imageHeight;
            height = maxHeight;
        }

        // Widen the box so its height is at most 1.337 times its width
        if (limitRatio) {
            double tallHeight = height;
            if (tallHeight > width * 1.337) {
                width = (float) (tallHeight / 1.337);
            }
        }

        width = ScreenUtils.dp2px(getActivity(), width);
        height = ScreenUtils.dp2px(getActivity(), height);

        return new Size((int) width, (int) height);
    }

    /**
     * A hidden fragment must not change the status bar of whatever is showing. Clearing flag 1024
     * (FLAG_FULLSCREEN) brings the status bar back.
     */
    public void applyStatusBar() {
        if (isHidden()) {
            return;
        }
        StatusBarUtils.setLightMode(getActivity(), true);
        getActivity().getWindow().clearFlags(1024);
    }

    /**
     * The reqPms value selects the note: 0 shows none, 1 is for notifications and 2 is for
     * installing packages. Once a permission is already granted, the note box is hidden and the
     * check ends.
     */
    public final void checkPermissionNote() {
        if (!AppServer.hasBaseLogged()) {
            return;
        }
        ChatsServiceBackend.GetInfoRes info = roomInfo;
        if (info == null) {
            return;
        }
        int reqPms = info.reqPms;
        if (reqPms == 0) {
            return;
        }
        if (reqPms == 1 && NotificationHelper.isEnabled(getActivity())) {
            View noteBox = rootView.findViewById(R.id.note_box);
            if (noteBox.getVisibility() == View.VISIBLE) {
                noteBox.setVisibility(View.GONE);
                report("pushEnabled", "requirePermission", null);
                if (AppServer.getConfig(getActivity()).enableService) {
                    ChatService.start(getActivity());
                }
            }
            return;
        }
        // Below API 26 there is no per-app install permission to ask for, so the note is hidden.
        if (roomInfo.reqPms == 2 && (Build.VERSION.SDK_INT < 26
                || getActivity().getPackageManager().canRequestPackageInstalls())) {
            rootView.findViewById(R.id.note_box).setVisibility(View.GONE);
            return;
        }
        // The timestamp key includes reqPms, so each kind of note has its own daily limit of
        // 86,400,000 ms (24 h).
        long checkTime = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getLong("checkPermissionTime:" + roomInfo.reqPms, 0L);
        // Show the note at most once a day
        if (System.currentTimeMillis() > checkTime + 86400000L) {
            ((TextView) rootView.findViewById(R.id.note_title)).setText(Html.fromHtml(Strings.nullToEmpty(roomInfo.pmsTitle)));
            if (Strings.isNullOrEmpty(roomInfo.pmsReward)) {
                rootView.findViewById(R.id.money).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.money_note)).setText(Html.fromHtml(Strings.nullToEmpty(roomInfo.pmsReward)));
            } else {
                rootView.findViewById(R.id.money).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.money_note)).setText(Html.fromHtml(Strings.nullToEmpty(roomInfo.pmsReward)));
            }
            ((TextView) rootView.findViewById(R.id.note_desc)).setText(Html.fromHtml(Strings.nullToEmpty(roomInfo.pmsDesc)));
            rootView.findViewById(R.id.note_box).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The click mark is always stored and the float ad always hidden, whatever is returned. It
     * returns true only when a double-check dialog was built around the ad view.
     */
    public final boolean hasPendingItems() {
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);

        mmkv.putBoolean("qttadClicked", true);
        lastClickTime = 0;
        adContainer.setVisibility(View.GONE);
        this.rootView.findViewById(R.id.ad_finger).setVisibility(View.GONE);

        if (this.roomInfo == null || qttAdInfo == null) {
            return false;
        }

        FrameLayout view = rootView.findViewById(R.id.float_ad);

        View adView = view.getChildAt(0);
        if (adView == null) {
            return false;
        }

        // A view can have only one parent. The ad must leave float_ad before addView below, which
        // would otherwise throw IllegalStateException.
        view.removeAllViews();

        adCache = CustomDialog.show((AppCompatActivity) getActivity(), R.layout.qtt_float_ad_double_check, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View view) {
                ChatRoomFragment.this.report("doubleCheckShow", "QttPullAliveAd", null);

                TextView desc = view.findViewById(R.id.desc);

                if (qttAdInfo != null && !Strings.isNullOrEmpty(qttAdInfo.title)) {
                    desc.setText(Html.fromHtml(qttAdInfo.title));
                }

                LinearLayout container = view.findViewById(R.id.ad_container);
                container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ChatRoomFragment.this.report("doubleCheckClose", "QttPullAliveAd", null);
                    }
                });

                view.findViewById(R.id.close).setOnClickListener(n -> {
                    dialog.doDismiss();
                    ChatRoomFragment.this.report("doubleCheckCancel", "QttPullAliveAd", null);
                });
            }
        });

        return true;
    }

    /**
     * A null cash string does nothing. The list is refreshed once the withdrawal flow calls back.
     */
    public final void showWithdrawDialog(String loc, String cash, String token) {
        if (cash == null) {
            return;
        }

        Gson gson = new Gson();
        ChatsServiceBackend.WithdrawConfigItem cashItem = gson.fromJson(cash, ChatsServiceBackend.WithdrawConfigItem.class);
        WithdrawOkDialog.requestSessionAndWithdraw((AppCompatActivity) getActivity(),
                "pin", cashItem, () -> refreshFeed());
    }


    public final void deleteMember(String from) {
        ChatsServiceBackend.DeleteMembersReq req = new ChatsServiceBackend.DeleteMembersReq();
        req.roomType = roomType;
        req.roomId = roomId;
        req.member = from;

        // The server message is toasted whether or not error is 0; only success schedules an
        // update.
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).deleteMembers(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(getActivity()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.show(getActivity(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().error == 0) {
                        ChatRoomFragment.scheduleUpdate(ChatRoomFragment.this);
                    }

                    ToastUtils.show(getActivity(), response.body().message + "");
                } else {
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Messages are deleted by offset. On success the at-bottom flag is cleared before the update
     * is scheduled, and the server message is only shown when non-empty.
     */
    public final void deleteMessage(ChatsServiceBackend.Message message) {
        ChatsServiceBackend.DeleteMessageReq req = new ChatsServiceBackend.DeleteMessageReq();
        req.roomType = roomType;
        req.roomId = roomId;
        req.offset = message.offset;
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).delMessage(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(getActivity()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.show(getActivity(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().error == 0) {
                        ChatRoomFragment.setAtBottom(ChatRoomFragment.this, false);
                        ChatRoomFragment.scheduleUpdate(ChatRoomFragment.this);
                    }

                    if (!Strings.isNullOrEmpty(response.body().message)) {
                        ToastUtils.show(getActivity(), response.body().message + "");
                    }
                } else {
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                }
            }
        });
    }
}
