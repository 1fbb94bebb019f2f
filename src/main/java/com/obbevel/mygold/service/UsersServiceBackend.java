/*
 * Retrofit service interface for sign-in, phone binding, real-name verification, account deletion,
 * device-token upload and the message list. Both login calls return a LoginResponse, which carries
 * the session fields (token, uid, flags) together with screen content such as titles, tabs and a
 * list of Faq rows. Phone binding uses sendCode for a number and bindMobile to send that number
 * with a code.
 */
package com.obbevel.mygold.service;

import com.obbevel.mygold.my.MessageModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Login, phone binding, real-name check, account deletion and the user's message list.
 */
public interface UsersServiceBackend {

    /**
     * Sends no body and no parameters, unlike the other login call.
     */
    @POST("/auth/device/public")
    Call<LoginResponse> loginWithDevice();

    @POST("/auth/wechat/public")
    Call<LoginResponse> loginWithWechat(@Body LoginRequest request);

    @POST("/users/mobile/code")
    Call<BindMobileResponse> sendCode(@Body SendCodeRequest request);

    @POST("/users/mobile/bind")
    Call<BindMobileResponse> bindMobile(@Body BindMobileRequest request);

    @POST("/users/gongmao/code")
    Call<BindMobileResponse> sendGongmaoCode(@Query("phone") String phone);

    /**
     * All five verification fields travel as query parameters, and the reply is a numeric status
     * with a message.
     */
    @POST("/users/gongmao/real-name")
    Call<RealNameResponse> realNameGongmaoRequest(@Query("code") String code, @Query("templateId") String templateId,
                                                  @Query("idCard") String idCard, @Query("name") String name,
                                                  @Query("phone") String phone);

    /**
     * Call<Void>: any reply body is dropped and only the outcome of the call is seen.
     */
    @POST("/users/delete")
    Call<Void> deleteUser();

    @GET("/users/messages")
    Call<ArrayList<MessageModel>> getMessageList();

    @POST("/users/aliyunceng")
    Call<Void> updateAliYunceng(@Body UpdateAliYuncengRequest request);

    /**
     * The only constructor takes every field, so a request is always built complete.
     */
    final class LoginRequest {
        public String code;
        public String goldVer;
        public boolean force;
        public String appId;

        public LoginRequest(String code, String goldVer, boolean force, String appId) {
            this.code = code;
            this.goldVer = goldVer;
            this.force = force;
            this.appId = appId;
        }
    }

    final class SendCodeRequest {
        public String mobile;

        public SendCodeRequest(String mobile) {
            this.mobile = mobile;
        }
    }

    final class BindMobileRequest {
        public String mobile;
        public String code;

        public BindMobileRequest(String mobile, String code) {
            this.mobile = mobile;
            this.code = code;
        }
    }

    /**
     * Has no constructor, so deviceToken stays null unless it is assigned before sending.
     */
    final class UpdateAliYuncengRequest {
        public String deviceToken;
    }

    final class BindMobileResponse {
        public boolean success;
        public String message;
    }

    final class RealNameResponse {
        public int status;
        public String message;
    }

    /**
     * One row of the profile list (icon, question, answer dialog or action).
     */
    final class Faq {
        /**
         * isShowRed is a String rather than a boolean, and a row can carry both an icon string and
         * an iconId int.
         */
        public int itemViewType;
        public int groupNum;
        public String icon;
        public int iconId;
        public String question;
        public String answer;
        public String isShowRed;
        public String action;
        public String param0;
        public String param1;
    }

    /**
     * success, error and message report the outcome; the other fields mix session data with texts,
     * tabs and Faq rows.
     */
    final class LoginResponse {
        public boolean success;
        public String error;
        public String message;
        public String token;
        public String uid;
        public String wxOpenId;
        public boolean isNew;
        public boolean isVip;
        public String exp;
        public String rmb;
        public String title;
        public String desc;
        public String button;
        public String action;
        public String param0;
        public String param1;
        public String fromPage;
        public String defaultTab;
        public List<String> tabs;
        public ArrayList<String> subTitleList;
        public List<Faq> list;
    }
}
