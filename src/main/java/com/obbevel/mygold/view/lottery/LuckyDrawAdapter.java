/*
 * RecyclerView adapter for the lucky-draw grid, with two cell types. Type 1 shows only a title.
 * Type 0 shows a background image whose selected state follows the model, a title, and either a
 * cash amount or a gift icon. setSelectedPosition moves the highlight by flipping isSelected on
 * the old and new models and rebinding just those two rows.
 */
package com.obbevel.mygold.view.lottery;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.answer.model.LuckyModel;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

import java.util.List;

public class LuckyDrawAdapter extends BaseMultiItemQuickAdapter<LuckyModel,BaseViewHolder> {

    public int selectedPosition = -1;

    /**
     * Maps a spin step to a data index; LuckyDrawView passes its positionMap, where for example
     * step 3 maps to index 5.
     */
    public ArrayMap<Integer,Integer> indexMap;

    public LuckyDrawAdapter(List<LuckyModel> data,ArrayMap<Integer,Integer> indexMap) {
        super(data);
        //1: 中间按钮，0: 普通格子
        addItemType(1, R.layout.item_lucky_cneter);
        addItemType(0, R.layout.item_lucky_normal);
        this.indexMap = indexMap;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, LuckyModel lottery) {
        switch (holder.getItemViewType()) {
            case 1:
                TextView view = holder.getView(R.id.tv_item_bt);
                view.setText(lottery.title);

                break;
            case 0:

                LoadImageView imageView = holder.getView(R.id.item_img_bg);
                imageView.setSelected(lottery.isSelected);
                TextView title = holder.getView(R.id.item_tv_title);
                title.setText(lottery.title);

                TextView cash = holder.getView(R.id.item_tv_cash);
                LoadImageView gift = holder.getView(R.id.item_img_gift);
                // With no icon URL the amount text replaces the gift image. setPlaceholder runs
                // before setImage so the gift load already uses it.
                if(TextUtils.isEmpty(lottery.icon)){
                    cash.setVisibility(View.VISIBLE);
                    gift.setVisibility(View.GONE);
                    cash.setText(lottery.amount+"元");
                }else{
                    cash.setVisibility(View.GONE);
                    gift.setVisibility(View.VISIBLE);
                    gift.setPlaceholder(R.mipmap.icon_pop_draw_cashgift).setImage(lottery.icon);
                }
                break;
            default:
                break;
        }
    }

    /**
     * position is a spin step, not a data index, and must be a key of indexMap, since the unboxed
     * get fails for a missing key. A selectedPosition of -1 means nothing is highlighted yet.
     */
    public void setSelectedPosition(int position){

        if (position == selectedPosition)
            return;

        int preSelected = selectedPosition;
        selectedPosition = position;
        if (preSelected != -1){
            int pos = indexMap.get(preSelected);
            getData().get(pos).isSelected = false;
            notifyItemChanged(pos);
        }
        int pos = indexMap.get(position);
        getData().get(pos).isSelected = true;
        notifyItemChanged(pos);
    }
}
