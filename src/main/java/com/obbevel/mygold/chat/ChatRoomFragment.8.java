package com.obbevel.mygold.chat;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.sdk.dp.IDPElement;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.BaseUpFetchModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.module.UpFetchModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;

import app.ad.InterstitialAdManager;
import app.ad.NativeFeedAdLoader;
import app.ad.VideoCardLoader;
import app.answer.AnswerSuccessManager;
import app.event.LoginState;
import app.event.SessionOptions;
import app.event.ValueHolder;
import app.net.FileUploader;
import app.net.RewardHelper;
import app.util2.ApiCallback;
import app.util2.CachedAd;
import app.util2.EmojiHelper;
import app.util2.ImageEngineFactory;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ToastUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.kongzue.dialog.v3.CustomDialog;
import com.lqr.audio.AudioPlayManager;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

/**
 * Chat room screen for one room, keyed by roomType and roomId. It tells the server the user is
 * active in the room (status 1) on resume and login, and inactive (status 0) on stop. It also owns
 * the feed ads, banner and handlers that the lifecycle methods start and stop.
 */
public class ChatRoomFragment extends BaseFragment implements NativeFeedAdLoader.LoaderListener, Refreshable {
    public static boolean initialized;
    public NativeFeedAdLoader feedAdLoader;
    public NativeFeedAdLoader newerLoader;
    public View inputBar;
    public View toolsContainer;
    public View emojiPanel;
    public VideoCardLoader bannerHelper;
    public View bottomPanel;
    public View balanceAnchor;
    public View dialogAnchor;
    public TextView titleView;
    public RecyclerView messageList2;
    public EditText inputEdit;
    public View anchorView2;
    public LottieAnimationView loadingAnimation;
    public boolean hasMore;
    public String lastAction;
    public QuickAdapter messageAdapter;
    public boolean needsRefresh;
    public ToolsQuickAdapter toolsAdapter;
    public boolean isDirty;
    public EmojisQuickAdapter emojisAdapter;
    public boolean isLoadingHistory;
    public FileUploader fileUploader;
    public View sendButton;
    public String roomType;
    public String roomId;
    public ChatsServiceBackend.Message pendingMessage;
    public TextView subtitleView;
    public boolean adStopped;
    public Handler mainHandler;
    public Handler timerHandler;
    public Handler afkHandler;
    public ChatsServiceBackend.Message selectedMessage;
    public Handler adHandler;
    public long lastClickTime;
    public CustomDialog adCache;
    public List<ChatsServiceBackend.Message> messages = new LinkedList<>();
    public int[] anchorLocation = new int[2];
    public boolean autoScroll = true;
    public List<CachedAd> feedAds = new LinkedList<>();
    public boolean chatMessagePending = false;
    public boolean isRefreshing = false;
    public long lastActionTime = 0L;
    public LinkedList<IDPElement> adElements = new LinkedList<>();
    public CalendarInfo calendarInfo = null;

