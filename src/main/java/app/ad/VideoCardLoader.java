/*
 * Loads single video cards from the content SDK one request at a time, queues them for callers to
 * take with pollElement, and reports each card, click, page and ad callback through Reporter.
 * loadCard passes this object as the load callback and as the card listener, and passes adListener
 * for ad events. onSuccess queues the element and runs successCallback, while onError only clears
 * the loading flag. Play, pause and continue events also post Record, Tag and Title objects on the
 * default EventBus. release destroys the queued elements and drops the success callback.
 */
package app.ad;

import android.os.SystemClock;

import com.bytedance.sdk.dp.DPPageState;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetVideoSingleCardParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPElement;
import com.bytedance.sdk.dp.IDPVideoSingleCardListener;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.google.gson.Gson;
import com.obbevel.mygold.utils.Reporter;

import app.event.Record;
import app.event.Tag;
import app.event.Title;
import app.util2.AdManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;

public class VideoCardLoader extends IDPVideoSingleCardListener implements IDPWidgetFactory.Callback {
    /**
     * Cards in arrival order: onSuccess appends at the tail and pollElement pops the head.
     */
    public LinkedList<IDPElement> elements = new LinkedList<>();
    public AdListener adListener = new AdListener();
    /**
     * Set by loadCard and cleared by onSuccess or onError; together with lastLoadTime it blocks
     * new requests for 3 seconds, after which a flag left set is ignored.
     */
    public boolean loading;
    public Runnable successCallback;
    public Runnable clickCallback;
    /**
     * Value of elapsedRealtime when a request last went out; it is updated only when a request
     * passes the queue check.
     */
    public long lastLoadTime;

    /**
     * Sends at most one request and returns early when ads are disabled, when a request from under
     * 3 seconds ago is still marked loading, or when a card is already queued. For example, if a
     * load started at 10000 ms, a call at 12000 returns, but one at 13500 can send again.
     */
    public void loadCard() {
       if (!AdManager.getInstance().isEnabled()) {
           return;
       }

        // a load started less than 3 seconds ago is still considered in progress
        if (loading && lastLoadTime + 3000 > SystemClock.elapsedRealtime()) {
            return;
        }

        // The flag is set before the queue check, so a call that finds a queued card still leaves
        // loading true, with the older lastLoadTime deciding when the guard lapses.
        loading = true;

        if (!elements.isEmpty()) {
            return;
        }

        lastLoadTime = SystemClock.elapsedRealtime();

        IDPWidgetFactory factory = DPSdk.factory();
        // With no factory, nothing clears loading, but lastLoadTime was just set, so calls within
        // the next 3 seconds return at the guard.
        if (factory == null) {
            return;
        }

        // Cover is 234 wide by 323 high, the play button is shown, and the title and bottom info
        // are hidden; this object gets card events and adListener gets ad events.
        DPWidgetVideoSingleCardParams videoSingleCardParams = DPWidgetVideoSingleCardParams.obtain()
                .hidePlay(false)
                .hideTitle(true)
                .hideBottomInfo(true)
                .coverHeight(323)
                .coverWidth(234)
                .listener(this)
                .adListener(adListener);

        factory.loadVideoSingleCard4News(videoSingleCardParams, this);
    }

    /**
     * Returns null when nothing is queued. A popped element leaves the list, so release no longer
     * destroys it.
     */
    public IDPElement pollElement() {
        if (elements.isEmpty()) {
            return null;
        }

        return elements.pop();
    }

    public void setClickCallback(Runnable callback) {
        clickCallback = callback;
    }

    public void setSuccessCallback(Runnable callback) {
        successCallback = callback;
    }

    // video single card
    @Override
    public void onDPClick(Map<String, Object> map) {
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPClick", ImmutableMap.of("data", new Gson().toJson(map)));
        // Click is reported first, then the optional callback runs.
        if (clickCallback != null) {
            clickCallback.run();
        }
    }

    @Override
    public void onDPClickAuthorName(Map<String, Object> map) {
        Logger.d("onDPClickAuthorName map = " + map.toString());
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPClickAuthorName", ImmutableMap.of("data", new Gson().toJson(map)));
    }

    @Override
    public void onDPClickAvatar(Map<String, Object> map) {
        Logger.d("onDPClickAvatar map = " + map.toString());
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPClickAvatar", ImmutableMap.of("data", new Gson().toJson(map)));
    }

