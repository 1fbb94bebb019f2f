/*
 * Loads native feed ads through the mediation SDK and keeps them ready as views that callers poll.
 * loadAd checks its guards and then requests a single ad. Express ads are rendered by the SDK and
 * wrapped in onRenderSuccess; self-rendered ads are bound field by field in renderNativeAd. Both
 * paths end in cacheAd, which appends a timestamped CachedAd and notifies the listener. pollReady
 * and pollAd first drop entries older than 50 minutes and then hand out the oldest ad. The loading
 * flag, lastLoadTime and the cache list are shared across these steps and the SDK callbacks.
 */
package app.ad;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.format.TTMediaView;
import com.bytedance.msdk.api.format.TTNativeAdView;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMViewBinder;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.utils.Reporter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.util2.ScreenUtils;
import app.util2.ToastUtils;
import app.util2.CachedAd;
import app.net.RewardHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;

public class NativeFeedAdLoader {  // 原生广告加载器
    public interface LoaderListener {  // 加载器监听器
        void onAdCached(NativeFeedAdLoader loader);
    }
    /**
     * Used to inflate the wrapper for self-rendered ads in renderNativeAd.
     */
    public final int nativeLayoutId;  // native布局id
    /**
     * Used to inflate the wrapper for express ads in onRenderSuccess; the four-argument
     * constructor sets it to the same layout as nativeLayoutId.
     */
    public final int expressLayoutId;  // express布局id

    /**
     * Held weakly so the loader does not keep the listener alive; once the listener is collected,
     * cached ads are no longer announced.
     */
    public WeakReference<LoaderListener> listener;  // Loader监听器
    public String slotId;  // 广告位id
    /**
     * Minimum gap between the starts of two loads; 0 disables the throttle.
     */
    public long intervalSeconds;  // 间隔时间
    /**
     * When true, pollAd remembers the ad it hands out, so the same ad can be returned again once
     * the cache runs dry.
     */
    public boolean keepCurrent;  // 保留当前取出的广告
    /**
     * Maps to slot volume 0 or 1.0 and to the slot's muted flag.
     */
    public boolean muted = true;  // 是否静音
    /**
     * Pixel sizes, converted to dp when the slot is built; when both are 0 or less, loadAd derives
     * the size from the screen.
     */
    public int adWidth;  // 宽度
    public int adHeight;  // 高度
    /**
     * When true, height 0 is sent to the SDK instead of the computed height.
     */
    public boolean autoHeight;  // 自动高度
    /**
     * Set to the start time of a load and reset to 0 as soon as an ad is cached.
     */
    public long bindTime = 0L;  // 绑定时间
    /**
     * elapsedRealtime at the start of the last request, compared with intervalSeconds in loadAd.
     */
    public long lastLoadTime = 0L;  // 上次加载时间
    public Map<String, String> extras;  // 额外信息

    /**
     * Kept in insertion order, so the oldest ad (smallest cachedAt) is at index 0, which
     * evictExpired relies on.
     */
    public List<CachedAd> cachedAds = new LinkedList<>();  // 缓存广告列表
    public CachedAd currentAd;  // 当前广告
    /**
     * Set when a request is sent and cleared by both load callbacks, so only one request is in
     * flight at a time.
     */
    public boolean loading;  // 是否加载中

    /**
     * Uses one layout for both express and self-rendered ads.
     */
    public NativeFeedAdLoader(Context context, LoaderListener listener, String slotId, int layoutId) {
        this.listener = new WeakReference<>(listener);
        this.slotId = slotId;
        nativeLayoutId = layoutId;
        expressLayoutId = layoutId;
    }

    public NativeFeedAdLoader(Context context, LoaderListener listener, String slotId, int nativeLayoutId, int expressLayoutId) {
        this.listener = new WeakReference<>(listener);
        this.slotId = slotId;
        this.nativeLayoutId = nativeLayoutId;
        this.expressLayoutId = expressLayoutId;
    }

