/*
 * Data holder for a withdrawal answer: an error code and a message text.
 */
package com.obbevel.kdvideo.withdraw;

/**
 * Result of a withdrawal request.
 */
public class WithdrawMoneyResultModel {
    public int error;
    public String message;
}
