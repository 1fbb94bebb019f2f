/*
 * Keeps a growing, de-duplicated catalogue of drama items pulled from two SDKs, the "tt" DPSdk
 * source and the "ks" tube source, and serves it page by page or by (src, id) pairs. loadDramas
 * and loadDramasByIds ask both sources, counting a source as done at once when it is unavailable
 * or has nothing to fetch. Both sources share one PendingBatch, and the second delivery
 * interleaves them into dramas through addItem before answering. ksPage and ttPage remember the
 * next page each source should return, so paging state lives in the loader instance across calls.
 * loadCategory bypasses the catalogue and maps one source's results straight to the callback.
 */
package app.drama;

import android.content.Context;
import android.util.Pair;

import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsTubePage;
import com.kwad.sdk.api.tube.KSTubeChannelData;
import com.kwad.sdk.api.tube.KSTubeParam;
import com.kwad.sdk.api.tube.log.KSTubeLog;
import com.kwad.sdk.api.tube.request.KSTubeLoadListener;
import com.kwad.sdk.api.tube.request.KSTubeResult;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.Reporter;

import app.AppConfig;
import app.util2.AdManager;
import app.util2.TimeUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

public class DramaLoader {
    /**
     * Number of ks and tt items accepted by addItem; duplicates and items of any other src are not
     * counted.
     */
    public int ksCount = 0;
    public int ttCount = 0;

    /**
     * Next 1-based page that loadDramas requests from each source. Each one advances only after
     * that source's request succeeds, so a failed page is asked for again next time.
     */
    public int ksPage = 1;
    public int ttPage = 1;

    public KsTubePage ksTubePage;

    /**
     * Every accepted item, in the interleaved order it was added; loadDramas pages are slices of
     * this list.
     */
    public List<DramaItem> dramas = new LinkedList();
    /**
     * Lookup by (src, numeric id), used by addItem to reject repeats and by deliverByIds to answer
     * the requested pairs. Pair equality compares both members, so the same id under "tt" and "ks"
     * stays distinct.
     */
    public Map<Pair<String, Long>, DramaItem> dramaMap = new HashMap<>();

    public DramaLoader() {
    }

    /**
     * The first item seen for a (src, id) pair wins; later items with the same key are dropped
     * even if they carry newer data.
     */
    public final void addItem(DramaItem drama) {
        if (drama == null) return;
        // The id must be a numeric string, because Long.parseLong throws NumberFormatException
        // otherwise, and also for a null id.
        DramaItem e = dramaMap.get(Pair.create(drama.src, Long.parseLong(drama.id)));
        if (e == null) {
            dramaMap.put(Pair.create(drama.src, Long.parseLong(drama.id)), drama);
            dramas.add(drama);
            if ("ks".equals(drama.src)) {
                ksCount++;
            } else if ("tt".equals(drama.src)) {
                ttCount++;
            }

        }
    }

    /**
     * Shared by the two per-source requests of one load call. Each source adds its items to
     * results and then calls a deliver method once; only the call that makes finished equal
     * expected does the merge and answers.
     */
    public static class PendingBatch {
        /**
         * Both loaders create it with 2, one slot per source, and a skipped or unavailable source
         * still fills its slot.
         */
        public final int expected;
        public int finished;
        public List<DramaItem> results;

        public PendingBatch(int expectedCount) {
            finished = 0;
            results = new LinkedList<>();
            expected = expectedCount;
        }

