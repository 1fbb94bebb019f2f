/*
 * Plain data for withdraw progress, with done and target counting answers.
 */
package com.obbevel.kdvideo.answer.model;

/**
 * Progress toward the next withdrawal (done of target answers) and what a click on it does.
 */
public class VideoWithdrawProgressModel {
    public int status;
    public int done;
    public int target;
    public String desc;
    public String clickMessage;
    public long ttl;
    public String action;
    public String amount;
}
