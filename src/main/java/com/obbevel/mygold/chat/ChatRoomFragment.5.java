package com.obbevel.mygold.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.sdk.dp.IDPElement;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.LongVideoFullscreenActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.Message;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import app.ad.InterstitialAdManager;
import app.ad.NativeFeedAdLoader;
import app.ad.VideoCardLoader;
import app.event.SessionOptions;
import app.event.ValueHolder;
import app.net.FileUploader;
import app.net.RewardHelper;
import app.net.SoundPlayer;
import app.util2.CachedAd;
import app.util2.ImageEngineFactory;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.TimeUtils;
import app.util2.ToastUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;

public class ChatRoomFragment extends BaseFragment implements NativeFeedAdLoader.LoaderListener, Refreshable {
    public static boolean initialized;
    public View headerView;
    public View footerView;
    public View toolsPanel;
    public TextView tipView;
    public TextView titleView;
    public View emojiPanel;
    public ChatsServiceBackend.GetInfoRes roomInfo;
    public RecyclerView messageList;
    public RecyclerView toolsList;
    public NativeFeedAdLoader feedAdLoader;
    public NativeFeedAdLoader newerLoader;
    public ChatsServiceBackend.RequireQttFAdRes qttAdInfo;
    public View emptyView;
    public VideoCardLoader bannerHelper;
    public LinearLayoutManager layoutManager;
    public View inputLayout;
    public boolean afkShown;
    public View replyView;
    public View rootView;
    public BlockAcsView blockAdView;
    public TextView countView;
    public int adIntervalSeconds;
    public LottieAnimationView loadingAnimation;
    public boolean hasMore;
    public String lastAction;
    public long chatId;
    public Runnable pendingRunnable;
    public QuickAdapter messageAdapter;
    public boolean needsRefresh;
    public ToolsQuickAdapter toolsAdapter;
    public EmojisQuickAdapter emojisAdapter;
    public boolean isLoadingHistory;
    public FileUploader adHelper;
    public String roomType;
    public String roomId;
    public Message pendingMessage;
    public long lastMenuOpenTime;
    public boolean menuShowing;
    public Handler adHandler;
    public Handler timerHandler;
    public Handler uiHandler;
    public long lastFetchTime;
    public View contentView;
    public List<Message> messages = new LinkedList<>();
    public boolean isAtBottom = true;
    public boolean autoScroll = true;
    public boolean inputVisible = false;
    public List<CachedAd> feedAds = new LinkedList<>();
    public Map<Integer, Message> messageById = new HashMap<>();
    public boolean isOnline = false;
    public boolean isRefreshing = false;
    public LinkedList<IDPElement> adElements = new LinkedList<>();

