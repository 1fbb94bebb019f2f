// Stand-in for Kuaishou (com.kwad.sdk) KsTubePage: tube requests answered from stubs/dramas.tsv (id, title, description, type,
// total episodes, status 0 finished / 1 ongoing, source: the "ks" ones are Kuaishou's; covers: URLs under the API base URL,
// which the API stand-in answers with 404), by page (from 1) or by id; its pages are plain Fragments showing the drama's
// title and current episode; an episode past the free ones waits for the interact listener's reward callback.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;
import com.kwad.sdk.api.tube.KSTubeChannelData;
import com.kwad.sdk.api.tube.KSTubeParam;
import com.kwad.sdk.api.tube.log.KSTubeLog;
import com.kwad.sdk.api.tube.request.KSTubeLoadListener;
import com.kwad.sdk.api.tube.request.KSTubeResult;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class KsTubePage {
    public interface RewardCallback {
        void onRewardArrived();
    }

    public interface InteractListener {
        boolean isNeedBlock(KsContentPage.ContentItem item);
        void showAdIfNeeded(android.app.Activity activity, KsContentPage.ContentItem item, RewardCallback callback);
        void onTubeChannelClick(KSTubeChannelData tube);
    }

    private static List<KSTubeChannelData> catalogue;
    private final KSTubeParam param;
    private InteractListener interactListener;
    private KsContentPage.PageListener pageListener;
    private KsContentPage.VideoListener videoListener;
    private KsPageFragment fragment, current;
    private KSTubeChannelData currentTube;

    KsTubePage(KSTubeParam param) { this.param = param; }

    /**
     * Here the dramas are read once from a local file, not asked of the SDK's servers, and a read
     * error leaves an empty catalogue instead of an error.
     */
    private static synchronized List<KSTubeChannelData> catalogue() {
        if (catalogue == null) {
            catalogue = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(Paths.get("stubs/dramas.tsv"), StandardCharsets.UTF_8)) {
                    String[] f = line.split("\t");
                    if (line.startsWith("#") || f.length < 7 || !"ks".equals(f[6])) continue;
                    catalogue.add(KSTubeChannelData.obtain().setTubeId(Long.parseLong(f[0])).setTubeName(f[1])
                            .setSecondChannelName(f[3]).setTotalEpisodeCount(Integer.parseInt(f[4])).setFinished("0".equals(f[5]))
                            .setCoverUrl(System.getProperty("api.base.url", "http://127.0.0.1:8077/") + "covers/" + f[0] + ".jpg"));
                }
            } catch (IOException e) {
                catalogue = new ArrayList<>();
            }
        }
        return catalogue;
    }

    private static void answer(List<KSTubeChannelData> tubes, KSTubeLoadListener listener) {
        KSTubeResult result = new KSTubeResult();
        result.tubeList = tubes;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
    }

    /**
     * Here onError is never called. Page 1 of size 10 gives rows 0 to 9, and a page past the end
     * gives an empty list.
     */
    public void requestTube(int page, int size, KSTubeLoadListener listener) {
        List<KSTubeChannelData> all = catalogue();
        int from = Math.max(0, (page - 1) * size);
        answer(from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))), listener);
    }

    public void requestTube(List<Long> ids, KSTubeLoadListener listener) {
        List<KSTubeChannelData> found = new ArrayList<>();
        for (KSTubeChannelData tube : catalogue()) if (ids != null && ids.contains(tube.getTubeId())) found.add(tube.copy());
        answer(found, listener);
    }

    /**
     * This does nothing here; the SDK reports the log.
     */
    public void reportKSTubeLog(KSTubeLog log) { }

    public void setPageInteractListener(InteractListener listener) { interactListener = listener; }
    public void setPageListener(KsContentPage.PageListener listener) { pageListener = listener; }
    public void setVideoListener(KsContentPage.VideoListener listener) { videoListener = listener; }

    public KsPageFragment getFragment() {
        if (fragment == null) {
            List<KSTubeChannelData> all = catalogue();
            fragment = fragmentFor(all.isEmpty() ? KSTubeChannelData.obtain() : all.get(0).copy());
        }
        return fragment;
    }

    public KsContentPage loadTubeContentPage(KSTubeChannelData tube) { return new KsContentPage(this, tube); }

    KsPageFragment fragmentFor(KSTubeChannelData tube) {
        if (tube.getEpisodeNumber() < 1) tube.setWatchEpisodeNum(1);
        KsPageFragment f = KsPageFragment.newInstance(text(tube));
        f.onShown = () -> { current = f; currentTube = tube; enter(); };
        return f;
    }

    private static String text(KSTubeChannelData tube) {
        return tube.getTubeName() == null ? "" : tube.getTubeName() + "\n第" + tube.getEpisodeNumber() + "集";
    }

    private KsContentPage.ContentItem item(int episode) {
        KsContentPage.ContentItem item = new KsContentPage.ContentItem();
        item.id = currentTube.getTubeId() + "_" + episode;
        item.position = episode - 1;
        item.tubeData = currentTube.copy();
        item.tubeData.setWatchEpisodeNum(episode);
        return item;
    }

    private void enter() {
        current.setText(text(currentTube));
        KsContentPage.ContentItem item = item(currentTube.getEpisodeNumber());
        if (pageListener != null) pageListener.onPageEnter(item);
        if (videoListener != null) videoListener.onVideoPlayStart(item);
    }

    public void playSelectPage(int episode) {
        if (currentTube == null || episode < 1 || episode > currentTube.getTotalEpisodeCount()) return;
        if (pageListener != null) pageListener.onPageLeave(item(currentTube.getEpisodeNumber()));
        KsContentPage.ContentItem target = item(episode);
        RewardCallback go = () -> { currentTube.setWatchEpisodeNum(episode); enter(); };
        if (interactListener != null && episode > param.freeEpisodeCount() && interactListener.isNeedBlock(target)) {
            interactListener.showAdIfNeeded(current.getActivity(), target, go);
        } else {
            go.onRewardArrived();
        }
    }

    public void destroy() { fragment = null; current = null; }
}
