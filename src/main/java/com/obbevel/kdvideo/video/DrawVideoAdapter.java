/*
 * Feeds a vertical video list of AnswerVideoItem rows. Type 1 rows bind a FeedVideoItem into an
 * AnswerVideoView with the current autoplay flag, and payload updates refresh only the ad icon.
 * When a holder is attached, the adapter records its position and updates the shared
 * NativeVideoMainView, which may start the first pending video.
 */
package com.obbevel.kdvideo.video;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.answer.model.FeedVideoItem;
import com.obbevel.kdvideo.answer.view.AnswerVideoView;
import com.obbevel.kdvideo.answer.view.NativeVideoMainView;
import com.obbevel.kdvideo.video.model.AnswerVideoItem;

import java.util.List;

public class DrawVideoAdapter extends BaseMultiItemQuickAdapter<AnswerVideoItem, BaseViewHolder> {
    /**
     * Position of the most recently attached holder, which is not necessarily the visible one; it
     * can be -1 if the holder has no position yet.
     */
    public int attachedPosition;
    public NativeVideoMainView videoMainView;
    public Context context;
    public boolean autoPlayEnabled;

    public DrawVideoAdapter(Context context, NativeVideoMainView videoMainView, List<AnswerVideoItem> data, boolean autoPlayEnabled) {
        super(data);
        this.context = context;
        this.videoMainView = videoMainView;
        this.autoPlayEnabled = autoPlayEnabled;
        // Only type 1 gets a layout here.
        addItemType(1, R.layout.item_draw_video);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, AnswerVideoItem item) {
        if (item.type == 1) {
            AnswerVideoView view = holder.getView(R.id.video_view);
            FeedVideoItem feedData = (FeedVideoItem) item.data;
            // The adapter position lets the view report which item it is; the flag decides whether
            // it may play by itself.
            view.bind(feedData, holder.getAdapterPosition(), this.autoPlayEnabled);
        }
    }

    /**
     * Partial rebinds only update the ad icon, so playback state in the view is left alone.
     */
    @Override
    public void convert(@NonNull BaseViewHolder holder, AnswerVideoItem item, @NonNull List<?> payloads) {
        if (item.type == 1) {
            AnswerVideoView view = holder.getView(R.id.video_view);
            view.setVideoIconState(((FeedVideoItem) item.data).showAdIcon);
        }
    }

    /**
     * Rebinds every row only when the flag actually changes, so each visible view gets the new
     * value through convert.
     */
    public void setAutoPlayEnabled(boolean autoPlayEnabled)
    {
        if (this.autoPlayEnabled != autoPlayEnabled)
        {
            this.autoPlayEnabled = autoPlayEnabled;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        attachedPosition = holder.getAdapterPosition();
        if (videoMainView == null) {
            return;
        }
        if (holder.getItemViewType() == 2) {
            videoMainView.selectItemType = 2;
        } else if (holder.getItemViewType() == 1) {
            // play the first video once its view is attached
            if (videoMainView.pendingPlayOnAttach) {
                // The flag is cleared before playing, so only the first type 1 view attached after
                // it is set starts playback.
                videoMainView.pendingPlayOnAttach = false;
                videoMainView.playVideoView(holder.itemView, true);
            }
        }
    }
}
