/*
 * Binds drama items into item video views that all share one list of ExoPlayer instances, and
 * provides the load-more module the fragment drives. Binding position 0 hands that view to the
 * fragment's setCurrentItem, because no scroll event occurs for the first item. releasePlayers
 * frees the shared players when the fragment is destroyed.
 */
package com.obbevel.mygold.drama.rongliang;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.drama.DramaItem;

import com.google.android.exoplayer2.ExoPlayer;

import java.util.LinkedList;
import java.util.List;

public class RlRecommendVideoAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {
    private Context context;
    /**
     * The same list is passed to every view's bind, so players are shared across item views.
     */
    private List<ExoPlayer> players = new LinkedList<>();
    private RlRecommendDramaFragment fragment;

    public RlRecommendVideoAdapter(Context context, RlRecommendDramaFragment rlRecommendDramaFragment) {
        super(R.layout.item_rl_recommend);
        this.context = context;
        this.fragment = rlRecommendDramaFragment;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, DramaItem item) {
        RlRecomendVideoItemView view = holder.getView(R.id.video_view);
        // Each view is bound with active set to false; playback starts only through the fragment.
        int position = holder.getBindingAdapterPosition();
        boolean active = false;
        view.bind(players, item, position, active);
        if (position == 0) {
            fragment.setCurrentItem(view, true, item);
        }
    }

    @NonNull
    @Override
    public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        // Supplies the module that getLoadMoreModule returns to the fragment.
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public void releasePlayers() {
        // Releases each player in the list; the list itself is not cleared.
        for (ExoPlayer p : players) {
            p.release();
        }
    }
}
