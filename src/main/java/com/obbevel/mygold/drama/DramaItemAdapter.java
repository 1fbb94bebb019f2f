/*
 * Binds drama rows in a load-more list, showing title, episode status, synopsis, cover and an
 * optional reward line. When an item has no reward text but a positive rewardRate is set, convert
 * derives one from rewardRate times the episode count. It writes the result back into the item, so
 * later binds reuse it. Cover load failures are reported through Reporter, and binding a "ks" row
 * sends a tube log through the shared DramaDetailLoader.
 */
package com.obbevel.mygold.drama;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.utils.Reporter;

import app.util2.Logger;
import app.util2.TimeUtils;
import app.drama.DramaDetailLoader;
import app.drama.DramaNavigator;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DramaItemAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> implements LoadMoreModule {

    /**
     * Per-episode multiplier for the derived reward; 0, the default, turns derivation off.
     */
    public int rewardRate;
    public String extraTag;

    /**
     * Passed to DramaNavigator.reportTubeLog for "ks" rows.
     */
    public DramaDetailLoader reporter;

    public DramaItemAdapter(int layoutResId, @Nullable List<DramaItem> data, DramaDetailLoader reporter) {
        super(layoutResId, data);
        this.reporter = reporter;
    }

    @NonNull
    @Override
    public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    /**
     * Returns this so the call can be chained after construction; it affects rows bound
     * afterwards.
     */
    public DramaItemAdapter setRewardRate(int rewardRate) {
        this.rewardRate = rewardRate;
        return this;
    }


    @Override
    public void convert(@NonNull BaseViewHolder holder, DramaItem drama) {
        if("ks".equals(drama.src)){
            DramaNavigator.reportTubeLog(reporter, drama, 2);
        }
        holder.setText(butterknife.R.id.title, drama.title);
        if (drama.status == 0) {
            holder.setText(R.id.desc, "已完结共" + drama.totalOfEpisodes + "集");
        } else {
            holder.setText(R.id.desc, "更新至" + drama.totalOfEpisodes + "集");
        }
        holder.setText(R.id.desc2, drama.introduce);
        ImageView cover = holder.getView(R.id.cover);
        Glide.with(getContext())
                .load(drama.coverImgUrl)
                .thumbnail(Glide.with(getContext())
                        .load(drama.coverImgUrl))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Logger.info("xxq", "onLoadFailed: 图片加载失败 " + drama.coverImgUrl + " title = " + drama.title + " 失败原因 = " + e.getMessage());
                        HashMap<String,String> map = new HashMap<>();
                        map.put("id", drama.id);
                        map.put("title", drama.title);
                        map.put("image", drama.coverImgUrl);
                        report("imageLoadFailed", "DramaFragmentV4", map);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide set the drawable on the target as usual.
                        return false;
                    }
                })
                .into(cover);
        boolean canShowReward = true;

        // Example: rate 50 with 80 episodes gives 4000, shown with up to 2 decimals as "0.4"; 200
        // with 100 gives 20000, shown with up to 1 decimal as "2"; 300 with 400 gives 120000,
        // which is above 100000 and truncated to the integer 12.
        if (TextUtils.isEmpty(drama.reward) && rewardRate > 0) {
            // A default DecimalFormat uses the current locale's separators and grouping.
            DecimalFormat dfDouble = new DecimalFormat();// 格式化
            int currentRewardFen = rewardRate * drama.totalOfEpisodes;
            String formatCurrentReward;
            if (currentRewardFen > 100000) {
                int currentReward = (int) (currentRewardFen / 10000D);
                formatCurrentReward = "" + currentReward;
            } else if (currentRewardFen > 10000) {
                dfDouble.setMaximumFractionDigits(1);
                double currentReward = currentRewardFen / 10000D;
                formatCurrentReward = dfDouble.format(currentReward);
            } else {
                dfDouble.setMaximumFractionDigits(2);
                double currentReward = currentRewardFen / 10000D;
                formatCurrentReward = dfDouble.format(currentReward);
            }
            // Written back into the item together with its label, so this branch runs only once
            // per item.
            drama.reward = formatCurrentReward;
            drama.rewardDesc = "最多";
        }
        // A reward sent by the server takes precedence; with no reward and a rate of 0 the reward
        // box is hidden.
        if (TextUtils.isEmpty(drama.reward)) {
            canShowReward = false;
        }
        if (canShowReward) {
            // Html.fromHtml renders the amount in bold.
            holder.setText(R.id.count, Html.fromHtml("看完可赚<strong>" + drama.reward + "</strong>元"));
            holder.setText(R.id.count_desc, drama.rewardDesc);
            holder.setVisible(R.id.count_box, true);
        } else {
            holder.setVisible(R.id.count_box, false);
        }


    }

    /**
     * Sends an event whose source is this adapter's runtime class name.
     */
    public final void report(String name, String type, Map<String, String> params) {
        Reporter.report(getClass().getName(), "", 0L, TimeUtils.now(), name, type, params);
    }
}
