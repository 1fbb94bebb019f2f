/*
 * Data holder for the home invite dialog, filled by Gson; the JSON key marquee fills
 * marqueeModels, and the other fields map by name.
 */
package com.obbevel.kdvideo.invite.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The invite dialog on the home page (config home_invite_dialog_config).
 */
public class HomeInviteDialogModel {
    public String pid;
    public String image;
    public String action;
    @SerializedName("marquee")
    public List<MarqueeModel> marqueeModels;
}
