/*
 * Data holder for the double-reward card, filled by field name: a show flag, times, reward_base
 * and two preview fields.
 */
package com.obbevel.kdvideo.invite.model;

/**
 * The double-reward card of the invite page.
 */
public class InviteDoubleCardModel {
    public boolean show;
    public int times;
    public int reward_base;
    public String pre_head_image;
    public String pre_status_desc;
}
