package com.obbevel.mygold.chat;

import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.sdk.dp.IDPElement;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import app.shared.base.TipHelper;
import app.ad.NativeFeedAdLoader;
import app.ad.RewardAdManager;
import app.event.BalanceEvent;
import app.event.ValueHolder;
import app.widget.TipPopup;
import app.util2.ApiCallback;
import app.util2.CachedAd;
import app.shared.base.util.LinkTextParser;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ScreenUtils;
import app.util2.ToastUtils;


import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;

/**
 * Chat room screen that loads room settings and paged messages, and mixes cached native feed ads
 * into the message list; it also receives ad loader callbacks as the loader's listener.
 */
public class ChatRoomFragment extends BaseFragment implements NativeFeedAdLoader.LoaderListener, Refreshable {
    public TextView balanceText;
    public View topView;
    public TextView tipTextView;
    public LottieAnimationView progressAnim;
    public LottieAnimationView fingerAnimation;
    public NativeFeedAdLoader feedAdLoader;
    public View loadingView;
    public View balanceAnchor;
    public View emojiPanel;
    public View bottomView;
    public View headerBar;
    public View tabBar;
    public TextView noticeText;
    public RecyclerView toolsList;
    public TextView roomTitleText;
    public LottieAnimationView guideAnimation;
    public View guideView;
    public boolean viewCreated;
    public String pendingAction;
    public ToolsQuickAdapter toolsAdapter;
    public String roomType;
    public String roomId;
    public boolean firstResume;
    public Handler handler;
    public Handler fetchHandler;
    public long lastFetchTime;
    public TextView levelText;
    public List<ChatsServiceBackend.Message> messages = new LinkedList<>();
    public boolean loaded = false;
    public boolean firstLoad = true;
    public boolean paused = false;
    public List<CachedAd> feedAds = new LinkedList<>();
    /**
     * Kept next to the ordered list in messages; the list order is what paging reads its next
     * offset from.
     */
    public Map<Integer, ChatsServiceBackend.Message> messageById = new HashMap<>();
    public boolean isFetchingMessages = false;
    public boolean isRefreshing = false;
    public long lastActionTime = 0L;

    /**
     * Pairs an element with the list position it is meant to sit at.
     */
    public static class DpAdItem {
        public DpAdItem(IDPElement element, int position) {
            this.position = position;
            this.element = element;
        }
        public int position;
        public IDPElement element;
    }

    /**
     * Does nothing until both roomType and roomId pass the Strings.isNullOrEmpty check. Every view change below runs
     * inside the callback on success, so a failed response leaves the screen as it was.
     */
    public final void loadRoomInfo() {
        if (Strings.isNullOrEmpty(roomType) || Strings.isNullOrEmpty(roomId)) {
            return;
        }

        ChatsServiceBackend messageService = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);

