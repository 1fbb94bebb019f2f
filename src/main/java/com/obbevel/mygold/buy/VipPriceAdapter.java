/*
 * Binds each VipPrice to an item_buy_price_item row and keeps at most one row marked as selected.
 * The selection is held twice: in selectedPosition and in each item's select flag. convert reads
 * only the flag, so setSelectedPosition must keep the two in step and refresh the rows it changes.
 */
package com.obbevel.mygold.buy;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;

import java.util.List;

public class VipPriceAdapter extends BaseQuickAdapter<BuyServiceBackend.VipPrice, BaseViewHolder> {
    /**
     * Index of the selected row, -1 until setSelectedPosition first runs with a non-negative
     * value.
     */
    public int selectedPosition = -1;

    public VipPriceAdapter() {
        super(R.layout.item_buy_price_item);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, BuyServiceBackend.VipPrice vipType) {
        TextView tag = baseViewHolder.getView(R.id.tv_tag);
        if (!TextUtils.isEmpty(vipType.mask)) {
            tag.setVisibility(View.VISIBLE);
            tag.setText(vipType.mask);
        } else {
            tag.setVisibility(View.GONE);
        }
        TextView desc = baseViewHolder.getView(R.id.desc);
        TextView money = baseViewHolder.getView(R.id.money);
        TextView oldPrice = baseViewHolder.getView(R.id.tv_old_price);
        TextView flag = baseViewHolder.getView(R.id.tv_selected);
        // The old-price view is optional in the layout, so it is filled only when it is found.
        if(oldPrice != null)oldPrice.setText(Html.fromHtml(vipType.old_price));
        desc.setText(Html.fromHtml(vipType.desc));
        money.setText(Html.fromHtml(vipType.price));
        if (vipType.select) {
            flag.setVisibility(View.VISIBLE);
        } else {
            flag.setVisibility(View.GONE);
        }
    }

    /**
     * Negative positions are ignored, and other positions are not checked against the size of
     * getData(). Example: with row 1 selected, calling with 3 clears row 1's flag, sets row 3's,
     * and refreshes both. The first call, made while the index is still -1, refreshes only the new
     * row.
     */
    public void setSelectedPosition(int position) {
        if (position < 0) {
            return;
        }
        List<BuyServiceBackend.VipPrice> datas = getData();
        if (selectedPosition >= 0) {
            datas.get(selectedPosition).select = false;
            notifyItemChanged(this.selectedPosition);
        }
        datas.get(position).select = true;
        selectedPosition = position;
        notifyItemChanged(position);
    }
}
