/*
 * Shows a scratch-card list with native feed ads placed between cards, a horizontally scrolling
 * winners strip in a list header, and an optional countdown header, and opens GuaGuaKaActivity for
 * the chosen card. loadCards fetches cards, balances, ad slot ids and the countdown, and rebuilds
 * the list; loadWinners fills the winners strip. A one-second Handler loop, startTicker, advances
 * the winners strip and updates the countdown, and it is stopped and restarted across the
 * lifecycle callbacks. Feed ads are cached in feedItems and handed out by obtainFeedItem, bound to
 * rows by bindFeedItem, and tracked through the adapter's attach and detach callbacks.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.GuaGuaKaServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import com.google.common.base.Strings;
import com.google.common.collect.Iterators;
import app.util2.Logger;
import app.util2.NetworkConfig;
import app.util2.TimeUtils;
import app.util2.Refreshable;
import app.util2.ApiCallback;
import app.util2.ScreenUtils;
import app.util2.CachedAd;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.ad.InterstitialAdManager;
import app.ad.NativeFeedAdLoader;
import app.ad.AdController;
import app.ad.RewardAdManager;
import app.net.RewardHelper;
import app.net.SoundPlayer;
import app.event.ValueHolder;
import app.event.SessionOptions;
import app.event.LoginState;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import org.greenrobot.eventbus.Subscribe;

import ui.click.ClickCallback;

public class GuaGuaKaFragment extends BaseFragment implements Refreshable, NativeFeedAdLoader.LoaderListener {

    /**
     * Main list: an optional countdown header, card rows (type 1) and ad rows (type 2), all served
     * by QuickAdapter.
     */
    public RecyclerView list;
    /**
     * In-flight card request, kept so a new load or view destruction can cancel it.
     */
    public Call<GuaGuaKaServiceBackend.GetCardsRes> cardsCall;
    public Call<GuaGuaKaServiceBackend.GetWinnersRes> winnersCall;
    public QuickAdapter adapter;
    /**
     * Adapter for the winners strip, which lives in the first list header.
     */
    public WinnerPagerAdapter winnerAdapter;
    public LinearLayoutManager layoutManager;
    public RecyclerView winnerList;
    public LinearLayoutManager winnerLayoutManager;
    /**
     * Current feed ad loader, replaced in loadCards when the server's slot id changes; ad rows
     * show nothing while it is null.
     */
    public NativeFeedAdLoader feedAd;
    /**
     * Winners index the strip scrolled to last; loadWinners resets it to 0.
     */
    public int winnerPosition = 0;
    /**
     * Countdown seconds the server reported, counted from syncSeconds; 0 means no countdown
     * header.
     */
    public int nextTime = 0;
    public TextView timerText;
    /**
     * Only the countdown header; the winners header in onCreateView is held in a local variable
     * that shadows this field.
     */
    public View headerView;
    /**
     * Device time in whole seconds when nextTime was received, so elapsed time can be taken off
     * the countdown.
     */
    public int syncSeconds = 0;
    /**
     * Drives the one-second ticker; set to null in onDestroyView so the lifecycle callbacks skip
     * scheduling afterwards.
     */
    public Handler handler;
    public View rootView;
    /**
     * Cached ads that are bound or reusable, trimmed in obtainFeedItem and all released in
     * onDestroyView.
     */
    public List<CachedAd> feedItems = new LinkedList<>();
    public String pendingType;
    public static String pendingPage;

    /**
     * Time of the last accepted card click, used for a two-second debounce.
     */
    public long lastClickTime = 0;
    // 激励视频广告位id
    public String rewardAd = "";
    /**
     * Set by reportRewardAdComplete and read then reset in onResume.
     */
    public boolean rewardCompleted = false;

    /**
     * Loader callback; a view refresh lets ad rows that were empty bind the newly cached ad.
     */
    @Override
    public void onAdCached(NativeFeedAdLoader feedAd) {
        // The fragment may be leaving when the ad arrives, so the list is left alone.
        if (isRemoving() || isDetached()) return;
        Logger.info("feedAdEvent onAdLoaded");
        // Null until onCreateView has run, when there is no list to refresh yet.
        if (layoutManager == null)
            return;
        // Ignores loaders that loadCards has already replaced with one for a different slot.
        if (feedAd != this.feedAd)
            return;
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_guaguaka, container, false);
        list = rootView.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        adapter = new QuickAdapter();
        // The winners strip is added as the first header, so it stays above any countdown header
        // added later by loadCards.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_guaguaka_winners, list, false);
        adapter.addHeaderView(headerView);
        winnerList = headerView.findViewById(R.id.viewpager);
        winnerAdapter = new WinnerPagerAdapter(null);
        winnerList.setAdapter(winnerAdapter);

        // Slows smooth scrolling of the winners strip so the ticker's step to the next winner is
        // visible.
        winnerLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                               int position) {

                LinearSmoothScroller smoothScroller =
                        new LinearSmoothScroller(recyclerView.getContext()) {
                            private static final float MILLISECONDS_PER_INCH = 150f;

                            @Override
                            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                // Milliseconds per pixel: for example, at densityDpi 480 this
                                // gives 150 / 480 = 0.3125 ms per pixel.
                                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                            }
                        };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        winnerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


        winnerList.setLayoutManager(winnerLayoutManager);


        adapter.setOnItemClickListener((adapter, view, position) -> onCardClick(adapter, view, position));
        list.setAdapter(adapter);
        handler = new Handler();

        // Withdraw asks for login first and otherwise posts a navigation event on the bus.
        rootView.findViewById(R.id.tv_withdraw).setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View view) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                    return;
                }
                EventBus.getDefault().post(new ValueHolder("withdraw"));
            }
        });
        showGuideOnce();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (cardsCall != null) {
            cardsCall.cancel();

        }
        if (winnersCall != null) {
            winnersCall.cancel();
        }
        for (CachedAd cacheItem : feedItems) {
            NativeFeedAdLoader.releaseAd(cacheItem);
        }
        feedItems.clear();
        headerView = null;
        timerText = null;
        super.onDestroyView();
    }

    /**
     * Handles an ad's close button: the row is found by identity rather than equals, removed, and
     * its ad is dropped from the cache.
     */
    private void removeFeedItem(FeedItem item, CachedAd view) {
        final int index = Iterators.indexOf(adapter.getData().iterator(), it -> item == it);
        if (index >= 0) {
            adapter.remove(index);
        }
        feedItems.remove(view);
        report("onAdCloseButtonClick", "ChatFeedAd", null);
    }

    public void refreshAdVisibility() {
        // Status bar styling only applies while this fragment is visible.
        if (isHidden()) return;
        StatusBarUtils.setLightMode(getActivity(), false);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadCards();
            if (!AppServer.hasBaseLogged()) {
                EventBus.getDefault().post(new SessionOptions());
            }
            refreshAdVisibility();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> startTicker(), 1000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        for (CachedAd cacheItem : feedItems) {
            if (cacheItem.nativeAd != null && cacheItem.shown) {
                cacheItem.nativeAd.onPause();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isHidden()) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> startTicker(), 1000);
            }
            if (cardsCall == null || cardsCall.isExecuted() || cardsCall.isCanceled()) {
                loadWinners();
                refresh();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> startTicker(), 1000);
            }
            // Opens the pending card type only when a reward was recorded; both flags are then
            // cleared whether or not this branch ran.
            if (!Strings.isNullOrEmpty(pendingType) && rewardCompleted) {
                if (feedAd != null) {
                    feedAd.load(getActivity());
                }
                Intent intent = new Intent(getContext(), GuaGuaKaActivity.class);
                intent.putExtra("type", pendingType);
                startActivity(intent);
                pendingType = null;
            }
            // pendingPage is static and shared by all instances; an interstitial is loaded once
            // for it and the field is cleared.
            if (!Strings.isNullOrEmpty(pendingPage)) {
                InterstitialAdManager.loadAd(getActivity(), "ggk", pendingPage);
                pendingPage = null;
            }
            rewardCompleted = false;
            pendingType = null;
            for (CachedAd cacheItem : feedItems) {
                if (cacheItem.nativeAd != null && cacheItem.shown) {
                    cacheItem.nativeAd.resume();
                }
            }
        }
        refreshAdVisibility();
    }

    /**
     * One tick runs each second: on seconds divisible by 3 it moves the winners strip on, then it
     * updates the countdown text.
     */
    public final void startTicker() {
        if (winnerList != null && winnerAdapter != null) {
            if (TimeUtils.now() / 1000 % 3 == 0) {
                List<GuaGuaKaServiceBackend.Winner> data = winnerAdapter.getData();
                if (data != null) {
                    // The target is the item after the last visible one; for example, with items 0
                    // to 2 visible and 5 items in all, the target is 3.
                    winnerPosition = winnerLayoutManager.findLastVisibleItemPosition() + 1;

                    // Past the end it jumps back to item 0 without animating.
                    if (winnerPosition >= data.size()) {
                        winnerPosition = 0;
                        if (data.size() > 0) {
                            winnerList.scrollToPosition(winnerPosition);
                        }
                    } else if (winnerPosition < data.size()) {
                        // A target before the last visible item is jumped to directly, and
                        // otherwise it is scrolled to smoothly.
                        if (winnerPosition < winnerLayoutManager.findLastVisibleItemPosition()) {
                            winnerList.scrollToPosition(winnerPosition);
                        } else {
                            winnerList.smoothScrollToPosition(winnerPosition);
                        }
                    }
                }
            }

        }
        if (syncSeconds != 0 && nextTime != 0 && timerText != null) {
            // Remaining seconds is nextTime minus the time since the sync; for example, nextTime
            // 3725 with 5 s elapsed gives 3720, shown as 01:02:00.
            long time = nextTime - (TimeUtils.now() / 1000 - syncSeconds);
            timerText.setText(String.format("%02d:%02d:%02d", (time / (3600)), ((time % 3600) / 60), (time % 60)));
            // When the countdown ends the cards are reloaded and this tick returns without posting
            // another one.
            if (time <= 0) {
                refresh();
                return;
            }
        }

        // Reschedules itself; this post is what keeps the loop running.
        handler.postDelayed(() -> startTicker(), 1000);
    }

    /**
     * Opens a card after a login check, a two-second debounce, and, if a reward ad slot is set,
     * after that ad has been watched.
     */
    private void onCardClick(BaseQuickAdapter adapter, View view, int position) {
        SoundPlayer.playButtonSound(getContext(), true);
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions());
            return;
        }
        if (TimeUtils.now() < lastClickTime + 2000) return;
        lastClickTime = TimeUtils.now();
        Context context = getContext();
        FeedItem item = (FeedItem) this.adapter.getItem(position);
        // Only card rows (type 1) react; ad rows and a missing item are ignored.
        if (item == null || item.itemType != 1) return;

        GuaGuaKaServiceBackend.Card card = (GuaGuaKaServiceBackend.Card) item.payload;
        if (card.enable) {
            if (!Strings.isNullOrEmpty(rewardAd)) {
                // While an ad is still loading, further clicks within 10 s of its start only show
                // a toast; after 10 s a new attempt is allowed.
                if (loadingAd && System.currentTimeMillis() < loadStartTime + 10000) {
                    ToastUtils.show(getActivity(), "正在加载广告");
                    return;
                }
                loadStartTime = System.currentTimeMillis();
                loadingAd = true;
                RewardHelper.setAdInfo(null);
                Toast toast = RewardAdManager.showHintToast(getActivity(), "看完广告后刮卡");
                // rewardAd is cleared when the ad shows, completes or fails, so later clicks open
                // cards directly until loadCards sets a slot again.
                RewardAdManager.showAdForSlot(getActivity(), rewardAd, "gua", new AdController.AdCallback() {
                    @Override
                    public void onShow() {
                        toast.cancel();
                        rewardAd = null;
                        loadingAd = false;
                    }

                    @Override
                    public void onComplete(boolean skipped) {
                        rewardAd = null;
                        loadingAd = false;
                        if (context != null) {
                            // A skipped ad only shows a message; the card opens only when the ad
                            // was watched to the end.
                            if (skipped) {
                                ToastUtils.showLong(context, "跳过广告无法获得奖励");
                            } else {
                                toast.cancel();
                                if (feedAd != null) {
                                    feedAd.load(getActivity());
                                }
                                Intent intent = new Intent(context, GuaGuaKaActivity.class);
                                intent.putExtra("type", card.type);
                                context.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(String adInfo) {
                        loadingAd = false;
                        rewardAd = null;
                        reportRewardAdComplete();
                        if (context != null) {
                            if (feedAd != null) {
                                feedAd.load(getActivity());
                            }
                            Intent intent = new Intent(context, GuaGuaKaActivity.class);
                            intent.putExtra("type", card.type);
                            intent.putExtra("adInfo", adInfo);
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                // With no reward ad configured, the card opens directly and the feed ad is
                // reloaded for when the user returns.
                if (feedAd != null) {
                    feedAd.load(getActivity());
                }
                Intent intent = new Intent(getContext(), GuaGuaKaActivity.class);
                intent.putExtra("type", card.type);
                startActivity(intent);
            }
        }
    }

    /**
     * Start of the current reward ad attempt, used for the 10-second guard in onCardClick.
     */
    public long loadStartTime;
    public boolean loadingAd = false;


    /**
     * Binds a winner's name, amount and avatar; the avatar is fetched only when its URL is
     * non-empty.
     */
    public static class WinnerPagerAdapter extends BaseQuickAdapter<GuaGuaKaServiceBackend.Winner, BaseViewHolder> {

        public WinnerPagerAdapter(List<GuaGuaKaServiceBackend.Winner> data) {
            super(R.layout.list_item_guaguaka_winner, data);
        }

        @Override
        public void convert(BaseViewHolder helper, GuaGuaKaServiceBackend.Winner item) {
            helper.setText(R.id.name, item.name);
            helper.setText(R.id.amount, item.amount);
            ImageView avatarImage = helper.getView(R.id.avatar);
            if (!Strings.isNullOrEmpty(item.avatar)) {
                NetworkConfig.getPicasso().load(item.avatar).into(avatarImage);
            }
        }
    }

    /**
     * One list row: itemType 1 carries a Card payload and itemType 2 is an ad slot with a null
     * payload.
     */
    public static class FeedItem {
        public FeedItem(int itemType, Object payload) {
            this.itemType = itemType;
            this.payload = payload;
        }

        public int itemType;
        public Object payload;
    }

    /**
     * Multi-type adapter whose view type is each row's itemType; the layout id passed in is 0
     * because onCreateDefViewHolder chooses the layout.
     */
    public final class QuickAdapter extends BaseQuickAdapter<FeedItem, BaseViewHolder> {
        /**
         * Maps image codes from the server to bundled drawables; any other value is loaded as a
         * URL.
         */
        public final Map<String, Integer> imageMap = new HashMap<>();

        public QuickAdapter() {
            super(0);
            imageMap.put("1", R.mipmap.guaguaka1);
            imageMap.put("6", R.mipmap.guaguaka6);
            imageMap.put("7", R.mipmap.guaguaka7);
            imageMap.put("2", R.mipmap.guaguaka2);
            imageMap.put("3", R.mipmap.guaguaka3);
            imageMap.put("4", R.mipmap.guaguaka4);
            imageMap.put("5", R.mipmap.guaguaka5);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, FeedItem item) {
            switch (item.itemType) {
                case 1: {
                    GuaGuaKaServiceBackend.Card card = (GuaGuaKaServiceBackend.Card) item.payload;
                    // A lock overlay is shown on disabled cards, matching the check in
                    // onCardClick.
                    helper.setVisible(R.id.lock, !card.enable);
                    helper.setText(R.id.stateText, card.stateText);
                    helper.setText(R.id.rewardText, card.rewardText);
                    if (Strings.isNullOrEmpty(card.name)) {
                        helper.setText(R.id.rewardName, "幸运刮刮卡");
                    } else {
                        helper.setText(R.id.rewardName, card.name);
                    }
                    ImageView imageImage = helper.getView(R.id.image);
                    Integer image = imageMap.get(card.image);
                    if (image == null) {
                        NetworkConfig.getPicasso().load(card.image).into(imageImage);
                    } else {
                        imageImage.setImageResource(image);
                    }
                }
                break;
                case 2:
                    // Ad rows are bound here and bound again on attach if the tagged ad does not
                    // match the row.
                    bindFeedItem(helper, item);
                    break;
            }
        }

        @Override

        public int getDefItemViewType(int position) {
            return getData().get(position).itemType;
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return createBaseViewHolder(parent, R.layout.list_item_guaguaka_item);
            } else if (viewType == 2) {
                return createBaseViewHolder(parent, R.layout.ggk_ad_card);
            }
            return null;
        }

        @Override
        public void onViewAttachedToWindow(BaseViewHolder holder) {

            // Holder positions include header rows, so the header count is subtracted to get the
            // data index.
            if (holder.getItemViewType() == 2) {
                Object tag = holder.itemView.getTag();
                FeedItem item = this.getItemOrNull(holder.getPosition() - getHeaderLayoutCount());
                // The tag holds the ad bound to this row when its hashKey equals the item's hash,
                // so it is only counted as shown.
                if (item != null && (tag instanceof CachedAd) && ((CachedAd)tag).hashKey == item.hashCode()) {
                    markFeedShown((CachedAd) tag);
                } else {
                    if (item != null) {
                        if (tag instanceof CachedAd) {
                            Logger.info("feedAdEvent conflict");
                        }
                        // On a mismatch the stale tag is cleared first, so a failed rebind leaves
                        // no ad attached to this row.
                        holder.itemView.setTag(null);
                        CachedAd adItem = bindFeedItem(holder, item);
                        if (adItem != null)
                            markFeedShown(adItem);
                    }
                }
            }
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
            // The tag is read before calling super, and the ad is marked hidden when its row
            // leaves the screen.
            Object tag = holder.itemView.getTag();
            super.onViewDetachedFromWindow(holder);
            if (tag instanceof CachedAd) {
                markFeedHidden((CachedAd) tag);
            }
        }
    }


    /**
     * After more than 1.5 s on screen an ad is marked hidden and obtainFeedItem will no longer
     * reuse it; for example, shown at 1000 ms and detached at 3000 ms gives 2000 > 1500.
     */
    public final void markFeedHidden(CachedAd adItem) {
        if (adItem == null) return;
        adItem.shown = false;
        if (SystemClock.elapsedRealtime() - adItem.showTime > 1500) {
            adItem.hidden = true;
            Logger.info("feedAdEvent hide hasShow");
        } else {
            Logger.info("feedAdEvent hide");
        }
    }

    /**
     * Records when the ad appeared and how often it has appeared; obtainFeedItem's eviction and
     * reuse rules read these values.
     */
    public final void markFeedShown(CachedAd adItem) {
        Logger.info("feedAdEvent show:" + adItem.showCount);
        adItem.showTime = SystemClock.elapsedRealtime();
        adItem.showCount++;
        adItem.shown = true;
    }

    /**
     * Returns the ad for a row in this order: the ad already keyed to it, a reusable detached ad,
     * or a fresh one from the loader; null means nothing is ready yet.
     */
    public final CachedAd obtainFeedItem(FeedItem item) {
        // With more than five cached, the ad with the oldest showTime is evicted and released, so
        // at most six remain after a new one is added.
        if (feedItems.size() > 5) {
            CachedAd oldItem = null;
            for (CachedAd it : feedItems) {
                if (oldItem == null) {
                    oldItem = it;
                } else if (oldItem.showTime > it.showTime) {
                    oldItem = it;
                }
            }
            feedItems.remove(oldItem);
            NativeFeedAdLoader.releaseAd(oldItem);

        }

        for (int i = 0; i < feedItems.size(); i++) {
            CachedAd it = feedItems.get(i);
            // FeedItem does not override hashCode, so this key is the row object's identity hash
            // and survives only as long as that list row.
            if (it.hashKey == item.hashCode()) {
                return it;
            }
        }
        // Reuse a detached ad that is less than 10 minutes old, shown at most 10 times and not yet hidden
        CachedAd cacheItem = null;
        for (int i = 0; i < feedItems.size(); i++) {
            CachedAd it = feedItems.get(i);
            if (it.view.isAttachedToWindow()) {
                continue;
            }
            if (SystemClock.elapsedRealtime() >= it.cachedAt + 10 * 60 * 1000) continue;
            if (it.showCount > 10) continue;
            if (it.hidden) continue;
            cacheItem = it;
            break;
        }
        if (cacheItem == null) {
            // Nothing is ready, so a load is started and null is returned; onAdCached then
            // refreshes the list so the row can bind.
            if (feedAd.pollReady()) {
                cacheItem = feedAd.pollAd();
                if (cacheItem != null) {
                    Logger.info("feedAdEvent new");
                    feedItems.add(cacheItem);
                }
            } else {
                feedAd.load(getActivity());
                return null;
            }
        }
        if (cacheItem != null) {
            // Keys the ad to this row so later binds and attach checks find it.
            cacheItem.hashKey = item.hashCode();
        }
        return cacheItem;
    }

    /**
     * Places the row's ad view into the row container and tags the container with it; returns null
     * when there is no loader or no ad.
     */
    public final CachedAd bindFeedItem(BaseViewHolder helper, FeedItem item) {
        if (helper == null) return null;
        ViewGroup adContainer = (ViewGroup) helper.itemView;
        if (feedAd == null) return null;
        CachedAd cacheItem = obtainFeedItem(item);
        if (cacheItem != null) {
            Logger.info("feedAdEvent show ");
            helper.itemView.setTag(cacheItem);
            adContainer.removeAllViews();
            // An Android view can have only one parent, so the ad view is detached from any
            // earlier row before being added here.
            ViewGroup p = (ViewGroup) cacheItem.view.getParent();
            if (p != null) {
                p.removeAllViews();
            }
            ViewGroup.LayoutParams clp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainer.addView(cacheItem.view, clp);
            // The close button removes this row and drops this ad.
            cacheItem.setCloseCallback(getActivity(), () -> removeFeedItem(item, cacheItem));
            return cacheItem;
        } else {
            Logger.info("feedAdEvent empty ");
        }
        return null;
    }

    /**
     * Requests the cards and applies the response: ad slots, list rows, balances and the countdown
     * header.
     */
    public final void loadCards() {
        if (getContext() == null) return;
        if (cardsCall != null) {
            cardsCall.cancel();
        }
        cardsCall = NetworkConfig.getApiRetrofit().create(GuaGuaKaServiceBackend.class).getCards();
        cardsCall.enqueue(new ApiCallback<GuaGuaKaServiceBackend.GetCardsRes>(getActivity()) {
            @Override
            public void onFailure(Call<GuaGuaKaServiceBackend.GetCardsRes> call, Throwable t) {
                // A cancelled call fails with an IOException with the message "Canceled"; this is
                // expected when a newer load replaces it, so no error is shown.
                if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                    return;
                }
                ToastUtils.show(getActivity(), "网络异常，请稍候再试");
            }

            @Override
            public void onResponse(Call<GuaGuaKaServiceBackend.GetCardsRes> call, Response<GuaGuaKaServiceBackend.GetCardsRes> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.show(getActivity(), "网络异常，请稍候再试");
                    return;
                }
                GuaGuaKaServiceBackend.GetCardsRes res = response.body();

                rewardAd = res.rewardAd;
                if (!Strings.isNullOrEmpty(rewardAd) && res.preloadAd) {
                    RewardAdManager.preloadCode(getActivity(), rewardAd);
                }
                // The existing loader is kept only when the server sends the same slot id;
                // otherwise it is dropped and, if a slot id is given, replaced.
                if (Strings.isNullOrEmpty(res.feedAd)) {
                    feedAd = null;
                } else if (feedAd != null) {
                    if (!res.feedAd.equals(feedAd.getSlotId())) {
                        feedAd = null;
                    }
                }
                if (!Strings.isNullOrEmpty(res.feedAd) && feedAd == null) {
                    feedAd = new NativeFeedAdLoader(getContext(), GuaGuaKaFragment.this, res.feedAd, R.layout.ggk_ad);
                    // Ad size is the screen width minus 32 dp with about a 16:9 height; for
                    // example, 1080 px at density 3 gives 984 by 552.
                    int width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 32);
                    feedAd.setSize(width, (int) (width / 1.78));
                    feedAd.setAutoHeight(true);
                    feedAd.setMuted(false);
                }
                if (feedAd != null) {
                    feedAd.load(getActivity());
                }

                if (adapter != null) {
                    // An ad slot follows the first card and then every third card
                    List<FeedItem> items = new LinkedList<>();
                    int size = 0;
                    int insertLimit = 1;
                    // Trace: card 1 is followed by an ad, and then cards 4 and 7 each get one.
                    // When feedAd is null the limit never moves past 1, so no ad rows are added.
                    for (GuaGuaKaServiceBackend.Card card : res.data) {
                        items.add(new FeedItem(1, card));
                        size++;
                        if (size == insertLimit) {
                            if (feedAd != null) {
                                insertLimit += 4;
                                size++;
                                items.add(new FeedItem(2, null));
                            }
                        }
                    }
                    adapter.setNewData(items);

                }
                if (res.data != null && !res.data.isEmpty()) {
                    GuaGuaKaServiceBackend.Card firstCard = res.data.get(0);
                }
                View rootView = GuaGuaKaFragment.this.rootView;
                if (rootView != null) {
                    TextView cashView = rootView.findViewById(R.id.tv_user_cash);
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(2);
                    // rmb is in hundredths: for example, 1234 is shown as 12.34 and 1200 as 12,
                    // and the default pattern may add grouping separators.
                    cashView.setText(df.format(res.rmb / 100.0));
                    TextView coinView = rootView.findViewById(R.id.tv_user_coin);
                    coinView.setText(Integer.toString(res.gold));

                }

                nextTime = res.nextTime;
                // The server's countdown and this local second are stored together; startTicker
                // subtracts the seconds passed since then.
                syncSeconds = (int) (TimeUtils.now() / 1000);
                // The countdown header is added only once and is removed when the countdown drops
                // to 0, keeping headerView and timerText in step.
                if (nextTime != 0 && headerView == null) {
                    headerView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_guaguaka_header, list, false);
                    adapter.addHeaderView(headerView);
                    timerText = headerView.findViewById(R.id.timer);
                }
                if (nextTime == 0 && headerView != null) {
                    adapter.removeHeaderView(headerView);
                    timerText = null;
                    headerView = null;
                }
            }
        });
    }

    /**
     * Replaces any pending winners request and resets the strip position before fetching the list.
     */
    public final void loadWinners() {
        if (winnersCall != null) {
            winnersCall.cancel();
        }
        winnerPosition = 0;

        winnersCall = NetworkConfig.getApiRetrofit().create(GuaGuaKaServiceBackend.class).getWinners();
        winnersCall.enqueue(new ApiCallback<GuaGuaKaServiceBackend.GetWinnersRes>(getActivity()) {
            @Override
            public void onFailure(Call<GuaGuaKaServiceBackend.GetWinnersRes> call, Throwable t) {
                if (t instanceof IOException && "Canceled".equals(t.getMessage())) {
                    return;
                }
                ToastUtils.show(getActivity(), "网络异常，请稍候再试");
            }

            @Override
            public void onResponse(Call<GuaGuaKaServiceBackend.GetWinnersRes> call, Response<GuaGuaKaServiceBackend.GetWinnersRes> response) {
                if (!response.isSuccessful()) {
                    ToastUtils.show(getActivity(), "网络异常，请稍候再试");
                    return;
                }
                if (winnerAdapter != null) {
                    winnerAdapter.setNewData(response.body().data);
                }
            }
        });
    }

    @Override
    public void refresh() {
        loadCards();
    }

    /**
     * Builds the guide finger's shake: a one-second cycle of moving up to 10 px across and 40 px
     * down, repeated 100 times.
     */
    public Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 40);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(100);
        return translateAnimation;
    }

    /**
     * Shows the tap guide once across all processes; the flag is written before the guide is
     * shown, so it appears only the first time.
     */
    public final void showGuideOnce() {
        if (rootView == null) return;
        int showGuide = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("showGuide", 0);
        if (showGuide != 0) return;
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("showGuide", 1).commit();
        View guide = rootView.findViewById(R.id.guide);
        guide.setOnClickListener(view -> view.setVisibility(View.GONE));
        guide.setVisibility(View.VISIBLE);
        View finger = rootView.findViewById(R.id.finger);
        finger.startAnimation(createShakeAnimation(1));
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(LoginState event) {
        EventBus.getDefault().removeStickyEvent(event);
        refresh();
    }


    /**
     * Marks the reward as earned for onResume and tells the server without waiting, ignoring both
     * the result and any error.
     */
    public void reportRewardAdComplete() {
        rewardCompleted = true;
        NetworkConfig.getApiRetrofit().create(GuaGuaKaServiceBackend.class).onRewardAdComplete().enqueue(new ApiCallback<Void>(getActivity()) {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }
        });

    }
}
