package com.obbevel.mygold.chat;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.sdk.dp.IDPElement;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import app.ad.AdController;
import app.ad.InterstitialAdManager;
import app.ad.NativeFeedAdLoader;
import app.net.FileUploader;
import app.net.RewardHelper;
import app.net.SoundPlayer;
import app.util2.CachedAd;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ToastUtils;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.Notification;
import com.orhanobut.logger.Logger;

public class ChatRoomFragment extends BaseFragment implements NativeFeedAdLoader.LoaderListener, Refreshable {

    public static class CalendarInfo {
        public String desc;
        public int start;
        public int end;
        public String type;
        public String rule;
        public String local;
        public String title;
    }

    public static final class ToolsQuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Tool, BaseViewHolder> {
        public ToolsQuickAdapter(List<ChatsServiceBackend.Tool> list) {
            super(com.obbevel.jinmiao.R.layout.list_item_chat_room_tool, list);
        }

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.Tool item) {
            helper.setText(butterknife.R.id.title, item.name);
            ImageView image = helper.getViewOrNull(com.kwad.sdk.R.id.image);
            if (image != null) {
                // Clears the drawable so a recycled row does not show the previous tool's image.
                // Tools without an image stay blank.
                image.setImageDrawable(null);
                if (!Strings.isNullOrEmpty(item.image)) {
                    NetworkConfig.getPicasso().load(item.image).into(image);
                }
            }
        }
    }

    public static class DpAdItem {
        /**
         * Pairs a content element with the list position it belongs at.
         */
        public DpAdItem(IDPElement element, int position) {
            this.position = position;
            this.element = element;
        }
        public int position;
        public IDPElement element;
    }

    public static boolean isRoomActive;
    public View topBar;
    public TextView noticeText;
    public View bottomBar;
    public TextView taskText;
    public View toolsButton;
    public TextView taskDoneText;
    public TextView titleText;
    public LottieAnimationView signInAnim;
    public View emptyView;
    public LottieAnimationView redPacketAnim;
    public ChatsServiceBackend.GetInfoRes roomInfo;
    public LottieAnimationView taskAnim;
    public RecyclerView toolsList;
    public LottieAnimationView guideAnim;
    public RecyclerView emojiList;
    public NativeFeedAdLoader feedAdLoader;
    public NativeFeedAdLoader bannerAdLoader;
    public View adView;
    public View noticeView;
    public ChatsServiceBackend.RequireQttFAdRes qttAdInfo;
    public AdController adController;
    public View bannerView;
    public View signInView;
    public View taskView;
    public LinearLayoutManager layoutManager;
    public View taskDoneView;
    public boolean isAfk;
    public View guideView;
    public View rootView;
    public TextView guideText;
    public BlockAcsView blockAcsView;
    public TextView guideSubText;
    public int panelHeight;
    public TextView tipText;
    public RecyclerView messageList;
    public TextView statusText;
    public EditText inputEdit;
    public View tipView;
    public OnItemClickListener emojiClickListener;
    public LottieAnimationView loadingAnim;
    public View floatView;
    public boolean isLoading;
    public String lastText;
    public long lastSendTime;
    public Runnable pendingRunnable;
    public QuickAdapter messageAdapter;
    public boolean hasMoreHistory;
    public ToolsQuickAdapter toolsAdapter;
    public boolean isViewCreated;
    public EmojisQuickAdapter emojisAdapter;
    public boolean isRewardShowing;
    public boolean isAdmin;
    public FileUploader fileUploader;
    public View calendarView;
    public long enterTime;
    public String roomType;
    public String roomId;
    public ChatsServiceBackend.Message lastMessage;
    public TextView onlineCountText;
    public boolean isJoined;
    public long lastFetchTime;
    public boolean isFetching;
    public Handler mainHandler;
    public Handler pollHandler;
    public Notification eventItem;
    public Handler afkHandler;
    public ChatsServiceBackend.Message selectedMessage;
    public Handler timerHandler;
    public String draftText;
    public long lastAfkCheckTime;
    public long lastScrollTime;
    public View inputContainer;
    public CustomDialog eventInfo;
    public View toolsContainer;
    public TextView signInText;
    public List<ChatsServiceBackend.Message> messages = new LinkedList<>();
    public int[] location = new int[2];
    public boolean hasPendingFetch = false;
    public boolean isPaused = false;
    public boolean isAtBottom = true;
    public boolean autoScroll = true;
    public boolean isHistoryLoaded = false;
    public List<CachedAd> feedAds = new LinkedList<>();
    public Map<Integer, ChatsServiceBackend.Message> messageById = new HashMap<>();
    public boolean isFetchingMessages = false;
    public boolean isInputFocused = false;
    public boolean chatMessagePending = false;
    public boolean isRefreshing = false;
    public long lastActionTime = 0L;
    public LinkedList<IDPElement> adElements = new LinkedList<>();
    public boolean isFirstLoad = false;
    public CalendarInfo calendarInfo = null;

    /**
     * A message that was never stored reads as 0 and so counts as unread.
     */
    public static boolean isRead(ChatsServiceBackend.Message message) {
        return getReadState(message) > 0;
    }

    // Read state of a message, stored per room and message offset.
    public static int getReadState(ChatsServiceBackend.Message message) {
        // With roomType "group", roomId "7" and offset 42 the key is "read:group:742". roomId and
        // offset are joined with no separator.
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("read:" + message.roomType + ":" + message.roomId + message.offset, 0);
    }

    /**
     * Writes under the same key format as getReadState, so isRead sees it. Any stored action above
     * 0 counts as read.
     */
    public static void setReadState(ChatsServiceBackend.Message message, int action) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("read:" + message.roomType + ":" + message.roomId + message.offset, action).commit();
    }

    public static void markRead(ChatsServiceBackend.Message message) {
        setReadState(message, 1);
    }

    private void dismissRewardAndReset() {
        RewardHelper.uploadAdRecords(getActivity());
        isRewardShowing = false;
    }

    private void onAdDismissed() {
        isRewardShowing = false;
        RewardHelper.uploadAdRecords(getActivity());
    }

    private void resetRewardAndDismiss() {
        isRewardShowing = false;
        RewardHelper.uploadAdRecords(getActivity());
    }

    private void scrollToBottomIfNeeded() {
        // Does nothing once the fragment is detached or its host is finishing.
        if (isFragmentDetached() || isHostFinishing()) return;
        if (autoScroll) messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    private void collapsePanel() {
        setPanelExpanded(false);
    }

    private void dismissRewardDialog() {
        RewardHelper.uploadAdRecords(getActivity());
    }

    private void handleRequestResult(boolean success, String s, String msg) {
        if (isFragmentDetached() || isHostFinishing()) return;

        // On success the list is marked as at the bottom before reloading. On failure a toast
        // appears only when s is non-empty.
        if (success) {
            isAtBottom = true;
            loadMessages();
        } else if (!Strings.isNullOrEmpty(s)) {
            ToastUtils.show(getActivity(), s);
        }
    }

    private void sendPendingMessage(final ChatMessage message) {
        // The pending flag is cleared before the send starts.
        chatMessagePending = false;
        sendChatMessage(message);
    }

    private void setStatusText(String s) {
        statusText.setText(s);
    }

    private void onRefreshRequested() {
        reloadRoom();
    }

    private void showSoftInput() {
        ((InputMethodManager) getContext().getSystemService("input_method"))
                .showSoftInput(inputEdit, 0);
    }

    private void handleAfkOut() {
        // Acts only on the change out of AFK, so repeated calls after that do nothing. The reload
        // is delayed 2000 ms on afkHandler.
        if (!isAfk) {
            return;
        }

        isAfk = false;
        Logger.d("Afk out");
        afkHandler.postDelayed(() -> {
            clearAndReloadMessages();
        }, 2000L);
    }

    /**
     * Clears both the backing list and the adapter so loadMessages starts from an empty list.
     */
    private void clearAndReloadMessages() {
        messages.clear();
        messageAdapter.setNewData(null);

        loadMessages();
    }

    private void onAdFinished() {
        prepareForAd();
    }

    private void onInputText(String html) {
        handleInputText(html);
    }

    public final void showCloseAd(ChatsServiceBackend.Message message) {
        if (roomInfo != null) {
            String adId, adCount;
            // Red packets use rewardCancelAd with count "1". Every other type uses dlgCloseAd with
            // an empty count.
            boolean isRedPacket = "redpacket".equals(message.type);

            if (isRedPacket) {
                adId = roomInfo.rewardCancelAd;
                adCount = "1";
            } else {
                adId = roomInfo.dlgCloseAd;
                adCount = "";
            }

            // Nothing happens when roomInfo is null, showAd is false or the chosen ad id is empty.
            if (message.showAd && !Strings.isNullOrEmpty(adId)) {
                // Guava's ImmutableMap rejects null values, which is why each field passes through
                // nullToEmpty first.
                Map<String, String> bundle = ImmutableMap.of(
                        "roomType", Strings.nullToEmpty(roomType),
                        "roomId", Strings.nullToEmpty(roomId),
                        "msgId", "" + message.offset,
                        "msgUid", "" + Strings.nullToEmpty(message.from)
                );

                RewardHelper.setAdInfo(bundle);

                // prepareForAd runs only when shouldSkipReward says no. The first callback clears
                // isRewardShowing and closes the reward dialog. The second callback calls
                // prepareForAd again.
                if (!RewardHelper.isAdShowLimitReached(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), "" + message.offset, adCount, 1)) {
                    prepareForAd();
                    InterstitialAdManager.loadAdWithCallbacks(getActivity(), "", adId, () -> {
                        onAdDismissed();
                    }, () -> {
                        onAdFinished();
                    });
                }
            }
        }
    }

    public void setBackButtonVisible(boolean visible) {
        View view = rootView;
        if (view == null) {
            return;
        }
        // INVISIBLE keeps the button's layout space. This is a no-op until rootView exists.
        view.findViewById(com.obbevel.jinmiao.R.id.back_btn).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void onMessageMenuClick(ChatsServiceBackend.Message selectedMessage, int menuId) {
        SoundPlayer.unmute();
        RewardHelper.uploadAdRecords(getActivity());
        // Menu 1 replies, 2 sends a thumbs-up and 3 sends a thumbs-down. Other ids only unmute and
        // close the reward dialog.
        if (menuId == 1) {
            replyToMessage(selectedMessage);
        } else if (menuId == 2) {
            // selectedMessage is set before sendText so it is in place while the reaction is sent.
            this.selectedMessage = selectedMessage;
            sendText("👍");
        } else if (menuId == 3) {
            this.selectedMessage = selectedMessage;
            sendText("👎");
        }
    }

    private void removeFeedAd(ChatsServiceBackend.Message message, CachedAd adItem) {
        // Rows are matched by offset, not identity. The cache entry is dropped and the close is
        // reported even when no row matches.
        int index = Iterators.indexOf(messageAdapter.getData().iterator(), tmp -> message.offset == tmp.offset);
        if (index >= 0) messageAdapter.remove(index);
        feedAds.remove(adItem);
        report("onAdCloseButtonClick", "ChatFeedAd", null);
    }

    /**
     * Returns null when there is no holder, no feed loader, or no cached ad for this offset.
     */
    public final CachedAd bindFeedAd(BaseViewHolder holder, ChatsServiceBackend.Message message) {
        if (holder == null) return null;
        FrameLayout adContainer = holder.getViewOrNull(com.obbevel.jinmiao.R.id.ad_container);

        if (feedAdLoader == null) return null;

        CachedAd adItem = findFeedAd(message.offset);

        if (adItem != null) {
            Logger.d("feedAdEvent show " + message.offset);
            holder.itemView.setTag(adItem);
            adContainer.removeAllViews();
            // Detach the ad view from any container it is still attached to
            ViewGroup vg = (ViewGroup) adItem.view.getParent();
            // A view can have only one parent, and addView throws IllegalStateException otherwise.
            // This clears the whole previous container, not just the ad view.
            if (vg != null) vg.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainer.addView(adItem.view, params);
            // Closing the ad removes its message row and its cached entry.
            adItem.show(getActivity(), () -> removeFeedAd(message, adItem));
        } else Logger.d("feedAdEvent empty " + message.offset);

        return adItem;
    }
}
