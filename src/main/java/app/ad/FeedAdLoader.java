/*
 * Requests one feed ad at a time, inflates it into a pre-roll layout, and caches the ad with its
 * view and creation time for callers to take in order. loadAd refuses to request while an ad is
 * cached, and also applies an intervalSec window on lastRequestTime and a 60 second window on
 * lastLoadTime, which a successful load resets. Cached ads expire 50 minutes after caching, and
 * every read prunes them first. The host callback is held weakly. FeedVideoListener reports video
 * start and completion and forwards progress and completion to that callback.
 */
package app.ad;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.utils.Reporter;

import app.util2.ScreenUtils;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FeedAdLoader {
    /**
     * One cached ad with its inflated view, its video duration, and its elapsedRealtime creation
     * stamp, which drives expiry.
     */
    public static class FeedAdEntry {
        public View adView;
        public TTFeedAd feedAd;
        public long videoDuration;
        public long createdTime;
    }

    /**
     * Held weakly so the loader does not keep the host alive; get() can return null, and each use
     * checks for that.
     */
    public final WeakReference<FeedAdCallback> callback;
    public String codeId;
    public long intervalSec;
    public List<FeedAdEntry> cachedAds;
    /**
     * Set true when a request is sent and false when the request errors.
     */
    public boolean loading;
    public Context context;
    /**
     * Start of the 60 second request window; zeroed after a successful load so the next load is
     * not blocked by it.
     */
    public long lastLoadTime = 0;

    public FeedAdLoader(Context context, FeedAdCallback callback, String codeId, int intervalSec) {
        cachedAds = new LinkedList<>();
        this.callback = new WeakReference<>(callback);
        this.context = context;
        this.adNative = AdSdkInitializer.getInstance().getAdManager().createAdNative(context);
        this.codeId = codeId;
    }

    public interface FeedAdCallback {
        void onAdLoaded(FeedAdLoader loader);
        void onVideoProgress(FeedAdLoader loader, long currentPosition, long duration);
        void onVideoComplete(FeedAdLoader loader);
    }


    /**
     * Checks only the head entry, since entries are appended in creation order and the head is the
     * oldest. Each expired head is removed, destroyed and its view cleared, then the method
     * recurses until the head is fresh or the list is empty.
     */
    public final void removeExpiredAds() {
        if (cachedAds.isEmpty()) return;
        FeedAdEntry entry = cachedAds.get(0);
        // 50 * 60 * 1000 = 3,000,000 ms, so an ad cached at elapsedRealtime 1,000,000 is dropped
        // from 4,000,000 on.
        if (SystemClock.elapsedRealtime() >= entry.createdTime + 50 * 60 * 1000) {
            cachedAds.remove(0);
            entry.feedAd.destroy();
            ((ViewGroup)entry.adView).removeAllViews();
            removeExpiredAds();
        }
    }

    //加入新的广告
    public final void cacheAd(TTFeedAd feedAd, View adView) {
        // A null ad is dropped with no entry and no callback.
        if (feedAd == null) return;
        FeedAdEntry entry = new FeedAdEntry();
        entry.feedAd = feedAd;
        entry.adView = adView;
        // Uses elapsedRealtime, not wall-clock time, so changing the device clock does not affect
        // expiry.
        entry.createdTime = SystemClock.elapsedRealtime();
        entry.videoDuration = (long) feedAd.getVideoDuration();
        cachedAds.add(entry);
        FeedAdCallback cb = callback.get();
        if (cb != null ) {
            // Fires after the entry is appended, so hasCachedAds() is already true inside
            // onAdLoaded.
            cb.onAdLoaded(this);
        }
    }

    /**
     * Prunes expired ads first, so a stale ad never counts as available.
     */
    public boolean hasCachedAds() {
        removeExpiredAds();
        return !cachedAds.isEmpty();
    }

    //取一个广告，取后就删除
    public FeedAdEntry takeAd() {
        // Returns the oldest unexpired entry, or null if none is left. Once taken, the entry is no
        // longer expired or destroyed by this loader.
        removeExpiredAds();
        if (cachedAds.isEmpty()) return null;
        FeedAdEntry entry = cachedAds.get(0);
        cachedAds.remove(0);
        return entry;
    }

    /**
     * Inflates a fresh layout on each call, blanks its fields, then fills them from the ad. Each
     * subview is null-checked, so the layout may leave any of them out. Title, description, image
     * box, video and source go in the general click list, and the button goes in the creative
     * list. All of it is registered with the ad so that clicks and impressions are reported.
     */
    public final View inflateAdView(final TTFeedAd ad) {
        List<View> clickViewList = new LinkedList<>();
        List<View> creativeViewList = new LinkedList<>();


        View adView = LayoutInflater.from(this.context).inflate(R.layout.view_long_video_pre_ad, null);
        TextView mNADTitle = adView.findViewById(R.id.native_ad_title);
        TextView mNADDesc = adView.findViewById(R.id.native_ad_desc);
        TextView mNativeCreativeBtn = adView.findViewById(R.id.native_ad_install_btn);
        TextView mNADSource = adView.findViewById(R.id.native_ad_from);
        FrameLayout contentView = adView.findViewById(R.id.native_ad_content_image_area);
        FrameLayout imageBox = adView.findViewById(R.id.native_ad_image_box);
        ImageView logoView = adView.findViewById(R.id.native_ad_logo);

        //清空视图内容
        if (mNADTitle != null) {
            mNADTitle.setText("");
        }

        if (mNADDesc != null) {
            mNADDesc.setText("");
        }

        if (mNativeCreativeBtn != null) {
            mNativeCreativeBtn.setText("");
        }

        if (mNADSource != null) {
            mNADSource.setText("");
        }

        if (contentView != null) {
            contentView.removeAllViews();
        }

        if (logoView != null) {
            logoView.setImageDrawable(null);
        }



        View videoView = ad.getAdView();
        if (mNADTitle != null) {
            mNADTitle.setVisibility(View.VISIBLE);
        }

        if (mNADDesc != null) {
            mNADDesc.setVisibility(View.VISIBLE);
        }

        if (mNativeCreativeBtn != null) {
            mNativeCreativeBtn.setVisibility(View.VISIBLE);
        }

        if (logoView != null) {
            logoView.setVisibility(View.VISIBLE);
        }
        if (imageBox != null) {
            imageBox.setVisibility(View.VISIBLE);
        }

        // The image box becomes clickable and shows the ad logo only when the ad supplies a logo
        // bitmap.
        if (imageBox != null && ad.getAdLogo() != null) {
            clickViewList.add(imageBox);
            ImageView imageView = adView.findViewById(R.id.native_ad_image);
            imageView.setImageBitmap(ad.getAdLogo());
        }

        if (videoView != null) {
            clickViewList.add(videoView);
            // A view can have only one parent, so the video view is detached from any previous
            // parent before it is added to the content area.
            ViewParent parent = videoView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(videoView);
            }
            // With a video present, the description is hidden to leave room for the video area.
            if (mNADDesc != null) mNADDesc.setVisibility(View.GONE);
            if (contentView != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                contentView.addView(videoView, params);
            }
        }
        if (mNADTitle != null) {
            clickViewList.add(mNADTitle);
            mNADTitle.setText(ad.getTitle());
        }
        if (mNADDesc != null) {
            clickViewList.add(mNADDesc);
            mNADDesc.setText(ad.getDescription());
        }
        if (mNativeCreativeBtn != null) {
            creativeViewList.add(mNativeCreativeBtn);
        }
        // The button is shown in both branches; when the ad has no button text, a fixed fallback
        // label is used instead.
        if (!TextUtils.isEmpty(ad.getButtonText())) {
            if (mNativeCreativeBtn != null) {
                mNativeCreativeBtn.setVisibility(View.VISIBLE);
            }
            if (mNativeCreativeBtn != null) {
                mNativeCreativeBtn.setText(ad.getButtonText());
            }
        } else {
            if (mNativeCreativeBtn != null) {
                mNativeCreativeBtn.setVisibility(View.VISIBLE);
            }
            if (mNativeCreativeBtn != null) {
                mNativeCreativeBtn.setText("查看详情");
            }
        }
        // The source line is shown only when the ad has a non-empty source, and is hidden
        // otherwise.
        if (!TextUtils.isEmpty(ad.getSource())) {
            clickViewList.add(mNADSource);
            if (mNADSource != null) {
                mNADSource.setText(ad.getSource() != null ? ad.getSource() : "");
            }
            if (mNADSource != null) {
                mNADSource.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNADSource != null) {
                mNADSource.setVisibility(View.GONE);
            }
        }
        // Clicks on the general views, clicks on the button, and the ad's show event are each sent
        // as a report event.
        ad.registerViewForInteraction((ViewGroup) adView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                sendReport("onAdClicked", null);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                sendReport("onAdCreativeClick", null);
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                sendReport("onAdShow", null);
            }
        });
        return adView;
    }

    public TTAdNative adNative;

    /**
     * Every event is reported under the same fixed loader and channel tags; the extra map may be
     * null.
     */
    public final void sendReport(String event, Map<String, String> e) {
        Reporter.report("TTNativeFeedAdLoader", "", 0L, 0L, event, "ttAdNative", e);
    }

    public long lastRequestTime = 0;
    /**
     * A request goes out only when the cache is empty after pruning, the intervalSec window has
     * passed, and the 60 second lastLoadTime window has passed. The loaded ad is inflated, given a
     * video listener, and cached, which triggers onAdLoaded.
     */
    public void loadAd(Context context, boolean landscape) {
        if (adNative == null) return;
        removeExpiredAds();
        // Only one ad is kept; a new one is requested only once the cached ad is taken or expires.
        if (!cachedAds.isEmpty()) return;

        //没到间隔
        if (lastRequestTime + intervalSec * 1000 > SystemClock.elapsedRealtime()) return;
        // The stamp is updated before the 60 second check below, so a call blocked by that check
        // still restarts the intervalSec window.
        lastRequestTime = SystemClock.elapsedRealtime();
        if (SystemClock.elapsedRealtime() < lastLoadTime + 60 * 1000) return;
        loading = true;
        lastLoadTime = SystemClock.elapsedRealtime();

        int screenWidth = ScreenUtils.getScreenWidth(context);
        // The size is a 1.78 aspect ratio. In portrait at width 1080 the height is (int)(1080 /
        // 1.78) = 606. In landscape at height 1080 the width is (int)(1080 * 1.78) = 1922.
        int w, h;
        if (landscape) {
            h = ScreenUtils.getScreenHeight(context);
            w = (int)(h * 1.78);
        } else {
            w = screenWidth;
            h = (int)(w / 1.78);
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setImageAcceptedSize(w, h)
                .setAdCount(1) //请求1条广告
                .build();

        adNative.loadStream(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                loading = false;
                Map<String, String> param =  ImmutableMap.of("err", "" + code, "msg", Strings.nullToEmpty(msg));
                sendReport("onError", param);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                sendReport("onFeedAdLoad", null);
                // Only the first ad is used, which matches the request for one ad.
                TTFeedAd ad = ads.get(0);
                View adView = inflateAdView(ad);
                //并且添加广告事件
                ad.setVideoAdListener(new FeedVideoListener(callback.get(), ad, adView));
                cacheAd(ad, adView);

                //重置加载时间，允许下次立即加载
                lastLoadTime = 0;
            }
        });
    }

    /**
     * Inner class so that it can call the loader's sendReport and pass FeedAdLoader.this to the
     * host callback.
     */
    public class FeedVideoListener implements TTFeedAd.VideoAdListener {
        public WeakReference<FeedAdCallback> callbackRef;
        public Handler handler;
        public int cachedWidth;
        public int cachedHeight;
        public View adView;
        public TTFeedAd feedAd;

        public FeedVideoListener(FeedAdCallback callback, TTFeedAd feedAd, View adView) {
            callbackRef = new WeakReference<>(callback);
            cachedWidth = cachedWidth;
            cachedHeight = cachedHeight;
            this.feedAd = feedAd;
            // The Handler is bound to the looper of the thread that builds this listener, which is
            // the thread running onFeedAdLoad.
            handler = new Handler();
            this.adView = adView;
        }

        @Override
        public void onVideoLoad(TTFeedAd ad) {
        }

        @Override
        public void onVideoError(int errorCode, int extraCode) {
        }

        @Override
        public void onVideoAdStartPlay(TTFeedAd ad) {
            // Hides the layout's play button once playback starts.
            View playButton = adView.findViewById(R.id.play_btn);
            if (playButton != null) playButton.setVisibility(View.GONE);
            sendReport("onVideoAdStartPlay", null);
        }

        @Override
        public void onVideoAdContinuePlay(TTFeedAd ad) {
        }

        @Override
        public void onProgressUpdate(long current, long duration) {
            FeedAdCallback cb = callbackRef.get();
            // Progress is forwarded with the loader itself, so the host can tell which loader the
            // video belongs to.
            if (cb != null) cb.onVideoProgress(FeedAdLoader.this, current, duration);

        }

        @Override
        public void onVideoAdComplete(TTFeedAd ad) {
            sendReport("onVideoAdComplete", null);
            FeedAdCallback cb = callbackRef.get();
            if (cb != null) cb.onVideoComplete(FeedAdLoader.this);
        }

        @Override
        public void onVideoAdPaused(TTFeedAd ad) {
        }
    }
}
