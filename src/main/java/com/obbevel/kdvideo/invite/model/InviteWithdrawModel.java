/*
 * Data holder for the withdraw block: its description, button text and bottom tips.
 */
package com.obbevel.kdvideo.invite.model;

/**
 * The withdraw block of the invite page.
 */
public class InviteWithdrawModel {
    public String desc;
    public String button;
    public String bottomTips;
}
