/*
 * Shows a bottom sheet with a three-column grid of a drama's episode numbers, a lock badge on each
 * one and the drama's cover image, and passes the tapped episode number to a listener before
 * closing. Callers call bind (title, drama, unlock flag) and then show. Both of these, and
 * onCreateView, rebuild the list through refreshEpisodes, which does nothing but set the title
 * until the views exist. The inner adapter reads the dialog's currentEpisode, unlocked and drama
 * fields directly, so changing them and refreshing re-renders every cell.
 */
package com.obbevel.mygold.drama.rongliang;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.utils.ItemDecoration.GridSpaceItemDecoration2;

import app.drama.DramaPrefs;
import app.util2.ScreenUtils;
import com.bumptech.glide.Glide;

import java.util.LinkedList;
import java.util.List;

public class RongLiangDramaListDialog extends BaseBottomSheetDialog {

    public RecyclerView recyclerView;
    public View contentView;
    public QuickAdapter adapter;

    public OnEpisodeSelectListener episodeListener;
    public TextView titleView;
    public boolean unlocked;
    public int currentEpisode;
    public DramaItem drama;
    public String title = "";

    @Override
    public int getDialogHeight() {
        // Height is the screen height minus a fixed 500 px; for example, a 2400 px tall display
        // gives a 1900 px sheet.
        return getResources().getDisplayMetrics().heightPixels - 500;
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Safe to call before the view exists, because refreshEpisodes returns early until the adapter
     * is built. The highlighted episode is item.current + 1; for example, current 3 marks the cell
     * labelled 4.
     */
    public void bind(String title, DramaItem item, boolean unlocked) {
        this.title = title;
        this.currentEpisode = item.current + 1;
        this.drama = item;
        this.unlocked = unlocked;
        refreshEpisodes();
    }

    public void setEpisodeListener(OnEpisodeSelectListener l) {
        this.episodeListener = l;
    }

    /**
     * Needs drama to be set whenever the adapter exists, since the loop reads
     * drama.totalOfEpisodes; bind must come before the first show.
     */
    public final void refreshEpisodes() {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (adapter == null) {
            return;
        }
        // Episode numbers are 1-based and capped at 1000 entries: 80 episodes gives 1..80, and
        // 1500 gives 1..1000.
        List<Integer> episodes = new LinkedList<>();
        for (int i = 0; i < drama.totalOfEpisodes; i++) {
            if (i >= 1000) {// 最多列出 1000 集
                break;
            }
            episodes.add(i + 1);
        }
        adapter.setList(episodes);
        // The adapter position is zero-based, so episode N sits at position N - 1.
        recyclerView.scrollToPosition(currentEpisode - 1);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dialog_drama_list, container);
        recyclerView = contentView.findViewById(R.id.recyclerview);
        titleView = contentView.findViewById(R.id.tv_title);

        ImageView close = contentView.findViewById(R.id.iv_close);
        close.setOnClickListener(this::onCloseClicked);

        // The adapter starts with no data; refreshEpisodes at the end of this method fills it.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new QuickAdapter(null);
        recyclerView.setAdapter(adapter);


        GridSpaceItemDecoration2 itemDecoration = new GridSpaceItemDecoration2(ScreenUtils.dp2px(8.0f), false);
        itemDecoration.setEdgeSpacing(0, 0);
        recyclerView.addItemDecoration(itemDecoration);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The value passed on is the episode number stored at that position, not the
                // position. The sheet closes whether or not a listener is set.
                if (episodeListener != null) {
                    Integer episode = RongLiangDramaListDialog.this.adapter.getItem(position);
                    episodeListener.onSelect(episode);
                }
                dismiss();
            }
        });

        // A transparent 30dp footer leaves empty space below the last grid row.
        FrameLayout ll = new FrameLayout(getContext());
        ll.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 30.0f)));
        ll.setBackgroundColor(getContext().getResources().getColor(R.color.trans));
        adapter.addFooterView(ll);


        refreshEpisodes();
        return contentView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Refreshes first so a reused instance shows the latest bound title and episodes. This
        // instance is then removed from the manager before being shown again. Any exception from
        // either step is printed and swallowed, and the dialog is then not shown.
        refreshEpisodes();
        try {
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final class QuickAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

        public QuickAdapter(List<Integer> mDatas) {
            super(R.layout.drama_series_item, mDatas);
        }

        @Override
        public void convert(BaseViewHolder helper, Integer item) {
            if (item == currentEpisode) {
                helper.setText(R.id.name, Html.fromHtml("<font color='#E02E24'>正在观看</font>"));
            } else {
                helper.setText(R.id.name, "第" + item + "集");
            }
            if (unlocked) {
                helper.setVisible(R.id.locked, false);
            } else {
                boolean locked = DramaPrefs.isDramaLocked(drama.id + "", item + "");
                if (locked) {
                    helper.setVisible(R.id.locked, true);
                } else {
                    helper.setVisible(R.id.locked, false);
                }
            }
            ImageView cover = helper.findView(R.id.cover);
            Glide.with(cover)
                    .load(drama.coverImgUrl)
                    .into(cover);
        }
    }

    /**
     * Receives the 1-based episode number taken from the tapped cell.
     */
    public interface OnEpisodeSelectListener {
        void onSelect(int episodeNum);
    }
}
