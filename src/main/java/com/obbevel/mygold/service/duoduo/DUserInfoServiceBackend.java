/*
 * Retrofit service interface for the invite page. inviteInfo fetches the code, share text, images
 * and rules, and bind sends an inviter's code and gets back only a numeric status.
 */
package com.obbevel.mygold.service.duoduo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Invite page of the duoduo flavour and binding an inviter's code.
 */
public interface DUserInfoServiceBackend {

    @GET("/duoduo/invite/info")
    Call<InviteActivityInfoModel> inviteInfo();

    @POST("/duoduo/invite/bind")
    Call<bindres> bind(@Query("code") String code);

    final class InviteActivityInfoModel {
        public String head_image;
        public String invite_code;
        public String status_desc;
        public String share_text;
        public String skill_image;
        public String skills;
        public String rules;
    }

    final class bindres {
        public int status;
    }
}
