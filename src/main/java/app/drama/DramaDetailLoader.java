/*
 * Fills in a caller's list of drama items in place with details fetched from two content SDKs,
 * chosen by each item's src ("tt" or "ks") and its numeric id, then hands back the same list with
 * unusable items removed. loadDramas splits the ids by source and starts one asynchronous request
 * per non-empty source. It copies the returned fields onto the matching DramaItem, found through
 * an id map the callbacks share. Every branch of each source (success, error, or unable to start)
 * calls CompletionCounter.countDown once, and the call that brings it to zero filters the list and
 * fires the callback. getTubePage builds and caches the tube page the ks path reuses, while
 * requestKsDramas builds a fresh page for a one-off raw lookup.
 */
package app.drama;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsTubePage;
import com.kwad.sdk.api.tube.KSTubeChannelData;
import com.kwad.sdk.api.tube.KSTubeParam;
import com.kwad.sdk.api.tube.request.KSTubeLoadListener;
import com.kwad.sdk.api.tube.request.KSTubeResult;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.Reporter;

import app.AppConfig;
import app.ResultCallback;
import app.util2.AdManager;
import app.util2.Logger;
import app.util2.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.primitives.Longs;

public class DramaDetailLoader {
    /**
     * Tube page cached by getTubePage on its first call that resolves a scene id, and reused by
     * every later ks request from this loader; it stays null while getKsDramaId returns 0.
     */
    public KsTubePage tubePage;

