// Stand-in for DP drama content (com.bytedance.sdk.dp): the news and draw pages over the drama catalogue: the items in a
// vertical list, a row each (news) or a snapping full page each (draw). The page tells its listener the items it loaded;
// the draw page also tells which page is shown and that its video plays.
package com.bytedance.sdk.dp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DPFeedWidget implements IDPWidget {
    private final List<DPDrama> items;
    private final boolean paged;
    private final IDPDrawListener draw;
    private final IDPNewsListener news;
    private FeedFragment fragment;
    private int current = -1;

    DPFeedWidget(List<DPDrama> items, boolean paged, IDPDrawListener draw, IDPNewsListener news) {
        this.items = items;
        this.paged = paged;
        this.draw = draw;
        this.news = news;
    }

    private static Map<String, Object> event(DPDrama d) {
        Map<String, Object> map = new HashMap<>();
        // The group_id is built from the drama id and episode 1, so drama 7 gives 7001, while the
        // DP SDK reports the id of the video itself.
        map.put("group_id", d.id * 1000 + 1);
        map.put("title", d.title);
        map.put("video_duration", DPDramaWidget.EPISODE_SECONDS);
        return map;
    }

    /**
     * The whole catalogue counts as one request made without any fetch, while the DP SDK loads
     * feed items from its server page by page.
     */
    void loaded() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DPDrama d : items) list.add(event(d));
        if (draw != null) draw.onDPRequestSuccess(list);
        if (news != null) news.onDPRequestSuccess(list);
        shown(0);
    }

    void shown(int position) {
        if (draw == null || position == current || position < 0 || position >= items.size()) return;
        current = position;
        draw.onDPPageChange(position);
        // Here onDPVideoPlay fires only when the page settles, and no video runs or reports
        // completion, while the DP draw feed plays a real video.
        draw.onDPVideoPlay(event(items.get(position)));
    }

    @Override
    public Fragment getFragment() {
        if (fragment == null) {
            fragment = new FeedFragment();
            fragment.widget = this;
        }
        return fragment;
    }

    @Override
    public int getCurrentDramaIndex() { return 0; }

    @Override
    public void setCurrentDramaIndex(int index) { }

    @Override
    public void refresh() { }

    @Override
    public void destroy() { fragment = null; }

    public static class FeedFragment extends Fragment {
        DPFeedWidget widget;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RecyclerView list = new RecyclerView(inflater.getContext());
            LinearLayoutManager layout = new LinearLayoutManager(inflater.getContext());
            list.setLayoutManager(layout);
            boolean paged = widget.paged;
            if (paged) {
                new PagerSnapHelper().attachToRecyclerView(list);
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView view, int state) {
                        if (state == RecyclerView.SCROLL_STATE_IDLE) widget.shown(layout.findFirstCompletelyVisibleItemPosition());
                    }
                });
            }
            // Each row shows only the title and description, while the DP feeds show videos (draw)
            // or articles with images (news).
            list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    LinearLayout row = new LinearLayout(parent.getContext());
                    row.setOrientation(LinearLayout.VERTICAL);
                    row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            paged ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
                    row.addView(new TextView(parent.getContext()));
                    row.addView(new TextView(parent.getContext()));
                    return new RecyclerView.ViewHolder(row) { };
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    DPDrama d = widget.items.get(position);
                    ViewGroup row = (ViewGroup) holder.itemView;
                    ((TextView) row.getChildAt(0)).setText(d.title);
                    ((TextView) row.getChildAt(1)).setText(d.desc);
                }

                @Override
                public int getItemCount() { return widget.items.size(); }
            });
            return list;
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            widget.current = -1;
            widget.loaded();
        }
    }
}
