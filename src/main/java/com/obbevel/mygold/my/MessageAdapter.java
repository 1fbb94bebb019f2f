/*
 * Binds each message model to a row by rendering its message text as HTML into tv_message.
 */
package com.obbevel.mygold.my;

import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;

import java.util.List;

public class MessageAdapter extends BaseQuickAdapter<MessageModel, BaseViewHolder> {

    public MessageAdapter(@Nullable List<MessageModel> data) {
        super(R.layout.item_message, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, MessageModel model) {
        // A null or empty message skips setText, leaving whatever text the view already holds.
        if (!TextUtils.isEmpty(model.message)) {
            holder.setText(R.id.tv_message, Html.fromHtml(model.message));
        }
    }
}
