/*
 * Lists income breakdown rows using two layouts chosen by item type. Type 1 rows show an invited
 * user's avatar, name, invite time and reward. Type 0 rows use the invite layout, and convert
 * binds nothing for them.
 */
package com.obbevel.kdvideo.invite;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.invite.model.IncomeBreakdownModel;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

import java.util.ArrayList;

public class IncomeBreakdownAdapter extends BaseMultiItemQuickAdapter<IncomeBreakdownModel, BaseViewHolder> {
    public IncomeBreakdownAdapter() {
        // Starts with an empty list; rows are supplied later through the adapter's data methods.
        super(new ArrayList<>());
        addItemType(1, R.layout.item_income_breakdown);
        addItemType(0, R.layout.item_income_breakdown_invite);
        // Registering tv_item_invite sends taps on that button to any child-click listener set on
        // this adapter.
        addChildClickViewIds(R.id.tv_item_invite);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, IncomeBreakdownModel item) {
        // Only type 1 rows are filled; type 0 rows keep their layout's static content.
        if(helper.getItemViewType()==1){
            ((LoadImageView)helper.getView(R.id.img_item_head)).enableLoadingPlaceholder().useLayoutSize().setImage(item.inviteUserHeadUrl);
            helper.setText(R.id.tv_name,item.inviteName);
            helper.setText(R.id.tv_item_invite_time,item.inviteTime);
            helper.setText(R.id.tv_item_reward,item.inviteReward);
        }
    }
}
