/*
 * A plain holder for one page's videos in list.
 */
package com.obbevel.kdvideo.answer.model;

import java.util.List;

/**
 * One page of the answer-video feed.
 */
public class AnswerVideoListModel {
    public List<FeedVideoItem> list;
}