        /**
         * Final step of loadDramas: merges the batch into the loader, then answers one page of the
         * whole catalogue, not just of the newly fetched items.
         */
        public void deliverMixed(DramaListCallback callback, DramaLoader instance, int pageSize, int pageNum) {
            finished++;
            // The first of the two calls returns here, so whichever source answers last triggers
            // delivery.
            if (finished != expected) {
                return; // 等待另一个回调
            }

            if (callback != null) {
                List<DramaItem> dps = new LinkedList<>();
                List<DramaItem> ks = new LinkedList<>();

                // 1. 分类：穿山甲和快手
                for (int i = 0; i < results.size(); i++) {
                    // Items of any src other than "ks" or "tt" are ignored.
                    DramaItem drama = results.get(i);
                    if ("ks".equals(drama.src)) {
                        ks.add(drama);
                    } else if ("tt".equals(drama.src)) {
                        dps.add(drama);
                    }
                }

                // 2. 交替按 1:1 添加（轮询方式）
                for (int i = 0; i < dps.size() || i < ks.size(); i++) {
                    // Interleaves one tt item, then one ks item, per round until both lists run
                    // out. For example, tt [a, b, c] and ks [x] are added as a, x, b, c; addItem
                    // still drops pairs that are already cached.
                    if (i < dps.size()) {
                        instance.addItem(dps.get(i));
                    }
                    if (i < ks.size()) {
                        instance.addItem(ks.get(i));
                    }
                }


                // 1-based page arithmetic. For example, pageSize 10 and pageNum 3 give startIndex
                // 20; with 25 items, endIndex is min(30, 25) = 25, so items 20 to 24 are returned.
                int startIndex = pageSize * (pageNum - 1);   // 基于 1
                int endIndex = Math.min(pageSize + startIndex, instance.dramas.size());
                // When the catalogue is shorter than startIndex (for example, 15 items for page 3
                // of size 10), an empty list is delivered. Otherwise the page is a subList view
                // backed by dramas, not a copy.
                if (startIndex > endIndex) {
                    callback.onDramasLoaded(new LinkedList<>());
                } else {
                    // 返回该页的子列表
                    callback.onDramasLoaded(instance.dramas.subList(startIndex, endIndex));
                }
            }
        }

        /**
         * Final step of loadDramasByIds: merges fetched items the same way deliverMixed does, then
         * answers the requested pairs in their requested order.
         */
        public void deliverByIds(DramaListCallback callback, DramaLoader instance, List<Pair<String, Long>> ids) {
            finished++;
            if (finished != expected) {
                return; // 等待另一个回调
            }

            if (callback != null) {
                List<DramaItem> dps = new LinkedList<>();
                List<DramaItem> ks = new LinkedList<>();

                // 1. 分类：穿山甲和快手
                for (int i = 0; i < results.size(); i++) {
                    DramaItem drama = results.get(i);
                    if ("ks".equals(drama.src)) {
                        ks.add(drama);
                    } else if ("tt".equals(drama.src)) {
                        dps.add(drama);
                    }
                }

                // 2. 交替按 1:1 添加（轮询方式）
                for (int i = 0; i < dps.size() || i < ks.size(); i++) {
                    if (i < dps.size()) {
                        instance.addItem(dps.get(i));
                    }
                    if (i < ks.size()) {
                        instance.addItem(ks.get(i));
                    }
                }


                // Looks up each requested pair in dramaMap, so items cached by earlier loads are
                // returned along with the newly fetched ones. Pairs that were neither cached nor
                // fetched are left out without notice.
                List<DramaItem> dramas = new LinkedList<>();
                Map<Pair<String, Long>, DramaItem> map = instance.dramaMap;
                for (Pair<String, Long> id : ids) {
                    DramaItem  item = map.get(id);
                    if (item != null) dramas.add(item);
                }
                callback.onDramasLoaded(dramas);
            }
        }
    }