        messageService.getRoomInfo(roomType, roomId, false).enqueue(new ApiCallback<ChatsServiceBackend.GetInfoRes>(getActivity()) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetInfoRes> call, Response<ChatsServiceBackend.GetInfoRes> response) {
                ChatsServiceBackend.GetInfoRes res = response.body();
                if (response.isSuccessful() && res != null) {
                    // Written in multi-process mode so other processes of the app read the same
                    // flag.
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("useWithdrawV3", res.useV3).commit();

                    chatInfo = res;
                    if (chatInfo.preLoadAd) {
                        RewardAdManager.preload(getActivity());
                    }

                    Strings.isNullOrEmpty(chatInfo.vad);

                    // The reward loader is rebuilt only when the slot id changes, so a refresh
                    // with the same slot keeps the loader and its current ad.
                    if (Strings.isNullOrEmpty(chatInfo.dlgBottomAd)) {
                        rewardLoader = null;
                    } else if (rewardLoader == null || !chatInfo.dlgBottomAd.equals(rewardLoader.getSlotId())) {
                        rewardLoader = new NativeFeedAdLoader(Application.get(), null, chatInfo.dlgBottomAd, R.layout.native_ad);
                        // 375 by 260 dp converted to pixels for this screen's density.
                        rewardLoader.setSize(ScreenUtils.dp2px(getActivity(), 375.0F), ScreenUtils.dp2px(getContext(), 260.0F));
                        rewardLoader.setAutoHeight(true);
                        rewardLoader.setIntervalSeconds(10L);
                        rewardLoader.setKeepCurrent(true);
                        rewardLoader.load(getActivity());
                    }

                    inputBar.setVisibility(chatInfo.showWithdraw ? View.VISIBLE : View.GONE);
                    // The hint animation plays only until the "taskBtnClicked" flag has been
                    // stored.
                    if (chatInfo.showWithdraw && chatInfo.finger1 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("taskBtnClicked", false)) {
                        dislikeAnimation.setVisibility(View.VISIBLE);
                        dislikeAnimation.playAnimation();
                    }

                    moreButton.setVisibility(chatInfo.showTasks ? View.VISIBLE : View.GONE);
                    backButton.setVisibility(chatInfo.showTasks && chatInfo.taskHot ? View.VISIBLE : View.GONE);

                    // The flag key is the task action followed by "ActionClicked", so each
                    // distinct action keeps its own dismissed state.
                    if (chatInfo.showTasks && chatInfo.finger3 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean(Strings.nullToEmpty(chatInfo.taskAction) + "ActionClicked", false)) {
                        giftAnimation.setVisibility(View.VISIBLE);
                        giftAnimation.playAnimation();
                    }

                    scrollHint.setVisibility(chatInfo.showSign ? View.VISIBLE : View.GONE);
                    emojiButton.setVisibility(chatInfo.showSign && chatInfo.signHot ? View.VISIBLE : View.GONE);

                    nameView.setText(Strings.nullToEmpty(chatInfo.signTitle));
                    timeView.setText(Html.fromHtml(Strings.nullToEmpty(chatInfo.signDesc)));
                    // At most one tip is posted, and the sign tip takes priority over the withdraw
                    // tip. Both are delayed by one second, which is why the tip helpers re-check
                    // the activity before showing.
                    if (chatInfo.showSign && !Strings.isNullOrEmpty(chatInfo.sgTip)) {
                        scrollHint.postDelayed(() -> showSignTip(), 1000);
                    } else if (chatInfo.showWithdraw && !Strings.isNullOrEmpty(chatInfo.wdTip)) {
                        inputBar.postDelayed(() -> showWithdrawTip(), 1000);
                    }
                    if (chatInfo.showSign && chatInfo.finger2 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("signBtnClicked", false)) {
                        rewardAnimation.setVisibility(View.VISIBLE);
                        rewardAnimation.playAnimation();
                    }

                    savingButton.setVisibility(Strings.isNullOrEmpty(chatInfo.savingAction) ? View.GONE : View.VISIBLE);
                    savingHotBadge.setVisibility(!Strings.isNullOrEmpty(chatInfo.savingAction) && chatInfo.savingHot ? View.VISIBLE : View.GONE);

                    footerView.setText(Html.fromHtml(Strings.nullToEmpty(chatInfo.savingTitle)));
                    emptyView.setText(Html.fromHtml(Strings.nullToEmpty(chatInfo.savingDesc)));

                    if (!Strings.isNullOrEmpty(chatInfo.savingAction) && chatInfo.finger4 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean(chatInfo.savingAction + "ActionClicked", false)) {
                        loadingAnimation.setVisibility(View.VISIBLE);
                        loadingAnimation.playAnimation();
                    }

                    levelText.setText(res.level + "");

                    balanceText.setText(Strings.nullToEmpty(res.balance));
                    // Maps a 0..100 progress onto the 17%..83% span of the animation.
                    progressAnim.setProgress(res.progress * 0.01f * 0.66f + 0.17f);

                    // Example: progress 50 gives 0.5 * 0.66 + 0.17 = 0.50, and 100 gives 0.83.
                    titleText.setText(Strings.nullToEmpty(res.taskName));
                    statusView.setText(Strings.nullToEmpty(res.taskDesc));

                    if (!Strings.isNullOrEmpty(chatInfo.type)) {
                        roomType = chatInfo.type;
                    }
                    // A different room id from the server switches rooms. The last action is
                    // cleared and the new room is reported active; the result of that report is
                    // not used.
                    if (!Strings.isNullOrEmpty(chatInfo.id) && !chatInfo.id.equals(roomId)) {
                        roomId = chatInfo.id;
                        lastAction = null;

                        ChatsServiceBackend messageService = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
                        messageService.updateActiveStatus(roomType, roomId, 1).enqueue(new Callback<Void>() {
                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                            }

                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {

                            }
                        });
                    }

                    // Set after roomType and roomId may have been replaced above, so the extras
                    // name the room now in use.
                    if (rewardLoader != null) {
                        rewardLoader.setExtras(ImmutableMap.of(
                                "roomType", roomType,
                                "roomId", roomId
                        ));
                    }
                    // Dropping a loader whose slot no longer matches lets the block below build
                    // one for the new slot. The order of these two checks matters.
                    if (feedAdLoader != null && !Strings.nullToEmpty(res.msgFeedAd).equals(feedAdLoader.getSlotId())) {
                        feedAdLoader = null;
                    }
                    if (!res.showQttAd || Strings.isNullOrEmpty(res.qttAdCode)) {
                        hintContainer.findViewById(R.id.float_box).setVisibility(View.GONE);
                    }
                    if (feedAdLoader == null && !Strings.isNullOrEmpty(res.msgFeedAd)) {
                        feedAdLoader = new NativeFeedAdLoader(getActivity(), ChatRoomFragment.this, res.msgFeedAd, R.layout.chat_message_ad2, R.layout.native_ad_chat);
                        feedAdLoader.setExtras(ImmutableMap.of(
                                "roomType", roomType,
                                "roomId", roomId
                        ));
                        int width = ScreenUtils.getScreenWidth(getContext());
                        // Height is width / 1.78, truncated. Example: width 1080 gives 606.
                        feedAdLoader.setSize(width, (int) (width / 1.78));
                        feedAdLoader.setAutoHeight(true);
                    }
                    if (feedAdLoader != null) {
                        feedAdLoader.setMuted(res.feedAdMuted);
                        feedAdLoader.setIntervalSeconds(res.feedAdInterval);
                        feedAdLoader.load(getActivity());
                    }

                    if (res.tools != null) {
                        toolsAdapter.setNewData(res.tools);
                    }

                    // A pending runnable runs once, only after a base login, and is then cleared.
                    if (AppServer.hasBaseLogged() && pendingRunnable != null) {
                        pendingRunnable.run();
                        pendingRunnable = null;
                    }
                    refreshFeedView();

                    // A pending refresh empties the list and sets atBottom, so the next batch
                    // loaded scrolls to the end.
                    if (pendingRefresh) {
                        pendingRefresh = false;
                        messages.clear();
                        messageAdapter.setNewData(null);
                        atBottom = true;
                        scheduleUpdate();
                    }
                } else {
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetInfoRes> call, Throwable t) {

            }

