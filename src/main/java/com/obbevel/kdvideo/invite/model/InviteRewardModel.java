/*
 * Data holder for a share reward answer: a success flag, the balance got, and the dialog's text,
 * button and action.
 */
package com.obbevel.kdvideo.invite.model;

/**
 * Answer to a share of the invite page: the reward got and the dialog to show.
 */
public class InviteRewardModel {
    public boolean success;
    public String got_balance;
    public String desc;
    public String button;
    public String action;
}