    /**
     * Changes the DramaItem objects inside dramas and calls back with that same list after
     * filtering, not a copy. A null or empty list is answered with null at once; otherwise the
     * answer is a list, possibly empty, once every started request has finished.
     */
    public void loadDramas(List<DramaItem> dramas, ResultCallback<List<DramaItem>> callback) {
        if(dramas == null || dramas.size() == 0) {
            if(callback!=null) callback.onResult(null);
            return;
        }
        // Maps the parsed numeric id to its item so SDK results, which carry ids, can be matched
        // back to it. Ids from both sources share this one map, and a repeated id keeps the last
        // item put.
        Map<Long, DramaItem> map = new HashMap<>();
        List<Long> dps = new LinkedList<>();
        List<Long> ks = new LinkedList<>();
        for(int i=0;i<dramas.size();i++) {
            DramaItem item = dramas.get(i);
            // Only items whose src is exactly "tt" or "ks" are requested. Items of any other src
            // are left untouched and survive the final filter only if they already have src, id
            // and a cover URL.
            if (TextUtils.equals("tt", item.src) || TextUtils.equals("ks", item.src)) {
                // Longs.tryParse yields null instead of throwing for a non-numeric or out-of-range
                // id, so such items are skipped rather than aborting the loop.
                Long id = Longs.tryParse(item.id);
                if (id != null) {
                    if (TextUtils.equals("tt", item.src)) {
                        dps.add(id);
                    } else {
                        ks.add(id);
                    }
                    map.put(id, item);
                }
            }
        }

        // Number of sources to wait for: 0, 1 or 2, one per non-empty id list. CompletionCounter
        // fires after that many countDown calls.
        int count = 0;
        if (dps.size() > 0) count++;
        if (ks.size() > 0) count++;

        CompletionCounter counter = new CompletionCounter(count, dramas, callback);
        // With nothing to request, one countDown on a zero counter goes straight to filtering and
        // the callback, so the caller still gets an answer.
        if (count == 0) {
            counter.countDown();
            return ;
        }

        if (dps.size() > 0) {
            // When the DP SDK is not ready, the tt branch still counts down once, so the ks branch
            // alone can finish the batch.
            if (AdManager.getInstance().isDpInitialized()) {
                DPSdk.factory().requestDrama(dps, new IDPWidgetFactory.DramaCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        report("onError", "requestDrama", ImmutableMap.of("code", code + "", "error", msg + ""));
                        counter.countDown();
                    }

                    @Override
                    public void onSuccess(List<? extends DPDrama> dpDramas, Map<String, Object> map2) {
                        for (DPDrama d : dpDramas) {
                            // d.id is boxed for the map lookup, so a returned drama is used only
                            // if its id equals one parsed from the input.
                            if (map != null && map.containsKey(d.id)) {
                                DramaItem item = map.get(d.id);
                                item.title = d.title;
                                item.introduce = d.desc;
                                item.coverImgUrl = d.coverImage;
                                item.status = d.status;
                                item.totalOfEpisodes = d.total;
                                item.type = d.type;
                                item.scriptName = d.scriptName;
                                item.scriptAuthor = d.scriptAuthor;

                                if (dps != null && dps.size() > 0) {
                                    // Long.valueOf makes this a removal by value. Whatever remains
                                    // in dps after the loop is the set of ids the SDK did not
                                    // return.
                                    dps.remove(Long.valueOf(d.id));
                                }

                            }
                        }

                        // Each tt id still in dps was not returned, so its item is reported as
                        // missDrama. Those items are not filled in, so CompletionCounter drops
                        // them unless they already held a cover URL.
                        if (dps != null && dps.size() > 0) {
                            for (long id : dps) {
                                DramaItem item = map.get(id);
                                if (item != null) {
                                    report("tt", "missDrama", item.toMap());
                                }
                            }
                        }

                        counter.countDown();
                    }
                });
            } else {
                Logger.info("xxq", "getDramasById: tt 还没有初始化成功");
                counter.countDown();
            }
        }
        if (ks.size() > 0) {
            // getTubePage returns null when no scene id resolves, and the ks branch then counts
            // down without making a request.
            KsTubePage ksTubePage = getTubePage();
            if (ksTubePage != null) {
                ksTubePage.requestTube(ks, new KSTubeLoadListener() {
                    @Override
                    public void onError(int code, String message) {
                        report("onError", "requestTube", ImmutableMap.of("code", code + "", "error", message + ""));
                        counter.countDown();
                    }

                    @Override
                    public void onSuccess(KSTubeResult tubeResult) {
                        // A null or empty result skips both the field copying and the missDrama
                        // report, so no ks id is reported missing, yet the counter still counts
                        // down below.
                        if (tubeResult != null && tubeResult.tubeList != null && !tubeResult.tubeList.isEmpty()) {
                            for (KSTubeChannelData tube : tubeResult.tubeList) {
                                if (map != null && map.containsKey(tube.getTubeId())) {
                                    DramaItem item = map.get(tube.getTubeId());
                                    item.title = tube.getTubeName();
                                    item.introduce = "";
                                    item.coverImgUrl = tube.getCoverUrl();
                                    // Maps the ks finished flag onto the status field that the tt
                                    // path fills from DPDrama.status: a finished tube gives 0 and
                                    // an ongoing one gives 1. introduce and scriptName are set to
                                    // empty strings here.
                                    item.status = tube.isFinished()?0:1;
                                    item.totalOfEpisodes = tube.getTotalEpisodeCount();
                                    item.type = tube.getSecondChannelName();
                                    item.scriptName = "";
                                    item.scriptAuthor = tube.getAuthorName();
                                    item.scriptAuthorId = tube.getAuthorId();
                                    if (ks != null && ks.size() > 0) {
                                        ks.remove(Long.valueOf(tube.getTubeId()));
                                    }
                                }
                            }

                            if (ks != null && ks.size() > 0) {
                                for (long id : ks) {
                                    DramaItem item = map.get(id);
                                    if (item != null) {
                                        report("ks", "missDrama", item.toMap());
                                    }
                                }
                            }
                        }
                        counter.countDown();
                    }
                });
            } else {
                counter.countDown();
            }
        }
    }

    /**
     * Builds the tube page once, with a scene from getKsDramaId, and caches it in tubePage. The
     * options set the free and unlock episode counts to 1, turn off the unlock tip dialog, and
     * hide the title bars and the tube panel entry.
     */
    public KsTubePage getTubePage() {
        if (tubePage == null) {
            long tubeId = getKsDramaId(Application.get().getApplicationContext());
            // A zero scene id returns null without caching anything, so a later call tries again.
            if (tubeId == 0) {
                return null;
            }
            KsScene tubeScene = new KsScene.Builder(tubeId).build();
            tubePage =
                KsAdSDK.getLoadManager()
                    .loadTubePage(
                        tubeScene,
                        KSTubeParam.obtain()
                            .setFreeEpisodeCount(1)
                            .setDisableUnLockTipDialog(true)
                            .setShowTitleBar(false)
                            .setUnlockEpisodeCount(1)
                            .setHideDetailTitleBar(true)
                            .setDisableShowTubePanelEntry(true));
        }
        return tubePage;
    }

    /**
     * Unlike getTubePage, builds a new uncached page on every call with extra detail-page settings
     * (mode 1, bottom description and title hidden). It requests the given ids and returns that
     * page so the caller can keep using it.
     */
    public KsTubePage requestKsDramas(List<Long> ids, ResultCallback<KSTubeResult> callback) {
        long tubeId = getKsDramaId(Application.get().getApplicationContext());
        // With no scene id it returns null and never invokes the callback, so callers must handle
        // a null return as the only outcome.
        if (tubeId == 0) {
            return null;
        }
        KsScene tubeScene = new KsScene.Builder(tubeId).build();
        KsTubePage ksTubePage =
                KsAdSDK.getLoadManager()
                        .loadTubePage(
                                tubeScene,
                                KSTubeParam.obtain()
                                        .setFreeEpisodeCount(1)
                                        .setDisableUnLockTipDialog(true)
                                        .setShowTitleBar(false)
                                        .setUnlockEpisodeCount(1)
                                        .setHideDetailTitleBar(true)
                                        .setDetailPageMode(1)
                                        .setHideDetailBottomDesc(true)
                                        .setHideDetailBottomTitle(true)
                                        .setDisableShowTubePanelEntry(true));

        // The callback receives null on error, and on success the raw KSTubeResult, which may
        // itself be null or empty. No DramaItem mapping happens here.
        if (ksTubePage != null ) {
            ksTubePage.requestTube(ids, new KSTubeLoadListener() {
                @Override
                public void onError(int code, String message) {
                    report("onError", "requestTube", ImmutableMap.of("code", code + "", "error", message + ""));
                    if (callback != null) {
                        callback.onResult(null); // 调用这个回调
                    }
                }

                @Override
                public void onSuccess(KSTubeResult tubeResult) {
                    if (callback != null) {
                        callback.onResult(tubeResult); // 调用这个回调
                    }
                }
            });
        }
        return ksTubePage;
    }

    /**
     * 获取短剧id
     */
    public long getKsDramaId(Context context) {
        long ksDramaId = 0;
        // A non-empty server config value is parsed; Long.parseLong throws NumberFormatException
        // for a non-numeric value, and that exception reaches the caller.
        if( !Strings.isNullOrEmpty(AppServer.getConfig(context).ksDramaId)) {
            ksDramaId = Long.parseLong(AppServer.getConfig(context).ksDramaId);
        }
        // Both an absent value and an explicit 0 fall back to AppConfig.DEFAULT_KS_DRAMA_ID, so 0
        // is returned only if that default is 0 too.
        if (ksDramaId == 0) {
            ksDramaId = AppConfig.DEFAULT_KS_DRAMA_ID;
        }
        return ksDramaId;
    }

    /**
     * Sends an event tagged DramaLoader with the current time, the given type and action, and
     * string params. It is used here for SDK errors and for missing dramas.
     */
    public void report(String type, String action, Map<String, String> params) {
        Reporter.report( "DramaLoader",  "", 0, TimeUtils.now(), type, action, params);
    }

    /**
     * Joins the one or two asynchronous branches of loadDramas. Each branch calls countDown once,
     * and the call that leaves pendingCount at 0 filters items and invokes the callback.
     */
    public static class CompletionCounter {
        public ResultCallback<List<DramaItem>> callback;
        /**
         * Number of branches still running; it never goes below 0, because countDown decrements
         * only a positive value.
         */
        public int pendingCount;
        public List<DramaItem> items;
        public CompletionCounter(int pendingCount, List<DramaItem> items, ResultCallback<List<DramaItem>> callback) {
            this.pendingCount = pendingCount;
            this.items = items;
            this.callback = callback;
        }

        /**
         * The callback fires on every call that leaves pendingCount at 0, including the first call
         * on a counter created with 0.
         */
        public void countDown() {
            if (pendingCount > 0) pendingCount--;
            if (pendingCount == 0) {
                // A null or empty items list is answered with a new empty ArrayList instead of
                // null.
                if (items != null && items.size()!=0) {
                    // 检查每个item，移除不符合条件的项目
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        DramaItem item = items.get(i);
                        // Drops items lacking a src, an id or a cover URL. For requested items the
                        // cover comes from the SDK, so a drama the SDK did not return is removed
                        // unless it already had one.
                        if (TextUtils.isEmpty(item.src) ||
                            TextUtils.isEmpty(item.id) ||
                            TextUtils.isEmpty(item.coverImgUrl)) {

                            // remove(i) shifts later elements left, so size and i both step back
                            // and the element now at i is checked next. For example, removing
                            // index 1 of [a, b, c] checks c next, at index 1.
                            items.remove(i);
                            size--;
                            i--;  // 调整索引，因为移除了一个元素
                        }
                    }

                    if (callback != null) {
                        // The callback receives the caller's own list, with the failing items now
                        // removed from it.
                        callback.onResult(items);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(new ArrayList<>());
                    }
                }
            }
        }
    }

}