    // Long press menu on a chat message: copy, reply, recall, report, remove member.
    public final void showMessageMenu(View itemView, Message msg) {
        // The open time and menuShowing are recorded here, and the dismiss listener resets both.
        lastMenuOpenTime = SystemClock.elapsedRealtime();
        ArrayList<String> list = new ArrayList<>();
        // Only text and notify messages offer the first label. Notify and ad messages get no other
        // entries.
        if ("text".equals(msg.type) || "notify".equals(msg.type)) {
            list.add("\u590d\u5236");
        }
        if (!"notify".equals(msg.type) && !"ad".equals(msg.type)) {
            list.add("\u56de\u590d");
            // Own messages can always be recalled; another member's only when this user owns the
            // room.
            if (msg.self) {
                list.add("\u64a4\u56de");
            } else {
                if (roomInfo != null && roomInfo.owner) {
                    list.add("\u64a4\u56de\u6210\u5458\u4fe1\u606f");
                }
            }
            if (!msg.self) {
                list.add("\u4e3e\u62a5");
            }
            // Reporting and removal never apply to the user's own messages, and removal also needs
            // room ownership.
            if (roomInfo != null && roomInfo.owner && !msg.self) {
                list.add("\u79fb\u51fa\u7fa4\u804a");
            }
        }
        menuShowing = true;
        BottomMenu.show((AppCompatActivity) getActivity(), list.toArray(new String[0]), new OnMenuItemClickListener() {
            @Override
            public void onClick(String item, int index) {
                if ("\u56de\u590d".equals(item)) {
                    replyToMessage(ChatRoomFragment.this, msg);
                } else if ("\u590d\u5236".equals(item)) {
                    try {
                        TextView view = (TextView) itemView.findViewById(butterknife.R.id.text);
                        // A row without a text view copies nothing.
                        if (view == null) {
                            return;
                        }
                        ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText(view.getText(), view.getText()));
                        ToastUtils.show(getActivity(), "\u5df2\u590d\u5236");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if ("\u4e3e\u62a5".equals(item)) {
                    // Messages chosen for reporting are kept by offset until closeInputPanel
                    // clears them.
                    messageById.put(msg.offset, msg);
                    enterReportMode(ChatRoomFragment.this);
                } else if ("\u79fb\u51fa\u7fa4\u804a".equals(item)) {
                    MessageDialog.show((AppCompatActivity) getActivity(), "\u79fb\u51fa\u7528\u6237",
                            Html.fromHtml("\u662f\u5426\u786e\u8ba4\u5c06\u7528\u6237\""
                            + TextUtils.htmlEncode(String.valueOf(msg.name))
                            + "\"\u79fb\u51fa\u7fa4\u804a"), "\u786e\u5b9a\u79fb\u51fa", "\u53d6\u6d88")
                            .setOnOkButtonClickListener((dialog, v) -> {
                                removeMember(ChatRoomFragment.this, msg.from);
                                return false;
                            })
                            .setOnCancelButtonClickListener((dialog, v) -> false)
                            .setMessageTextInfo(new TextInfo().setFontSize(17))
                            .setButtonPositiveTextInfo(new TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color)))
                            .setButtonTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)));
                } else if ("\u64a4\u56de".equals(item) || "\u64a4\u56de\u6210\u5458\u4fe1\u606f".equals(item)) {
                    MessageDialog.show((AppCompatActivity) getActivity(),
                            "\u662f\u5426\u64a4\u56de\u6d88\u606f", "", "\u786e\u5b9a", "\u53d6\u6d88")
                            .setOnOkButtonClickListener((dialog, v) -> {
                                recallMessage(ChatRoomFragment.this, msg);
                                return false;
                            })
                            .setOnCancelButtonClickListener((dialog, v) -> false)
                            .setButtonPositiveTextInfo(new TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color)))
                            .setButtonTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)));
                }
            }
        }).setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setMenuCloseTime(ChatRoomFragment.this, SystemClock.elapsedRealtime());
                setMenuShowing(ChatRoomFragment.this, false);
            }
        });
    }

    /**
     * sign-in and voice are chosen by msg.action, and every other branch by value.
     */
    public final void handleChatRoomAction(Message msg, View itemView, String value, String img, String img1) {
        report(value, "handleChatRoomAction", ImmutableMap.of("param0", Strings.nullToEmpty(img), "param1", Strings.nullToEmpty(img1)));
        if ("sign-in".equals(msg.action)) {
            loadSignInInfo(msg);
        }
        else if("voice".equals(msg.action)) {
            playVoice(msg, itemView);
        }
        else if("video".equals(value)) {

            // These videos play inline in the list and are rebound by refreshTTVideoItems, so no
            // fullscreen screen opens.
            if("useTTVideo".equals(msg.value)) {
                return;
            }

            FeedVideoItem item = new FeedVideoItem();
            item.img = img1;
            item.video = img;
            Intent intent = new Intent(getActivity(), LongVideoFullscreenActivity.class);
            intent.putExtra("info", new Gson().toJson(item));
            intent.putExtra("pos", 0);
            // Start and stop ad codes travel only with messages flagged showAd.
            if(roomInfo != null && msg.showAd) {
                intent.putExtra("videoStartAd", roomInfo.videoStartAd);
                intent.putExtra("videoStopAd", roomInfo.videoStopAd);
            }
            if(roomInfo != null)
                intent.putExtra("roomInfo", new Gson().toJson(roomInfo));
            intent.putExtra("roomType", roomType);
            intent.putExtra("roomId", roomId);
            intent.putExtra("msgId", msg.offset);
            intent.putExtra("msgUid", msg.from);

            release();
            startActivityForResult(intent, 7001);
        }
        else {
            SoundPlayer.playButtonSound(getActivity());
            if("redpacket".equals(value)) {
                if(itemView != null) {
                    LottieAnimationView mHelpFingerView = itemView.findViewById(R.id.help_finger);
                    if (mHelpFingerView != null) {
                        mHelpFingerView.setVisibility(View.GONE);
                        mHelpFingerView.cancelAnimation();
                    }

                    // Remember that the help finger has been shown
                    if(AppServer.hasBaseLogged()) {
                        // The flag is stored only for logged-in users, so guests see the finger
                        // again.
                        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("redpackFingerShow", true).commit();
                    }
                }

                release();
                isRefreshing = true;

                if (newerLoader != null)
                    newerLoader.load(getActivity());

                RedpackDialog.openRedpacketMessage((AppCompatActivity) getActivity(), msg, new RedpackDialog.RedpacketCallback() {
                    public boolean handled = false;
                    public String cancelAdCode = "";

                    @Override
                    public void onResult(int status, String newBalance) {
                        if (isActivityFinishing() || isActivityDestroyed())
                            return;

                        handled = true;

                        // Statuses 0 to 2 all count as opened for this message.
                        if (status == 0 || status == 1 || status == 2) {
                            markRedpacketOpened(msg);
                        }

                        if (msg.showAd && roomInfo != null && !Strings.isNullOrEmpty(roomInfo.rewardCancelAd))
                            cancelAdCode = roomInfo.rewardCancelAd;

                        // Runs after the code is set, so this rule wins: status 0 in a noAd4Opened
                        // room shows no cancel ad.
                        if (roomInfo != null && roomInfo.noAd4Opened && status == 0)
                            cancelAdCode = "";

                        if (!Strings.isNullOrEmpty(cancelAdCode)) {
                            ImmutableMap<String, String> map = ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId), "msgId", msg.offset + "", "msgUid", Strings.nullToEmpty(msg.from));
                            RewardHelper.setAdInfo(map);

                            if (!RewardHelper.isAdShowLimitReached(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), msg.offset + "", "1", 1)) {
                                InterstitialAdManager.show(getActivity(), cancelAdCode);
                            }
                        }

                        messageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onAdShow() {
                        setAdShown(ChatRoomFragment.this, true);
                    }

                    @Override
                    public void onClose() {
                        if (isActivityFinishing() || isActivityDestroyed())
                            return;

                        setRefreshing(ChatRoomFragment.this, false);
                        setAdPending(ChatRoomFragment.this, false);

                        // While another screen is on top, close handling is deferred through
                        // pendingMessage and hasMore instead of running now.
                        if (((BaseActivity) getActivity()).isTopShowing()) {
                            if (!Strings.isNullOrEmpty(cancelAdCode)) {
                                handleRedpacketClose(ChatRoomFragment.this, msg);
                            } else {
                                RewardHelper.uploadAdRecords(getActivity());
                            }
                        } else if (!Strings.isNullOrEmpty(cancelAdCode)) {
                            setPendingMessage(ChatRoomFragment.this, msg);
                            setHasMore(ChatRoomFragment.this, true);
                        }

                        afterRedpacketDialog(ChatRoomFragment.this);
                    }
                }, newerLoader);
            }
            else {
                if("image".equals(value)) {
                    if(msg.showAd && roomInfo != null && !Strings.isNullOrEmpty(roomInfo.dlgCloseAd)) {
                        ImmutableMap<String, String> map = ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId), "msgId", msg.offset + "", "msgUid", Strings.nullToEmpty(msg.from));
                        RewardHelper.setAdInfo(map);

                        if (!RewardHelper.isAdShowLimitReached(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), msg.offset + "", "", 1)) {
                            InterstitialAdManager.show(getActivity(), roomInfo.dlgCloseAd);
                        }
                        // The message is kept so that work tied to closing the ad can find it
                        // later.
                        hasMore = true;
                        pendingMessage = msg;
                    }

                    ArrayList<LocalMedia> selectImages = new ArrayList<>();
                    selectImages.add(new LocalMedia(img, 0L, false, 0, 0, 0));

                    PictureSelector.create(this)
                            .themeStyle(R.style.picture_WeChat_style)
                            .isGif(true)
                            .isNotPreviewDownload(true)
                            .imageEngine(ImageEngineFactory.create());

                    Intent intent = new Intent(getActivity(), ChatImagePreviewActivity.class);
                    intent.putExtra("pos", 0);
                    if (roomInfo != null) {
                        intent.putExtra("roomInfo", new Gson().toJson(roomInfo));
                    }
                    intent.putExtra("roomType", roomType);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("msgId", msg.offset);
                    intent.putExtra("msgUid", msg.from);
                    intent.putParcelableArrayListExtra("previewSelectList", selectImages);
                    intent.putExtra("position", 0);
                    release();
                    startActivity(intent);
                }

                // Image taps also reach here. "image" has no branch in handleChatAction, so it is
                // passed on as a ValueHolder.
                handleChatAction(value, img, img1, true);
            }
        }
    }

    /**
     * Stamps the show time and counts shows on the cached ad itself.
     */
    public final void onFeedAdShow(CachedAd ad) {
        Logger.d("feedAdEvent show:" + ad.showCount);
        ad.lastShowTime = SystemClock.elapsedRealtime();
        ad.showCount++;
        ad.shown = true;
    }

    /**
     * postUnknown decides whether actions without a branch are passed to EventBus.getDefault().post. "vad" is
     * always dropped.
     */
    public final void handleChatAction(String action, String param1, String param2, boolean postUnknown) {
        report(action, "handleChatRoomAction2", ImmutableMap.of("param0", Strings.nullToEmpty(param1), "param1", Strings.nullToEmpty(param2)));
        if ("chat".equals(action)) {
            Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
            intent.putExtra("type", param1);
            intent.putExtra("id", param2);
            startActivity(intent);
            leaveRoom();
        } else if ("pin".equals(action)) {
            // With a close ad set, one ad shows before the dialog and another after confirming.
            // The second one's callback uploads records and ends refreshing.
            if (roomInfo != null && !Strings.isNullOrEmpty(roomInfo.dlgCloseAd)) {
                RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId)));
                InterstitialAdManager.show(getActivity(), roomInfo.dlgCloseAd);
            }
            WithdrawOkDialog.show((AppCompatActivity) getActivity(), "pin", new Runnable() {
                @Override
                public void run() {
                    onPinConfirmed(ChatRoomFragment.this);
                    if (roomInfo != null && !Strings.isNullOrEmpty(roomInfo.dlgCloseAd)) {
                        InterstitialAdManager.showWithCallback(getActivity(), "", roomInfo.dlgCloseAd, () -> {
                            RewardHelper.uploadAdRecords(getActivity());
                            setRefreshing(ChatRoomFragment.this, false);
                        });
                    }
                }
            });
        } else if (!"vad".equals(action)) {
            if ("message".equals(action)) {
                MessageDialog.show((AppCompatActivity) getActivity(), Strings.nullToEmpty(param1), Html.fromHtml(Strings.nullToEmpty(param2)))
                        .setMessageTextInfo(new TextInfo().setFontSize(17).setFontColor(getResources().getColor(R.color.main_color)))
                        .setOkButton("\u5173\u95ed");
            } else {
                if ("share_wx".equals(action)) {
                    if (AppServer.hasBaseLogged()) {
                        shareToWechat(param1);
                    } else {
                        // Share once the user has logged in
                        pendingRunnable = () -> shareAfterLogin(param1);
                        EventBus.getDefault().post(new SessionOptions(false));
                    }
                    return;
                }
                if ("reply".equals(action)) {
                    showReply(param1, param2);
                } else if ("report".equals(action)) {
                    showReport();
                } else if ("send_redpack".equals(action)) {
                    Intent intent = new Intent(getActivity(), SendRedpacketActivity.class);
                    intent.putExtra("roomType", roomType);
                    intent.putExtra("roomId", roomId);
                    release();
                    startActivity(intent);
                } else if ("send_media".equals(action)) {
                    sendMedia();
                } else if ("putInSaving".equals(action)) {
                    putInSaving(action, param1, param2);
                } else if ("confirmWithdraw".equals(action)) {
                    confirmWithdraw(action, param1, param2);
                } else if (postUnknown) {
                    EventBus.getDefault().post(new ValueHolder(action, param1, param2));
                }
            }
        }
    }

    /**
     * Walks visible rows from the bottom up, and the counter stops it after 19 rows. With first 0
     * and last 30, rows 30 down to 12 are checked. Positions are -1 when nothing is laid out.
     */
    public final void refreshTTVideoItems() {
        if (isActivityDestroyed() || isActivityFinishing()) return;
        if (layoutManager == null) return;
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if(first < 0 || last  < 0) return;
        int totalTTVideoChecked = 0;
        for (int p = last; p >= first; p--) {

            if (++totalTTVideoChecked >= 20)
                break;

            Message item = messageAdapter.getItemOrNull(p);
            if(item == null) continue;
            if("video".equals(item.action) && "useTTVideo".equals(item.value)) {
                ViewGroup fl = (ViewGroup) messageAdapter.getViewByPosition(p, R.id.content_image);
                // An empty container means the inline video was never attached, so only that row
                // is rebound.
                if(fl != null && fl.getChildCount() == 0) {
                    messageAdapter.notifyItemChanged(p);
                }
            }
        }
    }

    /**
     * Picks one sound for a batch. A red packet that is newer than the stored offset outranks any
     * other new message, and a batch with nothing newer plays no sound. Example: stored offset 10
     * and new offsets 9, 11 (text), 12 (red packet) give type 1.
     */
    public final void notifyNewMessages(List<Message> newMessages) {
        // An empty list returns here, before get(size - 1) could throw.
        if(newMessages.size() == 0) return;
        Message lastNewMsg = newMessages.get(newMessages.size() - 1);

        String cacheKey = "lastmsg" + ":" + roomType + ":" + roomId;
        int lastMsgId = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt(cacheKey, -1);
        int type = 0;
        for (Message newMsg : newMessages) {
            if(newMsg.offset <= lastMsgId)
                continue;
            if("redpacket".equals(newMsg.type)) {
                type = 1;
            }
            else if(type != 1){
                type = 2;
            }
        }
        // Written after the loop so the comparison above uses the previous value. The last offset
        // in the batch is stored even if it is lower than the old one.
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt(cacheKey, lastNewMsg.offset).commit();

        boolean roomSilent = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("rooom_silent:" + roomId, false);
        if(roomSilent) {
            // 聊天室免扰，不提示
        }else if(isLoadingHistory) {
            // 加载历史信息，不提示
        }else if(!newMessages.get(newMessages.size() - 1).self) {
            if(type == 1) {
                SoundPlayer.playRedPacketSound(getActivity());
            }
            else if(type == 2) {
                if(AppServer.isDuoduoVersion()) {
                    // 不提示
                }else {
                    SoundPlayer.playMessage(getActivity());
                }
            }
        }else{
            if(type != 0) {
                if(AppServer.isDuoduoVersion()) {
                    // 不提示
                }else {
                    SoundPlayer.playSend(getActivity());
                }
            }
        }

    }

    public final void handleVideoStopAd() {
        if (isActivityDestroyed() || isActivityFinishing()) return;

        // With a stop ad, lastAction takes the ad code and pendingMessage is cleared, so no
        // message is tied to it.
        isRefreshing = true;

        if (roomInfo != null && !Strings.isNullOrEmpty(roomInfo.videoStopAd)) {
            hasMore = true;
            pendingMessage = null;
            lastAction = roomInfo.videoStopAd;
        }
    }

    public final void closeInputPanel() {
        // Closing the panel also drops any messages selected for reporting.
        messageById.clear();
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
        inputVisible = false;
        messageAdapter.notifyDataSetChanged();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only if the input service is available.
        if(imm != null)
            imm.hideSoftInputFromWindow(getActivity().getWindow().peekDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        setAutoScroll(true);
    }

    public final void runPeriodicCheck() {
        if (isActivityDestroyed() || isActivityFinishing())
            return;

        timerHandler.removeCallbacksAndMessages(null);
        // Only one tick stays queued: earlier callbacks are dropped before the next one-second
        // check is posted, so calling this again never starts a second loop.
        timerHandler.postDelayed(() -> runPeriodicCheck(), 1000);

        if (roomInfo != null && roomInfo.showQttAd) {
            Strings.isNullOrEmpty(roomInfo.qttAdCode);
        }

        boolean loadMoreClick = false;
        // chatId is a deadline on the elapsedRealtime clock, with 0 meaning off. Once it passes,
        // the next deadline is adIntervalSeconds later (30 gives now + 30000 ms), or 0 when no
        // interval is set. The product is an int, so the interval must stay below 2147483 seconds.
        if (chatId > 0 && SystemClock.elapsedRealtime() > chatId) {
            if (adIntervalSeconds > 0) {
                chatId = SystemClock.elapsedRealtime() + adIntervalSeconds * 1000;
            }else {
                chatId = 0;
            }
            // A passed deadline forces a fetch and skips the throttle below.
            loadMoreClick = true;
        }

        // Auto scroll turns itself back on after a full minute without a touch.
        if (!autoScroll && TimeUtils.now() > BaseActivity.getLastTouchTime() + 60 * 1000) {
            setAutoScroll(true);
        }

        if (!loadMoreClick) {
            String cid = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("pushcid", "");
            // Poll every 5 s while the user touched the screen within the last minute and no
            // "pushcid" is stored; otherwise every 10 s.
            long moreSec = BaseActivity.getLastTouchTime() + 60 * 1000 > TimeUtils.now() && Strings.isNullOrEmpty(cid) ? 5 * 1000 : 10 * 1000;
            if (lastFetchTime + moreSec > SystemClock.elapsedRealtime())
                return;
        }

        if (autoScroll) {
            isAtBottom = true;
        } else {
            isAtBottom = false;
        }

        {
            // Idle longer than afkTime seconds: the pending action is set only once per idle
            // spell, and polling stops on every tick until afkShown is cleared elsewhere.
            int afkTime = AppServer.getConfig(getContext()).afkTime;
            if (afkTime > 0 && TimeUtils.now() > BaseActivity.getLastTouchTime() + afkTime * 1000) {
                if(afkShown == false) {
                    afkShown = true;
                    blockAdView.setPendingAction(() -> handleAfkTimeout());
                    Logger.d("Afk in");
                }
                return;
            }
        }

        loadMessages();
    }

    @Override
    public void handleData(Object type, Object id, Object extra) {
        if (type != null && id != null) {
            if (type.equals(roomType) && id.equals(roomId)) {
                return;
            }
            roomType = (String) type;
            roomId = (String) id;
            // The old room's messages are cleared before the hidden and no-view checks, so a
            // hidden fragment also drops them.
            messages.clear();
            BaseQuickAdapter adapter = messageAdapter;
            if (adapter != null) {
                adapter.setNewData(null);
            }
            if (isHidden())
                return;
            if (rootView == null)
                return;

            // The active-status call is fire-and-forget, and its result is ignored either way.
            NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).updateActiveStatus(roomType, roomId, 1).enqueue(new Callback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                }
            });

            needsRefresh = true;
            loadRoomInfo();
        }
    }

}
