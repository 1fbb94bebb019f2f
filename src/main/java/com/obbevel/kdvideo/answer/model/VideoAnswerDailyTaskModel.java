/*
 * Plain data: a title and its list of task details.
 */
package com.obbevel.kdvideo.answer.model;

import java.util.List;

/**
 * The daily answer tasks with their title.
 */
public class VideoAnswerDailyTaskModel {
    public String title;
    public List<VideoAnswerDailyTaskDetailModel> list;
}