    @Override
    public void onDestroyView() {
        // Everything here is released before super, so no ad or queued runnable outlives the view.
        bannerHelper.release();
        for (IDPElement element : adElements) {
            element.destroy();
        }
        adElements.clear();
        for (CachedAd ad : feedAds) {
            NativeFeedAdLoader.releaseAd(ad);
        }
        feedAds.clear();

        if (newerLoader != null) {
            newerLoader.clearCache();
            newerLoader = null;
        }

        if (feedAdLoader != null) {
            feedAdLoader.clearCache();
            newerLoader = null;
        }

        // A null token removes every pending runnable and message on mainHandler.
        mainHandler.removeCallbacksAndMessages(null);
        chatMessagePending = false;

        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!this.isHidden()) {
            this.onResume();
        } else {
            this.onPause();
        }
    }

    @Override
    public void onLogin(LoginState wechat) {
        super.onLogin(wechat);
        if (!isHidden() && !isDetached()) {
            // Marks the user active (1) after login. The result is ignored, so a failure here is
            // silent.
            NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).updateActiveStatus(roomType, roomId, 1).enqueue(new Callback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                }
            });
            // Set before loadRoomInfo runs.
            needsRefresh = true;
            loadRoomInfo();
        }
    }

    @Override
    public void onPause() {
        // Stays true while paused. onStart and onResume clear it.
        isRefreshing = true;
        // Stops the periodic check and the delayed keyboard hide while paused. onResume queues
        // them again.
        timerHandler.removeCallbacksAndMessages(null);

        adHandler.removeCallbacksAndMessages(null);
        for (CachedAd ad : feedAds) {
            GMNativeAd nativeAd = ad.nativeAd;

            if (nativeAd != null) {
                nativeAd.onPause();
            }
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 2 is the WRITE_CALENDAR request.
        if (requestCode == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 0 is PackageManager.PERMISSION_GRANTED. Below Android M, permissions are granted
                // at install, so that case is reported as granted.
                if (getActivity().checkSelfPermission("android.permission.WRITE_CALENDAR") != 0) {
                    report("refuse", "WRITE_CALENDAR", null);
                    return;
                }
            }
            report("GRANTED", "WRITE_CALENDAR", null);

            // Posted rather than called directly, so resetLoading runs after this callback
            // returns, on afkHandler's thread.
            afkHandler.postDelayed(() -> {
                resetLoading();
            }, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments still get onResume, and none of the room work should run for them.
        if (isHidden()) {
            return;
        }
        // Only ads marked visible are resumed. onPause paused all of them.
        for (CachedAd ad : feedAds) {
            GMNativeAd nativeAd = ad.nativeAd;
            if (nativeAd != null && ad.visible)
                nativeAd.resume();
        }

        // initialized is static, so SessionOptions(false) is posted at most once per process, and
        // only while no base login exists.
        if (!AppServer.hasBaseLogged() && !initialized) {
            initialized = true;
            EventBus.getDefault().post(new SessionOptions(false));
        }

        showStatusBar();
        isRefreshing = false;

        bannerHelper.resume();
        isLoadingHistory = false;

        if (!AppServer.isDuoduoVersion() && !AppServer.isDuoBaoQunVersion()) {
            checkPermissionNote();
        }
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).updateActiveStatus(roomType, roomId, 1).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }
        });
        // Keeps the newest message in view when the list follows the bottom.
        if (autoScroll) {
            messageList2.scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        // isDirty skips the room and message reload for exactly one resume, then resets.
        if (isDirty) {
            isDirty = false;
        } else {
            loadRoomInfo();
            loadMessages();
        }

        // Earlier callbacks are removed before posting, so only one periodic check is ever queued.
        // The first one runs 1 s after resume.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.postDelayed(() -> runPeriodicCheck(), 1000);

        // hasMore is cleared on every branch, so a pending action runs at most once per arming. A
        // pending message takes priority over lastAction.
        boolean hasMoreMessages = hasMore;

        if (hasMoreMessages && pendingMessage != null) {
            hasMore = false;
            showAdDialog(pendingMessage);
        } else if (hasMoreMessages && !Strings.isNullOrEmpty(lastAction)) {
            hasMore = false;
            RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId)));
            // The interstitial is shown after release. resetAndHide runs when it closes.
            release();
            InterstitialAdManager.show(getActivity(), "", lastAction, () -> resetAndHide());
        } else {
            hasMore = false;
            // adStopped suppresses the delayed hideKeyboardOnly for one resume only.
            if (adStopped) {
                adStopped = false;
            } else {
                adHandler.postDelayed(() -> hideKeyboardOnly(), 1000);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isHidden()) {
            return;
        }

        isRefreshing = false;
    }

    @Override
    public void onStop() {
        AudioPlayManager.getInstance().stopPlay();

        timerHandler.removeCallbacksAndMessages(null);
        adHandler.removeCallbacksAndMessages(null);
        // Marks the user inactive (0), the counterpart of the 1 sent on resume. Failures are
        // ignored.
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).updateActiveStatus(roomType, roomId, 0).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }
        });
        super.onStop();
    }

    @Override
    public BaseFragment.Payload createPayload() {
        // first carries roomType and second carries roomId.
        BaseFragment.Payload payload = new BaseFragment.Payload();
        payload.first = roomType;
        payload.second = roomId;
        return payload;
    }

    public final boolean isActivityDestroyed() {
        // With no activity the fragment is treated as destroyed.
        if (getActivity() == null) return true;
        return getActivity().isDestroyed();
    }

    public final void openPopupAt(String flag, String title, String subtitle) {
        // Computes the centre of anchorView2 in window coordinates. A view at (100, 400) sized
        // 200x80 gives (200, 440).
        int[] location = new int[2];
        anchorView2.getLocationInWindow(location);
        location[0] += anchorView2.getWidth() / 2;
        location[1] += anchorView2.getHeight() / 2;
        anchorLocation[0] = location[0];
        anchorLocation[1] = location[1];
        // setStatusText(subtitle) runs when the popup finishes.
        AnswerSuccessManager.getInstance().showReward((AppCompatActivity) getActivity(), title, "", anchorLocation, "", null, null, () -> {
            setStatusText(subtitle);
        });
    }

    public final boolean isActivityFinishing() {
        // With no activity this returns false, so callers also check isActivityDestroyed.
        if (getActivity() == null) return false;
        return getActivity().isFinishing();
    }

    public final void sendReplyMessage(String withMsg, String title) {
        ChatsServiceBackend.NewMessage newMessage = new ChatsServiceBackend.NewMessage();
        newMessage.roomId = roomId;
        newMessage.roomType = roomType;
        newMessage.type = "reply";
        newMessage.text = withMsg;
        newMessage.value = title;
        postMessage(newMessage, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String file) {
                // Input is cleared and re-enabled whatever the result. A toast appears only when
                // there is a message.
                ChatRoomFragment.getInputEdit(ChatRoomFragment.this).getText().clear();
                ChatRoomFragment.getInputEdit(ChatRoomFragment.this).setEnabled(true);
                ChatRoomFragment.setAtBottom(ChatRoomFragment.this, true);
                ChatRoomFragment.scheduleUpdate(ChatRoomFragment.this);

                if (!Strings.isNullOrEmpty(message)) {
                    ToastUtils.show(getActivity(), message);
                }
            }
        });
    }

    public void openGalleryPicker() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(ImageEngineFactory.create())
                .isWithVideoImage(true)
                .isPreviewVideo(true)
                .isGif(true)
                .isUseCustomCamera(false)
                .isWeChatStyle(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .queryMaxFileSize(100)
                .selectionMode(PictureConfig.SINGLE)
                .isPreviewImage(true)
                .isCamera(true)
                .isCompress(true)
                .cutOutQuality(90)
                .minimumCompressSize(500)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // An empty result does nothing. Single selection mode means only the first
                        // item is used.
                        if (result.isEmpty()) return;

                        LocalMedia media = result.get(0);
                        String mimeType = Strings.nullToEmpty(media.getMimeType());
                        String localFile;
                        // GIFs always send the original path. Other media prefer the cropped file,
                        // then the compressed one, then the original.
                        if (mimeType.contains("gif")) {
                            localFile = media.getPath();
                        } else {
                            if (media.isCut()) {
                                localFile = media.getCutPath();
                            } else if (media.isCompressed()) {
                                localFile = media.getCompressPath();
                            } else {
                                localFile = media.getPath();
                            }
                        }

                        ChatsServiceBackend.NewMessage message = new ChatsServiceBackend.NewMessage();
                        message.type = "file";
                        message.roomId = ChatRoomFragment.getRoomId(ChatRoomFragment.this);
                        message.roomType = ChatRoomFragment.getRoomType(ChatRoomFragment.this);
                        // The duration is narrowed to int for the message.
                        message.duration = (int) media.getDuration();
                        message.width = media.getWidth();
                        message.height = media.getHeight();

                        BasePopupView popup = new XPopup.Builder(getActivity())
                                .popupAnimation(PopupAnimation.NoAnimation)
                                .enableDrag(false)
                                .hasShadowBg(Boolean.TRUE)
                                .dismissOnBackPressed(Boolean.FALSE)
                                .asLoading(null, com.obbevel.jinmiao.R.layout.loading)
                                .show();

                        ChatRoomFragment.sendMessageWithTexts(ChatRoomFragment.this, message, localFile, media.getMimeType(), (success, msg, file) -> {
                            if (!ChatRoomFragment.isInputActive(ChatRoomFragment.this) && !ChatRoomFragment.isKeyboardOpen(ChatRoomFragment.this)) {
                                popup.dismiss();
                                if (success) {
                                    ChatRoomFragment.setAtBottom(ChatRoomFragment.this, true);
                                    ChatRoomFragment.scheduleUpdate(ChatRoomFragment.this);
                                } else {
                                    if (!Strings.isNullOrEmpty(msg)) {
                                        ToastUtils.show(getActivity(), msg);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    @Override
    public void refresh() {
        // Reloads only while visible, attached and with a live activity.
        if (!isHidden() && !isDetached() && !isActivityFinishing() && !isActivityDestroyed()) {
            needsRefresh = true;
            loadRoomInfo();
        }
    }

    public final void sendTextMessage(String text) {
        ChatsServiceBackend.NewMessage newMessage = new ChatsServiceBackend.NewMessage();
        newMessage.roomId = roomId;
        newMessage.roomType = roomType;
        newMessage.text = text;
        newMessage.type = "text";
        postMessage(newMessage, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String file) {
                // A failed send shows a toast, and the list scrolls to the bottom either way.
                if (!success) {
                    ToastUtils.show(getActivity(), message);
                }
                ChatRoomFragment.setAtBottom(ChatRoomFragment.this, true);
                ChatRoomFragment.scheduleUpdate(ChatRoomFragment.this);
            }
        });
    }

    public final void postMessage(ChatsServiceBackend.NewMessage message, FileUploader.UploadCallback callback) {
        // The reply target is sent as the selected message's offset in string form, e.g. offset 42
        // gives withMsgId "42".
        if (selectedMessage != null) {
            message.withMsgId = "" + selectedMessage.offset;
        }

        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).postMessages(message).enqueue(new ApiCallback<ChatsServiceBackend.NewMessageRes>(getActivity()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.NewMessageRes> call, Throwable t) {
                // The callback gets an empty message here, because the toast below already reports
                // the failure.
                if (callback != null) {
                    callback.onResult(false, "", "");
                }

                ToastUtils.show(getActivity(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.NewMessageRes> call, Response<ChatsServiceBackend.NewMessageRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The selection is cleared only after the server returns a body. A failed send
                    // keeps the quoted message selected for a retry.
                    ChatRoomFragment.setSelectedMessage(ChatRoomFragment.this, null);
                    ChatRoomFragment.getEmptyView2(ChatRoomFragment.this).setVisibility(View.GONE);
                    if (callback != null) {
                        // A send counts as successful only when the body's error is 0. Otherwise
                        // the server's message goes to the callback.
                        callback.onResult(response.body().error == 0, response.body().message, "");
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, "网络异常，请稍后再试", "");
                    }
                }
            }
        });

    }

    @Override
    public void onFragmentEvent(BaseFragment.OnCloseListener listener) {
        super.onFragmentEvent(listener);
    }

    public final void uploadAndSend(ChatsServiceBackend.NewMessage message, String localFile, String mimeType, FileUploader.UploadCallback callback) {
        // The file is uploaded first, and the message is posted only after the upload succeeds,
        // carrying the returned file. An upload failure goes straight to the callback and nothing
        // is posted.
        fileUploader.uploadFileAsync(getActivity(), localFile, mimeType, (success, msg, file) -> {
            if (success) {
                message.file = file;
                ChatRoomFragment.sendNewMessage(ChatRoomFragment.this, message, callback);
            } else {
                if (callback != null) {
                    callback.onResult(success, msg, file);
                }
            }
        });
    }

    public final void sendTextWithLock(String text) {
        // Blocks a second send until the server answers. The callback re-enables the input whether
        // or not the send succeeded.
        sendButton.setEnabled(false);
        inputEdit.setEnabled(false);
        ChatsServiceBackend.NewMessage newMessage = new ChatsServiceBackend.NewMessage();
        newMessage.roomId = roomId;
        newMessage.roomType = roomType;
        newMessage.text = text;
        newMessage.type = "text";
        postMessage(newMessage, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String file) {
                if (!success) {
                    ToastUtils.show(getActivity(), message);
                }
                ChatRoomFragment.getBottomPanel(ChatRoomFragment.this).setEnabled(true);
                ChatRoomFragment.getInputEdit(ChatRoomFragment.this).getText().clear();
                ChatRoomFragment.getInputEdit(ChatRoomFragment.this).setEnabled(true);
                ChatRoomFragment.setAtBottom(ChatRoomFragment.this, true);
                ChatRoomFragment.scheduleUpdate(ChatRoomFragment.this);
            }
        });
    }

    public final void sendVoiceMessage(Uri filePath, int durationMs) {
        // Recording can finish without a file. That case is reported and nothing is uploaded.
        if (!new File(filePath.getPath()).exists()) {
            ToastUtils.show(getActivity(), "语音录制失败");
            report("fileNotExit", "AudioRecord", null);
            return;
        }

        ChatsServiceBackend.NewMessage message = new ChatsServiceBackend.NewMessage();
        message.type = "voice";
        message.roomId = roomId;
        message.roomType = roomType;
        message.duration = durationMs;
        // durationMs is sent as-is in the message's duration field.
        uploadAndSend(message, filePath.getPath(), "audio/amr", (result, messageText, s) -> handleSendResult(result, messageText, s));
    }

    public final void applyLinkSpan(SpannableString content, URLSpan span) {
        int start = content.getSpanStart(span);
        int end = content.getSpanEnd(span);
        // A zero-length span has nothing to click, so it is left alone.
        if (start == end) {
            return;
        }

        int flags = content.getSpanFlags(span);
        String url = span.getURL();
        if (!Strings.isNullOrEmpty(url)) {
            Uri uri = Uri.parse(url);
            // Only mychat, http and https links get a ClickableSpan. Spans with other schemes keep
            // their plain URLSpan behaviour.
            if ("mychat".equals(uri.getScheme()) || "http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    public long lastSpanClick = 0;

                    @Override
                    public void onClick(View widget) {
                        if (ChatRoomFragment.isOnline(ChatRoomFragment.this)) {
                            return;
                        }

                        // Ignore clicks within 500 ms of the last request or of the last click on this span
                        if (ChatRoomFragment.getLastRequestTime(ChatRoomFragment.this) + 500 >= SystemClock.elapsedRealtime()) {
                            return;
                        }

                        // Per-span debounce: a second tap on the same link within 500 ms is
                        // dropped.
                        if (lastSpanClick + 500 >= SystemClock.elapsedRealtime()) {
                            return;
                        }
                        lastSpanClick = SystemClock.elapsedRealtime();
                        report("onClick", "ATagOfText", ImmutableMap.of("url", Strings.nullToEmpty(url)));
                        if (!Strings.isNullOrEmpty(url)) {
                            Uri uri = Uri.parse(url);
                            // Web links are passed on with the "web" action and the URL as the
                            // first argument.
                            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                                ChatRoomFragment.sendReport(ChatRoomFragment.this, "web", url, "", true);
                            } else if ("mychat".equals(uri.getScheme())) {
                                // For mychat links the host names the action and param0/param1 are
                                // its arguments. withMsg, when present, is a JSON Message the
                                // action applies to.
                                String withMsg = uri.getQueryParameter("withMsg");
                                ChatsServiceBackend.Message withMessage = !Strings.isNullOrEmpty(withMsg) ? new Gson().fromJson(withMsg, ChatsServiceBackend.Message.class) : null;
                                if (withMessage != null) {
                                    ChatRoomFragment.handleMessageAction(ChatRoomFragment.this, withMessage, null, uri.getHost(), uri.getQueryParameter("param0"), uri.getQueryParameter("param1"));
                                } else {
                                    ChatRoomFragment.sendReport(ChatRoomFragment.this, uri.getHost(), uri.getQueryParameter("param0"), uri.getQueryParameter("param1"), true);
                                }
                            }
                        }
                    }
                };
                // Added over the same range with the same flags as the URLSpan it shadows.
                content.setSpan(clickableSpan, start, end, flags);
            }
        }
    }

    public static class CalendarInfo {
        public String title;
        public String local;
        public int start;
        public int end;
        public String type;
        public String desc;
        public String rule;
    }

    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Message, BaseViewHolder> implements LoadMoreModule, UpFetchModule {
        public QuickAdapter() {
            // Layout id 0 here means no single layout is set by this constructor.
            super(0);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @NonNull
        @Override
        public BaseUpFetchModule addUpFetchModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseUpFetchModule(baseQuickAdapter);
        }

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.Message message) {
            // Layouts differ by message type, so every view is looked up with getViewOrNull. Each
            // block runs only when the bound layout has that view.
            View view = helper.getViewOrNull(com.obbevel.jinmiao.R.id.image_box);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!message.self) {
                            ChatRoomFragment.showNotice(ChatRoomFragment.this, message.from);
                        } else {
                            EventBus.getDefault().post(new ValueHolder("edit_profile"));
                        }
                    }
                });
            }

            ImageView imageView = helper.getViewOrNull(com.kwad.sdk.R.id.image);
            if (imageView != null) {
                // Cleared before loading, so a recycled holder never keeps the previous row's
                // avatar. When the message has no avatar, the image stays empty.
                imageView.setImageDrawable(null);
                if (!Strings.isNullOrEmpty(message.avatar)) {
                    NetworkConfig.getPicasso().load(message.avatar).into(imageView);
                }
            }

            TextView nameView = helper.getViewOrNull(com.obbevel.jinmiao.R.id.name);
            if (nameView != null) {
                nameView.setText(EmojiHelper.parse(Strings.nullToEmpty(message.name), nameView));
            }

            CheckBox checkBox = helper.getViewOrNull(com.sigmob.sdk.R.id.selected);
            if (checkBox != null) {
                int offset = message.offset;
                // The listener is attached before setChecked below, so that call fires it. It
                // writes back the state just read, leaving the read states unchanged. The offset
                // is captured per bind, so a recycled box updates the message it now shows.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {
                            ChatRoomFragment.getReadStates(ChatRoomFragment.this).remove(Integer.valueOf(offset));
                        } else {
                            ChatRoomFragment.getReadStates(ChatRoomFragment.this).put(offset, message);
                        }
                    }
                });

                if (ChatRoomFragment.getEnabled(ChatRoomFragment.this)) {
                    checkBox.setVisibility(View.VISIBLE);
                    if (ChatRoomFragment.getReadStates(ChatRoomFragment.this).get(message.offset) != null) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }

            // Rows are rendered by message type. Video with value "useTTVideo" takes the element
            // renderer. Any type not listed here gets a fallback text instead of failing.
            if ("text".equals(message.type)) {
                convertVoiceText(helper, message);
            } else if ("notify".equals(message.type)) {
                convertTextMessage(helper, message);
            } else if ("redpacket".equals(message.type)) {
                convertHelpFinger(helper, message);
            } else if ("voice".equals(message.type)) {
                convertBubble(helper, message);
            } else if ("image".equals(message.type)) {
                convertImage(helper, message);
            } else if ("video".equals(message.type)) {
                if ("useTTVideo".equals(message.value)) {
                    convertElement(helper, message);
                } else {
                    convertLargeImage(helper, message);
                }
            } else if ("ad".equals(message.type)) {
                convertAd(helper, message);
            } else if ("sign-in".equals(message.type)) {
                convertReadState(helper, message);
            } else if ("action".equals(message.type)) {
                convertImageContent(helper, message);
            } else {
                helper.setText(butterknife.R.id.text, "[当前版本不支持此消息]");
            }
        }

    }
}
