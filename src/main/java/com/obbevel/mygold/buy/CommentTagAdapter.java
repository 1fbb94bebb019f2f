/*
 * List adapter that writes each string into the tv_tag view of its row. Its constructor is
 * protected and passes 0 as the layout id to the base adapter.
 */
package com.obbevel.mygold.buy;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;

public class CommentTagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, String s) {
        baseViewHolder.setText(R.id.tv_tag, s);
    }

    protected CommentTagAdapter() {
        super(0);
    }
}