    /**
     * Ignores a null ad; otherwise appends it to the tail of the cache and notifies the listener
     * once per cached ad.
     */
    public final void cacheAd(GMNativeAd nativeAd, GMUnifiedNativeAd unifiedAd, View view) {
        if (nativeAd == null){
            return;
        }
        CachedAd cachedAd = new CachedAd();
        cachedAd.nativeAd = nativeAd;
        cachedAd.unifiedAd = unifiedAd;
        cachedAd.view = view;
        // Uses the monotonic clock, so wall-clock changes cannot expire an ad early or late.
        cachedAd.cachedAt = SystemClock.elapsedRealtime();
        cachedAds.add(cachedAd);

        // The listener may already have been collected; in that case the ad is cached silently.
        LoaderListener loaderListener = listener.get();
        if (loaderListener != null){
            loaderListener.onAdCached(this);
        }
    }

    /**
     * Created once per loaded ad and attached to it for both render paths. It reports impressions
     * and clicks, and for express ads it wraps the rendered view and caches it. It holds the SDK
     * objects weakly but the activity strongly.
     */
    public class ExpressAdListener implements GMNativeExpressAdListener {
        public WeakReference<GMUnifiedNativeAd> unifiedRef;
        public WeakReference<GMNativeAd> nativeRef;
        public boolean shown;
        public Activity activity;
        public int priority;
        public int index;

        public ExpressAdListener(Activity activity, GMUnifiedNativeAd unifiedAd, GMNativeAd nativeAd) {
            unifiedRef = new WeakReference<>(unifiedAd);
            this.activity = activity;
            this.priority = priority;
            this.index = index;
            nativeRef = new WeakReference<GMNativeAd>(nativeAd);
        }

        @Override
        public void onAdShow() {  // 显示广告
            // If the SDK ad has been collected, nothing is reported.
            GMNativeAd nativeAd = nativeRef.get();
            if (nativeAd == null){
                return;
            }

            // Impressions are recorded at most once per listener, even if the SDK calls onAdShow
            // again.
            if (shown){
                return;
            }
            shown = true;
            // The same JSON is built twice, once for recordAd and once for the report. Extras are
            // merged after "info", so an extras key named "info" would replace the JSON.
            RewardHelper.recordAd(EcpmInfoJson.buildEcpmJson(nativeAd.getShowEcpm(), "Native", slotId), getExtras());
            Map<String, String> map = new HashMap<>();
            map.put("info", EcpmInfoJson.buildEcpmJson(nativeAd.getShowEcpm(), "Native", slotId));
            map.putAll(getExtras());
            Reporter.report("NativeFeedAdLoader","", 0L, 0L,"onAdImpressed", "toponAdNative", map);
        }

        @Override
        public void onAdClick() {  // 点击广告
            GMNativeAd nativeAd = nativeRef.get();
            if (nativeAd == null){
                return;
            }

            // Interaction type 4 shows a toast before the click is reported and requests install
            // permission after it.
            if (nativeAd.getInteractionType() == 4){
                ToastUtils.show(activity, "正在打开");
            }

            Map<String, String> map = new HashMap<>();
            map.put("info", EcpmInfoJson.buildEcpmJson(nativeAd.getShowEcpm(), "Native", slotId));
            map.putAll(getExtras());
            Reporter.report("NativeFeedAdLoader","", 0L, 0L,"onAdClicked", "toponAdNative", map);
            if (nativeAd.getInteractionType() == 4) {
                Application.requireInstallPermission();
            }
        }

