/*
 * Both GETs take the same seven query values, page with page and size, and answer with a
 * GetListRes whose data holds AdItem offers. The nested classes keep the reply's snake_case names,
 * with status_code and message beside the list.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Duoyou task wall (through the cookie client): quick-earn offers and the offers the user has
 * joined. Success is status_code 200 in the body.
 */
public interface DuoyuServiceBackend {

    /**
     * sign is sent exactly as given; device_ids is a single string even though the name is plural.
     */
    @GET("/duoyou/quick-earn")
    Call<GetListRes> getQuickEarnList(@Query("media_id") String mediaId, @Query("user_id") String userId,
                                      @Query("device_ids") String deviceIds, @Query("device_type") String deviceType,
                                      @Query("page") int page, @Query("size") int size, @Query("sign") String sign);

    @GET("/duoyou/attends")
    Call<GetListRes> attends(@Query("media_id") String mediaId, @Query("user_id") String userId,
                             @Query("device_ids") String deviceIds, @Query("device_type") String deviceType,
                             @Query("page") int page, @Query("size") int size, @Query("sign") String sign);

    final class AdItem {
        public int advert_id;
        public String title;
        public String product_icon;
        public String fast_earn_price_desc;
        public String member_income;
    }

    final class GetListRes {
        public int status_code;
        public String message;
        public List<AdItem> data;
    }
}
