/*
 * Wraps a FeedVideoItem with a view type for a multi-type adapter; getItemType returns the type
 * given to the constructor, unchanged and unchecked.
 */
package com.obbevel.kdvideo.video.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.obbevel.kdvideo.answer.model.FeedVideoItem;

/**
 * One row of the answer-video pager; type 1 is a video.
 */
public class AnswerVideoItem implements MultiItemEntity {
    public int type;
    public FeedVideoItem data;

    public AnswerVideoItem(int type, FeedVideoItem data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
