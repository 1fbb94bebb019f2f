/*
 * Retrofit service interface for a second task wall. Both calls take the same OS type, device id,
 * page, user id and signature, and return a GetListRes whose data list holds the offers.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Yuwan task wall (through the cookie client): offers and the offers the user has joined.
 * Success is code 200 in the body.
 */
public interface YuwanServiceBackend {

    /**
     * userId is a boxed Integer, so passing null makes Retrofit leave the userId parameter out of
     * the URL.
     */
    @GET("/yuwan/list")
    Call<GetListRes> getList(@Query("osType") int osType, @Query("imei") String imei, @Query("page") int page,
                             @Query("userId") Integer userId, @Query("sign") String sign);

    @GET("/yuwan/attends")
    Call<GetListRes> atends(@Query("osType") int osType, @Query("imei") String imei, @Query("page") int page,
                            @Query("userId") Integer userId, @Query("sign") String sign);

    final class AdItem {
        public String stageId;
        public String adName;
        public String appIcon;
        public String taskTotalReward;
        public String mediaCurrencyName;
        public String userReceivedReward;
    }

    final class GetListRes {
        public int code;
        public String msg;
        public List<AdItem> data;
    }
}
