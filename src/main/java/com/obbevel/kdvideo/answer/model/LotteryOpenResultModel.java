/*
 * Plain data for one draw's outcome: the prize index hitIndex and what was won.
 */
package com.obbevel.kdvideo.answer.model;

/**
 * Result of a lottery draw: the prize index and what was won.
 */
public class LotteryOpenResultModel {
    public boolean success;
    public int hitIndex;
    public String rewardType;
    public String amount;
    public String title;
    public String username;
    public String lvFlag;
    public String action;
    public String notice;
    public long countDown;
}
