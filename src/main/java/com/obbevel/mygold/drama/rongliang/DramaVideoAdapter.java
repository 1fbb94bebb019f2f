/*
 * Binds each DramaItem to the DramaVideoItemView in an item_drama_video row. Every bind receives
 * the same players list, the row's adapter position and the login flag. releaseAllPlayers releases
 * each player in that list, and DramaDetailVideoMainView reaches it through its own
 * releaseAllPlayers.
 */
package com.obbevel.mygold.drama.rongliang;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.drama.DramaItem;

import com.google.android.exoplayer2.ExoPlayer;

import java.util.LinkedList;
import java.util.List;

public class DramaVideoAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> {
    /**
     * Passed to every bound item view. releaseAllPlayers walks this list.
     */
    public List<ExoPlayer> players = new LinkedList<>();
    public Context context;
    public DramaDetailVideoMainView detailView;

    public boolean needLogin;

    public DramaVideoAdapter(Context context, DramaDetailVideoMainView detailView, List<DramaItem> items,boolean needLogin) {
        super(R.layout.item_drama_video, items);
        this.context = context;
        this.detailView = detailView;
        this.needLogin = needLogin;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, DramaItem item) {
        DramaVideoItemView videoView = (DramaVideoItemView) holder.getView(R.id.video_view);
        int pos = holder.getBindingAdapterPosition();
        videoView.bind(players,item, pos,needLogin);
    }

    public void releaseAllPlayers() {
        for (ExoPlayer player : players) {
            player.release();
        }
    }

    /**
     * Rebinds every row only when the flag actually changes, so repeated calls with the same value
     * cost nothing.
     */
    public void setNeedLogin(boolean needLogin) {
        if(this.needLogin!=needLogin){
            this.needLogin = needLogin;
            notifyDataSetChanged();
        }
    }
}
