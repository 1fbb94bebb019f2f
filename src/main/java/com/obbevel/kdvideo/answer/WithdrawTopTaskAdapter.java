/*
 * Renders withdraw task rows. Each row has a title that is either a live countdown or HTML text, a
 * progress bar, a description that is hidden when empty, and a button label.
 */
package com.obbevel.kdvideo.answer;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.answer.model.WithdrawTopModel;
import com.obbevel.mygold.view.CountdownTextView;

public class WithdrawTopTaskAdapter extends BaseQuickAdapter<WithdrawTopModel, BaseViewHolder> {
    /**
     * Handed to each countdown title and run through CountdownTextView; it is left unset unless a
     * caller assigns it.
     */
    public Runnable countdownCallback;

    @Override
    public void convert(@NonNull BaseViewHolder holder, WithdrawTopModel item) {
        CountdownTextView tvTitle = holder.getView(R.id.item_tv_title);
        // Cancelling first stops a countdown that a recycled holder may still be running for a
        // previous item.
        tvTitle.cancel();
        // A "%s" in the title marks a countdown template. The remaining ttl is formatted into it
        // without an hour part, and countdownCallback is attached.
        if (item.title.contains("%s")) {
            tvTitle.setShowHour(false);
            tvTitle.startCountdownKeepTemplate(item.ttl, item.title);
            tvTitle.setCountdownCallback(countdownCallback);
        } else {
            tvTitle.setText(Html.fromHtml(item.title));//标题支持html
        }
        ProgressBar progressBar = holder.getView(R.id.item_progress);
        progressBar.setProgress(item.progress);
        TextView tvDesc = holder.getView(R.id.item_tv_desc);
        // A null or empty desc hides the line with GONE, so it takes no space.
        if (TextUtils.isEmpty(item.desc)) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(item.desc);
        }
        holder.setText(R.id.item_tv_bt, item.button);
    }

    /**
     * Protected, so only subclasses or code in this package can create it, and the caller chooses
     * the row layout.
     */
    protected WithdrawTopTaskAdapter(int layoutResId) {
        super(layoutResId);
    }
}
