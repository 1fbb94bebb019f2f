/*
 * Plain data for one daily task, with its progress given as done out of target.
 */
package com.obbevel.kdvideo.answer.model;

/**
 * One daily answer task: progress (done of target), state and its button.
 */
public class VideoAnswerDailyTaskDetailModel {
    public int done;
    public int target;
    public int status;
    public String statusName;
    public String button;
    public String action;
    public long countDown;
}
