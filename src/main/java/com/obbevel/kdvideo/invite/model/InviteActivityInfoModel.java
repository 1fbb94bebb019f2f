/*
 * Data holder for the invite page response, filled by Gson. The plain fields map by their own
 * names. The nested blocks marquee, double_card, withdraw and share_guide come in through
 * SerializedName into their own model classes, so renaming a Java field here only breaks the plain
 * ones.
 */
package com.obbevel.kdvideo.invite.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The invite page: the user's code and friends, rules, share texts and the page's cards.
 */
public class InviteActivityInfoModel {
    public int pid;
    public int status;
    public String status_desc;
    public String avatar;
    public String head_image;
    public String invite_code;
    public String qrcode_url;
    public String friend_count;
    public String got_balance;
    public boolean new_friend_notice;
    public int left_time;
    public String rules;
    public String skills;
    public String skill_image;
    public String share_text;
    public String share_img_bg;
    public String share_method;
    public String withdraw_toast;
    public String hasCompleteTips;
    @SerializedName("marquee")
    public List<MarqueeModel> marqueeList;
    @SerializedName("double_card")
    public InviteDoubleCardModel inviteDoubleCardModel;
    @SerializedName("withdraw")
    public InviteWithdrawModel inviteWithdrawModel;
    @SerializedName("share_guide")
    public ShareGuideModel shareGuideModel;
}