            // Runs one second after being posted, by which time the activity may be finishing or
            // destroyed.
            private void showSignTip() {
                if (isActivityDestroyed() || isActivityFinishing()) {
                    return;
                }
                TipPopup.show(getActivity(), scrollHint, chatInfo.sgTip, 1, 2);
            }

            private void showWithdrawTip() {
                if (isActivityDestroyed() || isActivityFinishing()) {
                    return;
                }
                TipPopup.show(getActivity(), inputBar, chatInfo.wdTip, 0, 2);
            }
        });
    }

    /**
     * Parses the HTML against the view, then passes every URLSpan found to applyLinkSpan on a
     * mutable copy.
     */
    public final CharSequence buildLinkedText(String html, View view) {
        Spanned spanned = LinkTextParser.parse(html, view);
        SpannableString spannableString = new SpannableString(spanned);
        for (URLSpan urlSpan : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            applyLinkSpan(spannableString, urlSpan);
        }
        return spannableString;
    }

    /**
     * Allows only one request at a time. It is skipped while a refresh runs or a fetch is in
     * flight, and the fetch flag is cleared on both the error path and the success path.
     */
    public final void loadMessages() {
        if (Strings.isNullOrEmpty(roomType) || Strings.isNullOrEmpty(roomId)) {
            return;
        }
        if (isRefreshing) {
            return;
        }

        if (isFetchingMessages) {
            return;
        }
        isFetchingMessages = true;
        // An empty list sends offset -1 with count -10. Otherwise paging continues from the offset
        // of the last held message with count 10.
        int offset = messages.isEmpty() ? -1 : messages.get(messages.size() - 1).offset;
        int count = messages.isEmpty() ? -10 : 10;

        lastFetchTime = SystemClock.elapsedRealtime();
        ChatsServiceBackend messageService = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        messageService.getMessages(roomType, roomId, offset, count).enqueue(new ApiCallback<ChatsServiceBackend.GetMessagesRes>(getActivity()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMessagesRes> call, Throwable t) {
                isFetchingMessages = false;
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMessagesRes> call, Response<ChatsServiceBackend.GetMessagesRes> response) {
                isFetchingMessages = false;
                if (response.isSuccessful() && response.body() != null) {
                    subtitleView.setText(Html.fromHtml(Strings.nullToEmpty(response.body().title)));
                    List<ChatsServiceBackend.Message> updateItems = response.body().items;
                    // On reset the room identity may change and the list is emptied before the new
                    // items are added.
                    if (response.body().reset) {
                        if (!Strings.isNullOrEmpty(response.body().roomId)) {
                            roomId = response.body().roomId;
                        }
                        if (!Strings.isNullOrEmpty(response.body().roomType)) {
                            roomType = response.body().roomType;
                        }
                        messages.clear();
                        messageAdapter.setNewData(null);
                    }
                    // delayFetch is in seconds. Example: 3 sets lastTapTime to now plus 3000 ms.
                    unreadCount = response.body().delayFetch;
                    if (unreadCount > 0) {
                        lastTapTime = SystemClock.elapsedRealtime() + unreadCount * 1000;
                    }
                    if (updateItems != null && !updateItems.isEmpty()) {
                        appendMessages(response.body().items);
                        replaceMessages(response.body().items);
                        // The list jumps to the last item only once, when atBottom was set, and
                        // the flag is cleared afterwards.
                        if (atBottom) {
                            atBottom = false;
                            messageList2.scrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sticky, so the last posted ValueHolder is delivered even if it was posted before this
     * subscriber registered. The value and the extra must be Strings, or the casts throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void gotoPage(ValueHolder event) {
        handleChatAction(event.getKey(), (String) event.getValue(), (String) event.getExtra(), false);
    }

    public final CachedAd obtainFeedAd(int position) {
        // Once the cache holds more than five ads, release the one bound longest ago.
        if (feedAds.size() > 5) {
            CachedAd bestAd = null;
            for (CachedAd cachedAd : feedAds) {
                if (bestAd == null || bestAd.bindTime > cachedAd.bindTime) {
                    bestAd = cachedAd;
                }
            }
            feedAds.remove(bestAd);
            NativeFeedAdLoader.releaseAd(bestAd);
        }

        // An ad already tagged with this position is returned first, so a row keeps showing the
        // same ad.
        for (int i = 0; i < feedAds.size(); i++) {
            CachedAd cachedAd = feedAds.get(i);
            if (cachedAd.positionTag == position) {
                return cachedAd;
            }
        }

        // Reuse a detached ad that is under ten minutes old, shown at most ten times and not yet counted as seen.
        CachedAd bestAd = null;
        for (int i = 0; i < feedAds.size(); i++) {
            CachedAd cachedAd = feedAds.get(i);
            // 10 * 60 * 1000 = 600000 ms.
            if (!cachedAd.view.isAttachedToWindow()
                    && !(SystemClock.elapsedRealtime() >= cachedAd.cachedAt + 10 * 60 * 1000)
                    && !(cachedAd.showCount > 10)
                    && !(cachedAd.hasShown)) {
                bestAd = cachedAd;
                break;
            }
        }
        if (bestAd == null) {
            // When nothing can be reused and the loader has no ready ad, a load is started and
            // null is returned. Callers must handle null, and feedAdLoader must be set before this
            // is reached.
            if (!feedAdLoader.pollReady()) {
                feedAdLoader.load(getActivity());
                return null;
            }
            bestAd = feedAdLoader.pollAd();
            if (bestAd != null) {
                Logger.d("feedAdEvent new");

                feedAds.add(bestAd);
            }
        }
        if (bestAd != null) {
            // Tagging the ad lets the next call for the same position find it in the loop above.
            bestAd.positionTag = position;
        }
        return bestAd;
    }

    /**
     * A null ad is ignored. An ad bound for more than 1500 ms counts as shown, which keeps it out
     * of later reuse. Example: bound at 10000 and hidden at 11200 gives 1200 ms, so it is not
     * marked as shown.
     */
    public final void hideFeedAd(CachedAd ad) {
        if (ad == null) {
            return;
        }
        ad.visible = false;
        long visibleTime = SystemClock.elapsedRealtime() - ad.bindTime;
        if (visibleTime > 1500) {
            ad.hasShown = true;
            Logger.d("feedAdEvent hide hasShow");
        } else {
            Logger.d("feedAdEvent hide");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateBalance(BalanceEvent event) {
        // Events that arrive while the activity is gone or the fragment is hidden are dropped, not
        // queued.
        if (isActivityDestroyed() || isActivityFinishing()) {
            return;
        }

        if (isHidden()) {
            return;
        }

        if (!isHidden() && !isDetached() && !Strings.isNullOrEmpty(event.tips)) {
            TipPopup.show(getActivity(), balanceAnchor, event.tips, 3, 2);
        }

        if (!Strings.isNullOrEmpty(event.energyTip)) {
            TipHelper.showWithIcon(getActivity(), event.energyTip, emojiPanel, R.mipmap.popup_icon_energy);
        }

        levelText.setText(event.level + "");
        balanceText.setText(Strings.nullToEmpty(event.balance));
        // Uses the same 17% to 83% mapping as the room info load.
        progressAnim.setProgress(event.progress * 0.01f * 0.66f + 0.17f);
    }
}
