/*
 * Retrofit service interface for a task wall. Its two calls share the same device and signing
 * parameters and return the same GetListRes of offers; attends adds a status filter.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Xianwan task wall (through the cookie client): quick-earn offers and the offers the user has
 * joined. Success is status 0 in the body.
 */
public interface XianwanServiceBackend {

    /**
     * Several Java names differ from their query keys: deviceId is sent as deviceid, oaid as
     * msaoaid and sign as keycode. The annotations, not the parameter names, decide what the
     * server receives.
     */
    @GET("/xianwan/quick-earn")
    Call<GetListRes> getQuickEarnList(@Query("ptype") String ptype, @Query("deviceid") String deviceId,
                                      @Query("osversion") String osVersion, @Query("msaoaid") String oaid,
                                      @Query("appid") String appId, @Query("appsign") String appSign,
                                      @Query("type") String type, @Query("keycode") String sign,
                                      @Query("page") int page, @Query("pagesize") int pageSize);

    @GET("/xianwan/attends")
    Call<GetListRes> attends(@Query("ptype") String ptype, @Query("deviceid") String deviceId,
                             @Query("osversion") String osVersion, @Query("msaoaid") String oaid,
                             @Query("appid") String appId, @Query("appsign") String appSign,
                             @Query("type") String type, @Query("keycode") String sign,
                             @Query("status") String status,
                             @Query("page") int page, @Query("pagesize") int pageSize);

    final class AdItem {
        public String adid;
        public String adnamecut;
        public String imgurl;
        public String earnmoney;
        public String regtime;
    }

    /**
     * Success is read from status in the body rather than from the HTTP code; list holds the
     * offers, with money and times as strings.
     */
    final class GetListRes {
        public int status;
        public String msg;
        public List<AdItem> list;
    }
}