    /**
     * 分页获取短剧
     */
    public void loadDramas(int pageSize, int pageNum, DramaListCallback callback) {
        // Serves the page from the cache, with no request, when at least pageSize * pageNum items
        // are held.
        if (dramas.size() >= pageSize * pageNum) {
            if (callback != null) {
                // For example, pageSize 10 and pageNum 2 with 25 cached items give startIndex 10
                // and endIndex 20, so items 10 to 19 are returned.
                int startIndex = pageSize * (pageNum - 1);   // 基于 1
                int endIndex = Math.min(dramas.size(), pageSize * pageNum);
                if (startIndex > endIndex) {
                    callback.onDramasLoaded(dramas.subList(startIndex, endIndex));
                } else {
                    callback.onDramasLoaded(dramas.subList(startIndex, endIndex));
                }
            }
            return;
        }
        // Otherwise both sources are asked for more. Every outcome below, including the
        // not-available branches, calls deliverMixed once per source to reach the batch's expected
        // 2.
        PendingBatch batch = new PendingBatch(2);

        KsTubePage ksTubePage = getTubePage();
        if (ksTubePage != null) {
            // The page number is captured before the request, so a success sets ksPage to one past
            // the page that was actually asked for.
            int currentPage = ksPage;
            // The request size is fixed at 20 regardless of pageSize, so one load adds up to 40
            // items. A page far beyond the cache may therefore still come back short or empty.
            ksTubePage.requestTube(currentPage, 20, new KSTubeLoadListener() {
                @Override
                public void onError(int code, String message) {
                    report("onError", "requestTube", ImmutableMap.of("code", code + "", "error", message + ""));
                    batch.deliverMixed(callback, DramaLoader.this, pageSize, pageNum); // 调用这个回调
                }

                @Override
                public void onSuccess(KSTubeResult tubeResult) {
                    // Advances even when the result is null or empty, so a source with no more
                    // results keeps moving on to later pages.
                    ksPage = currentPage + 1;

                    if (tubeResult != null && tubeResult.tubeList != null && !tubeResult.tubeList.isEmpty()) {
                        for (KSTubeChannelData tube : tubeResult.tubeList) {
                            DramaItem item = new DramaItem();
                            item.src = "ks";
                            item.id = tube.getTubeId() + "";
                            item.title = tube.getTubeName();
                            item.introduce = "";
                            item.coverImgUrl = tube.getCoverUrl();
                            item.status = tube.isFinished()?0:1;
                            item.totalOfEpisodes = tube.getTotalEpisodeCount();
                            item.type = tube.getSecondChannelName();
                            item.scriptName = "";
                            item.scriptAuthor = tube.getAuthorName();
                            item.scriptAuthorId = tube.getAuthorId();
                            batch.results.add(item);
                        }
                        batch.deliverMixed(callback, DramaLoader.this, pageSize, pageNum); // 调用这个回调
                    } else {
                        batch.deliverMixed(callback, DramaLoader.this, pageSize, pageNum); // 调用这个回调
                    }
                }
            });
        } else {
            // With no tube page, the ks slot is filled at once, synchronously, so the tt answer
            // alone completes the batch.
            batch.deliverMixed(callback, this, pageSize, pageNum); // 调用这个回调
        }

        // Starts right after the ks request has been started, not finished; whichever SDK answers
        // second triggers delivery.
        if (AdManager.getInstance().isDpInitialized()) {
            int currentPage = ttPage;
            DPSdk.factory().requestAllDrama(currentPage, 20, false, new IDPWidgetFactory.DramaCallback() {
                @Override
                public void onError(int code, String msg) {
                    report("onError", "requestAllDrama", ImmutableMap.of("code", code + "", "error", msg + ""));
                    batch.deliverMixed(callback, DramaLoader.this, pageSize, pageNum); // 调用这个回调
                }

                @Override
                public void onSuccess(List<? extends DPDrama> list, Map<String, Object> map) {
                    // Uses the same capture-and-advance rule as ksPage, and also advances on an
                    // empty list.
                    ttPage = currentPage + 1;

                    for (DPDrama d : list) {
                        DramaItem item = new DramaItem();
                        item.src = "tt";
                        item.id = d.id + "";
                        item.title = d.title;
                        // Unlike the tt path in DramaDetailLoader, introduce is left empty here
                        // rather than copied from the drama's description.
                        item.introduce = "";
                        item.coverImgUrl = d.coverImage;
                        item.status = d.status;
                        item.totalOfEpisodes = d.total;
                        item.type = d.type;
                        item.scriptName = d.scriptName;
                        item.scriptAuthor = d.scriptAuthor;
                        batch.results.add(item);
                    }
                    batch.deliverMixed(callback, DramaLoader.this, pageSize, pageNum); // 调用这个回调
                }
            });
        } else {
            batch.deliverMixed(callback, this, pageSize, pageNum); // 调用这个回调
        }
    }

