// Stand-in for DP drama content (com.bytedance.sdk.dp): a DP page whose Fragment shows the drama's title and current episode
// (page changes are told once the page is on screen);
// a blocked episode waits for the listener's showAdIfNeeded callback before it is shown. A shown episode plays
// through: onDPVideoPlay, then after its duration (EPISODE_SECONDS) onDPVideoOver and onDPVideoCompletion.
package com.bytedance.sdk.dp;

import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

class DPDramaWidget implements IDPWidget {
    private final DPDrama drama;
    private final DPDramaDetailConfig config;
    private int index;
    private DPTextFragment fragment;
    static final int EPISODE_SECONDS = 60;
    private final Handler player = new Handler(Looper.getMainLooper());

    DPDramaWidget(DPDrama drama, int index, DPDramaDetailConfig config) {
        this.drama = drama;
        this.index = index;
        this.config = config;
    }

    private String text() { return drama == null ? "" : "第" + index + "集"; }

    private Map<String, Object> event() {
        Map<String, Object> map = new HashMap<>();
        if (drama == null) return map;
        map.put("drama_id", drama.id);
        map.put("index", index);
        map.put("title", drama.title);
        map.put("cover_image", drama.coverImage);
        map.put("total", drama.total);
        return map;
    }

    private void pageChanged() {
        if (fragment == null || fragment.getView() == null) return;
        fragment.setText(text());
        if (config != null && config.listener != null) config.listener.onDPPageChange(index, event());
        play();
    }

    private void play() {
        player.removeCallbacksAndMessages(null);
        if (drama == null || config == null || config.listener == null) return;
        IDPDramaListener listener = config.listener;
        Map<String, Object> map = event();
        map.put("video_duration", EPISODE_SECONDS);
        // The group_id is built from the drama id and the episode, so drama 7, episode 3 gives
        // 7003, while the DP SDK reports the id of the video itself.
        map.put("group_id", drama.id * 1000 + index);
        map.put("duration", EPISODE_SECONDS);
        listener.onDPVideoPlay(map);
        player.postDelayed(() -> {
            map.put("percent", 100);
            listener.onDPVideoOver(map);
            listener.onDPVideoCompletion(map);
        }, EPISODE_SECONDS * 1000L);
    }

    @Override
    public DPTextFragment getFragment() {
        if (fragment == null) {
            // A text page takes the place of the video player that the DP SDK's fragment holds.
            fragment = DPTextFragment.newInstance(drama == null ? "" : drama.title, text());
            fragment.onShown = this::pageChanged;
        }
        return fragment;
    }

    @Override
    public int getCurrentDramaIndex() { return index; }

    @Override
    public void setCurrentDramaIndex(int target) {
        if (drama == null || target < 1 || target > drama.total) return;
        IDPDramaListener listener = config == null ? null : config.listener;
        Map<String, Object> blocked = event(); // the episode asked for
        blocked.put("index", target);
        if (listener != null && target > config.freeSet && listener.isNeedBlock(drama, target, blocked)) {
            listener.showAdIfNeeded(drama, () -> { index = target; pageChanged(); }, blocked);
        } else {
            index = target;
            pageChanged();
        }
    }

    @Override
    public void refresh() { }

    @Override
    public void destroy() { player.removeCallbacksAndMessages(null); fragment = null; }
}