    @Override
    public void onDPClickComment(Map<String, Object> map) {
        Logger.d("onDPClickComment map = " + map.toString());
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPClickComment", ImmutableMap.of("data", new Gson().toJson(map)));
    }

    @Override
    public void onDPClickLike(boolean isLike, Map<String, Object> map) {
        Logger.d("onDPClickLike isLike = " + isLike + ", map = " + map.toString());
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPClickLike", ImmutableMap.of("isLike", "" + isLike, "data", new Gson().toJson(map)));
    }

    @Override
    public void onDPClientShow(Map<String, Object> map) {
        Logger.d("onDPClientShow map = " + map.toString());
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPClientShow", ImmutableMap.of("data", new Gson().toJson(map)));
    }

    @Override
    public void onDPPageStateChanged(DPPageState dpPageState) {
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPPageStateChanged", ImmutableMap.of("state", "" + dpPageState));
        // Queued reports are flushed when the card page stops.
        if (dpPageState == DPPageState.ON_STOP) {
            Reporter.flush();
        }
    }

    @Override
    public void onDPRequestFail(int i, String s, Map<String, Object> map) {
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPRequestFail",
                ImmutableMap.of("code", "" + i, "error", "" + s, "data", new Gson().toJson(map)));
    }

    @Override
    public void onDPRequestStart(Map<String, Object> map) {
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPRequestStart", ImmutableMap.of("data", new Gson().toJson(map)));
    }

    @Override
    public void onDPRequestSuccess(List<Map<String, Object>> list) {
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPRequestSuccess", ImmutableMap.of("data", new Gson().toJson(list)));
    }

    @Override
    public void onDPVideoCompletion(Map<String, Object> map) {
        Logger.d("onDPVideoCompletion map = " + map.toString());
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPVideoCompletion", ImmutableMap.of("data", new Gson().toJson(map)));
    }

    @Override
    public void onDPVideoContinue(Map<String, Object> map) {
        Logger.d("onDPVideoContinue map = " + map.toString());
        EventBus.getDefault().post(new Title(new Gson().toJson(map)));
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPVideoContinue", ImmutableMap.of("data", new Gson().toJson(map)));
    }

    @Override
    public void onDPVideoOver(Map<String, Object> map) {
        Logger.d("onDPVideoOver map = " + map.toString());
        try {
            // A missing group_id, duration or percent, or a non-integer duration or percent,
            // throws here and is swallowed, so no stopplay report is sent.
            Object obj = map.get("group_id");
            obj.toString();

            obj = map.get("duration");
            int duration = Integer.valueOf(obj.toString());
            obj = map.get("percent");
            int percent = Integer.valueOf(obj.toString());
            // Position is percent of duration with integer division; for example duration 60 and
            // percent 45 give 2700 / 100 = 27.
            long pos = percent * duration / 100;
            Reporter.report("TTVideoCardLoader", "", 0L, 0L, "stopplay", "video", ImmutableMap.of("pos", Long.toString(pos),"duration", Long.toString(duration),  "data", new Gson().toJson(map)));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDPVideoPause(Map<String, Object> map) {
        Object obj = map.get("group_id");
        // Tag carries the video's group_id, or an empty string when it is absent.
        EventBus.getDefault().post(new Tag(obj == null ? "" : obj.toString()));

        Logger.d("onDPVideoPause map = " + map.toString());
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPVideoPause", ImmutableMap.of("data", new Gson().toJson(map)));
    }

    @Override
    public void onDPVideoPlay(Map<String, Object> map) {
        int duration = 0;

        // A missing or non-numeric video_duration leaves duration at 0.
        Object obj = map.get("video_duration");
        if (obj != null) {
            try {
                duration = Integer.parseInt(obj.toString());
            } catch (Exception ignored) {
            }
        }

        obj = map.get("group_id");
        // Duration is multiplied by 1000 before posting, so 15 becomes 15000; the ad version below
        // passes its value unchanged.
        EventBus.getDefault().post(new Record("", "video", new Gson().toJson(map), obj == null ? "" : obj.toString(), duration * 1000));

        Logger.d("onDPVideoPlay map = " + map.toString());
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onDPVideoPlay", ImmutableMap.of("data", new Gson().toJson(map)));
    }

    @Override
    public void onError(int code, String msg) {
        // Clearing the flag lets the next loadCard request at once instead of waiting out the
        // 3-second window.
        loading = false;

        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onError", ImmutableMap.of("code", "" + code, "error", "" + msg));
    }

    @Override
    public void onSuccess(IDPElement element) {
        Reporter.report("TTVideoCardLoader", "", 0L, 0L, "load", "onSuccess", ImmutableMap.of("title", "" + element.getTitle(), "userName", "" + element.getUserName()));

        // Flag is cleared before the callback runs, so a loadCard called from successCallback is
        // not blocked by the guard.
        loading = false;
        elements.add(element);
        if (successCallback != null) {
            successCallback.run();
        }
    }

    /**
     * Only queued elements are destroyed; clickCallback and the loading flag are left as they are.
     */
    public void release() {
        successCallback = null;
        for (IDPElement element : elements) {
            element.destroy();
        }
        elements.clear();
    }

    /**
     * Ad events report under the "ad" category, except play start, which reports as a "view"
     * event.
     */
    public class AdListener extends IDPAdListener {
        @Override
        public void onDPAdClicked(Map<String, Object> map) {
            Reporter.report("TTVideoCardLoader", "", 0L, 0L, "ad", "onDPAdClicked", ImmutableMap.of("data", new Gson().toJson(map)));
        }

        @Override
        public void onDPAdFillFail(Map<String, Object> map) {
            Reporter.report("TTVideoCardLoader", "", 0L, 0L, "ad", "onDPAdFillFail", ImmutableMap.of("data", new Gson().toJson(map)));
        }

        @Override
        public void onDPAdPlayComplete(Map<String, Object> map) {
            Reporter.report("TTVideoCardLoader", "", 0L, 0L, "ad", "onDPAdPlayComplete", ImmutableMap.of("data", new Gson().toJson(map)));
            // Reports are flushed once an ad finishes playing.
            Reporter.flush();
        }

        @Override
        public void onDPAdPlayContinue(Map<String, Object> map) {
            EventBus.getDefault().post(new Title(new Gson().toJson(map)));
            Reporter.report("TTVideoCardLoader", "", 0L, 0L, "ad", "onDPAdPlayContinue", ImmutableMap.of("data", new Gson().toJson(map)));
        }

        @Override
        public void onDPAdPlayPause(Map<String, Object> map) {
            map.get("request_id");
            // Unlike video pause, the Tag here carries the whole map as JSON rather than one id.
            EventBus.getDefault().post(new Tag(new Gson().toJson(map)));
            Reporter.report("TTVideoCardLoader", "", 0L, 0L, "ad", "onDPAdPlayPause", ImmutableMap.of("data", new Gson().toJson(map)));
        }

        @Override
        public void onDPAdPlayStart(Map<String, Object> map) {
            int duration = 0;

            Object obj = map.get("total_duration");
            if (obj != null) {
                try {
                    duration = Integer.parseInt(obj.toString());
                } catch (Exception ignored) {
                }
            }

            obj = map.get("request_id");
            // The posted Record uses type drawAd, keyed by request_id, with total_duration parsed
            // and left unscaled, or 0 if it is missing or non-numeric.
            EventBus.getDefault().post(new Record("", "drawAd", new Gson().toJson(map), obj == null ? "" : obj.toString(), duration));
            // Duration in the report is the raw map value joined as a string, so a missing key
            // appears as "null".
            Reporter.report("TTVideoCardLoader", "", 0L, 0L, "view", "ttad", ImmutableMap.of("pos", "0", "duration", "" + map.get("total_duration"), "data", new Gson().toJson(map)));
        }

        @Override
        public void onDPAdRequest(Map<String, Object> map) {
            Reporter.report("TTVideoCardLoader", "", 0L, 0L, "ad", "onDPAdRequest", ImmutableMap.of("data", new Gson().toJson(map)));
        }

        @Override
        public void onDPAdRequestFail(int i, String s, Map<String, Object> map) {
            // Only the numeric code i is serialized into the report data.
            Reporter.report("TTVideoCardLoader", "", 0L, 0L, "ad", "onDPAdRequestFail", ImmutableMap.of("data", new Gson().toJson(i)));
        }

        @Override
        public void onDPAdRequestSuccess(Map<String, Object> map) {
            Reporter.report("TTVideoCardLoader", "", 0L, 0L, "ad", "onDPAdRequestSuccess", ImmutableMap.of("data", new Gson().toJson(map)));
        }

        @Override
        public void onDPAdShow(Map<String, Object> map) {
            Reporter.report("TTVideoCardLoader", "", 0L, 0L, "ad", "onDPAdShow", ImmutableMap.of("data", new Gson().toJson(map)));
        }
    }
}
