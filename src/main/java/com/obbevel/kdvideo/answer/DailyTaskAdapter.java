/*
 * Renders daily-task rows, each with a countdown, done/target progress in two colors, a status
 * text and a button. Holders are recycled, so convert sets the countdown state on every bind
 * instead of leaving a previous item's timer running.
 */
package com.obbevel.kdvideo.answer;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.answer.model.VideoAnswerDailyTaskDetailModel;
import com.obbevel.mygold.view.CountdownTextView;

import app.text.StyledTextBuilder;

import java.util.List;

public class DailyTaskAdapter extends BaseQuickAdapter<VideoAnswerDailyTaskDetailModel, BaseViewHolder> {


    /**
     * The list may be null.
     */
    public DailyTaskAdapter(@Nullable List<VideoAnswerDailyTaskDetailModel> data) {
        super(R.layout.item_daily_task, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, VideoAnswerDailyTaskDetailModel item) {
        CountdownTextView tvCountdown = holder.getView(R.id.item_tv_countdown);
        // When countDown is zero or less, the timer is cancelled and hidden with INVISIBLE, so the
        // row keeps the same layout whether or not a timer shows.
        if (item.countDown <= 0) {
            tvCountdown.cancel();
            tvCountdown.setVisibility(View.INVISIBLE);
        } else {
            tvCountdown.setVisibility(View.VISIBLE);
            tvCountdown.startCountdown(item.countDown);
        }
        TextView tvButton = holder.getView(R.id.item_tv_bt);
        TextView tvProgress = holder.getView(R.id.item_tv_progress);
        TextView tvStatus = holder.getView(R.id.item_tv_status);
        // Example: done 3 and target 5 give the text "3/5", built from the segments "3" and "/5",
        // with color_FF4C01 and color_181818 set on the two segments.
        CharSequence spannedProgress =  StyledTextBuilder.newBuilder().text(item.done+"").color(R.color.color_FF4C01).text("/"+item.target).color(R.color.color_181818).build();
        tvProgress.setText(spannedProgress);
        tvStatus.setText(item.statusName);
        tvButton.setText(item.button);
        // The button is selected only when item.action is non-empty. A null or empty action leaves
        // it unselected, so the selected state tells actionable buttons apart.
        tvButton.setSelected(!TextUtils.isEmpty(item.action));
    }
}