        @Override
        public void onRenderSuccess(float width, float height) {
            // The render may finish after the activity is gone; in that case nothing is inflated
            // or cached.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }

            final GMNativeAd ad = nativeRef.get();
            if (null == ad) return;

            // Wraps the SDK's express view in the express layout. Every self-render element is
            // hidden, since the express view brings its own content.
            TTNativeAdView adView = new TTNativeAdView(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View sampleNativeView = inflater.inflate(expressLayoutId, null);
            adView.addView(sampleNativeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleTv = sampleNativeView.findViewById(R.id.native_ad_title);
            TextView descTv = sampleNativeView.findViewById(R.id.native_ad_desc);
            TextView adTv = sampleNativeView.findViewById(R.id.native_ad_install_btn);
            TextView sourceTv = sampleNativeView.findViewById(R.id.native_ad_from);

            ViewGroup contentArea = sampleNativeView.findViewById(R.id.native_ad_content_image_area);
            FrameLayout imageEr = sampleNativeView.findViewById(R.id.native_ad_image_box);
            ImageView closeIv = sampleNativeView.findViewById(R.id.native_ad_close);
            View cover = sampleNativeView.findViewById(R.id.cover);
            ImageView logoIv = sampleNativeView.findViewById(R.id.native_ad_logo);
            ViewGroup img_ll = sampleNativeView.findViewById(R.id.image_box);

            if (img_ll != null){
                img_ll.setVisibility(View.GONE);
            }

            if (titleTv != null) {
                titleTv.setVisibility(View.GONE);
            }
            if (descTv != null) {
                descTv.setVisibility(View.GONE);
            }

            if (adTv != null) {
                adTv.setVisibility(View.GONE);
            }

            if (logoIv != null) {
                logoIv.setVisibility(View.GONE);
            }

            if (imageEr != null) {
                imageEr.setVisibility(View.GONE);
            }
            if (closeIv != null) {
                closeIv.setVisibility(View.GONE);
            }
            if (cover != null) {
                cover.setVisibility(View.GONE);
            }

            // A View can have only one parent, so the express view is detached first. The ad is
            // cached only when an express view exists, but render success is reported either way.
            View priceView = ad.getExpressView();
            if (priceView != null) {
                if (priceView.getParent() != null) {
                    ((ViewGroup) priceView.getParent()).removeView(priceView);
                }
                // Requires the express layout to contain native_ad_content_image_area; its height
                // is switched to wrap the express view.
                contentArea.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentArea.addView(priceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                cacheAd(ad, unifiedRef.get(), adView);
                bindTime = 0L;
            }
            Reporter.report("NativeFeedAdLoader","", 0L, 0L,"onRenderSuccess", "toponAdNative", null);
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            // "" + turns a null message into "null", because ImmutableMap rejects null values.
            Reporter.report("NativeFeedAdLoader","", 0L, 0L,"onRenderFail", "toponAdNative", ImmutableMap.of("code", "" + code, "message", "" + msg));
        }
    }

    /**
     * Inflates nativeLayoutId inside a TTNativeAdView and fills each optional element from the
     * ad's fields. It collects creative and click views, records their ids in the view binder,
     * registers everything with the SDK and caches the wrapper. Each element may be missing from
     * the layout, except that native_ad_image is used unchecked when the image box exists, and
     * native_ad_logo_box is used unchecked when the ad supplies a logo view.
     */
    public final void renderNativeAd(Activity activity, GMUnifiedNativeAd unifiedAd, GMNativeAd gmNativeAd) {  // 绑定原生广告
        if (activity.isDestroyed() || activity.isFinishing()){
            return;
        }
        Logger.d("bindAd " +
                "getActionText: " + gmNativeAd.getActionText() + "\n" +
                "getTitle: " + gmNativeAd.getTitle() + "\n" +
                "getDescription: " + gmNativeAd.getDescription() + "\n" +
                "getIconUrl: " + gmNativeAd.getIconUrl() + "\n" +
                "getSource: " + gmNativeAd.getSource() + "\n" +
                "getImageUrl: " + gmNativeAd.getImageUrl() + "\n");
        FrameLayout nativeAdLayout = new TTNativeAdView(activity);
        // The binder is built on the same layout id; below, ids are added only for elements the
        // layout actually has.
        GMViewBinder.Builder viewBinder = new GMViewBinder.Builder(nativeLayoutId);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View adLayout = inflater.inflate(nativeLayoutId, null);

        nativeAdLayout.addView(adLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView titleTv = adLayout.findViewById(R.id.native_ad_title);
        TextView descTv = adLayout.findViewById(R.id.native_ad_desc);
        TextView adTv = adLayout.findViewById(R.id.native_ad_install_btn);
        TextView sourceTv = adLayout.findViewById(R.id.native_ad_from);
        ViewGroup contentArea = adLayout.findViewById(R.id.native_ad_content_image_area);
        FrameLayout imageEr = adLayout.findViewById(R.id.native_ad_image_box);
        ImageView closeIv = adLayout.findViewById(R.id.native_ad_close);
        View cover = adLayout.findViewById(R.id.cover);
        ImageView logoIv = adLayout.findViewById(R.id.native_ad_logo);
        ViewGroup img_ll = adLayout.findViewById(R.id.image_box);

        // 清除占位文案
        if (titleTv != null) titleTv.setText("");
        // Clears any placeholder text, content views and logo image left in the freshly inflated
        // layout.
        if (descTv != null) descTv.setText("");
        if (adTv != null) adTv.setText("");
        if (sourceTv != null) sourceTv.setText("");
        if (contentArea != null) contentArea.removeAllViews();
        if (logoIv != null) logoIv.setImageDrawable(null);

        // 素材视图列表与可点击视图列表
        List<View> creativeViewList = new ArrayList<>();
        List<View> clickViewList = new ArrayList<>();

        // Every element starts out visible; the description, action button and source are hidden
        // again below when the ad has nothing for them.
        if(titleTv != null) titleTv.setVisibility(View.VISIBLE);
        if(descTv != null) descTv.setVisibility(View.VISIBLE);
        if(adTv != null) adTv.setVisibility(View.VISIBLE);
        if (logoIv != null) logoIv.setVisibility(View.VISIBLE);
        if(imageEr != null) imageEr.setVisibility(View.VISIBLE);

        if(img_ll != null) img_ll.setVisibility(View.VISIBLE);
        if(closeIv != null) closeIv.setVisibility(View.VISIBLE);
        if(closeIv != null) closeIv.setVisibility(View.VISIBLE);
        if(cover != null) cover.setVisibility(View.VISIBLE);

        if (imageEr != null) {
            // The icon is loaded with the application context. override(Integer.MIN_VALUE,
            // Integer.MIN_VALUE) asks Glide for the original size. Without a URL the image box is
            // emptied and left out of the creative list, but its id is still bound.
            String iconUrl = gmNativeAd.getIconUrl();
            if (!Strings.isNullOrEmpty(iconUrl)) {
                ImageView imageView = adLayout.findViewById(R.id.native_ad_image);
                ((RequestBuilder) Glide.with(activity.getApplicationContext()).load(iconUrl).override(Integer.MIN_VALUE, Integer.MIN_VALUE)).into(imageView);
                creativeViewList.add(imageEr);
            } else {
                imageEr.removeAllViews();
            }
            viewBinder.iconImageId(R.id.native_ad_image);
        }

        // The logo is always counted as a creative view; the ad's own logo view replaces the
        // contents of native_ad_logo_box when it is provided.
        if (logoIv != null) {
            creativeViewList.add(logoIv);
            View adLogoView = gmNativeAd.getAdLogoView();
            if (adLogoView != null) {
                ViewGroup adLogoLayout = adLayout.findViewById(R.id.native_ad_logo_box);
                adLogoLayout.removeAllViews();
                adLogoLayout.addView(adLogoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            viewBinder.logoLayoutId(R.id.native_ad_logo_box);
        }
        // 图片模式 5 和 15 为视频
        if (gmNativeAd.getAdImageMode() == 5 || gmNativeAd.getAdImageMode() == 15) {
            // The TTMediaView gets the ad_container id so that the binder's media view id below
            // resolves to it. That id is bound even when the layout has no content area.
            if (contentArea != null) {
                TTMediaView mediaView = new TTMediaView(activity);
                mediaView.setId(R.id.ad_container);
                contentArea.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                creativeViewList.add(contentArea);
            }
            viewBinder.mediaViewIdId(R.id.ad_container);
        } else {
            // Non-video ads get a plain ImageView filled by Glide, and the content area itself is
            // bound as the main image.
            if (contentArea != null) {
                viewBinder.mainImageId(R.id.native_ad_content_image_area);
                ImageView imageView = new ImageView(activity);
                contentArea.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                creativeViewList.add(contentArea);
                ((RequestBuilder) Glide.with(activity.getApplicationContext()).load(gmNativeAd.getImageUrl()).override(Integer.MIN_VALUE, Integer.MIN_VALUE)).into(imageView);
            }
        }

        if (titleTv != null) {
            titleTv.setText(Strings.nullToEmpty(gmNativeAd.getTitle()));
            creativeViewList.add(titleTv);
            viewBinder.titleId(R.id.native_ad_title);
        }
        if (descTv != null) {
            // An empty description is hidden and not counted as a creative view, but its id is
            // still given to the binder.
            if (Strings.isNullOrEmpty(gmNativeAd.getDescription())) {
                descTv.setVisibility(View.GONE);
            } else {
                creativeViewList.add(descTv);
                descTv.setText(gmNativeAd.getDescription());
                descTv.setVisibility(View.VISIBLE);
            }
            viewBinder.descriptionTextId(R.id.native_ad_desc);
        }

        // The ad's own action text wins. Otherwise the button label follows the interaction type,
        // and any type not listed hides the button.
        if (!TextUtils.isEmpty(gmNativeAd.getActionText())) {
            if (adTv != null) adTv.setVisibility(View.VISIBLE);
            if (adTv != null) adTv.setText(gmNativeAd.getActionText());
        } else {
            if (adTv != null) {
                // 按交互类型设置按钮文案
                switch (gmNativeAd.getInteractionType()) {
                    case 4:
                        adTv.setVisibility(View.VISIBLE);
                        adTv.setText("立即下载");
                        break;
                    case 5:
                        adTv.setVisibility(View.VISIBLE);
                        adTv.setText("立即拨打");
                        break;
                    case 2:
                    case 3:
                        adTv.setVisibility(View.VISIBLE);
                        adTv.setText("查看详情");
                        break;
                    default:
                        adTv.setVisibility(View.GONE);
                }
            }
        }
        // The button goes into the click list rather than the creative list, even when it was
        // hidden above.
        if (adTv != null) {
            clickViewList.add(adTv);
            viewBinder.callToActionId(R.id.native_ad_install_btn);
        }
        // The source line is hidden when empty, but it still counts as a creative view and its id
        // is still bound.
        if (!TextUtils.isEmpty(gmNativeAd.getSource())) {
            if (sourceTv != null) {
                sourceTv.setText(gmNativeAd.getSource());;
                sourceTv.setVisibility(View.VISIBLE);
            }
        } else {
            if (sourceTv != null) sourceTv.setVisibility(View.GONE);
        }
        if (sourceTv != null) {
            creativeViewList.add(sourceTv);
            viewBinder.sourceId(R.id.native_ad_from);
        }

        // Registration uses the same wrapper that is cached, so the view a caller later gets from
        // pollAd is the registered one.
        gmNativeAd.registerView(activity, nativeAdLayout, creativeViewList, clickViewList, viewBinder.build());
        cacheAd(gmNativeAd, unifiedAd, nativeAdLayout);

        bindTime = 0L;
    }

    /**
     * Evicts first, so ads past their 50-minute lifetime never count as ready.
     */
    public boolean pollReady() {  // 是否有可用广告
        evictExpired();
        return !cachedAds.isEmpty();
    }

    public void setExtras(Map<String, String> extras) {  // 设置额外参数
        this.extras = extras;
    }

    public Map<String, String> getExtras(){  // 获取额外参数
        // When no extras were set, a new empty map is returned each time, so writes to it are not
        // kept; otherwise the stored map itself is returned.
        return extras == null ? new HashMap<>() : extras;
    }

    /**
     * Checks only the head of the list. Because ads are appended in cachedAt order, the recursion
     * stops at the first ad that is still fresh, and it recurses once for each expired ad.
     */
    public final void evictExpired() {  // 移除过期广告
        if (cachedAds.isEmpty()){
            return;
        }
        CachedAd cachedAd = cachedAds.get(0);
        // 50 * 60 * 1000 is 3,000,000 ms, or 50 minutes; an ad cached at 1,000,000 is evicted once
        // elapsedRealtime reaches 4,000,000.
        if (SystemClock.elapsedRealtime() >= cachedAd.cachedAt + 50 * 60 * 1000L){
            cachedAds.remove(0);
            releaseAd(cachedAd);
            // Also forgets currentAd when the evicted ad is that same object, so pollAd cannot
            // return an ad that has been destroyed.
            if (cachedAd == currentAd){
                currentAd = null;
            }
            evictExpired();
        }
    }

    public void setMuted(boolean muted){  // 设置是否静音
        this.muted = muted;
    }

    public void setAutoHeight(boolean autoHeight){  // 设置自动高度
        this.autoHeight = autoHeight;
    }

    public String getSlotId(){  // 获取广告位id
        return slotId;
    }

    public void setSize(int width, int height){  // 设置大小
        adWidth = width;
        adHeight = height;
    }

    /**
     * Releases and removes every cached ad; currentAd is not in the list once polled, so it is
     * neither released nor cleared here.
     */
    public void clearCache(){  // 清除缓存
        while (!cachedAds.isEmpty()){
            CachedAd cachedAd = cachedAds.get(0);
            releaseAd(cachedAd);
            cachedAds.remove(0);
        }
    }

    /**
     * Detaches the view from its parent, destroys both SDK objects and nulls the fields, so a
     * second call on the same entry does nothing.
     */
    public static void releaseAd(CachedAd cachedAd){  // 释放广告
        if (cachedAd == null){
            return;
        }
        if (cachedAd.view != null){
            ViewGroup parent = (ViewGroup) cachedAd.view.getParent();
            if (parent != null){
                parent.removeView(cachedAd.view);
            }
            cachedAd.view = null;
        }
        if (cachedAd.nativeAd != null){
            cachedAd.nativeAd.destroy();
            cachedAd.nativeAd = null;
        }
        if (cachedAd.unifiedAd != null){
            cachedAd.unifiedAd.destroy();
            cachedAd.unifiedAd = null;
        }
    }

    /**
     * Hands the oldest fresh ad to the caller, which now owns it and is responsible for releasing
     * it.
     */
    public CachedAd pollAd(){  // 获取广告
        evictExpired();
        if (cachedAds.isEmpty()){
            // With nothing cached, it falls back to currentAd, which may be null. That ad's view
            // is detached from its old parent so the caller can add it again.
            if (currentAd != null && currentAd.view != null && currentAd.view.getParent() != null){
                ((ViewGroup)currentAd.view.getParent()).removeView(currentAd.view);
            }
            return currentAd;
        }else{
            CachedAd cachedAd = cachedAds.get(0);
            cachedAds.remove(0);
            // Without keepCurrent, currentAd is not updated, so an ad remembered earlier is still
            // the one returned when the cache is empty.
            if (keepCurrent){
                currentAd = cachedAd;
            }
            return cachedAd;
        }
    }

    public void setKeepCurrent(boolean keepCurrent){  // 设置持有当前广告
        this.keepCurrent = keepCurrent;
    }

    public void setListener(LoaderListener listener){  // 设置监听器
        this.listener = new WeakReference<>(listener);
    }

    public void setIntervalSeconds(long intervalSeconds){  // 设置时间间隔
        this.intervalSeconds = intervalSeconds;
    }

    /**
     * Loads with the portrait-style size, where height is derived from width.
     */
    public void load(Activity activity){  // 加载广告
        loadAd(activity, false);
    }

    /**
     * Loading is skipped when the SDK config is not ready, when a fresh ad is already cached, when
     * the interval has not passed, or when a request is already in flight. Only then is the size
     * computed and a one-ad request sent; the result arrives in the callback below.
     */
    public void loadAd(Activity activity, boolean b) {  // 加载广告
        if (!GMMediationAdSdk.configLoadSuccess()){  // 判断配置信息是否加载成功
            return;
        }
        evictExpired();  // 移除过期广告
        if (!cachedAds.isEmpty()){  // 如果缓存广告不为空，返回
            return;
        }
        // With intervalSeconds = 30 and lastLoadTime = 100,000, every call is refused until
        // elapsedRealtime reaches 130,000.
        if (lastLoadTime + intervalSeconds * 1000L > SystemClock.elapsedRealtime()){  // 如果在时间内，返回
            return;
        }

        // A request already in flight blocks a second one; loading is cleared only in the load
        // callbacks.
        if (loading == true)
            return;

        // Stamped before the request, so a failed load still counts toward the interval.
        lastLoadTime = SystemClock.elapsedRealtime();
        loading = true;
        bindTime = SystemClock.elapsedRealtime();
        final int width;  // 宽度
        final int height;  // 高度
        // Used only when both sizes are unset; if only one of them is set, both are used as given.
        // With width 1080 px, b false gives height (int)(1080 / 1.78) = 606. With b true and
        // screen height 1920, width becomes (int)(1920 * 1.78) = 3417.
        if (adWidth <= 0 && adHeight <= 0){
            int w = ScreenUtils.getScreenWidth(activity);
            int h;
            if (b){
                h = ScreenUtils.getScreenHeight(activity);
                w = (int) (h * 1.78);  // 计算宽度
            }else{
                h = (int) (w / 1.78);  // 计算高度
            }
            width = w;
            height = h;
        }else{
            width = adWidth;
            height = adHeight;
        }

        // A new loader object is made for each request; on success it travels with the ad into the
        // cache and is destroyed by releaseAd.
        GMUnifiedNativeAd unifiedAd = new GMUnifiedNativeAd(activity, slotId);  // 创建广告加载对象
        // Sizes are sent in dp, with height 0 when autoHeight is set, and only one ad is
        // requested.
        GMAdSlotNative gmAdSlotNative = new GMAdSlotNative.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setAdmobNativeAdOptions(GMAdOptionUtil.getAdmobNativeAdOptions())  // admob原生广告选项
                .setVolume(muted ? 0 : 1.0f)
                .setMuted(muted)
                .setBidNotify(true)
                .setExtraObject("ref", new ReferenceCallback<GMUnifiedNativeAd>(unifiedAd){

                    // Always yields 0; the callback only carries a weak reference to unifiedAd
                    // into the slot.
                    @Override
                    public int computeValue(GMUnifiedNativeAd unifiedAd) {
                        return 0;
                    }

                })
                .setImageAdSize(ScreenUtils.pxToDp(activity, width), autoHeight ? 0 : ScreenUtils.pxToDp(activity, height))  // 宽度和高度
                .setAdCount(1)
                .build();
        // Reported once for each request that passes every guard.
        Reporter.report("NativeFeedAdLoader", "", 0L, 0L, "tryLoad", "toponAdNative", null);
        unifiedAd.loadAd(gmAdSlotNative, new GMNativeAdLoadCallback() {  // 加载回调

            @Override
            public void onAdLoaded(@NonNull List<GMNativeAd> nativeAd) {  // 加载原生广告

                // Cleared before any early return, so an empty result or a finished activity does
                // not block later loads.
                loading = false;
                Reporter.report("NativeFeedAdLoader","", 0L, 0L,"onNativeAdLoaded", "toponAdNative", null);
                if (nativeAd == null || nativeAd.isEmpty()){
                    return;
                }
                // The activity captured at request time may have finished by the time the result
                // arrives, in which case the ad is dropped.
                if (activity == null){
                    return;
                }
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }

                // Only the first ad is used, matching setAdCount(1).
                GMNativeAd loadedAd = nativeAd.get(0);
                if (loadedAd != null) {
                    // The listener is attached before either render path, so impressions and
                    // clicks are reported for express and self-rendered ads alike.
                    ExpressAdListener gmExpressAdListener = new ExpressAdListener(activity, unifiedAd, loadedAd);  // 创建express广告监听器
                    loadedAd.setNativeAdListener(gmExpressAdListener);
                    // 模板渲染
                    if (loadedAd.isExpressAd()) {
                        // 请求渲染，渲染完毕后，回调onRenderSuccess方法
                        loadedAd.render();
                    } else {
                        // 自渲染
                        renderNativeAd(activity, unifiedAd, loadedAd);
                    }
                }
            }

            @Override
            public void onAdLoadedFail(@NonNull AdError adError) {  // 加载原生广告失败
                // A failure only clears loading; lastLoadTime is kept, so the next attempt still
                // has to wait out the interval.
                loading = false;
                Reporter.report("NativeFeedAdLoader","", 0L, 0L,"onNativeAdLoadFail", "toponAdNative", ImmutableMap.of("error", adError.toString()));
            }
        });
    }
}
