/*
 * Data holder for the home invite entrance: an enable flag, its icon and its action.
 */
package com.obbevel.kdvideo.invite.model;

/**
 * The invite entrance icon on the home page (config invite_entrance_icon).
 */
public class HomePageInviteModel {
    public boolean enable;
    public String icon;
    public String action;
}
