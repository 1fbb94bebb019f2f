/*
 * Binds drama items to leaderboard rows, each showing the cover with rounded corners, a rank
 * number, the title and the status text.
 */
package com.obbevel.mygold.drama;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

import app.text.StyledTextBuilder;
import app.util2.ScreenUtils;

public class LeaderboardAdapter extends BaseQuickAdapter<DramaItem, BaseViewHolder> {

    public LeaderboardAdapter() {
        super(R.layout.item_drama_leaderboard);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, DramaItem drama) {
        // The rank is the bound position plus 1. Positions 0 to 2 are drawn in color_dcad6d and
        // the rest in black, e.g. position 2 shows 3 in color_dcad6d.
        int pos = helper.getBindingAdapterPosition();
        LoadImageView coverView = helper.getView(R.id.img_cover);
        coverView.setCornerRadius(ScreenUtils.dp2px(2.0F)).setImage(drama.coverImgUrl);
        helper.setText(R.id.tv_num, StyledTextBuilder.newBuilder()
                .text((pos + 1) + "")
                .color(pos <= 2 ? R.color.color_dcad6d : R.color.black)
                .build());
        helper.setText(R.id.tv_title, drama.title);
        helper.setText(R.id.tv_desc, drama.statusDesc);
    }
}