    /**
     * 根据 Dramaid 获取短剧
     */
    public void loadDramasByIds(final List<Pair<String, Long>> ids, DramaListCallback callback) {
        // Fetches only the pairs not already in dramaMap, then answers all requested pairs from
        // the map. A list of only cached pairs is answered without any request, because both slots
        // are filled immediately.
        PendingBatch batch = new PendingBatch(2);

        List<Long> dps = new LinkedList<>();
        List<Long> ks = new LinkedList<>();

        for (Pair<String, Long> pair : ids) {
            // Cached pairs are skipped here. Pairs of any other src are never fetched, and they
            // come back only if they are already in dramaMap.
            DramaItem item = dramaMap.get(pair);
            if (item != null) continue;
            if ("ks".equals(pair.first)) {
                ks.add(pair.second);
            } else if ("tt".equals(pair.first)) {
                dps.add(pair.second);
            }
        }

        // With no ks ids to fetch, the ks slot is counted as done right away.
        if (ks.isEmpty()) {
            batch.deliverByIds(callback, this, ids);
        } else {
            KsTubePage ksTubePage = getTubePage();
            if (ksTubePage != null) {
                ksTubePage.requestTube(ks, new KSTubeLoadListener() {
                    @Override
                    public void onError(int code, String message) {
                        report("onError", "requestTube", ImmutableMap.of("code", code + "", "error", message + ""));
                        batch.deliverByIds(callback, DramaLoader.this, ids); // 调用这个回调
                    }

                    @Override
                    public void onSuccess(KSTubeResult tubeResult) {
                        if (tubeResult != null && tubeResult.tubeList != null && !tubeResult.tubeList.isEmpty()) {
                            for (KSTubeChannelData tube : tubeResult.tubeList) {
                                DramaItem item = new DramaItem();
                                item.src = "ks";
                                item.id = tube.getTubeId() + "";
                                item.title = tube.getTubeName();
                                item.introduce = "";
                                item.coverImgUrl = tube.getCoverUrl();
                                item.status = tube.isFinished()?0:1;
                                item.totalOfEpisodes = tube.getTotalEpisodeCount();
                                item.type = tube.getSecondChannelName();
                                item.scriptName = "";
                                item.scriptAuthor = tube.getAuthorName();
                                item.scriptAuthorId = tube.getAuthorId();
                                batch.results.add(item);
                            }
                            batch.deliverByIds(callback, DramaLoader.this, ids); // 调用这个回调
                        } else {
                            batch.deliverByIds(callback, DramaLoader.this, ids); // 调用这个回调
                        }
                    }
                });
            } else {
                batch.deliverByIds(callback, this, ids); // 调用这个回调
            }
        }

        // The tt slot is filled immediately when there is nothing to fetch or the DP SDK is not
        // ready, so the batch still sees two calls.
        if (!dps.isEmpty() && AdManager.getInstance().isDpInitialized()) {
            DPSdk.factory().requestDrama(dps, new IDPWidgetFactory.DramaCallback() {
                @Override
                public void onError(int code, String msg) {
                    report("onError", "requestDrama", ImmutableMap.of("code", code + "", "error", msg + ""));
                    batch.deliverByIds(callback, DramaLoader.this, ids); // 调用这个回调
                }

                @Override
                public void onSuccess(List<? extends DPDrama> list, Map<String, Object> map) {
                    for (DPDrama d : list) {
                        DramaItem item = new DramaItem();
                        item.src = "tt";
                        item.id = d.id + "";
                        item.title = d.title;
                        item.introduce = "";
                        item.coverImgUrl = d.coverImage;
                        item.status = d.status;
                        item.totalOfEpisodes = d.total;
                        item.type = d.type;
                        item.scriptName = d.scriptName;
                        item.scriptAuthor = d.scriptAuthor;

                        batch.results.add(item);
                    }
                    batch.deliverByIds(callback, DramaLoader.this, ids); // 调用这个回调
                }
            });
        } else {
            batch.deliverByIds(callback, this, ids); // 调用这个回调
        }
    }

