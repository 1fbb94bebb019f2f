/*
 * Plain data from the user endpoint. It shares its outcome fields and its daily-task and
 * withdraw-progress parts with the answer result model.
 */
package com.obbevel.kdvideo.answer.model;

/**
 * The answering user: level, balance, answer counts, daily tasks and withdraw progress.
 */
public class AnswerUserModel {
    public int error;
    public String message;
    public boolean needLogin;
    public String avatar;
    public int level;
    public String balance;
    public int totalCount;
    public int consecutiveNumber;
    public int unRewardTaskCount;
    public String targetDesc;
    public VideoAnswerDailyTaskModel daily;
    public VideoWithdrawProgressModel withdrawProgress;
}
