/*
 * Shows a bottom-sheet grid of a drama's episode numbers, three per row, marking the episode being
 * watched and, when the list is not locked, the episodes stored as locked. setData keeps the
 * drama, current episode and lock flag and calls refreshEpisodes. That call only fills the grid
 * once onCreateView has created the views, so onCreateView and show call it again. Tapping a cell
 * passes its episode number to the listener and dismisses the dialog.
 */
package com.obbevel.mygold.drama;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.comment.BaseBottomSheetDialog;

import app.drama.DramaPrefs;
import app.util2.ScreenUtils;
import com.bumptech.glide.Glide;

import java.util.LinkedList;
import java.util.List;

public class DramaListDialog extends BaseBottomSheetDialog {

    public boolean locked;
    public String title = "";
    public RecyclerView recyclerView;
    public QuickAdapter episodeAdapter;
    public EpisodeSelectListener listener;
    public TextView titleView;
    public View rootView;
    public int currentEpisode;
    public DramaItem item;


    /**
     * Can be called before the dialog is shown; the values are kept and applied once the views
     * exist.
     */
    public void setData(String title, int curEpisode, DramaItem dramaItem, boolean listLocked) {

        this.title = title;
        this.currentEpisode = curEpisode;
        this.item = dramaItem;

        this.locked = listLocked;
        refreshEpisodes();
    }

    public void setListener(EpisodeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves the list alone until onCreateView has set episodeAdapter. Episodes are numbered from
     * 1 and capped at 1000: an 80-episode drama lists 1 to 80, and position currentEpisode - 1 is
     * scrolled into view.
     */
    public final void refreshEpisodes() {
        if (titleView != null) {
            titleView.setText(title);
        }

        if (episodeAdapter != null) {

            List<Integer> episodes = new LinkedList<>();
            for (int i = 0; i < this.item.totalOfEpisodes && i < 1000; i++) {
                episodes.add(i + 1);
            }

            episodeAdapter.setList(episodes);
            recyclerView.scrollToPosition(currentEpisode - 1);
        }
    }

    @Override
    public int getDialogHeight() {
        // The sheet height is the screen height minus a fixed 500 pixels.
        return getResources().getDisplayMetrics().heightPixels - 500;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_drama_list, container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        ((ImageView) rootView.findViewById(R.id.iv_close)).setOnClickListener(view -> onCloseClicked(view));

        // This span count of 3 must match the one given to the decoration so the column offsets
        // line up.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        episodeAdapter = new QuickAdapter(null);
        recyclerView.setAdapter(episodeAdapter);
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(3,
                ScreenUtils.dp2px(getContext(), 14),
                ScreenUtils.dp2px(getContext(), 8)));


        // The dialog is dismissed on every tap, even when no listener is set.
        episodeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {

                if (listener != null) {
                    Integer episode = episodeAdapter.getItem(i);

                    listener.onSelect(episode);

                }
                dismiss();
            }
        });

        refreshEpisodes();

        return rootView;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * The refresh here covers data set after the views were created. The removal is committed
     * before super.show, and any exception from either is printed and swallowed, in which case the
     * dialog is not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        refreshEpisodes();
        try {
            // drop an earlier attached instance before showing again
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface EpisodeSelectListener {
        void onSelect(int episode);
    }

    public static class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spanCount;
        public int spacing; // For horizontal spacing
        public int spacingTop; // For vertical spacing
        public final String tag = "GridSpaceItemDecoration";

        public GridSpaceItemDecoration(int spanCount, int spacingTop, int spacing) {
            this.spanCount = spanCount;
            this.spacingTop = spacingTop;
            this.spacing = spacing;

        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // Splits the horizontal gap across columns. With spacing 9 and three columns, the
            // left/right insets are 0/6, 3/3 and 6/0, so each cell loses 6 pixels and neighbouring
            // cells sit 6 apart.
            outRect.left = column * spacing / spanCount; // column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * spacing / spanCount

            // No bottom offset is set, and the first row also gets the top gap.
            outRect.top = spacingTop; // top spacing for every item
        }

    }

    public final class QuickAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {


        public QuickAdapter(List<Integer> liveSources) {
            super(R.layout.drama_series_item, liveSources);
        }


        @Override
        public void convert(BaseViewHolder helper, Integer index) {
            int episodeNum = (int) index;

            // The current episode shows a red "now watching" label in place of its number.
            if (episodeNum == currentEpisode) {

                helper.setText(R.id.name, Html.fromHtml("<font color='#E02E24'>正在观看</font>"));
            } else {
                helper.setText(R.id.name, "第" + episodeNum + "集");
            }

            // The lock icon appears only when locked is false and DramaPrefs reports that episode
            // of this drama as locked; when locked is true, every icon is hidden.
            if (locked) {
                helper.setVisible(R.id.locked, false);
            } else {
                if (DramaPrefs.isDramaLocked("" + item.id, "" + episodeNum)) {
                    helper.setVisible(R.id.locked, true);
                } else {
                    helper.setVisible(R.id.locked, false);
                }
            }

            ImageView coverImageView = helper.findView(R.id.cover);

            // Every cell loads the same cover image, the drama's own.
            Glide.with(coverImageView).load(item.coverImgUrl)
                    .into(coverImageView);
        }
    }
}
