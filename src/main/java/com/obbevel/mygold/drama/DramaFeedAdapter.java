/*
 * Binds a drama feed list in which each item gets one of two row layouts. Items whose src is "api"
 * get a recommend-video row, drawn by a video view that receives the adapter's shared player list.
 * All other items get a card with a title, episode info, a cover image and a reward line.
 * rewardRate is set through setRewardRate. It is copied into recommend items and multiplied by the
 * episode count for cards.
 */
package com.obbevel.mygold.drama;

import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.drama.rongliang.RlRecomendVideoItemView;

import com.google.android.exoplayer2.ExoPlayer;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class DramaFeedAdapter extends BaseDelegateMultiAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {
    public int rewardRate;

    public DramaFeedAdapter() {
        super();

        // Items from the "api" source use the recommend video layout
        setMultiTypeDelegate(new BaseMultiTypeDelegate<DramaItem>() {
            @Override
            public int getItemType(@NonNull List<? extends DramaItem> data, int position) {
                // Calling equals on the literal sends an item with a null src to type 0.
                if ("api".equals(data.get(position).src)) {
                    return 1;
                }
                return 0;
            }
        });
        // These type ids must match the values that getItemType returns, or a row has no layout.
        getMultiTypeDelegate().addItemType(1, R.layout.item_rl_recommend)
            .addItemType(0, R.layout.drama_item3);
    }


    @NonNull
    @Override
    public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {

        // Gives the adapter load-more paging support.
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    @Override
    public void convert(@NonNull BaseViewHolder item, DramaItem d) {
        if (item.getItemViewType() == 1) {
            bindRecommendItem(item, d);
        } else {
            bindDramaItem(item, d);
        }
    }

    public final void bindRecommendItem(BaseViewHolder item, DramaItem d) {
        RlRecomendVideoItemView video = item.getView(R.id.video_view);
        int pos = item.getBindingAdapterPosition();
        // Overwrites the item's rewardPd with the current rate on every bind.
        d.rewardPd = rewardRate;
        video.bind(players, d, pos, false);
    }

    public final void bindDramaItem(BaseViewHolder item, DramaItem d) {
        item.setText(R.id.title, d.title);
        item.setText(R.id.drama_pos, "第" + d.pos + "集");
        if (d.status == 0) {
            item.setText(R.id.desc, "已完结共" + d.totalOfEpisodes + "集");
        } else {
            item.setText(R.id.desc, "更新至" + d.totalOfEpisodes + "集");
        }
        item.setText(R.id.desc2, d.introduce);
        ImageView iv2 = item.getView(R.id.cover);
        Glide.with(getContext())
            .load(d.coverImgUrl)
            .thumbnail(Glide.with(getContext()).load(d.coverImgUrl))
            .into(iv2);
        // The reward is computed only when the item has none and the rate is positive. The result
        // is stored in d.reward, so later binds reuse it even after the rate changes.
        if (TextUtils.isEmpty(d.reward) && rewardRate > 0) {
            DecimalFormat fmt = new DecimalFormat();
            // For example, rate 50 and 30 episodes give v = 1500, which shows as 1500/10000 =
            // "0.15"; 25000 shows as "2.5".
            int v = (int)(rewardRate * d.totalOfEpisodes);
            String r;
            // Larger totals are shown without decimals, smaller ones with one or two
            if (v > 100000) {
                // The integer cast truncates, so 123456 shows as "12".
                r = "" + (int)(v / 10000.);
            } else if (v > 10000) {
                fmt.setMaximumFractionDigits(1);
                r = fmt.format(v / 10000.);
            } else {
                fmt.setMaximumFractionDigits(2);
                r = fmt.format(v / 10000.);
            }
            d.reward = r;
            d.rewardDesc = "最多";
        }
        // Hides the reward box when there is no reward, either given or computed.
        if (TextUtils.isEmpty(d.reward)) {
            item.setVisible(R.id.count_box, false);
        } else {
            // Html.fromHtml bolds the amount between the fixed prefix and suffix.
            item.setText(R.id.count, Html.fromHtml("看完可赚" + "<strong>" + d.reward + "</strong>" + "元"));
            item.setText(R.id.count_desc, d.rewardDesc);
            item.setVisible(R.id.count_box, true);
        }
    }

    /**
     * Every recommend row's video view receives this same list.
     */
    public List<ExoPlayer> players = new LinkedList<>();

    /**
     * Releases each player in the list; the entries stay in the list.
     */
    public void releasePlayers() {
        for (ExoPlayer p : players) {
            p.release();
        }
    }

    /**
     * Returns this so calls can be chained. Cards that already cached a reward keep their old
     * value.
     */
    public DramaFeedAdapter setRewardRate(int rewardRate) {
        this.rewardRate = rewardRate;
        return this;
    }

}