    /**
     * 获取分类短剧
     */
    public void loadCategory(String category, int page, int pageSize, DramaListCallback callback) {
        // The literal category "热门" is served from the ks tube feed; every other category name
        // goes to DPSdk.requestDramaByCategory. Neither path touches dramas, dramaMap or the page
        // counters, and every failure answers an empty list, never null.
        if ("热门".equals(category)) {
            KsTubePage ksTubePage = getTubePage();
            if (ksTubePage != null) {
                // page and pageSize are passed to the SDK as given, unlike the fixed size of 20
                // that loadDramas uses.
                ksTubePage.requestTube(page, pageSize, new KSTubeLoadListener() {
                    @Override
                    public void onError(int code, String message) {
                        report("onError", "requestTube", ImmutableMap.of("code", code + "", "error", message + ""));
                        if (callback != null) {
                            callback.onDramasLoaded(new LinkedList<>()); // 调用这个回调
                        }
                    }
                    @Override
                    public void onSuccess(KSTubeResult tubeResult) {
                        // Logs a tube page event of type 1 through the SDK on every success,
                        // before the result is checked for content.
                        ksTubePage.reportKSTubeLog(KSTubeLog.obtain().setTubePageType(1));

                        if (tubeResult != null && tubeResult.tubeList != null && !tubeResult.tubeList.isEmpty()) {
                            List<DramaItem> dramas = new LinkedList<>();
                            for (KSTubeChannelData tube : tubeResult.tubeList) {
                                DramaItem item = new DramaItem();
                                item.src = "ks";
                                item.id = tube.getTubeId() + "";
                                item.title = tube.getTubeName();
                                item.introduce = "";
                                item.coverImgUrl = tube.getCoverUrl();
                                item.status = tube.isFinished()?0:1;
                                item.totalOfEpisodes = tube.getTotalEpisodeCount();
                                item.type = tube.getSecondChannelName();
                                item.scriptName = "";
                                item.scriptAuthor = tube.getAuthorName();
                                item.scriptAuthorId = tube.getAuthorId();
                                dramas.add(item);
                            }
                            if (callback != null) {
                                callback.onDramasLoaded(dramas); // 调用这个回调
                            }
                        } else {
                            if (callback != null) {
                                callback.onDramasLoaded(new LinkedList<>()); // 调用这个回调
                            }
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onDramasLoaded(new LinkedList<>()); // 调用这个回调
                }
            }
       } else {
            // When the DP SDK is not ready, the callback receives an empty list immediately.
            if (AdManager.getInstance().isDpInitialized()) {
                DPSdk.factory().requestDramaByCategory(category, page, pageSize, new IDPWidgetFactory.DramaCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        report("onError", "requestAllDrama", ImmutableMap.of("code", code + "", "error", msg + ""));
                        if (callback != null) {
                            callback.onDramasLoaded(new LinkedList<>()); // 调用这个回调
                        }
                    }

                    @Override
                    public void onSuccess(List<? extends DPDrama> list, Map<String, Object> map) {
                        List<DramaItem> dramas = new LinkedList<>();
                        for (DPDrama d : list) {
                            DramaItem item = new DramaItem();
                            item.src = "tt";
                            item.id = d.id + "";
                            item.title = d.title;
                            item.introduce = "";
                            item.coverImgUrl = d.coverImage;
                            item.status = d.status;
                            item.totalOfEpisodes = d.total;
                            item.type = d.type;
                            item.scriptName = d.scriptName;
                            item.scriptAuthor = d.scriptAuthor;
                            dramas.add(item);
                        }
                        if (callback != null) {
                            callback.onDramasLoaded(dramas); // 调用这个回调
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onDramasLoaded(new LinkedList<>()); // 调用这个回调
                }
            }
        }
    }

    /**
     * Receives a list that may be empty. loadDramas may pass it a subList view of the loader's
     * catalogue, so changing that list changes dramas.
     */
    public interface DramaListCallback {
        void onDramasLoaded(List<DramaItem> dramas);
    }

    /**
     * Unlike DramaDetailLoader.getTubePage, this checks the scene id and builds a KsScene on every
     * call, even when ksTubePage is already cached. The cached page is returned only while the id
     * resolves to a nonzero value.
     */
    public KsTubePage getTubePage() {
        long tubeId = getKsDramaId(Application.get().getApplicationContext());
        if (tubeId == 0) {
            return null;
        }

        KsScene tubeScene = new KsScene.Builder(tubeId).build();
        // The page is built only once per loader, with free and unlock episode counts of 1, the
        // unlock tip dialog off, and the title bars and tube panel entry hidden.
        if (ksTubePage == null) {
            ksTubePage =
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
        return ksTubePage;
    }

    /**
     * 获取短剧id
     */
    public long getKsDramaId(Context context) {
        long ksDramaId = 0;
        // Same rule as in DramaDetailLoader: a non-empty config value is parsed and throws
        // NumberFormatException if it is not numeric, and an absent value or 0 falls back to
        // AppConfig.DEFAULT_KS_DRAMA_ID.
        if( !Strings.isNullOrEmpty(AppServer.getConfig(context).ksDramaId)) {
            ksDramaId = Long.parseLong(AppServer.getConfig(context).ksDramaId);
        }
        if (ksDramaId == 0) {
            ksDramaId = AppConfig.DEFAULT_KS_DRAMA_ID;
        }
        return ksDramaId;
    }

    /**
     * Reports SDK request failures under the DramaLoader tag with the current time; the caller
     * supplies type, action and params.
     */
    public void report(String type, String action, Map<String, String> params) {
        Reporter.report( "DramaLoader",  "", 0, TimeUtils.now(), type, action, params);
    }

}
