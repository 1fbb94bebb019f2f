// Stand-in for DP drama content (com.bytedance.sdk.dp): the factory behind DPSdk.factory(); dramas come from stubs/dramas.tsv (covers: URLs under the API base URL, which the API stand-in answers with 404)
// (id, title, description, type, total episodes, status 0 finished / 1 ongoing, source: the "tt" ones are DP's), filtered, searched
// and paged (pages from 1); the category "全部" holds them all. The news and draw pages list the catalogue.
package com.bytedance.sdk.dp;

import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

class DPWidgetFactory implements IDPWidgetFactory {
    private List<DPDrama> catalogue;

    private synchronized List<DPDrama> catalogue() {
        if (catalogue == null) {
            catalogue = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(Paths.get("stubs/dramas.tsv"), StandardCharsets.UTF_8)) {
                    String[] f = line.split("\t");
                    if (line.startsWith("#") || f.length < 7 || !"tt".equals(f[6])) continue;
                    DPDrama d = new DPDrama();
                    d.id = Long.parseLong(f[0]);
                    d.title = f[1];
                    d.desc = f[2];
                    d.type = f[3];
                    d.total = Integer.parseInt(f[4]);
                    d.status = Integer.parseInt(f[5]);
                    d.coverImage = System.getProperty("api.base.url", "http://127.0.0.1:8077/") + "covers/" + d.id + ".jpg";
                    catalogue.add(d);
                }
            } catch (IOException e) {
                catalogue = new ArrayList<>();
            }
        }
        return catalogue;
    }

    DPDrama find(long id) {
        for (DPDrama d : catalogue()) if (d.id == id) return d;
        return null;
    }

    /**
     * Requests never call onError, even when the file can't be read; they answer with a list that
     * may be empty. DP reports request failures through onError.
     */
    private void answer(Predicate<DPDrama> filter, int page, int count, DramaCallback callback) {
        List<DPDrama> all = new ArrayList<>();
        for (DPDrama d : catalogue()) if (filter.test(d)) all.add(d);
        int from = Math.max(0, (page - 1) * count);
        List<DPDrama> result = from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result, new HashMap<>()));
    }

    @Override
    public void requestAllDrama(int page, int count, boolean personalRec, DramaCallback callback) { answer(d -> true, page, count, callback); }

    @Override
    public void requestDramaByCategory(String category, int page, int count, DramaCallback callback) {
        answer(d -> "全部".equals(category) || d.type.equals(category), page, count, callback);
    }

    @Override
    public void searchDrama(String query, boolean fuzzy, int page, int count, DramaCallback callback) {
        String q = query == null ? "" : query.trim();
        answer(d -> fuzzy ? d.title.contains(q) || d.desc.contains(q) : d.title.equals(q), page, count, callback);
    }

    @Override
    public void requestDrama(List<Long> ids, DramaCallback callback) {
        answer(d -> ids != null && ids.contains(d.id), 1, Integer.MAX_VALUE, callback);
    }

    @Override
    public IDPWidget createDramaDetail(DPWidgetDramaDetailParams params) {
        DPDrama drama = find(params.id);
        return new DPDramaWidget(drama, params.index, params.config);
    }

    /**
     * This method and createGrid ignore their params and return an empty drama page, unlike DP,
     * which builds profile and grid pages.
     */
    @Override
    public IDPWidget create(DPWidgetUserProfileParam params) { return new DPDramaWidget(null, 0, null); }

    @Override
    public IDPWidget createDraw(DPWidgetDrawParams params) { return new DPFeedWidget(catalogue(), true, params.listener, null); }

    @Override
    public IDPWidget createGrid(DPWidgetGridParams params) { return new DPDramaWidget(null, 0, null); }

    @Override
    public IDPWidget createNewsTabs(DPWidgetNewsParams params) { return new DPFeedWidget(catalogue(), false, null, params.listener); }

    @Override
    public void loadVideoSingleCard4News(DPWidgetVideoSingleCardParams params, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(-1, "no fill"));
    }
}
