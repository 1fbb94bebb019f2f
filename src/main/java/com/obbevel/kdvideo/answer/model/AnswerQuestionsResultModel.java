/*
 * Plain data filled from the answer endpoint's response. error, message, success and needLogin
 * describe the outcome, and the rest carry the reward, balance, counts, ad settings and the nested
 * daily-task and withdraw progress.
 */
package com.obbevel.kdvideo.answer.model;

/**
 * Result of answering a video's question: the reward and the user's updated counts.
 */
public class AnswerQuestionsResultModel {
    public int error;
    public String message;
    public boolean success;
    public boolean needLogin;
    public String reward;
    public int increment;
    public String balance;
    public int totalCount;
    public int consecutiveNumber;
    public int unRewardTaskCount;
    public String targetDesc;
    public int adMode;
    public String adCode;
    public String adNotice;
    public VideoAnswerDailyTaskModel daily;
    public VideoWithdrawProgressModel withdrawProgress;
}
